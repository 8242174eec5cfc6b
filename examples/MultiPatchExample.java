/*
 * Builds a three-patch MultiPatch through startPatch and addPoint(s), gives two of the patches a
 * material, transforms every point, and then reads the patches and the envelope back. Points are
 * always appended to the most recently started patch. A patch's material is set by its index after
 * the patch exists. The envelope is queried after the transformation, so it is computed from the
 * moved coordinates.
 */
import com.esri.core.geometry.Envelope3D;
import com.esri.core.geometry.Material;
import com.esri.core.geometry.MultiPatch;
import com.esri.core.geometry.MultiPatch.PatchType;
import com.esri.core.geometry.Point3D;
import com.esri.core.geometry.Transformation3D;

/**
 * Builds a small MultiPatch (a roof fan, a wall ring and a triangle), moves it by
 * (10, 20, 0) while doubling heights, and prints its patches and 3D envelope.
 */
public class MultiPatchExample
{
	public static void main(String[] args)
	{
		MultiPatch multiPatch = new MultiPatch();
		// Each startPatch opens a patch at the current point count. The three patches therefore
		// start at 0, 4 and 9 and hold 4, 5 and 3 points.
		multiPatch.startPatch(PatchType.TriangleFan);
		multiPatch.addPoints(new Point3D[] { new Point3D(0, 0, 0), new Point3D(2, 0, 0),
				new Point3D(2, 2, 0), new Point3D(0, 2, 0) }, 0, 4);
		// Index 0 is the fan just started. A material is set by patch index, so the patch must
		// already exist.
		multiPatch.setPatchMaterial(0, new Material(0xff0000));
		multiPatch.startPatch(PatchType.Ring);
		multiPatch.addPoint(0, 0, 0);
		multiPatch.addPoint(2, 0, 0);
		multiPatch.addPoint(2, 0, 3);
		multiPatch.addPoint(0, 0, 3);
		// The fifth point repeats the first, closing the ring.
		multiPatch.addPoint(0, 0, 0);
		multiPatch.setPatchMaterial(1, new Material(0x808080));
		multiPatch.startPatch(PatchType.Triangles);
		multiPatch.addPoint(0, 0, 3);
		multiPatch.addPoint(2, 0, 3);
		multiPatch.addPoint(1, 1, 4);

		Transformation3D transformation = new Transformation3D();
		transformation.xd = 10;
		transformation.yd = 20;
		transformation.zz = 2;
		// Each point is rewritten through setXYZ, which also drops the cached envelope.
		multiPatch.applyTransformation(transformation);

		for (int i = 0; i < multiPatch.getPatchCount(); i++)
		{
			Material material = multiPatch.getPatchMaterial(i);
			System.out.printf("patch %d: %s, start %d, size %d, material %s%n", i,
					multiPatch.getPatchType(i), multiPatch.getPatchStart(i),
					multiPatch.getPatchSize(i),
					material == null ? "none" : String.format("#%06x", material.getColor()));
		}
		System.out.printf("points %d, unique materials %d%n", multiPatch.getPointCount(),
				multiPatch.getUniqueMaterialCount());
		Envelope3D envelope = new Envelope3D();
		multiPatch.queryEnvelope3D(envelope);
		System.out.printf("envelope 3D: x %.1f..%.1f, y %.1f..%.1f, z %.1f..%.1f%n", envelope.xmin,
				envelope.xmax, envelope.ymin, envelope.ymax, envelope.zmin, envelope.zmax);
	}
}
