/*
 * Stores a multipatch's vertices as one double stream per attribute, indexed by the semantics
 * number. Patches are kept as an ordered list of start indices into that one vertex sequence; a
 * patch ends where the next one starts, or at the point count. Point insertions and removals go
 * through resizeAt, which resizes every stream and shifts the starts of later patches together.
 * setAttribute and the structural changes call notifyModified, which drops the cached 3D envelope
 * so queryEnvelope3D computes it again. The point count is read from the size of the POSITION
 * stream.
 */
package com.esri.core.geometry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;

import com.esri.core.geometry.MultiPatch.PatchType;
import com.esri.core.geometry.VertexDescription.Semantics;

/**
 * The data and logic of a MultiPatch: the vertices, one stream per attribute, and the patches,
 * each a run of consecutive vertices.
 */
final class MultiPatchImpl extends Mesh
{
	/**
	 * A patch owns no points: start is the index of its first vertex, and resizeAt moves it when
	 * points before it change.
	 */
	private static final class Patch
	{
		int start;
		final PatchType type;
		Material material;
		int priority;
		/** Bit i is set when the patch has texture coordinates of semantics i. */
		int textureFlags;

		Patch(int start, PatchType type)
		{
			this.start = start;
			this.type = type;
		}

		Patch(Patch other)
		{
			this(other.start, other.type);
			material = other.material;
			priority = other.priority;
			textureFlags = other.textureFlags;
		}

		/**
		 * Compares all five fields. equals(Geometry, double) relies on this through
		 * mPatches.equals.
		 */
		@Override
		public boolean equals(Object other)
		{
			Patch p = (Patch) other;
			return start == p.start && type == p.type && Objects.equals(material, p.material)
					&& priority == p.priority && textureFlags == p.textureFlags;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(start, type.value(), material, priority, textureFlags);
		}
	}

	/** Rough bytes per patch: the object with its five fields and its slot in the list. */
	private static final int PATCH_SIZE = 32;

	/**
	 * Kept in step with mStreams: each semantics in the description has a stream, and the others
	 * are null.
	 */
	private VertexDescription mDescription;

	/** Indexed by semantics; null where the attribute is absent. */
	private AttributeStreamOfDbl[] mStreams = new AttributeStreamOfDbl[VertexDescription.MAX_SEMANTICS];

	/**
	 * Ordered by start. A patch's start is never below that of an earlier patch.
	 */
	private final ArrayList<Patch> mPatches = new ArrayList<Patch>();

	/** The cached 3D envelope; null when it must be computed again. */
	private Envelope3D mEnvelope3D;

	MultiPatchImpl(VertexDescription description)
	{
		mDescription = description;
		// The new geometry has a stream for each attribute, each holding zero points.
		for (int i = 0; i < description.getAttributeCount(); i++)
			mStreams[description.getSemantics(i)] = newStream(description.getSemantics(i), 0);
	}

	private static AttributeStreamOfDbl newStream(int semantics, int pointCount)
	{
		// The stream size is points times components, and every value is set to the attribute's
		// default.
		return new AttributeStreamOfDbl(pointCount * VertexDescription.getComponentCount(semantics),
				VertexDescription.getDefaultValue(semantics));
	}

	@Override
	public Type getType()
	{
		return Type.MultiPatch;
	}

	@Override
	protected Object _getImpl()
	{
		return this;
	}

	@Override
	public VertexDescription getDescription()
	{
		return mDescription;
	}

	@Override
	public void assignVertexDescription(VertexDescription src)
	{
		// An equal description keeps the streams as they are.
		if (src.equals(mDescription))
			return;
		int pointCount = getPointCount();
		AttributeStreamOfDbl[] streams = new AttributeStreamOfDbl[VertexDescription.MAX_SEMANTICS];
		for (int i = 0; i < src.getAttributeCount(); i++)
		{
			int semantics = src.getSemantics(i);
			// Streams for shared attributes are reused with their values. New ones get the default
			// value for every existing point. Streams of dropped attributes are not carried into
			// the new array.
			streams[semantics] = mStreams[semantics] != null ? mStreams[semantics]
					: newStream(semantics, pointCount);
		}
		mStreams = streams;
		mDescription = src;
		for (Patch patch : mPatches)
			patch.textureFlags &= src.getMask();
		// Dropping or adding Z changes the envelope, so the cache is cleared.
		notifyModified();
	}

	@Override
	public void mergeVertexDescription(VertexDescription src)
	{
		// Uses the union of both attribute masks.
		assignVertexDescription(VertexDescriptionDesignerImpl.getVertexDescription(mDescription
				.getMask() | src.getMask()));
	}

	@Override
	public boolean hasAttribute(int semantics)
	{
		return mDescription.hasAttribute(semantics);
	}

	@Override
	public void addAttribute(int semantics)
	{
		// Sets bit semantics in the mask and rebuilds the description from it.
		assignVertexDescription(VertexDescriptionDesignerImpl.getVertexDescription(mDescription
				.getMask() | 1 << semantics));
	}

	@Override
	public void dropAttribute(int semantics)
	{
		assignVertexDescription(VertexDescriptionDesignerImpl.getVertexDescription(mDescription
				.getMask() & ~(1 << semantics)));
	}

	@Override
	public void dropAllAttributes()
	{
		assignVertexDescription(VertexDescriptionDesignerImpl.getVertexDescription(0));
	}

	@Override
	public void queryInterval(int semantics, int ordinate, Envelope1D dst)
	{
		// Starts empty, so a geometry with no points gives a NaN interval. NaN values are skipped
		// by merge.
		dst.setEmpty();
		for (int i = 0; i < getPointCount(); i++)
			dst.merge(getAttributeAsDbl(semantics, i, ordinate));
	}

	@Override
	public void queryEnvelope(Envelope env)
	{
		Envelope2D env2D = new Envelope2D();
		queryEnvelope2D(env2D);
		env.setCoords(env2D);
	}

	@Override
	public void queryEnvelope2D(Envelope2D env)
	{
		Envelope3D env3D = new Envelope3D();
		queryEnvelope3D(env3D);
		// The 3D envelope is computed (or cached) and its z range discarded.
		env.setCoords(new Envelope2D(env3D.xmin, env3D.ymin, env3D.xmax, env3D.ymax));
	}

	@Override
	public void queryEnvelope3D(Envelope3D env)
	{
		// The envelope is computed only when the cache was cleared. z goes through
		// getAttributeAsDbl, so without Z every point contributes the Z default.
		if (mEnvelope3D == null)
		{
			Envelope1D x = new Envelope1D();
			Envelope1D y = new Envelope1D();
			Envelope1D z = new Envelope1D();
			queryInterval(Semantics.POSITION, 0, x);
			queryInterval(Semantics.POSITION, 1, y);
			queryInterval(Semantics.Z, 0, z);
			mEnvelope3D = new Envelope3D(x.vmin, y.vmin, z.vmin, x.vmax, y.vmax, z.vmax);
		}
		// The cached box is copied out, so callers cannot change the cache.
		env.setCoords(mEnvelope3D);
	}

	@Override
	public boolean isEmpty()
	{
		return getPointCount() == 0;
	}

	@Override
	public void setEmpty()
	{
		// Keeps the description and the stream objects but empties them, and removes all patches.
		for (int i = 0; i < mDescription.getAttributeCount(); i++)
		{
			AttributeStreamOfDbl stream = mStreams[mDescription.getSemantics(i)];
			stream.eraseRange(0, stream.size());
		}
		mPatches.clear();
		notifyModified();
	}

	@Override
	public void applyTransformation(Transformation2D t)
	{
		// z is left unchanged. Each setXY writes through setAttribute, which clears the cached
		// envelope.
		for (int i = 0; i < getPointCount(); i++)
		{
			Point2D p = getXY(i);
			setXY(i, new Point2D(t.xx * p.x + t.xy * p.y + t.xd, t.yx * p.x + t.yy * p.y + t.yd));
		}
	}

	@Override
	public void applyTransformation(Transformation3D t)
	{
		for (int i = 0; i < getPointCount(); i++)
		{
			Point3D p = getXYZ(i);
			// A full affine map. With zz=2, xd=10, yd=20, and the other diagonal terms 1 and the
			// rest 0, the point (2,0,3) becomes (12,20,6).
			setXYZ(i, new Point3D(t.xx * p.x + t.xy * p.y + t.xz * p.z + t.xd,
					t.yx * p.x + t.yy * p.y + t.yz * p.z + t.yd,
					t.zx * p.x + t.zy * p.y + t.zz * p.z + t.zd));
		}
	}

	@Override
	public Geometry createInstance()
	{
		// An empty multipatch with the same attributes.
		return new MultiPatchImpl(mDescription);
	}

	@Override
	public void copyTo(Geometry dst)
	{
		// dst must be a MultiPatchImpl. Its streams are replaced by copies, and only semantics in
		// this description get a stream.
		MultiPatchImpl target = (MultiPatchImpl) dst;
		target.mDescription = mDescription;
		target.mStreams = new AttributeStreamOfDbl[VertexDescription.MAX_SEMANTICS];
		for (int i = 0; i < mDescription.getAttributeCount(); i++)
		{
			int semantics = mDescription.getSemantics(i);
			target.mStreams[semantics] = new AttributeStreamOfDbl(mStreams[semantics]);
		}
		target.mPatches.clear();
		// Patch copies share the Material objects.
		for (Patch patch : mPatches)
			target.mPatches.add(new Patch(patch));
		// The copy's cached envelope belongs to its old contents, so it is cleared.
		target.notifyModified();
	}

	/**
	 * The boundary of a MultiPatch is its surface: a new MultiPatch over a copy of the patches.
	 */
	@Override
	public Geometry getBoundary()
	{
		// copyTo replaces everything in the fresh impl; MultiPatch then wraps it.
		MultiPatchImpl copy = new MultiPatchImpl(mDescription);
		copyTo(copy);
		return new MultiPatch(copy);
	}

	@Override
	public boolean equals(Object other)
	{
		// A tolerance of 0 still treats NaN as equal to NaN and -0.0 as equal to 0.0.
		return other instanceof Geometry && equals((Geometry) other, 0);
	}

	@Override
	public boolean equals(Geometry other, double tol)
	{
		if (!(other instanceof MultiPatchImpl))
			return false;
		MultiPatchImpl o = (MultiPatchImpl) other;
		// Descriptions, patches and point counts are checked first, so the streams compared below
		// have equal sizes.
		if (!mDescription.equals(o.mDescription) || !mPatches.equals(o.mPatches)
				|| getPointCount() != o.getPointCount())
			return false;
		for (int i = 0; i < mDescription.getAttributeCount(); i++)
		{
			AttributeStreamOfDbl a = mStreams[mDescription.getSemantics(i)];
			AttributeStreamOfDbl b = o.mStreams[mDescription.getSemantics(i)];
			for (int j = 0; j < a.size(); j++)
			{
				double va = a.readAsDbl(j);
				double vb = b.readAsDbl(j);
				// Double.compare makes NaN equal to NaN.
				if (Double.compare(va, vb) != 0 && !(Math.abs(va - vb) <= tol))
					return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		// Combines the description, the patches and every stream value in order, matching what
		// equals compares.
		int hash = mDescription.hashCode() * 31 + mPatches.hashCode();
		for (int i = 0; i < mDescription.getAttributeCount(); i++)
		{
			AttributeStreamOfDbl stream = mStreams[mDescription.getSemantics(i)];
			// Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
			for (int j = 0; j < stream.size(); j++)
				hash = hash * 31 + Double.hashCode(stream.readAsDbl(j) + 0.0);
		}
		return hash;
	}

	@Override
	public long estimateMemorySize()
	{
		// Counts stream capacity rather than size, so reserved room is included.
		long size = (long) mPatches.size() * PATCH_SIZE;
		for (int i = 0; i < mDescription.getAttributeCount(); i++)
			size += mStreams[mDescription.getSemantics(i)].estimateMemorySize();
		return size;
	}

	@Override
	public void replaceNaNs(int semantics, double value)
	{
		// An absent attribute is left absent. Every component of every point is checked.
		AttributeStreamOfDbl stream = mStreams[semantics];
		if (stream == null)
			return;
		for (int i = 0; i < stream.size(); i++)
		{
			if (Double.isNaN(stream.readAsDbl(i)))
				stream.writeAsDbl(i, value);
		}
		notifyModified();
	}

	@Override
	public int getPointCount()
	{
		// POSITION holds x and y, two values per point, so a stream of 24 values means 12 points.
		return mStreams[Semantics.POSITION].size() / 2;
	}

	@Override
	public Point getPoint(int index)
	{
		Point point = new Point();
		getPointByVal(index, point);
		return point;
	}

	@Override
	public void setPoint(int index, Point pointSrc)
	{
		// The Point's z is written too, which adds Z if it is missing.
		setXYZ(index, new Point3D(pointSrc.x, pointSrc.y, pointSrc.z));
	}

	@Override
	public void getPointByVal(int index, Point outPoint)
	{
		Point3D p = getXYZ(index);
		outPoint.x = p.x;
		outPoint.y = p.y;
		outPoint.z = p.z;
	}

	@Override
	public void setPointByVal(int index, Point pointSrc)
	{
		// Behaves like setPoint.
		setPoint(index, pointSrc);
	}

	@Override
	public Point2D getXY(int index)
	{
		Point2D pt = new Point2D();
		getXY(index, pt);
		return pt;
	}

	@Override
	public void getXY(int index, Point2D pt)
	{
		pt.x = getAttributeAsDbl(Semantics.POSITION, index, 0);
		pt.y = getAttributeAsDbl(Semantics.POSITION, index, 1);
	}

	@Override
	public void setXY(int index, Point2D pt)
	{
		setAttribute(Semantics.POSITION, index, 0, pt.x);
		setAttribute(Semantics.POSITION, index, 1, pt.y);
	}

	@Override
	public Point3D getXYZ(int index)
	{
		Point2D xy = getXY(index);
		// Without Z, z is the Z default.
		return new Point3D(xy.x, xy.y, getAttributeAsDbl(Semantics.Z, index, 0));
	}

	@Override
	public void setXYZ(int index, Point3D pt)
	{
		setXY(index, new Point2D(pt.x, pt.y));
		// The first setXYZ on a geometry without Z adds Z to every point, each set to the default,
		// and then writes this point's z.
		setAttribute(Semantics.Z, index, 0, pt.z);
	}

	@Override
	public void queryCoordinates(Point[] dst)
	{
		for (int i = 0; i < getPointCount(); i++)
			dst[i] = getPoint(i);
	}

	@Override
	public void queryCoordinates(Point2D[] dst)
	{
		for (int i = 0; i < getPointCount(); i++)
			dst[i] = getXY(i);
	}

	@Override
	public void queryCoordinates(Point3D[] dst)
	{
		for (int i = 0; i < getPointCount(); i++)
			dst[i] = getXYZ(i);
	}

	@Override
	public double getAttributeAsDbl(int semantics, int index, int ordinate)
	{
		AttributeStreamOfDbl stream = mStreams[semantics];
		// An absent attribute returns its default for any index.
		if (stream == null)
			return VertexDescription.getDefaultValue(semantics);
		// The offset is index times components plus ordinate. With two components, point 3's y is
		// at 7.
		return stream.readAsDbl(index * VertexDescription.getComponentCount(semantics) + ordinate);
	}

	@Override
	public int getAttributeAsInt(int semantics, int index, int ordinate)
	{
		// The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
		return (int) getAttributeAsDbl(semantics, index, ordinate);
	}

	@Override
	public void setAttribute(int semantics, int index, int ordinate, double value)
	{
		// Writing an absent attribute adds it first, filled with defaults.
		if (mStreams[semantics] == null)
			addAttribute(semantics);
		mStreams[semantics].writeAsDbl(index * VertexDescription.getComponentCount(semantics)
				+ ordinate, value);
		// Every write clears the cached envelope.
		notifyModified();
	}

	@Override
	public void setAttribute(int semantics, int index, int ordinate, int value)
	{
		setAttribute(semantics, index, ordinate, (double) value);
	}

	@Override
	public AttributeStreamBase getAttributeStreamRef(int semantics)
	{
		// The live stream, or null. Writes through it do not clear the envelope cache;
		// notifyModified must follow.
		return mStreams[semantics];
	}

	@Override
	public void notifyModified()
	{
		// Only the envelope cache depends on the point data.
		mEnvelope3D = null;
	}

	@Override
	public void reserve(int capacity)
	{
		// Each stream reserves capacity times its component count.
		for (int i = 0; i < mDescription.getAttributeCount(); i++)
		{
			int semantics = mDescription.getSemantics(i);
			mStreams[semantics].reserve(capacity * VertexDescription.getComponentCount(semantics));
		}
	}

	void startPatch(PatchType patchType)
	{
		// The new patch starts at the current point count and stays empty until points are
		// appended.
		mPatches.add(new Patch(getPointCount(), patchType));
	}

	void addPoint(double x, double y, double z)
	{
		addPoint(new Point3D(x, y, z));
	}

	void addPoint(Point3D point3D)
	{
		addPoints(new Point3D[] { point3D }, 0, 1);
	}

	void addPoints(Point3D[] points, int beginIndex, int endIndex)
	{
		// Appends at the end of the last patch, taking points from beginIndex up to but not
		// including endIndex. A patch must have been started first.
		int last = mPatches.size() - 1;
		insertPoints(last, getPatchSize(last), points, beginIndex, endIndex);
	}

	void addPoint(Point point)
	{
		addPoint(point.x, point.y, point.z);
	}

	/**
	 * Inserts the points before pointIndex, counted inside the patch; pointIndex may be the
	 * patch's size, which appends to the patch.
	 */
	void insertPoints(int patchIndex, int pointIndex, Point3D[] points, int beginIndex,
			int endIndex)
	{
		// Converts the in-patch index to a global one. If patch 1 starts at 4, pointIndex 5 gives
		// 9.
		int at = getPatchStart(patchIndex) + pointIndex;
		// Room filled with default values is made first; setXYZ then overwrites x, y and z. Other
		// attributes keep their defaults.
		resizeAt(patchIndex, at, endIndex - beginIndex);
		for (int i = beginIndex; i < endIndex; i++)
			setXYZ(at + i - beginIndex, points[i]);
	}

	/**
	 * Inserts count points with default values (count > 0), or removes -count points
	 * (count < 0), at the point index, and moves the starts of the patches after patchIndex.
	 */
	private void resizeAt(int patchIndex, int at, int count)
	{
		// Each stream grows or shrinks by count times its component count at at times that count.
		for (int i = 0; i < mDescription.getAttributeCount(); i++)
		{
			int semantics = mDescription.getSemantics(i);
			int components = VertexDescription.getComponentCount(semantics);
			if (count > 0)
				mStreams[semantics].insertRange(at * components, count * components,
						VertexDescription.getDefaultValue(semantics));
			else
				mStreams[semantics].eraseRange(at * components, -count * components);
		}
		// Only patches after patchIndex move. Inserting 2 points into patch 1 of starts 0, 4, 9
		// moves patch 2 to 11.
		for (int i = patchIndex + 1; i < mPatches.size(); i++)
			mPatches.get(i).start += count;
		notifyModified();
	}

	void insertPoint(int patchIndex, int pointIndex, Point point)
	{
		insertPoints(patchIndex, pointIndex, new Point3D[] { new Point3D(point.x, point.y,
				point.z) }, 0, 1);
	}

	void insertPatch(PatchType patchType, int patchIndex, Point3D[] points, int beginIndex,
			int endIndex)
	{
		// The new patch takes the start of the patch at that index, or the point count when
		// appending. That patch then sits after it and is shifted by the insertion.
		int start = patchIndex < mPatches.size() ? getPatchStart(patchIndex) : getPointCount();
		mPatches.add(patchIndex, new Patch(start, patchType));
		insertPoints(patchIndex, 0, points, beginIndex, endIndex);
	}

	void removePoints(int patchIndex, int pointIndex, int count)
	{
		// A negative count makes resizeAt erase points.
		resizeAt(patchIndex, getPatchStart(patchIndex) + pointIndex, -count);
	}

	/**
	 * Removes the patches with their points.
	 */
	void removePatches(int patchIndex, int count)
	{
		// Points are removed while the patch indices are still valid. Removing patches 0 and 1
		// from starts 0, 4, 9 erases 9 points and shifts the later starts to -5 and 0. The list
		// removal then leaves only the start 0.
		removePoints(patchIndex, 0, getPatchEnd(patchIndex + count - 1) - getPatchStart(patchIndex));
		mPatches.subList(patchIndex, patchIndex + count).clear();
	}

	void setPatchMaterial(int patchIndex, Material material)
	{
		mPatches.get(patchIndex).material = material;
	}

	void setPatchPriority(int patchIndex, int patchPriority)
	{
		mPatches.get(patchIndex).priority = patchPriority;
	}

	int getPatchCount()
	{
		return mPatches.size();
	}

	int getPatchStart(int patchIndex)
	{
		return mPatches.get(patchIndex).start;
	}

	/**
	 * The index after the patch's last point.
	 */
	int getPatchEnd(int patchIndex)
	{
		// The last patch ends at the point count.
		return patchIndex + 1 < mPatches.size() ? getPatchStart(patchIndex + 1) : getPointCount();
	}

	int getPatchSize(int patchIndex)
	{
		return getPatchEnd(patchIndex) - getPatchStart(patchIndex);
	}

	/**
	 * The last patch that starts at or before the point (earlier empty patches hold no point),
	 * or -1 when there is none.
	 */
	int getPatchIndexFromPointIndex(int pointIndex)
	{
		int low = 0;
		int high = mPatches.size() - 1;
		while (low <= high)
		{
			// A binary search for the last start not greater than pointIndex. With starts 0, 4, 9,
			// point 6 gives 1; with no patches it gives -1.
			int mid = (low + high) >>> 1;
			if (getPatchStart(mid) <= pointIndex)
				low = mid + 1;
			else
				high = mid - 1;
		}
		return high;
	}

	PatchType getPatchType(int patchIndex)
	{
		return mPatches.get(patchIndex).type;
	}

	Material getPatchMaterial(int patchIndex)
	{
		return mPatches.get(patchIndex).material;
	}

	int getPatchPriority(int patchIndex)
	{
		return mPatches.get(patchIndex).priority;
	}

	boolean hasTextureCoordinates(int patchIndex, int textureSemantics)
	{
		// Tests bit textureSemantics of the patch's flags.
		return (mPatches.get(patchIndex).textureFlags & 1 << textureSemantics) != 0;
	}

	/**
	 * Enabling adds the attribute when it is missing.
	 */
	void enableTextureCoordinates(int patchIndex, int textureSemantics, boolean bYesNo)
	{
		// Enabling adds the attribute to the whole geometry before setting this patch's bit.
		if (bYesNo)
		{
			addAttribute(textureSemantics);
			mPatches.get(patchIndex).textureFlags |= 1 << textureSemantics;
		}
		else
			mPatches.get(patchIndex).textureFlags &= ~(1 << textureSemantics);
	}

	/**
	 * The number of distinct materials, null left out.
	 */
	int getUniqueMaterialCount()
	{
		// The set uses Material.equals, so materials with the same colour and texture count once.
		HashSet<Material> materials = new HashSet<Material>();
		for (Patch patch : mPatches)
		{
			if (patch.material != null)
				materials.add(patch.material);
		}
		return materials.size();
	}

	/**
	 * Writes each texture to a file in the folder, named after its bytes, and puts
	 * serverUrl + "/" + fileName in the material instead of the bytes.
	 */
	void replaceTexturesWithUrls(String serverUrl, String encodingMaterialFolder)
	{
		for (Patch patch : mPatches)
		{
			if (patch.material == null || patch.material.getTexture() == null)
				continue;
			byte[] texture = patch.material.getTexture();
			// UUID.nameUUIDFromBytes hashes the bytes, so identical textures share one file name.
			String fileName = UUID.nameUUIDFromBytes(texture).toString();
			try
			{
				// An existing file of that name is overwritten.
				Files.write(Paths.get(encodingMaterialFolder, fileName), texture);
			}
			catch (IOException e)
			{
				// Patches handled before the failure keep their new URLs.
				throw new UncheckedIOException(e);
			}
			// Keeps the colour and replaces the bytes with the URL.
			patch.material = new Material(patch.material.getColor(), serverUrl + "/" + fileName);
		}
	}

	/**
	 * Has the downloader fetch each texture URL into the folder and puts the file's bytes in the
	 * material instead of the URL. A URL that cannot be fetched stays.
	 */
	void replaceUrlsWithTextures(GeometryResourceDownloader textureDownloader,
			String decodingMaterialFolder)
	{
		for (Patch patch : mPatches)
		{
			if (patch.material == null || patch.material.getTextureUrl() == null)
				continue;
			String path = textureDownloader.download(patch.material.getTextureUrl(),
					decodingMaterialFolder);
			// A null path means the download failed, so the URL is kept.
			if (path == null)
				continue;
			try
			{
				// Keeps the colour and replaces the URL with the file's bytes.
				patch.material = new Material(patch.material.getColor(),
						Files.readAllBytes(Paths.get(path)));
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
	}
}
