/*
 * Exercises MultiPatch, a 3D geometry whose points are grouped into typed patches, each with a
 * start index, an optional material and a priority. The tests cover building patches from several
 * point types, editing points and patches while the starts of later patches shift, vertex
 * attributes, envelopes and affine transformations, copying, equality, hashing and memory
 * estimates, material counting and texture-coordinate flags, swapping embedded textures for URLs
 * and back through a GeometryResourceDownloader, and looking up PatchType by value. Most tests
 * start from the nine-point fixture that build returns, and assertStarts checks the patch count
 * and every start in one call.
 */
package com.esri.core.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.esri.core.geometry.MultiPatch.PatchType;
import com.esri.core.geometry.VertexDescription.Semantics;

public class MultiPatchTest
{
	/**
	 * Gives each test fresh folders, removed when the test ends, for the texture files written
	 * below.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static MultiPatch build()
	{
		return build(PatchType.Triangles);
	}

	/** Patches [0, 3), [3, 6), [6, 9); x and y in 0..5, z in 0..6. */
	private static MultiPatch build(PatchType lastType)
	{
		MultiPatch mp = new MultiPatch();
		// addPoint takes plain x, y, z, a Point3D or a Point, and each becomes a point with z.
		mp.startPatch(PatchType.TriangleStrip);
		mp.addPoint(0, 0, 0);
		mp.addPoint(new Point3D(1, 0, 1));
		mp.addPoint(new Point(0, 1, 2));
		mp.startPatch(PatchType.Ring);
		// The arguments 1 and 4 take the half-open range [1, 4): three points that leave out both
		// (9,9,9) entries, so patch 2 starts at 6 and the extent stays within the bounds in the
		// javadoc.
		mp.addPoints(new Point3D[] { new Point3D(9, 9, 9), new Point3D(2, 2, 0),
				new Point3D(3, 2, 0), new Point3D(3, 3, 5), new Point3D(9, 9, 9) }, 1, 4);
		mp.startPatch(lastType);
		mp.addPoint(4, 4, 4);
		mp.addPoint(5, 4, 4);
		mp.addPoint(4, 5, 6);
		return mp;
	}

	/**
	 * The expected starts also fix the patch count, so an extra or missing patch fails here.
	 */
	private static void assertStarts(MultiPatch mp, int... starts)
	{
		assertEquals(starts.length, mp.getPatchCount());
		for (int i = 0; i < starts.length; i++)
			assertEquals("start of patch " + i, starts[i], mp.getPatchStart(i));
	}

	@Test
	public void buildsPatchesAndReadsStructure()
	{
		MultiPatch mp = build();
		assertEquals(9, mp.getPointCount());
		assertStarts(mp, 0, 3, 6);
		// A patch end is exclusive and equals the next start; point 5 is the last point of patch 1
		// and point 6 the first of patch 2.
		assertEquals(6, mp.getPatchEnd(1));
		assertEquals(9, mp.getPatchEnd(2));
		assertEquals(3, mp.getPatchSize(2));
		assertEquals(PatchType.Ring, mp.getPatchType(1));
		assertEquals(1, mp.getPatchIndexFromPointIndex(5));
		assertEquals(2, mp.getPatchIndexFromPointIndex(6));
		// Point 3 is the first point of the ring, (2,2,0).
		Point3D p = mp.getXYZ(3);
		assertEquals(2, p.x, 0);
		assertEquals(0, p.z, 0);
		assertEquals(2, mp.getPoint(2).z, 0);
	}

	@Test
	public void editsPointsAndPatchesKeepingLaterStarts()
	{
		MultiPatch mp = build();
		mp.setXYZ(0, new Point3D(7, 7, 7));
		// setXY changes only x and y; point 1 keeps its z of 1, as the check of getPointByVal
		// shows.
		mp.setXY(1, new Point2D(8, 8));
		Point point = new Point();
		mp.getPointByVal(1, point);
		assertEquals(8, point.x, 0);
		assertEquals(1, point.z, 0);

		// Positions are relative to the patch: index 3 in a three-point patch is its end, and only
		// later starts shift, 6 becoming 7.
		mp.insertPoint(1, 3, new Point(1, 1, 1)); // at the end of patch 1: it stays in patch 1
		assertStarts(mp, 0, 3, 7);
		// The two points from [0, 2) become a new patch 1 at start 3, and the old patches move up
		// one index and two points.
		mp.insertPatch(PatchType.TriangleFan, 1, new Point3D[] { new Point3D(6, 6, 6),
				new Point3D(6, 7, 6) }, 0, 2);
		mp.insertPatch(PatchType.FirstRing, 1, new Point3D[0], 0, 0); // empty
		// The empty patch 1 shares start 3 with the fan that follows it, which now lies at 3 to 5.
		assertStarts(mp, 0, 3, 3, 5, 9);
		// Point 3 belongs to the fan, patch 2, not to the empty patch 1 that shares its start.
		assertEquals(2, mp.getPatchIndexFromPointIndex(3));
		assertEquals(6, mp.getXYZ(4).z, 0);
		// Inserting at position 0 of patch 3, the ring, puts (5,5,5) at point 5 and moves the last
		// start from 9 to 10.
		mp.insertPoints(3, 0, new Point3D[] { new Point3D(5, 5, 5) }, 0, 1);
		assertStarts(mp, 0, 3, 3, 5, 10);
		assertEquals(5, mp.getXYZ(5).z, 0);

		// Here the last argument is a count: two ring points from position 1 go, (2,2,0) and
		// (3,2,0), so the last start drops from 10 to 8.
		mp.removePoints(3, 1, 2);
		assertStarts(mp, 0, 3, 3, 5, 8);
		// Removing the strip, the empty patch and the fan leaves the ring, (5,5,5), (3,3,5) and
		// (1,1,1), followed by the triangles starting at (4,4,4).
		mp.removePatches(0, 3);
		assertStarts(mp, 0, 3);
		assertEquals(PatchType.Ring, mp.getPatchType(0));
		assertEquals(6, mp.getPointCount());
		assertEquals(5, mp.getXYZ(0).z, 0);
		assertEquals(4, mp.getXYZ(3).z, 0);
	}

	@Test
	public void vertexAttributes()
	{
		MultiPatch mp = build();
		mp.addAttribute(Semantics.M);
		// A newly added M holds NaN at every point until it is set.
		assertTrue(Double.isNaN(mp.getAttributeAsDbl(Semantics.M, 0, 0)));
		mp.setAttribute(Semantics.M, 8, 0, 3.5);
		// Only the NaNs become -1; the 3.5 at point 8 stays, so the M interval runs from -1 to
		// 3.5.
		mp.replaceNaNs(Semantics.M, -1);
		assertEquals(-1, mp.getAttributeAsDbl(Semantics.M, 0, 0), 0);
		assertEquals(3.5, mp.getAttributeAsDbl(Semantics.M, 8, 0), 0);
		Envelope1D interval = new Envelope1D();
		mp.queryInterval(Semantics.M, 0, interval);
		assertEquals(-1, interval.vmin, 0);
		assertEquals(3.5, interval.vmax, 0);

		mp.setAttribute(Semantics.NORMAL, 4, 2, 42); // adds NORMAL
		assertEquals(42, mp.getAttributeAsInt(Semantics.NORMAL, 4, 2));
		// NORMAL has several components per point, and those not set read 0 rather than NaN.
		assertEquals(0, mp.getAttributeAsDbl(Semantics.NORMAL, 4, 1), 0);
		// Merging adds ID and keeps every attribute already present.
		mp.mergeVertexDescription(VertexDescriptionDesignerImpl.getVertexDescription(1 << Semantics.ID));
		assertTrue(mp.hasAttribute(Semantics.ID) && mp.hasAttribute(Semantics.M));

		// Assigning replaces the description: M and NORMAL are dropped, TEXTURE2D is added, and z
		// values survive because Z is listed.
		mp.assignVertexDescription(VertexDescriptionDesignerImpl
				.getVertexDescription(1 << Semantics.Z | 1 << Semantics.TEXTURE2D));
		assertFalse(mp.hasAttribute(Semantics.M) || mp.hasAttribute(Semantics.NORMAL));
		assertTrue(mp.hasAttribute(Semantics.TEXTURE2D));
		assertEquals(6, mp.getXYZ(8).z, 0);
		// Dropping POSITION has no effect, while dropping Z discards the values, so z then reads
		// 0.
		mp.dropAttribute(Semantics.POSITION);
		mp.dropAttribute(Semantics.Z);
		assertTrue(mp.hasAttribute(Semantics.POSITION));
		assertEquals(0, mp.getXYZ(8).z, 0);
		// Afterwards the description is the one for mask 0, which still holds x and y.
		mp.dropAllAttributes();
		assertEquals(VertexDescriptionDesignerImpl.getVertexDescription(0), mp.getDescription());
		assertEquals(4, mp.getXY(8).x, 0);
	}

	@Test
	public void extentsAndTransformations()
	{
		MultiPatch mp = build();
		Envelope3D env = new Envelope3D();
		mp.queryEnvelope3D(env);
		assertArrayEquals(new double[] { 0, 0, 0, 5, 5, 6 }, box(env), 0);

		Transformation2D quarterTurn = new Transformation2D(); // (x, y) -> (10 - y, x)
		quarterTurn.xx = 0;
		quarterTurn.xy = -1;
		quarterTurn.xd = 10;
		quarterTurn.yx = 1;
		quarterTurn.yy = 0;
		// With x and y in 0..5, the new x = 10 - y lies in 5..10 and the new y = x lies in 0..5.
		mp.applyTransformation(quarterTurn);
		Envelope envelope = new Envelope();
		mp.queryEnvelope(envelope);
		Envelope2D env2D = new Envelope2D();
		envelope.queryEnvelope2D(env2D);
		assertArrayEquals(new double[] { 5, 0, 10, 5 },
				new double[] { env2D.xmin, env2D.ymin, env2D.xmax, env2D.ymax }, 0);

		Transformation3D shear = new Transformation3D(); // x += z, z = 2z + 1
		shear.xz = 1;
		shear.zz = 2;
		shear.zd = 1;
		// Applied point by point: (3,3,5) becomes (7,3) after the turn, then x = 7 + 5 = 12 is the
		// maximum, and z in 0..6 becomes 1..13.
		mp.applyTransformation(shear);
		mp.queryEnvelope3D(env);
		assertArrayEquals(new double[] { 8, 0, 1, 12, 5, 13 }, box(env), 0);

		// The stream is written directly, so notifyModified is called before the envelope is
		// queried again.
		mp.getAttributeStreamRef(Semantics.Z).writeAsDbl(0, 100);
		mp.notifyModified();
		mp.queryEnvelope3D(env);
		assertEquals(100, env.zmax, 0);

		// setEmpty removes the patches as well as the points, and the 2D envelope of an empty
		// patch set is empty.
		mp.setEmpty();
		assertTrue(mp.isEmpty());
		assertEquals(0, mp.getPatchCount());
		mp.queryEnvelope2D(env2D);
		assertTrue(env2D.isEmpty());
	}

	private static double[] box(Envelope3D e)
	{
		return new double[] { e.xmin, e.ymin, e.zmin, e.xmax, e.ymax, e.zmax };
	}

	@Test
	public void copyEqualityHashMemorySizeAndBoundary()
	{
		MultiPatch mp = build();
		mp.addAttribute(Semantics.M); // NaN values must compare equal
		mp.setPatchMaterial(1, new Material(5));
		// The copy is independent: changing its z and priority leaves the original at z 0 and
		// priority 0.
		MultiPatch copy = new MultiPatch(mp);
		assertEquals(mp, copy);
		assertEquals(mp.hashCode(), copy.hashCode());
		copy.setXYZ(0, new Point3D(0, 0, -1));
		copy.setPatchPriority(0, 3);
		assertEquals(0, mp.getXYZ(0).z, 0);
		assertEquals(0, mp.getPatchPriority(0));

		// createInstance gives an empty MultiPatch with the same vertex description, which copyTo
		// then fills.
		MultiPatch other = (MultiPatch) mp.createInstance();
		assertTrue(other.isEmpty());
		assertEquals(mp.getDescription(), other.getDescription());
		mp.copyTo(other);
		assertEquals(mp, other);
		// The boundary equals the original but is a separate object, so removing its first patch
		// leaves the original with three patches.
		MultiPatch boundary = (MultiPatch) mp.getBoundary();
		assertEquals(mp, boundary);
		boundary.removePatches(0, 1);
		assertEquals(3, mp.getPatchCount());

		MultiPatch empty = new MultiPatch();
		empty.reserve(10); // x, y and z of ten points, eight bytes each, and 16 for the object
		assertEquals(16 + 10 * 3 * 8, empty.estimateMemorySize());
	}

	@Test
	public void materialsPrioritiesAndTextureFlags()
	{
		MultiPatch mp = build();
		mp.setPatchMaterial(0, new Material(1));
		mp.setPatchMaterial(1, new Material(1));
		mp.setPatchMaterial(2, new Material(1, new byte[] { 1 }));
		// Materials count by value: the two Material(1) are one, and Material(1) with a texture is
		// another.
		assertEquals(2, mp.getUniqueMaterialCount());
		mp.setPatchMaterial(2, null);
		// A null material is not counted.
		assertEquals(1, mp.getUniqueMaterialCount());
		assertNull(mp.getPatchMaterial(2));
		mp.setPatchPriority(1, 7);
		assertEquals(7, mp.getPatchPriority(1));

		// Enabling texture coordinates on patch 0 adds TEXTURE2D to the description, but the flag
		// is set for patch 0 only.
		mp.enableTextureCoordinates(0, Semantics.TEXTURE2D, true);
		assertTrue(mp.hasAttribute(Semantics.TEXTURE2D));
		assertTrue(mp.hasTextureCoordinates(0, Semantics.TEXTURE2D));
		assertFalse(mp.hasTextureCoordinates(1, Semantics.TEXTURE2D));
		// With only TEXTURE2D enabled, the one-argument form is false; it turns true once
		// TEXTURE1D and TEXTURE3D are enabled too.
		assertFalse(mp.hasTextureCoordinates(0));
		mp.enableTextureCoordinates(0, Semantics.TEXTURE1D, true);
		mp.enableTextureCoordinates(0, Semantics.TEXTURE3D, true);
		assertTrue(mp.hasTextureCoordinates(0));
		mp.enableTextureCoordinates(0, Semantics.TEXTURE3D, false);
		assertFalse(mp.hasTextureCoordinates(0, Semantics.TEXTURE3D));
		// Dropping the attribute also clears the patch's flag for it.
		mp.dropAttribute(Semantics.TEXTURE1D);
		assertFalse(mp.hasTextureCoordinates(0, Semantics.TEXTURE1D));
	}

	/** Fetches a URL by copying the file of its last segment from the source folder. */
	private static GeometryResourceDownloader copyFrom(File source)
	{
		// Returns null when the file is missing, or the path of the copy; REPLACE_EXISTING lets
		// the same name be fetched twice, and an IOException is rethrown unchecked.
		return (url, folder) -> {
			File file = new File(source, url.substring(url.lastIndexOf('/') + 1));
			if (!file.exists())
				return null;
			try
			{
				return Files.copy(file.toPath(), Paths.get(folder, file.getName()),
						StandardCopyOption.REPLACE_EXISTING).toString();
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		};
	}

	@Test
	public void texturesToUrlsAndBack() throws IOException
	{
		MultiPatch mp = build();
		byte[] texture = { 1, 2, 3 };
		// Patches 0 and 1 carry equal texture bytes and end up with the same URL.
		mp.setPatchMaterial(0, new Material(0xff, texture));
		mp.setPatchMaterial(1, new Material(0xff, texture));
		mp.setPatchMaterial(2, new Material(7));
		File encoded = tmp.newFolder();
		// The result is a new MultiPatch: each texture is written into the folder and its material
		// keeps only a URL under the base plus "/".
		MultiPatch withUrls = mp.replaceTexturesWithUrls("http://host/tex", encoded.getPath());
		String url = withUrls.getPatchMaterial(0).getTextureUrl();
		assertTrue(url.startsWith("http://host/tex/"));
		assertNull(withUrls.getPatchMaterial(0).getTexture());
		assertEquals(url, withUrls.getPatchMaterial(1).getTextureUrl());
		// A material without a texture passes through unchanged.
		assertEquals(new Material(7), withUrls.getPatchMaterial(2));
		assertArrayEquals(texture,
				Files.readAllBytes(new File(encoded, url.substring(16)).toPath()));

		MultiPatch back = withUrls.replaceUrlsWithTextures(copyFrom(encoded), tmp.newFolder()
				.getPath());
		// Fetching the URLs back restores the original, and withUrls itself keeps its URLs.
		assertEquals(mp, back);
		assertEquals(url, withUrls.getPatchMaterial(0).getTextureUrl());
	}

	@Test
	public void unfetchableUrlStaysAndOriginalKeepsTextures()
	{
		MultiPatch mp = build();
		mp.setPatchMaterial(0, new Material(1, new byte[] { 9 }));
		MultiPatch withUrls = mp.replaceTexturesWithUrls("http://host", tmp.getRoot().getPath());
		// The original keeps its texture bytes after the URLs are made.
		assertArrayEquals(new byte[] { 9 }, mp.getPatchMaterial(0).getTexture());
		// The source folder does not exist, so the downloader returns null for every URL and the
		// material keeps its URL with no texture.
		MultiPatch back = withUrls.replaceUrlsWithTextures(copyFrom(new File(tmp.getRoot(),
				"missing")), tmp.getRoot().getPath());
		assertEquals(withUrls.getPatchMaterial(0), back.getPatchMaterial(0));
		assertNull(back.getPatchMaterial(0).getTexture());
	}

	@Test
	public void patchTypeFromValue()
	{
		// Each type survives the value round trip, and each of 2, 3 and -1 must throw
		// IllegalArgumentException.
		for (PatchType type : PatchType.values())
			assertEquals(type, PatchType.enumFromValue(type.value()));
		for (int value : new int[] { 2, 3, -1 })
		{
			try
			{
				PatchType.enumFromValue(value);
				fail("accepted " + value);
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void copyToAnotherGeometryTypeThrows()
	{
		// Copying into a geometry of another type throws rather than converting.
		build().copyTo(new Envelope());
	}

	@Test
	public void equalityRules()
	{
		MultiPatch mp = build();
		// The two differ only in the type of the last patch.
		assertNotEquals(mp, build(PatchType.TriangleFan));
		assertFalse(mp.equals(new Envelope(), 1));
		MultiPatch other = build();
		other.setPatchMaterial(0, new Material(2));
		assertNotEquals(mp, other);
		other = build();
		// Point 4 is (3,2,0); moving its z by 1e-9 breaks exact equality but stays within a
		// tolerance of 1e-6, not within 1e-12.
		other.setXYZ(4, new Point3D(3, 2, 1e-9));
		assertNotEquals(mp, other);
		assertTrue(mp.equals(other, 1e-6));
		assertFalse(mp.equals(other, 1e-12));
	}
}
