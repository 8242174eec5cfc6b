// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public final class PeVertcs extends PeCoordsys {
  private final PeUnit unit;

  public PeVertcs(String name, PeUnit unit) {
    super(name);
    this.unit = unit;
  }

  /** The linear unit, in metres per unit. */
  public PeUnit getUnit() {
    return unit;
  }
}
