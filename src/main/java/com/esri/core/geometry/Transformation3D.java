package com.esri.core.geometry;

/**
 * An affine 3D transformation: x' = xx * x + xy * y + xz * z + xd, and likewise for y' and z'.
 * A new one is the identity.
 */
public final class Transformation3D
{
	public double xx = 1;
	public double xy;
	public double xz;
	public double xd;
	public double yx;
	public double yy = 1;
	public double yz;
	public double yd;
	public double zx;
	public double zy;
	public double zz = 1;
	public double zd;
}
