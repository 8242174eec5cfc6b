package com.esri.core.geometry;

/**
 * The set of attributes that each vertex of a geometry carries. POSITION (x, y) is always there.
 */
public final class VertexDescription
{
	/**
	 * The attributes a vertex may carry.
	 */
	public interface Semantics
	{
		int POSITION = 0;
		int Z = 1;
		int M = 2;
		int ID = 3;
		int NORMAL = 4;
		int TEXTURE1D = 5;
		int TEXTURE2D = 6;
		int TEXTURE3D = 7;
	}

	static final int MAX_SEMANTICS = 8;

	private static final int[] COMPONENT_COUNT = { 2, 1, 1, 1, 3, 1, 2, 3 };

	/** Bit i is set when semantics i is present. */
	private final int mMask;

	private final int[] mSemantics;

	VertexDescription(int mask)
	{
		mMask = mask;
		mSemantics = new int[Integer.bitCount(mask)];
		for (int semantics = 0, i = 0; semantics < MAX_SEMANTICS; semantics++)
		{
			if (hasAttribute(semantics))
				mSemantics[i++] = semantics;
		}
	}

	public int getAttributeCount()
	{
		return mSemantics.length;
	}

	/**
	 * Returns the semantics of the attribute at the index; attributes are in order of semantics.
	 */
	public int getSemantics(int attributeIndex)
	{
		return mSemantics[attributeIndex];
	}

	public boolean hasAttribute(int semantics)
	{
		return (mMask & (1 << semantics)) != 0;
	}

	public static int getComponentCount(int semantics)
	{
		return COMPONENT_COUNT[semantics];
	}

	public static double getDefaultValue(int semantics)
	{
		return semantics == Semantics.M ? Double.NaN : 0;
	}

	int getMask()
	{
		return mMask;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof VertexDescription && ((VertexDescription) other).mMask == mMask;
	}

	@Override
	public int hashCode()
	{
		return mMask;
	}
}
