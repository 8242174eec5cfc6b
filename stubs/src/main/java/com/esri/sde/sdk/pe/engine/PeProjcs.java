// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.proj.Projection;

public final class PeProjcs extends PeCoordsys {
  private final PeGeogcs geogcs;
  private final Projection projection;

  public PeProjcs(String name, PeGeogcs geogcs, Projection projection) {
    super(name);
    this.geogcs = geogcs;
    this.projection = projection;
  }

  public PeGeogcs getGeogcs() {
    return geogcs;
  }

  /** coords[i] = {x, y} in the linear unit becomes {lon, lat} in the GCS's unit and meridian. */
  public void projToGeog(double[][] coords, int start, int count) {
    ProjCoordinate p = new ProjCoordinate();
    for (int i = start; i < start + count; i++) {
      projection.inverseProjectRadians(new ProjCoordinate(coords[i][0], coords[i][1]), p);
      projection.getPrimeMeridian().toGreenwich(p);
      coords[i][0] = geogcs.fromRadians(p.x, true);
      coords[i][1] = geogcs.fromRadians(p.y, false);
    }
  }
}
