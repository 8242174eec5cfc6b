/*
 * Projects an Envelope to geographic coordinates by sampling points along its boundary, converting
 * them with the source reference's projected engine system, and returning the bounding box of the
 * results.
 */
package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeProjcs;

/**
 * Projects geometries. This fragment projects an Envelope from a projected reference to its GCS.
 */
public final class OperatorProject {
  private static final OperatorProject s_local = new OperatorProject();
  private static final int SAMPLES_PER_SIDE = 8;

  private OperatorProject() {
  }

  public static OperatorProject local() {
    return s_local;
  }

  /**
   * Returns the Envelope around the projected points sampled along the envelope's boundary.
   */
  public Geometry execute(Geometry geometry, ProjectionTransformation projection,
      ProgressTracker progressTracker) {
    Envelope2D env = new Envelope2D();
    ((Envelope) geometry).queryEnvelope2D(env);
    int n = SAMPLES_PER_SIDE;
    double w = env.xmax - env.xmin;
    double h = env.ymax - env.ymin;
    double[][] pts = new double[4 * n][];
    for (int i = 0; i < n; i++) {
      // t takes 0, 1/8, ..., 7/8, so each side runs counterclockwise from its starting corner and
      // stops short of the next corner; with xmin 0 and w 80, the bottom side gets x = 0, 10, ...,
      // 70, giving 32 points in all.
      double t = (double) i / n;
      pts[i] = new double[] { env.xmin + t * w, env.ymin };
      pts[n + i] = new double[] { env.xmax, env.ymin + t * h };
      pts[2 * n + i] = new double[] { env.xmax - t * w, env.ymax };
      pts[3 * n + i] = new double[] { env.xmin, env.ymax - t * h };
    }
    PeProjcs projcs = (PeProjcs) ((SpatialReferenceImpl) projection.getFrom()).getPECoordSys();
    projcs.projToGeog(pts, 0, pts.length);
    Envelope2D res = new Envelope2D();
    for (double[] p : pts)
      res.merge(p[0], p[1]);
    return new Envelope(res);
  }
}
