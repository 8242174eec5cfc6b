// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

/** A vertical offset in metres from vcs1 to vcs2. */
public final class PeVerttran extends PeTransform {
  private final PeVertcs vcs1;
  private final PeVertcs vcs2;
  private final double offset;

  public PeVerttran(String name, PeVertcs vcs1, PeVertcs vcs2, double offset) {
    super(name);
    this.vcs1 = vcs1;
    this.vcs2 = vcs2;
    this.offset = offset;
  }

  public PeVertcs getVertcs1() {
    return vcs1;
  }

  public PeVertcs getVertcs2() {
    return vcs2;
  }

  @Override
  public boolean referencesMissingData() {
    return false;
  }

  @Override
  public void transform(boolean inverse, double[][] coords, int start, double[] heights,
      int heightsStart, int count) {
    if (heights == null)
      return;
    double f1 = (inverse ? vcs2 : vcs1).getUnit().getUnitFactor();
    double f2 = (inverse ? vcs1 : vcs2).getUnit().getUnitFactor();
    double d = inverse ? -offset : offset;
    for (int i = heightsStart; i < heightsStart + count; i++)
      heights[i] = (heights[i] * f1 + d) / f2;
  }
}
