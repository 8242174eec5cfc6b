/*
 * One geographic step: a shared GeogtranWrapper plus a direction flag. inverse flips only the
 * flag. The name, the missing-data check and equality are all read from the wrapped engine
 * transformation.
 */
package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeGeogtran;

final class GeographicTransformationImpl extends GeographicTransformation {
  private final GeogtranWrapper m_wrapper;
  private final boolean m_inverted;

  GeographicTransformationImpl(GeogtranWrapper wrapper, boolean inverted) {
    m_wrapper = wrapper;
    m_inverted = inverted;
  }

  GeogtranWrapper getWrapper() {
    return m_wrapper;
  }

  PeGeogtran getPeGeogtran() {
    return m_wrapper.getPeGeogtran();
  }

  /**
   * The same step in the other direction.
   */
  GeographicTransformationImpl inverse() {
    // The new step shares the same wrapper, so both directions refer to one engine object.
    return new GeographicTransformationImpl(m_wrapper, !m_inverted);
  }

  @Override
  public boolean isInverted() {
    return m_inverted;
  }

  @Override
  public String getName() {
    return getPeGeogtran().getName();
  }

  @Override
  public boolean referencesMissingData() {
    return getPeGeogtran().referencesMissingData();
  }

  /**
   * Equal when both run the same engine transformation in the same direction.
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof GeographicTransformationImpl))
      return false;
    GeographicTransformationImpl o = (GeographicTransformationImpl) other;
    // The engine objects are compared by identity, not by equals. hashCode uses the same object
    // and flag, so equal steps hash alike.
    return o.getPeGeogtran() == getPeGeogtran() && o.m_inverted == m_inverted;
  }

  @Override
  public int hashCode() {
    return NumberUtils.hashCombine(getPeGeogtran().hashCode(), m_inverted ? 1 : 0);
  }

  @Override
  public String toString() {
    // An inverted step prints with a leading "~", for example "~NAME".
    return (m_inverted ? "~" : "") + getName();
  }
}
