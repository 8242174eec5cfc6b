// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public final class PePrimem {
  private final double longitude;

  public PePrimem(double longitude) {
    this.longitude = longitude;
  }

  /** Degrees east of Greenwich. */
  public double getLongitude() {
    return longitude;
  }
}
