package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeVertcs;
import com.esri.sde.sdk.pe.factory.PeFactory;

/**
 * A vertical coordinate system: the datum and unit of heights.
 */
public abstract class VerticalCoordinateSystem {
  /**
   * The vertical coordinate system of that EPSG code.
   */
  public static VerticalCoordinateSystem create(int wkid) {
    PeVertcs vcs = PeFactory.vertcs(wkid);
    if (vcs == null)
      throw new IllegalArgumentException("unknown wkid " + wkid);
    return new VerticalCoordinateSystemImpl(vcs);
  }
}
