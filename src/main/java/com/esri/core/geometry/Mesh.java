package com.esri.core.geometry;

/**
 * The base of geometries made of vertices that carry attributes.
 */
public abstract class Mesh extends Geometry
{
	public abstract VertexDescription getDescription();

	/**
	 * Keeps the attributes the two descriptions share, drops the others and adds the new ones
	 * with their default values.
	 */
	public abstract void assignVertexDescription(VertexDescription src);

	/**
	 * Adds the attributes of src that are missing.
	 */
	public abstract void mergeVertexDescription(VertexDescription src);

	public abstract boolean hasAttribute(int semantics);

	public abstract void addAttribute(int semantics);

	/**
	 * POSITION cannot be dropped.
	 */
	public abstract void dropAttribute(int semantics);

	/**
	 * Drops every attribute but POSITION.
	 */
	public abstract void dropAllAttributes();

	/**
	 * Sets dst to the range of the attribute's ordinate over all vertices.
	 */
	public abstract void queryInterval(int semantics, int ordinate, Envelope1D dst);

	public abstract void queryEnvelope(Envelope env);

	public abstract void queryEnvelope2D(Envelope2D env);

	public abstract void queryEnvelope3D(Envelope3D env);

	public abstract boolean isEmpty();

	public abstract void setEmpty();

	public abstract void applyTransformation(Transformation2D transform);

	public abstract void applyTransformation(Transformation3D transform);

	public abstract Geometry createInstance();

	public abstract void copyTo(Geometry dst);

	public abstract Geometry getBoundary();

	/**
	 * Equal, with every attribute value within the tolerance.
	 */
	public abstract boolean equals(Geometry other, double tol);

	public abstract long estimateMemorySize();

	/**
	 * Replaces every NaN value of the attribute by the value.
	 */
	public abstract void replaceNaNs(int semantics, double value);

	public abstract int getPointCount();

	public abstract Point getPoint(int index);

	public abstract void setPoint(int index, Point pointSrc);

	public abstract void getPointByVal(int index, Point outPoint);

	public abstract void setPointByVal(int index, Point pointSrc);

	public abstract Point2D getXY(int index);

	public abstract void getXY(int index, Point2D pt);

	public abstract void setXY(int index, Point2D pt);

	public abstract Point3D getXYZ(int index);

	public abstract void setXYZ(int index, Point3D pt);

	public abstract void queryCoordinates(Point[] dst);

	public abstract void queryCoordinates(Point2D[] dst);

	public abstract void queryCoordinates(Point3D[] dst);

	/**
	 * Reading an attribute the geometry does not have gives its default value.
	 */
	public abstract double getAttributeAsDbl(int semantics, int index, int ordinate);

	public abstract int getAttributeAsInt(int semantics, int index, int ordinate);

	/**
	 * Writing an attribute the geometry does not have adds it first.
	 */
	public abstract void setAttribute(int semantics, int index, int ordinate, double value);

	public abstract void setAttribute(int semantics, int index, int ordinate, int value);

	/**
	 * Returns the live stream of the attribute, or null when the geometry does not have it.
	 */
	public abstract AttributeStreamBase getAttributeStreamRef(int semantics);

	/**
	 * Call after writing through a stream ref.
	 */
	public abstract void notifyModified();

	/**
	 * Makes room for the given number of vertices.
	 */
	public abstract void reserve(int capacity);
}
