package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeGeogtran;

/**
 * One geographic transformation step: an engine transformation, run forwards or inverted.
 */
public abstract class GeographicTransformation {
  public static GeographicTransformation create(PeGeogtran geogtran, boolean inverted) {
    return new GeographicTransformationImpl(new GeogtranWrapper(geogtran), inverted);
  }

  public abstract boolean isInverted();

  public abstract String getName();

  public abstract boolean referencesMissingData();
}
