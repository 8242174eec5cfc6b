// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public final class PeGeogcs extends PeCoordsys {
  private final PePrimem primem;
  private final PeUnit unit;

  public PeGeogcs(String name, PePrimem primem, PeUnit unit) {
    super(name);
    this.primem = primem;
    this.unit = unit;
  }

  public PePrimem getPrimem() {
    return primem;
  }

  /** The angular unit, in radians per unit. */
  public PeUnit getUnit() {
    return unit;
  }

  double toRadians(double v, boolean lon) {
    return v * unit.getUnitFactor() + (lon ? Math.toRadians(primem.getLongitude()) : 0);
  }

  double fromRadians(double r, boolean lon) {
    return (r - (lon ? Math.toRadians(primem.getLongitude()) : 0)) / unit.getUnitFactor();
  }
}
