// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public final class PeInteger {
  public int val;

  public PeInteger(int val) {
    this.val = val;
  }
}
