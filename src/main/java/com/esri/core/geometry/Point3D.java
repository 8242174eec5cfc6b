/*
 * A mutable triple of public double x, y and z coordinates, all zero by default.
 */
package com.esri.core.geometry;

/**
 * A 3D point.
 */
public final class Point3D
{
	public double x;
	public double y;
	public double z;

	public Point3D()
	{
	}

	public Point3D(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
