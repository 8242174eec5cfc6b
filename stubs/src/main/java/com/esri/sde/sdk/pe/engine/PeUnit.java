// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public final class PeUnit {
  private final double factor;

  public PeUnit(double factor) {
    this.factor = factor;
  }

  public double getUnitFactor() {
    return factor;
  }
}
