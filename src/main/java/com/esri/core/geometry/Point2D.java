/*
 * A mutable pair of public double x and y coordinates.
 */
package com.esri.core.geometry;

/**
 * A 2D point.
 */
public final class Point2D
{
	public double x;
	public double y;

	public Point2D()
	{
	}

	public Point2D(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
