/*
 * Checks the composite horizontal-plus-vertical datum transformation: building candidate chains
 * between two spatial references with query_hvt_list_impl, filtering them by missing grid data and
 * by area of interest, applying a chain to coordinates and heights and then its inverse,
 * converting height units, and checking naming, equality and validation. The helpers build a
 * spatial reference from a geographic code plus a vertical code, forward a query with its extent,
 * count limit and skip flag, and search the returned chains for one engine step.
 */
package com.esri.core.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class CompositeHVDatumTransformationTest {
  /**
   * Gives the geographic reference for gcs with its vertical system replaced by vcs; the third
   * argument is passed as null.
   */
  static SpatialReference sr(int gcs, int vcs) {
    return SpatialReference.createWithNewVCS(SpatialReference.create(gcs),
        VerticalCoordinateSystem.create(vcs), null);
  }

  /**
   * A max of 0 returns every chain found and 1 caps the list at one; with skip true, chains that
   * reference unloadable grid data are left out, as queryList shows.
   */
  static List<DatumTransformation> query(SpatialReference from, SpatialReference to,
      Envelope2D extent, int max, boolean skip) {
    return CompositeHVDatumTransformationImpl.query_hvt_list_impl(from, to, extent, max, skip);
  }

  /**
   * Steps are matched by reference with ==, so the check over Canada passes only if separate
   * queries hand back the same engine step object.
   */
  static boolean anyStepIs(List<DatumTransformation> chains, Object pe) {
    for (DatumTransformation t : chains)
      for (HVDatumTransformation s : ((CompositeHVDatumTransformationImpl) t).getTransforms())
        if (((HVDatumTransformationImpl) s).getPeGeogtran() == pe)
          return true;
    return false;
  }

  /** Pulkovo 1942 + Baltic height to WGS 84 + Black Sea height: a Helmert step, +0.4 m. */
  static CompositeHVDatumTransformationImpl pulkovo() {
    // Takes the first chain only; with max 1 and skipping, the list holds exactly one.
    return (CompositeHVDatumTransformationImpl) query(sr(4284, 5705), sr(4326, 5735),
        new Envelope2D(), 1, true).get(0);
  }

  @Test
  public void queryList() {
    SpatialReference nad27 = SpatialReference.create(4267);
    List<DatumTransformation> usable = query(nad27, SpatialReference.create(4326),
        new Envelope2D(), 0, true);
    // With skipping on, only one chain from NAD27 to WGS 84 is left, made of two steps, and none
    // of them needs missing data.
    assertEquals(1, usable.size());
    CompositeHVDatumTransformationImpl c = (CompositeHVDatumTransformationImpl) usable.get(0);
    assertEquals(2, c.count());
    assertEquals(nad27, c.getInputSpatialReference());
    assertFalse(c.referencesMissingData());
    List<DatumTransformation> all = query(nad27, SpatialReference.create(4326),
        new Envelope2D(), 0, false);
    // Without skipping, more chains come back and at least one needs a grid that cannot be loaded,
    // yet a max of 1 still cuts the list to a single chain.
    assertTrue(all.size() > 1);
    assertTrue(all.stream().anyMatch(DatumTransformation::referencesMissingData));
    assertEquals(1, query(nad27, SpatialReference.create(4326), new Envelope2D(), 1, false).size());

    // From NAD83 / UTM 11N (metres), the ntv1_can.dat chain is kept over southern Canada and
    // left out over southern California.
    Object ntv1 = ((HVDatumTransformationImpl) c.getStep(0)).getPeGeogtran();
    SpatialReference utm = SpatialReference.create(26911);
    // Eastings 400000 to 600000 m and northings 5.5 to 5.7 million m in UTM 11N.
    Envelope2D canada = new Envelope2D(400000, 5500000, 600000, 5700000);
    assertTrue(anyStepIs(query(utm, nad27, canada, 0, false), ntv1));
    Envelope2D socal = new Envelope2D(400000, 3600000, 600000, 3800000);
    List<DatumTransformation> there = query(utm, nad27, socal, 0, false);
    // The area filter still leaves other chains here, so the next check tests which step is used,
    // not whether any chain is found.
    assertFalse(there.isEmpty());
    assertFalse(anyStepIs(there, ntv1));
  }

  @Test
  public void transformHeightsAndInverse() {
    CompositeHVDatumTransformationImpl c = pulkovo();
    assertEquals(2, c.count());
    double[][] coords = { { 37.6, 55.75 } };
    double[] heights = { 2.55 };
    c.transform(coords, 0, heights, 0, 1);
    // The heights start in metres and end in metres, so only the +0.4 m offset applies: 2.55 + 0.4
    // = 2.95.
    assertEquals(2.95, heights[0], 1e-9);
    // The Helmert step moves the longitude as well, so the inverse below has real work to undo.
    assertNotEquals(37.6, coords[0][0], 1e-6);
    ((CompositeHVDatumTransformationImpl) c.getInverse()).transform(coords, 0, heights, 0, 1);
    assertEquals(2.55, heights[0], 1e-9);
    // The tolerance of 1e-8 degrees allows for the rounding of the geocentric round trip.
    assertArrayEquals(new double[] { 37.6, 55.75 }, coords[0], 1e-8);
  }

  @Test
  public void heightUnitsFromTheVcs() {
    // NAVD88 in US feet and in metres: no vertical step, the heights change by the unit alone.
    CompositeHVDatumTransformationImpl c = (CompositeHVDatumTransformationImpl) query(
        sr(4269, 6360), sr(4326, 5703), new Envelope2D(), 1, true).get(0);
    double[][] coords = { { -100, 40 } };
    double[] heights = { 10 };
    c.transform(coords, 0, heights, 0, 1);
    // 10 US feet times 1200/3937 metres per US foot gives about 3.048 m.
    assertEquals(10 * 1200.0 / 3937, heights[0], 1e-9);
    // With no step, the heights still change from the input's unit to the output's.
    CompositeHVDatumTransformationEditor editor = new CompositeHVDatumTransformationEditor();
    editor.setInputSpatialReference(sr(4269, 6360));
    editor.setOutputSpatialReference(sr(4269, 5703));
    ((CompositeHVDatumTransformationImpl) editor.create()).transform(coords, 0, heights, 0, 1);
    // The input is the already converted 3.048 from above, so the factor applies a second time;
    // the editor chain has the same GCS at both ends and no steps.
    assertEquals(10 * 1200.0 / 3937 * 1200.0 / 3937, heights[0], 1e-9);
  }

  @Test
  public void nameEqualityValidationAndMatching() {
    CompositeHVDatumTransformationImpl c = pulkovo();
    // Equality and hashCode go by value: two chains queried separately are equal, a double inverse
    // equals the original, and one inverse does not.
    assertEquals(c, pulkovo());
    assertEquals(c.hashCode(), pulkovo().hashCode());
    assertEquals(c, c.getInverse().getInverse());
    assertNotEquals(c, c.getInverse());
    CompositeHVDatumTransformation inverse = c.getInverse();
    // The inverse reverses the step order and prefixes each step name with ~, joined by " + ".
    assertEquals("~" + c.getStep(1).getName() + " + ~" + c.getStep(0).getName(),
        inverse.getName());

    // Null references leave both ends open, so validation passes; a wrong output VCS, or the
    // inverse checked in the forward direction, fails.
    assertTrue(c.validateTransformation(null, null));
    assertTrue(c.validateTransformation(sr(4284, 5705), sr(4326, 5735)));
    assertFalse(c.validateTransformation(sr(4284, 5705), sr(4326, 5705)));
    assertFalse(inverse.validateTransformation(sr(4284, 5705), sr(4326, 5735)));
    assertTrue(c.isMatchingTransformation(sr(4284, 5705), sr(4326, 5735)));
    // Unlike validation with null, an input that lacks a VCS does not count as a match.
    assertFalse(c.isMatchingTransformation(SpatialReference.create(4284), sr(4326, 5735)));
    assertFalse(c.isMatchingTransformation(sr(4284, 5705), sr(4326, 5705)));
  }
}
