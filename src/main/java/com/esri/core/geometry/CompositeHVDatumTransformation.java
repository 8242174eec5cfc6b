package com.esri.core.geometry;

/**
 * A chain of horizontal (geographic) and vertical datum transformation steps, run in order.
 */
public abstract class CompositeHVDatumTransformation extends DatumTransformation {
  public abstract int count();

  public abstract HVDatumTransformation getStep(int index);

  /**
   * The chain run backwards: the steps in reverse order, each inverted, the ends swapped.
   */
  public abstract CompositeHVDatumTransformation getInverse();

  public abstract VerticalCoordinateSystem getInputVCS();

  public abstract VerticalCoordinateSystem getOutputVCS();
}
