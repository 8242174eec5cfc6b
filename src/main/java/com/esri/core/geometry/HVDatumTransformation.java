package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeTransform;

/**
 * One step of a horizontal-vertical chain: an engine geographic transformation (moves lon/lat)
 * or vertical transformation (moves heights), run forwards or inverted.
 */
public abstract class HVDatumTransformation {
  public static HVDatumTransformation create(PeTransform transform, boolean inverted) {
    return new HVDatumTransformationImpl(transform, inverted);
  }

  public abstract boolean isInverted();

  public abstract String getName();

  public abstract boolean referencesMissingData();
}
