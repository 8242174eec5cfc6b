package com.esri.core.geometry;

import java.util.Arrays;
import java.util.Objects;

/**
 * The material of a patch: a colour, and a texture held either as its bytes or as a URL.
 */
public final class Material
{
	private final int mColor;
	private final byte[] mTexture;
	private final String mTextureUrl;

	public Material(int color)
	{
		this(color, null, null);
	}

	public Material(int color, byte[] texture)
	{
		this(color, texture, null);
	}

	public Material(int color, String textureUrl)
	{
		this(color, null, textureUrl);
	}

	private Material(int color, byte[] texture, String textureUrl)
	{
		mColor = color;
		mTexture = texture;
		mTextureUrl = textureUrl;
	}

	public int getColor()
	{
		return mColor;
	}

	/** The texture bytes, or null. */
	public byte[] getTexture()
	{
		return mTexture;
	}

	/** The texture URL, or null. */
	public String getTextureUrl()
	{
		return mTextureUrl;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof Material))
			return false;
		Material m = (Material) other;
		return mColor == m.mColor && Arrays.equals(mTexture, m.mTexture)
				&& Objects.equals(mTextureUrl, m.mTextureUrl);
	}

	@Override
	public int hashCode()
	{
		return (mColor * 31 + Arrays.hashCode(mTexture)) * 31 + Objects.hashCode(mTextureUrl);
	}
}
