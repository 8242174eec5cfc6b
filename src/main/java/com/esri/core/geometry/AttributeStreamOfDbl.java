package com.esri.core.geometry;

import java.util.Arrays;

/**
 * An attribute stream of doubles.
 */
public final class AttributeStreamOfDbl extends AttributeStreamBase
{
	private double[] mBuffer;

	private int mSize;

	/**
	 * A stream of the given size, every value set to the default.
	 */
	public AttributeStreamOfDbl(int size, double defaultValue)
	{
		mBuffer = new double[size];
		Arrays.fill(mBuffer, defaultValue);
		mSize = size;
	}

	public AttributeStreamOfDbl(AttributeStreamOfDbl other)
	{
		mBuffer = Arrays.copyOf(other.mBuffer, other.mSize);
		mSize = other.mSize;
	}

	@Override
	public int size()
	{
		return mSize;
	}

	@Override
	public double readAsDbl(int offset)
	{
		return mBuffer[offset];
	}

	@Override
	public void writeAsDbl(int offset, double value)
	{
		mBuffer[offset] = value;
	}

	/**
	 * Makes room for the given number of values without growing again.
	 */
	public void reserve(int capacity)
	{
		if (capacity > mBuffer.length)
			mBuffer = Arrays.copyOf(mBuffer, capacity);
	}

	/**
	 * Inserts count copies of the value before the index.
	 */
	public void insertRange(int index, int count, double value)
	{
		if (mSize + count > mBuffer.length)
			reserve(Math.max(mSize + count, 2 * mBuffer.length));
		System.arraycopy(mBuffer, index, mBuffer, index + count, mSize - index);
		Arrays.fill(mBuffer, index, index + count, value);
		mSize += count;
	}

	/**
	 * Removes count values from the index on.
	 */
	public void eraseRange(int index, int count)
	{
		System.arraycopy(mBuffer, index + count, mBuffer, index, mSize - index - count);
		mSize -= count;
	}

	/** The bytes the stream holds, its whole capacity. */
	public long estimateMemorySize()
	{
		return 8L * mBuffer.length;
	}
}
