package com.esri.core.geometry;

/**
 * The values of one vertex attribute of a geometry, component after component, vertex after
 * vertex. A geometry hands out its live stream; after writing to it, call the geometry's
 * notifyModified().
 */
public abstract class AttributeStreamBase
{
	/** The number of values. */
	public abstract int size();

	public abstract double readAsDbl(int offset);

	public abstract void writeAsDbl(int offset, double value);
}
