/*
 * Holds a 3D box as six public doubles. The default constructor makes it empty with every field
 * NaN. MultiPatchImpl fills it from per-axis intervals and copies it out with setCoords.
 */
package com.esri.core.geometry;

/**
 * An axis-aligned 3D box. It is empty when xmin is NaN.
 */
public final class Envelope3D
{
	public double xmin;
	public double ymin;
	public double zmin;
	public double xmax;
	public double ymax;
	public double zmax;

	public Envelope3D()
	{
		xmin = ymin = zmin = xmax = ymax = zmax = Double.NaN;
	}

	public Envelope3D(double xmin, double ymin, double zmin, double xmax, double ymax, double zmax)
	{
		this.xmin = xmin;
		this.ymin = ymin;
		this.zmin = zmin;
		this.xmax = xmax;
		this.ymax = ymax;
		this.zmax = zmax;
	}

	public void setCoords(Envelope3D other)
	{
		xmin = other.xmin;
		ymin = other.ymin;
		zmin = other.zmin;
		xmax = other.xmax;
		ymax = other.ymax;
		zmax = other.zmax;
	}
}
