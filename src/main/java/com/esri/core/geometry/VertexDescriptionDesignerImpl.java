package com.esri.core.geometry;

/**
 * Makes vertex descriptions.
 */
final class VertexDescriptionDesignerImpl
{
	/**
	 * Returns the description with POSITION and Z.
	 */
	static VertexDescription getDefaultDescriptor3D()
	{
		return getVertexDescription(1 << VertexDescription.Semantics.Z);
	}

	/**
	 * Returns the description whose attributes are the set bits of the mask (bit i for
	 * semantics i), with POSITION always added.
	 */
	static VertexDescription getVertexDescription(int mask)
	{
		return new VertexDescription(mask | 1 << VertexDescription.Semantics.POSITION);
	}
}
