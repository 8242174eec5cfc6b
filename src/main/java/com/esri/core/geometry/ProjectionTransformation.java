package com.esri.core.geometry;

/**
 * What OperatorProject needs to project between two references. This fragment projects from a
 * projected reference to its own GCS only, with no datum transformation.
 */
public final class ProjectionTransformation {
  private final SpatialReference m_from;

  private ProjectionTransformation(SpatialReference from) {
    m_from = from;
  }

  /**
   * from: a projected reference; to: its GCS; datumTransformation: null.
   */
  public static ProjectionTransformation createEx(SpatialReference from, SpatialReference to,
      DatumTransformation datumTransformation) {
    return new ProjectionTransformation(from);
  }

  SpatialReference getFrom() {
    return m_from;
  }
}
