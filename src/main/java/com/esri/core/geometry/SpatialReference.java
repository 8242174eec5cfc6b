package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeCoordsys;
import com.esri.sde.sdk.pe.factory.PeFactory;

/**
 * A geographic or projected coordinate system, with an optional vertical coordinate system.
 */
public abstract class SpatialReference {
  public enum Type {
    Geographic, Projected
  }

  /**
   * The geographic or projected coordinate system of that EPSG code, with no VCS.
   */
  public static SpatialReference create(int wkid) {
    PeCoordsys cs = PeFactory.coordsys(wkid);
    if (cs == null)
      throw new IllegalArgumentException("unknown wkid " + wkid);
    return new SpatialReferenceImpl(cs, null);
  }

  /**
   * A copy of sr carrying vcs. horizontal (may be null): a reference whose horizontal coordinate
   * system the copy takes instead of sr's.
   */
  public static SpatialReference createWithNewVCS(SpatialReference sr,
      VerticalCoordinateSystem vcs, SpatialReference horizontal) {
    SpatialReferenceImpl h = (SpatialReferenceImpl) (horizontal != null ? horizontal : sr);
    return new SpatialReferenceImpl(h.getPECoordSys(), (VerticalCoordinateSystemImpl) vcs);
  }

  /**
   * The geographic part, carrying this reference's VCS.
   */
  public abstract SpatialReference getGCS();

  /**
   * The VCS, or null.
   */
  public abstract VerticalCoordinateSystem getVCS();

  public abstract Type getCoordinateSystemType();

  /**
   * True when both have the same horizontal coordinate system.
   */
  public abstract boolean equalHorizontal(SpatialReference other);

  /**
   * True when both have the same VCS or neither has one.
   */
  public abstract boolean equalVertical(SpatialReference other);

  public abstract boolean equalVertical(VerticalCoordinateSystem vcs);
}
