package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeGeogcs;
import com.esri.sde.sdk.pe.engine.PeGeogtran;
import com.esri.sde.sdk.pe.engine.PeTransform;
import com.esri.sde.sdk.pe.engine.PeVertcs;
import com.esri.sde.sdk.pe.engine.PeVerttran;

import com.esri.core.geometry.GeogtranWrapper.UnitParams;

/**
 * One HV step, and the helpers the composites run their steps with. Points are coords[i] = {lon,
 * lat} for i in [start, start + count), with heights[heights_start ...] (heights may be null). A
 * geographic step takes lon/lat in its source GCS's units and gives them in its target GCS's
 * units, heights in metres; a vertical step keeps the angular units and takes and gives heights in
 * its source and target VCS's unit.
 */
final class HVDatumTransformationImpl extends HVDatumTransformation {
  private final PeTransform m_transform;
  private final boolean m_inverted;

  HVDatumTransformationImpl(PeTransform transform, boolean inverted) {
    m_transform = transform;
    m_inverted = inverted;
  }

  /**
   * The engine transformation of a geographic step, null for a vertical one.
   */
  PeGeogtran getPeGeogtran() {
    return m_transform instanceof PeGeogtran ? (PeGeogtran) m_transform : null;
  }

  /**
   * The engine transformation of a vertical step, null for a geographic one.
   */
  PeVerttran getPeVerttran() {
    return m_transform instanceof PeVerttran ? (PeVerttran) m_transform : null;
  }

  /**
   * The same step in the other direction.
   */
  HVDatumTransformationImpl inverse() {
    return new HVDatumTransformationImpl(m_transform, !m_inverted);
  }

  @Override
  public boolean isInverted() {
    return m_inverted;
  }

  @Override
  public String getName() {
    return m_transform.getName();
  }

  @Override
  public boolean referencesMissingData() {
    return m_transform.referencesMissingData();
  }

  /**
   * Equal when both run the same engine transformation in the same direction.
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof HVDatumTransformationImpl))
      return false;
    HVDatumTransformationImpl o = (HVDatumTransformationImpl) other;
    return o.m_transform == m_transform && o.m_inverted == m_inverted;
  }

  @Override
  public int hashCode() {
    return NumberUtils.hashCombine(m_transform.hashCode(), m_inverted ? 1 : 0);
  }

  @Override
  public String toString() {
    return (m_inverted ? "~" : "") + getName();
  }

  /**
   * Converts values from the units of gcs and vcs (null: metres) to those the step takes, which
   * it reports in out.
   */
  static void transform_inputs(PeGeogcs gcs, PeVertcs vcs, GeogtranWrapper step,
      boolean inverted, double[][] coords, int start, double[] heights, int heights_start,
      int count, UnitParams out) {
    UnitParams in = new UnitParams();
    in.init(gcs, vcs);
    to_step(in, step.getPeGeogtran(), inverted, coords, start, heights, heights_start, count, out);
  }

  /**
   * Converts values from the units of sr and vcs (null: sr's VCS) to those the step takes, which
   * it reports in out.
   */
  static void transform_inputs(SpatialReference sr, VerticalCoordinateSystem vcs,
      HVDatumTransformation step, double[][] coords, int start, double[] heights,
      int heights_start, int count, UnitParams out) {
    HVDatumTransformationImpl s = (HVDatumTransformationImpl) step;
    to_step(units(sr, vcs), s.m_transform, s.m_inverted, coords, start, heights, heights_start,
        count, out);
  }

  /**
   * Converts values in the units in (those the previous step gave) to those the next step takes,
   * which it reports in out.
   */
  static void transform_inputs(UnitParams in, GeogtranWrapper prev, boolean prev_inverted,
      GeogtranWrapper next, boolean next_inverted, double[][] coords, int start,
      double[] heights, int heights_start, int count, UnitParams out) {
    to_step(in, next.getPeGeogtran(), next_inverted, coords, start, heights, heights_start,
        count, out);
  }

  static void transform_inputs(UnitParams in, HVDatumTransformation prev,
      HVDatumTransformation next, double[][] coords, int start, double[] heights,
      int heights_start, int count, UnitParams out) {
    HVDatumTransformationImpl s = (HVDatumTransformationImpl) next;
    to_step(in, s.m_transform, s.m_inverted, coords, start, heights, heights_start, count, out);
  }

  /**
   * Converts values in the units in (those the last step gave) to the units of sr and vcs.
   */
  static void transform_inputs(UnitParams in, GeogtranWrapper last, boolean inverted,
      SpatialReference sr, VerticalCoordinateSystem vcs, double[][] coords, int start,
      double[] heights, int heights_start, int count) {
    convert(in, units(sr, vcs), coords, start, heights, heights_start, count);
  }

  static void transform_inputs(UnitParams in, HVDatumTransformation last, SpatialReference sr,
      VerticalCoordinateSystem vcs, double[][] coords, int start, double[] heights,
      int heights_start, int count) {
    convert(in, units(sr, vcs), coords, start, heights, heights_start, count);
  }

  /**
   * Runs the step on values in the units it takes (in) and reports the units it gave in out.
   */
  static void single_transform(UnitParams in, GeogtranWrapper step, boolean inverted,
      double[][] coords, int start, double[] heights, int heights_start, int count,
      UnitParams out) {
    step.getPeGeogtran().transform(inverted, coords, start, heights, heights_start, count);
    step_units(step.getPeGeogtran(), inverted, true, in, out);
  }

  static void single_transform(UnitParams in, HVDatumTransformation step, double[][] coords,
      int start, double[] heights, int heights_start, int count, UnitParams out) {
    HVDatumTransformationImpl s = (HVDatumTransformationImpl) step;
    s.m_transform.transform(s.m_inverted, coords, start, heights, heights_start, count);
    step_units(s.m_transform, s.m_inverted, true, in, out);
  }

  /**
   * Runs the step with no unit work.
   */
  static void single_transform_fast_track(GeogtranWrapper step, boolean inverted,
      double[][] coords, int start, double[] heights, int heights_start, int count) {
    step.getPeGeogtran().transform(inverted, coords, start, heights, heights_start, count);
  }

  static void single_transform_fast_track(HVDatumTransformation step, double[][] coords,
      int start, double[] heights, int heights_start, int count) {
    HVDatumTransformationImpl s = (HVDatumTransformationImpl) step;
    s.m_transform.transform(s.m_inverted, coords, start, heights, heights_start, count);
  }

  /**
   * Converts values from the units of in_sr and in_vcs to those of out_sr and out_vcs.
   */
  static void transform_units(SpatialReference in_sr, VerticalCoordinateSystem in_vcs,
      SpatialReference out_sr, VerticalCoordinateSystem out_vcs, double[][] coords, int start,
      double[] heights, int heights_start, int count) {
    convert(units(in_sr, in_vcs), units(out_sr, out_vcs), coords, start, heights, heights_start,
        count);
  }

  private static UnitParams units(SpatialReference sr, VerticalCoordinateSystem vcs) {
    UnitParams p = new UnitParams();
    p.init_from_gcs_and_vcs((SpatialReferenceImpl) sr, (VerticalCoordinateSystemImpl) vcs);
    return p;
  }

  /**
   * Sets res to the units the step takes (output false) or gives; cur holds the units the values
   * are in, whose angular part a vertical step keeps.
   */
  private static void step_units(PeTransform t, boolean inverted, boolean output, UnitParams cur,
      UnitParams res) {
    boolean target = inverted != output;
    if (t instanceof PeGeogtran) {
      PeGeogtran g = (PeGeogtran) t;
      res.init(target ? g.getGeogcs2() : g.getGeogcs1(), null);
    } else {
      PeVerttran v = (PeVerttran) t;
      res.assign(cur);
      res.m_linear_unit = (target ? v.getVertcs2() : v.getVertcs1()).getUnit().getUnitFactor();
    }
  }

  private static void to_step(UnitParams in, PeTransform t, boolean inverted, double[][] coords,
      int start, double[] heights, int heights_start, int count, UnitParams out) {
    step_units(t, inverted, false, in, out);
    convert(in, out, coords, start, heights, heights_start, count);
  }

  /**
   * The one unit conversion: values in the units from become values in the units to.
   */
  private static void convert(UnitParams from, UnitParams to, double[][] coords, int start,
      double[] heights, int heights_start, int count) {
    double factor = from.m_angular_unit / to.m_angular_unit;
    double shift = Math.toRadians(from.m_prime_meridian - to.m_prime_meridian)
        / to.m_angular_unit;
    for (int i = start; i < start + count; i++) {
      coords[i][0] = coords[i][0] * factor + shift;
      coords[i][1] *= factor;
    }
    if (heights != null) {
      factor = from.m_linear_unit / to.m_linear_unit;
      for (int i = heights_start; i < heights_start + count; i++)
        heights[i] *= factor;
    }
  }
}
