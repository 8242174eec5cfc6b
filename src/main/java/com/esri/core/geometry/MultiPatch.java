/*
 * Wraps a MultiPatchImpl and forwards nearly every geometry call to it: vertex descriptions and
 * attributes, envelopes, transformations, point access, and building and querying patches. The
 * wrapper's own logic is small: type and class checks in copyTo and the equals overloads, a fixed
 * size added to the memory estimate, and copy-then-modify for the two texture conversion methods.
 * The impl is the only instance state, held in one final field, so its contents decide equality,
 * hashing and emptiness. PatchType maps each patch kind to an integer code and back.
 */
package com.esri.core.geometry;

/**
 * MultiPatch is a class for geometries that has both a boundary (surface) and an
 * interior (blob).
 * The boundaries of the MultiPatch are defined by collections of geometries of the
 * following types: 1) TriangleStrip, 2) TriangleFan , 3) FirstRing, 4) Ring and 5) Triangles.
 */
@HadoopSDKExcluded
public class MultiPatch extends Mesh
{
	/**
	 * Each constant carries a fixed integer code. The codes are not contiguous (0, 1, 4, 5, 6), so
	 * value() differs from ordinal() for FirstRing, Ring and Triangles.
	 */
	public enum PatchType
	{
		TriangleStrip(0),
		TriangleFan(1),
		FirstRing(4),
		Ring(5),
		Triangles(6);

		private final int mPatchType;

		private PatchType(int patchType)
		{
			mPatchType = patchType;
		}

		public int value()
		{
			return mPatchType;
		}

		/**
		 * Linear search over the constants by code. For example, 4 returns FirstRing, while 2, 3
		 * or any other code not listed throws IllegalArgumentException instead of returning null.
		 */
		static public PatchType enumFromValue(int value)
		{
			for (PatchType patchType : PatchType.values())
			{
				if (patchType.value() == value)
					return patchType;
			}
			throw new IllegalArgumentException("Invalid patch type.");
		}
	}

	/**
	 * All geometry state lives here. The field is final, so a MultiPatch stays bound to one impl
	 * for its whole life, and calls such as setEmpty change that impl's contents rather than
	 * replacing it.
	 */
	private final MultiPatchImpl mImpl;

	/**
	 * Fixed amount added to the impl's own estimate in estimateMemorySize.
	 */
	private static final int SIZE_OF = 16;

	public MultiPatch()
	{
		// The no-argument form always uses the default 3D vertex description, while the
		// VertexDescription constructor lets the caller choose the attributes.
		mImpl = new MultiPatchImpl(
			VertexDescriptionDesignerImpl.getDefaultDescriptor3D());
	}

	/** 
	* Constructs an empty MultiPatch.
	*/
	public MultiPatch(VertexDescription vd)
	{
		mImpl = new MultiPatchImpl(vd);
	}

	public MultiPatch(MultiPatch other)
	{
		// The new impl first takes the source's description so both have the same attribute
		// layout, then the source impl copies its data into it. The two MultiPatch objects end up
		// holding distinct impl objects.
		mImpl = new MultiPatchImpl(other.getDescription());
		other.mImpl.copyTo(mImpl);
	}

	// constructs MultiPatch from impl.
	MultiPatch(MultiPatchImpl multiPatchImpl)
	{
		assert (multiPatchImpl != null);
		// Wraps the given impl without copying it, so the caller and this MultiPatch work on the
		// same impl object.
		mImpl = multiPatchImpl;
	}

	@Override
	public Type getType()
	{
		return Type.MultiPatch;
	}

	@Override
	public VertexDescription getDescription()
	{
		return mImpl.getDescription();
	}

	@Override
	public void assignVertexDescription(VertexDescription src)
	{
		mImpl.assignVertexDescription(src);
	}

	@Override
	public void mergeVertexDescription(VertexDescription src)
	{
		mImpl.mergeVertexDescription(src);
	}

	@Override
	public boolean hasAttribute(int semantics)
	{
		return mImpl.hasAttribute(semantics);
	}

	@Override
	public void addAttribute(int semantics)
	{
		mImpl.addAttribute(semantics);
	}

	/** 
	 * Removes the attribute from the multi_path
	 */
	@Override
	public void dropAttribute(int semantics)
	{
		mImpl.dropAttribute(semantics);
	}

	@Override
	public void dropAllAttributes()
	{
		mImpl.dropAllAttributes();
	}

	@Override
	public void queryInterval(int semantics, int ordinate, Envelope1D dst)
	{
		mImpl.queryInterval(semantics, ordinate, dst);
	}

	@Override
	public void queryEnvelope(Envelope env)
	{
		mImpl.queryEnvelope(env);
	}

	@Override
	public void queryEnvelope2D(Envelope2D env)
	{
		mImpl.queryEnvelope2D(env);
	}

	@Override
	public void queryEnvelope3D(Envelope3D env)
	{
		mImpl.queryEnvelope3D(env);
	}

	@Override
	public boolean isEmpty()
	{
		return mImpl.isEmpty();
	}

	@Override
	public void setEmpty()
	{
		mImpl.setEmpty();
	}

	@Override
	public void applyTransformation(Transformation2D transform)
	{
		mImpl.applyTransformation(transform);
	}

	@Override
	public void applyTransformation(Transformation3D transform)
	{
		mImpl.applyTransformation(transform);
	}

	@Override
	public Geometry createInstance()
	{
		// Gives an empty MultiPatch with the same vertex description but none of this geometry's
		// points or patches.
		return new MultiPatch(getDescription());
	}

	@Override
	public void copyTo(Geometry dst)
	{
		// Only another MultiPatch is accepted. For any other geometry type the method throws
		// before touching dst, so dst's impl is read only once dst is known to be a MultiPatch.
		if (getType() != dst.getType())
			throw new IllegalArgumentException();

		mImpl.copyTo((Geometry) dst._getImpl());
	}

	@Override
	public Geometry getBoundary()
	{
		return mImpl.getBoundary();
	}

	@Override
	public boolean equals(Object other)
	{
		// The null check comes first, so getClass below is never called on null.
		if(other == null)
			return false;
		
		if (this == other)
			return true;

		// Compares exact classes, so an instance of a subclass never equals a plain MultiPatch,
		// even when their impls are equal.
		if (getClass() != other.getClass())
			return false;

		MultiPatch otherMultipatch = (MultiPatch) other;

		// The impls decide equality. hashCode also comes from the impl, which keeps the two
		// consistent.
		return mImpl.equals(otherMultipatch.mImpl);
	}

	@Override
	public boolean equals(Geometry other, double tol)
	{
		if(other == null)
			return false;
		
		if (this == other)
			return true;

		if (getClass() != other.getClass())
			return false;

		MultiPatch otherMultipatch = (MultiPatch) other;

		// Same checks as equals(Object), but here the impls compare within the tolerance tol.
		return mImpl.equals(otherMultipatch.mImpl, tol);
	}

	@Override
	public long estimateMemorySize() 
	{
		// Example: if the impl estimates 1000, the result is 1016.
		return SIZE_OF
				+ mImpl.estimateMemorySize();
	}

	@Override
	public int hashCode()
	{
		return mImpl.hashCode();
	}

	@Override
	protected Object _getImpl()
	{
		// Exposes the impl object itself rather than a copy. copyTo reaches the destination's impl
		// through this method.
		return mImpl;
	}

	@Override
	public void replaceNaNs(int semantics, double value)
	{
		mImpl.replaceNaNs(semantics, value);
	}

	// extract points
	@Override
	public int getPointCount()
	{
		return mImpl.getPointCount();
	}

	@Override
	public Point getPoint(int index)
	{
		return mImpl.getPoint(index);
	}

	@Override
	public void setPoint(int index, Point pointSrc)
	{
		mImpl.setPoint(index, pointSrc);
	}

	@Override
	public void getPointByVal(int index, Point outPoint)
	{
		mImpl.getPointByVal(index, outPoint);
	}

	@Override
	public void setPointByVal(int index, Point pointSrc)
	{
		mImpl.setPointByVal(index, pointSrc);
	}

	@Override
	public Point2D getXY(int index)
	{
		return mImpl.getXY(index);
	}

	@Override
	public void getXY(int index, Point2D pt)
	{
		mImpl.getXY(index, pt);
	}

	@Override
	public void setXY(int index, Point2D pt)
	{
		mImpl.setXY(index, pt);
	}

	@Override
	public Point3D getXYZ(int index)
	{
		return mImpl.getXYZ(index);
	}

	@Override
	public void setXYZ(int index, Point3D pt)
	{
		mImpl.setXYZ(index, pt);
	}

	@Override
	public void queryCoordinates(Point[] dst)
	{
		mImpl.queryCoordinates(dst);
	}

	@Override
	public void queryCoordinates(Point2D[] dst)
	{
		mImpl.queryCoordinates(dst);
	}

	@Override
	public void queryCoordinates(Point3D[] dst)
	{
		mImpl.queryCoordinates(dst);
	}

	// attibutes
	@Override
	public double getAttributeAsDbl(int semantics, int index, int ordinate)
	{
		return mImpl.getAttributeAsDbl(semantics, index, ordinate);
	}

	@Override
	public int getAttributeAsInt(int semantics, int index, int ordinate)
	{
		return mImpl.getAttributeAsInt(semantics, index, ordinate);
	}

	@Override
	public void setAttribute(int semantics, int index, int ordinate,
			double value)
	{
		mImpl.setAttribute(semantics, index, ordinate, value);
	}

	@Override
	public void setAttribute(int semantics, int index, int ordinate, int value)
	{
		mImpl.setAttribute(semantics, index, ordinate, value);
	}

	@Override
	public AttributeStreamBase getAttributeStreamRef(int semantics)
	{
		return mImpl.getAttributeStreamRef(semantics);
	}

	@Override
	public void notifyModified()
	{
		mImpl.notifyModified();
	}

	@Override
	public void reserve(int capacity)
	{
		mImpl.reserve(capacity);
	}

	/**
	* Starts a new MultiPatch patch. This also begins the patch's path.
	*/
	public void startPatch(PatchType patchType)
	{
		mImpl.startPatch(patchType);
	}

	public void addPoint(double x, double y, double z)
	{
		mImpl.addPoint(x, y, z);
	}

	public void addPoint(Point3D point3D)
	{
		mImpl.addPoint(point3D);
	}

	public void addPoints(Point3D[] points, int beginIndex, int endIndex)
	{
		mImpl.addPoints(points, beginIndex, endIndex);
	}

	/**
	* Adds a point to the end of the current patch.
	*/
	public void addPoint(Point point)
	{
		mImpl.addPoint(point);
	}

	public void insertPoints(int patchIndex, int pointIndex, Point3D[] points,
			int beginIndex, int endIndex)
	{
		mImpl.insertPoints(patchIndex, pointIndex, points, beginIndex, endIndex);
	}

	public void insertPoint(int patchIndex, int pointIndex, Point point)
	{
		mImpl.insertPoint(patchIndex, pointIndex, point);
	}

	public void insertPatch(PatchType patchType, int patchIndex,
			Point3D[] points, int beginIndex, int endIndex)
	{
		mImpl.insertPatch(patchType, patchIndex, points, beginIndex, endIndex);
	}

	public void removePoints(int patchIndex, int pointIndex, int count)
	{
		mImpl.removePoints(patchIndex, pointIndex, count);
	}

	public void removePatches(int patchIndex, int count)
	{
		mImpl.removePatches(patchIndex, count);
	}

	public void setPatchMaterial(int patchIndex, Material material)
	{
		mImpl.setPatchMaterial(patchIndex, material);
	}

	public void setPatchPriority(int patchIndex, int patchPriority)
	{
		mImpl.setPatchPriority(patchIndex, patchPriority);
	}

	public int getPatchCount()
	{
		return mImpl.getPatchCount();
	}

	public int getPatchStart(int patchIndex)
	{
		return mImpl.getPatchStart(patchIndex);
	}

	public int getPatchEnd(int patchIndex)
	{
		return mImpl.getPatchEnd(patchIndex);
	}

	public int getPatchSize(int patchIndex)
	{
		return mImpl.getPatchSize(patchIndex);
	}

	public int getPatchIndexFromPointIndex(int pointIndex)
	{
		return mImpl.getPatchIndexFromPointIndex(pointIndex);
	}

	public PatchType getPatchType(int patchIndex)
	{
		return mImpl.getPatchType(patchIndex);
	}

	public Material getPatchMaterial(int patchIndex)
	{
		return mImpl.getPatchMaterial(patchIndex);
	}

	public int getPatchPriority(int patchIndex)
	{
		return mImpl.getPatchPriority(patchIndex);
	}

	// true only if the patch has texture coordinates for all three texture semantics
	public boolean hasTextureCoordinates(int patchIndex)
	{
		// The calls short-circuit, so when TEXTURE1D is missing the other two semantics are never
		// queried. Use the two-argument overload to test a single semantics.
		return (mImpl.hasTextureCoordinates(patchIndex, VertexDescription.Semantics.TEXTURE1D)
				&& mImpl.hasTextureCoordinates(patchIndex, VertexDescription.Semantics.TEXTURE2D) && mImpl
					.hasTextureCoordinates(patchIndex, VertexDescription.Semantics.TEXTURE3D));
	}

	public boolean hasTextureCoordinates(int patchIndex, int textureSemantics)
	{
		return mImpl.hasTextureCoordinates(patchIndex, textureSemantics);
	}

	public void enableTextureCoordinates(int patchIndex, int textureSemantics, boolean bYesNo)
	{
		mImpl.enableTextureCoordinates(patchIndex, textureSemantics, bYesNo);
	}

	public int getUniqueMaterialCount()
	{
		return mImpl.getUniqueMaterialCount();
	}

	/**
	 * Converts embedded textures into references.
	 * @param serverUrl
	 * @param encodingMaterialFolder
	 * @return MultiPatch
	 */
	public MultiPatch replaceTexturesWithUrls(String serverUrl,
			String encodingMaterialFolder)
	{
		// Copies first and converts the copy, so this MultiPatch keeps its embedded textures and
		// the caller gets a new object.
		MultiPatch clone = new MultiPatch(this);
		clone.mImpl.replaceTexturesWithUrls(serverUrl, encodingMaterialFolder);
		return clone;
	}

	/**
	 * Resolve references to texture and return geometry with embedded texture.
	 * @param textureDownloader
	 * @param decodingMaterialFolder
	 * @return MultiPatch
	 */
	public MultiPatch replaceUrlsWithTextures(
			GeometryResourceDownloader textureDownloader, 
			String decodingMaterialFolder)
	{
		// Same copy-then-convert order as replaceTexturesWithUrls: this geometry keeps its
		// references and only the returned clone changes.
		MultiPatch clone = new MultiPatch(this);
		clone.mImpl.replaceUrlsWithTextures(textureDownloader,
											decodingMaterialFolder);
		return clone;
	}
}
