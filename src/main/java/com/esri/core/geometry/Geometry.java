package com.esri.core.geometry;

/**
 * The base of all geometry types.
 */
public abstract class Geometry
{
	public enum Type
	{
		Envelope,
		MultiPatch
	}

	public abstract Type getType();

	/**
	 * Returns the object that holds the geometry's data.
	 */
	protected abstract Object _getImpl();
}
