/*
 * Holds a 2D rectangle as four public doubles, using NaN in xmin to mark it empty. merge grows the
 * rectangle from that empty state one point at a time.
 */
package com.esri.core.geometry;

/**
 * An axis-aligned 2D rectangle. It is empty when xmin is NaN.
 */
public final class Envelope2D
{
	public double xmin;
	public double ymin;
	public double xmax;
	public double ymax;

	public Envelope2D()
	{
		setEmpty();
	}

	public Envelope2D(double xmin, double ymin, double xmax, double ymax)
	{
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	public Envelope2D(Envelope2D other)
	{
		setCoords(other);
	}

	public void setCoords(Envelope2D other)
	{
		xmin = other.xmin;
		ymin = other.ymin;
		xmax = other.xmax;
		ymax = other.ymax;
	}

	public void setEmpty()
	{
		xmin = ymin = xmax = ymax = Double.NaN;
	}

	public boolean isEmpty()
	{
		return Double.isNaN(xmin);
	}

	/**
	 * Grows the envelope to hold the point.
	 */
	public void merge(double x, double y)
	{
		// Math.min and Math.max with NaN return NaN, so the first point must set both corners. For
		// example, merging (3,4) into an empty envelope gives 3..3, 4..4; merging (1,5) next gives
		// x 1..3 and y 4..5.
		if (isEmpty())
		{
			xmin = xmax = x;
			ymin = ymax = y;
			return;
		}
		xmin = Math.min(xmin, x);
		ymin = Math.min(ymin, y);
		xmax = Math.max(xmax, x);
		ymax = Math.max(ymax, y);
	}
}
