package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeGeogcs;
import com.esri.sde.sdk.pe.engine.PeGeogtran;
import com.esri.sde.sdk.pe.engine.PeVertcs;

/**
 * Holds the engine transformation of a geographic step.
 */
final class GeogtranWrapper {
  private final PeGeogtran m_geogtran;

  GeogtranWrapper(PeGeogtran geogtran) {
    m_geogtran = geogtran;
  }

  PeGeogtran getPeGeogtran() {
    return m_geogtran;
  }

  /**
   * The units coordinate values are in: angular unit (radians per unit), prime meridian (degrees
   * east of Greenwich) and linear unit of heights (metres per unit).
   */
  static final class UnitParams {
    double m_angular_unit;
    double m_prime_meridian;
    double m_linear_unit;

    /**
     * The units of gcs and of vcs (null: metres).
     */
    void init(PeGeogcs gcs, PeVertcs vcs) {
      m_angular_unit = gcs.getUnit().getUnitFactor();
      m_prime_meridian = gcs.getPrimem().getLongitude();
      m_linear_unit = vcs == null ? 1.0 : vcs.getUnit().getUnitFactor();
    }

    /**
     * The units of the reference's GCS and of vcs, or when vcs is null of the reference's own VCS
     * (none: metres).
     */
    void init_from_gcs_and_vcs(SpatialReferenceImpl sr, VerticalCoordinateSystemImpl vcs) {
      if (vcs == null)
        vcs = sr.getVCSimpl();
      init((PeGeogcs) sr.getPECoordSys(), vcs == null ? null : vcs.getPeVerticalCoordSys());
    }

    void assign(UnitParams other) {
      m_angular_unit = other.m_angular_unit;
      m_prime_meridian = other.m_prime_meridian;
      m_linear_unit = other.m_linear_unit;
    }

    @Override
    public boolean equals(Object other) {
      if (!(other instanceof UnitParams))
        return false;
      UnitParams o = (UnitParams) other;
      return m_angular_unit == o.m_angular_unit && m_prime_meridian == o.m_prime_meridian
          && m_linear_unit == o.m_linear_unit;
    }

    @Override
    public int hashCode() {
      return NumberUtils.hashCombine(NumberUtils.hashCombine(Double.hashCode(m_angular_unit),
          Double.hashCode(m_prime_meridian)), Double.hashCode(m_linear_unit));
    }
  }
}
