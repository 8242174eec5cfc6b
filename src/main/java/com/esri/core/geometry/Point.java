package com.esri.core.geometry;

/**
 * A vertex of a geometry: x, y and z.
 */
public class Point
{
	public double x;
	public double y;
	public double z;

	public Point()
	{
	}

	public Point(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
