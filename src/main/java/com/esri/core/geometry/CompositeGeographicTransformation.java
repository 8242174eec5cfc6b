package com.esri.core.geometry;

/**
 * A chain of geographic transformation steps, run in order.
 */
public abstract class CompositeGeographicTransformation extends DatumTransformation {
  public abstract int count();

  public abstract GeographicTransformation getStep(int index);

  /**
   * The chain run backwards: the steps in reverse order, each inverted, the ends swapped.
   */
  public abstract CompositeGeographicTransformation getInverse();
}
