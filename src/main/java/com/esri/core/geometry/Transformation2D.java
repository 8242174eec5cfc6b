package com.esri.core.geometry;

/**
 * An affine 2D transformation: x' = xx * x + xy * y + xd, y' = yx * x + yy * y + yd.
 * A new one is the identity.
 */
public final class Transformation2D
{
	public double xx = 1;
	public double xy;
	public double xd;
	public double yx;
	public double yy = 1;
	public double yd;
}
