/*
 * Tests composite geographic transformations built either from an engine list entry or through an
 * editor that adds steps and then sets the input and output references. Shared steps are taken
 * from chains the engine returns for pairs of GCS codes, and helpers build composites and
 * transform a single point. The tests check step inversion, naming, equality, repeated and inverse
 * transforms, unit conversion, string truncation, validation and missing-data detection.
 */
package com.esri.core.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.esri.sde.sdk.pe.engine.PeGTlistExtendedEntry;
import com.esri.sde.sdk.pe.engine.PeGTlistExtendedGTs;
import com.esri.sde.sdk.pe.engine.PeGeogtran;

import org.junit.Test;

public class CompositeGeographicTransformationTest {
  /**
   * Step index of the first chain from GCS from to GCS to, among those that reference missing
   * data (usable false) or those that do not.
   */
  static PeGeogtran step(int from, int to, int index, boolean usable) {
    // Chains are visited in query order, and the step at index is unwrapped to its engine
    // transformation, so a different query order could pick a different step.
    for (DatumTransformation t : CompositeHVDatumTransformationImpl.query_hvt_list_impl(
        SpatialReference.create(from), SpatialReference.create(to), new Envelope2D(), 0, false)) {
      if (t.referencesMissingData() != usable)
        return ((HVDatumTransformationImpl) ((CompositeHVDatumTransformation) t).getStep(index))
            .getPeGeogtran();
    }
    throw new AssertionError("no chain");
  }

  /** NAD27 -> NAD83 by ntv1_can.dat or by conus (missing); NAD83, NTF, NTF (Paris) -> WGS 84. */
  static final PeGeogtran NTV1 = step(4267, 4326, 0, true), CONUS = step(4267, 4326, 0, false),
      NAD83_WGS84 = step(4267, 4326, 1, true), NTF_WGS84 = step(4275, 4326, 0, true),
      PARIS_WGS84 = step(4807, 4326, 0, true);

  /**
   * Adds the steps in argument order, then sets the input and output references before create; one
   * test calls this with no steps at all.
   */
  static CompositeGeographicTransformationImpl composite(int from, int to, PeGeogtran... steps) {
    CompositeGeographicTransformationEditor editor = new CompositeGeographicTransformationEditor();
    for (PeGeogtran s : steps)
      editor.add(GeographicTransformation.create(s, false));
    editor.setInputSpatialReference(SpatialReference.create(from));
    editor.setOutputSpatialReference(SpatialReference.create(to));
    return (CompositeGeographicTransformationImpl) editor.create();
  }

  /**
   * Row 0 is a spare and (lon, lat) sits in row 1, and 1, 1 are passed as the last two arguments;
   * the test relies on row 1 being overwritten with the result.
   */
  static double[] run(CompositeGeographicTransformationImpl c, double lon, double lat) {
    double[][] coords = { { 0, 0 }, { lon, lat } };
    c.transform(coords, 1, 1);
    return coords[1];
  }

  @Test
  public void createFromEngineEntry() {
    PeGeogtran a = NTV1, b = NAD83_WGS84;
    // In each entry the integer flag sets the direction: 1 makes the step inverted, and the
    // generated name shows this with a ~ prefix, with steps joined by " + ".
    CompositeGeographicTransformationImpl c = CompositeGeographicTransformationImpl.createImpl(
        new PeGTlistExtendedEntry(new PeGTlistExtendedGTs[] { new PeGTlistExtendedGTs(a, 0),
            new PeGTlistExtendedGTs(b, 1) }));
    assertEquals(2, c.count());
    assertEquals(c, CompositeGeographicTransformationImpl.createImpl(new PeGTlistExtendedEntry(
        new PeGTlistExtendedGTs[] { new PeGTlistExtendedGTs(a, 0), new PeGTlistExtendedGTs(b, 1) })));
    assertFalse(c.getStep(0).isInverted());
    assertTrue(c.getStep(1).isInverted());
    assertEquals(a.getName() + " + ~" + b.getName(), c.getName());
    assertFalse(c.nameIsSet());
    assertNull(CompositeGeographicTransformationImpl.createImpl(
        new PeGTlistExtendedEntry(new PeGTlistExtendedGTs[0])));
    assertThrows(IllegalArgumentException.class,
        () -> CompositeGeographicTransformationImpl.createImpl(null));
  }

  @Test
  public void transformThenFastTrackThenInverse() {
    CompositeGeographicTransformationImpl c = composite(4267, 4269, NTV1);
    double[] first = run(c, -75.7, 45.4);
    assertEquals(-75.7 - 0.0000508, first[0], 1e-6);
    assertEquals(45.4 - 0.000338, first[1], 1e-6);
    // A zero tolerance means the second run of the same point must equal the first bit for bit.
    assertArrayEquals(first, run(c, -75.7, 45.4), 0);
    CompositeGeographicTransformationImpl inverse =
        (CompositeGeographicTransformationImpl) c.getInverse();
    assertArrayEquals(new double[] { -75.7, 45.4 }, run(inverse, first[0], first[1]), 1e-9);
  }

  @Test
  public void unitsConvertedBetweenReferenceAndStep() {
    // NTF (Paris) counts grads from Paris; NTF counts degrees from Greenwich.
    double[] wgs84 = run(composite(4275, 4326, NTF_WGS84), 2.5969213 * 0.9, 48.6);
    CompositeGeographicTransformationImpl paris = composite(4807, 4326, NTF_WGS84);
    assertArrayEquals(wgs84, run(paris, 0, 54), 1e-9);
    assertArrayEquals(wgs84, run(paris, 0, 54), 1e-9);
    // An inverted step takes the units of its target GCS (degrees) and gives those of its source.
    CompositeGeographicTransformationImpl back = (CompositeGeographicTransformationImpl) composite(
        4807, 4326, PARIS_WGS84).getInverse();
    assertArrayEquals(new double[] { 0, 54 }, run(back, wgs84[0], wgs84[1]), 1e-8);
    // With no step, the values still change from the input's units to the output's.
    assertArrayEquals(new double[] { 0, 54 }, run(composite(4275, 4807), 2.5969213 * 0.9, 48.6),
        1e-9);
  }

  @Test
  public void nameEqualityAndText() {
    PeGeogtran a = NTV1, b = NAD83_WGS84;
    CompositeGeographicTransformationImpl c = composite(4267, 4326, a, b);
    assertEquals(c, composite(4267, 4326, a, b));
    assertEquals(c.hashCode(), composite(4267, 4326, a, b).hashCode());
    assertNotEquals(c, composite(4267, 4326, b, a));
    assertNotEquals(c, composite(4267, 4269, a, b));
    CompositeGeographicTransformation inverse = c.getInverse();
    // Inverting reverses the step order and flips each step, so a + b becomes ~b + ~a, and
    // inverting twice gives a composite equal to c.
    assertEquals("~" + b.getName() + " + ~" + a.getName(), inverse.getName());
    assertEquals(SpatialReference.create(4326), inverse.getInputSpatialReference());
    assertEquals(c, inverse.getInverse());

    // 200 / length + 1 copies make the full text longer than 200 characters.
    PeGeogtran[] many = new PeGeogtran[200 / a.getName().length() + 1];
    java.util.Arrays.fill(many, a);
    StringBuilder full = new StringBuilder("CGT (" + many.length + ") ");
    for (int i = 0; i < many.length; i++)
      full.append(a.getName()).append(", ");
    // With a 40-character name, 6 copies give "CGT (6) " plus 6 × 42 characters, 260 in all, so
    // the expected text is the first 197 characters, then "... (260 characters)".
    assertEquals(full.substring(0, 197) + "... (" + full.length() + " characters)",
        composite(4267, 4269, many).toString());
  }

  @Test
  public void validateMatchAndMissingData() {
    SpatialReference nad27 = SpatialReference.create(4267), nad83 = SpatialReference.create(4269),
        wgs84 = SpatialReference.create(4326);
    CompositeGeographicTransformationImpl c = composite(4267, 4326, NTV1, NAD83_WGS84);
    assertTrue(c.validateTransformation(null, null));
    assertFalse(c.validateTransformation(nad83, wgs84));
    assertTrue(c.getInverse().validateTransformation(wgs84, nad27));
    assertTrue(c.isMatchingTransformation(nad27, wgs84));
    assertFalse(c.isMatchingTransformation(nad83, wgs84));
    assertFalse(c.referencesMissingData());
    // Putting CONUS, a step from a chain flagged as referencing missing data, in place of NTV1
    // makes the composite report missing data.
    assertTrue(composite(4267, 4326, CONUS, NAD83_WGS84).referencesMissingData());
  }
}
