// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public final class PeGTlistExtendedGTs {
  private final PeGeogtran geogtran;
  private final int direction;

  public PeGTlistExtendedGTs(PeGeogtran geogtran, int direction) {
    this.geogtran = geogtran;
    this.direction = direction;
  }

  /** 0 forward, 1 inverse. */
  public int getDirection() {
    return direction;
  }

  public PeGeogtran getGeogtran() {
    return geogtran;
  }
}
