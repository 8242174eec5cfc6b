package com.esri.core.geometry;

/**
 * An interval of values. It is empty when vmin is NaN.
 */
public final class Envelope1D
{
	public double vmin;
	public double vmax;

	public Envelope1D()
	{
		setEmpty();
	}

	public void setEmpty()
	{
		vmin = vmax = Double.NaN;
	}

	/**
	 * Grows the interval to hold the value. NaN values are skipped.
	 */
	public void merge(double v)
	{
		if (Double.isNaN(v))
			return;
		if (Double.isNaN(vmin))
		{
			vmin = vmax = v;
			return;
		}
		vmin = Math.min(vmin, v);
		vmax = Math.max(vmax, v);
	}
}
