package com.esri.core.geometry;

/**
 * Fetches resources that a geometry refers to by URL, such as textures. The caller of the library
 * supplies it.
 */
public interface GeometryResourceDownloader
{
	/**
	 * Fetches the URL into a file in the folder.
	 * @return the path of the file, or null when the URL cannot be fetched.
	 */
	String download(String url, String folder);
}
