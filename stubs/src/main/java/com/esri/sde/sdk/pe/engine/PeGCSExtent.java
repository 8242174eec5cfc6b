// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

/** Bounds in a GCS's angular unit relative to its prime meridian. */
public final class PeGCSExtent {
  private final double[] deg;

  public PeGCSExtent(double xmin, double ymin, double xmax, double ymax, double pmLongitude,
      double unitFactor) {
    double f = Math.toDegrees(unitFactor);
    deg = new double[] { xmin * f + pmLongitude, ymin * f, xmax * f + pmLongitude, ymax * f };
  }

  /** True when the extent meets area = {xmin, ymin, xmax, ymax} in Greenwich degrees. */
  public boolean overlaps(double[] area) {
    return deg[0] <= area[2] && area[0] <= deg[2] && deg[1] <= area[3] && area[1] <= deg[3];
  }
}
