// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.factory;

import com.esri.sde.sdk.pe.engine.PeTransform;

public final class PeHVTlistExtendedHVTs {
  private final PeTransform transform;
  private final int direction;

  PeHVTlistExtendedHVTs(PeTransform transform, int direction) {
    this.transform = transform;
    this.direction = direction;
  }

  /** 0 forward, 1 inverse. */
  public int getDirection() {
    return direction;
  }

  /** A PeGeogtran or a PeVerttran. */
  public PeTransform getTransform() {
    return transform;
  }
}
