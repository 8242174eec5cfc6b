/*
 * Wraps an Envelope2D that it owns. The constructors, setCoords and queryEnvelope2D copy
 * coordinates in or out; only _getImpl hands out the live inner object.
 */
package com.esri.core.geometry;

/**
 * A rectangle geometry.
 */
public class Envelope extends Geometry
{
	private final Envelope2D mEnvelope;

	public Envelope()
	{
		mEnvelope = new Envelope2D();
	}

	public Envelope(Envelope2D env)
	{
		mEnvelope = new Envelope2D(env);
	}

	public void setCoords(Envelope2D env)
	{
		mEnvelope.setCoords(env);
	}

	public void queryEnvelope2D(Envelope2D env)
	{
		env.setCoords(mEnvelope);
	}

	@Override
	public Type getType()
	{
		return Type.Envelope;
	}

	@Override
	protected Object _getImpl()
	{
		return mEnvelope;
	}
}
