package com.esri.core.geometry;

/**
 * A transformation between two datums, made of one or more engine steps.
 */
public abstract class DatumTransformation {
  public enum Type {
    Geographic, HV
  }

  public abstract Type getType();

  public abstract DatumTransformation createInverse();

  /**
   * The given name, or one built from the steps when none was given.
   */
  public abstract String getName();

  public abstract boolean nameIsSet();

  /**
   * True when a step needs data (a grid) that cannot be loaded.
   */
  public abstract boolean referencesMissingData();

  public abstract SpatialReference getInputSpatialReference();

  public abstract SpatialReference getOutputSpatialReference();

  /**
   * True when this transformation's ends match the two references.
   */
  public abstract boolean isMatchingTransformation(SpatialReference srFrom,
      SpatialReference srTo);

  /**
   * True when the steps lead from srFrom to srTo (both null: from the input to the output
   * reference).
   */
  public abstract boolean validateTransformation(SpatialReference srFrom,
      SpatialReference srTo);
}
