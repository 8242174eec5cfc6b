// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public abstract class PeTransform extends PeObject {
  PeTransform(String name) {
    super(name);
  }

  /** True when the transform needs a grid that cannot be loaded. */
  public abstract boolean referencesMissingData();

  /** Runs the step in place on coords[start..start+count) = {lon, lat} and on the heights. */
  public abstract void transform(boolean inverse, double[][] coords, int start, double[] heights,
      int heightsStart, int count);
}
