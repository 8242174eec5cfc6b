// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

import java.io.IOException;
import java.util.List;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.datum.Datum;
import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.datum.GeocentricConverter;
import org.locationtech.proj4j.datum.Grid;

/**
 * Either a Helmert transformation from gcs1 to WGS 84 with the TOWGS84 parameters of a proj4j
 * datum, or a grid shift from gcs1 to gcs2 with a proj4j grid file.
 */
public final class PeGeogtran extends PeTransform {
  private final PeGeogcs gcs1;
  private final PeGeogcs gcs2;
  private final Datum datum;
  private final String grid;
  private List<Grid> grids;
  private boolean loaded;

  /** Give datum for a Helmert step (gcs2 is WGS 84), or grid (a file name) for a grid step. */
  public PeGeogtran(String name, PeGeogcs gcs1, PeGeogcs gcs2, Datum datum, String grid) {
    super(name);
    this.gcs1 = gcs1;
    this.gcs2 = gcs2;
    this.datum = datum;
    this.grid = grid;
  }

  public PeGeogcs getGeogcs1() {
    return gcs1;
  }

  public PeGeogcs getGeogcs2() {
    return gcs2;
  }

  @Override
  public boolean referencesMissingData() {
    if (grid != null && !loaded) {
      loaded = true;
      try {
        grids = Grid.fromNadGrids(grid);
      } catch (IOException e) {
        grids = null;
      }
    }
    return grid != null && grids == null;
  }

  /** Lon/lat in the source GCS's unit and meridian to the target's. A missing grid throws. */
  @Override
  public void transform(boolean inverse, double[][] coords, int start, double[] heights,
      int heightsStart, int count) {
    if (referencesMissingData())
      throw new IllegalStateException("grid " + grid + " cannot be loaded");
    PeGeogcs from = inverse ? gcs2 : gcs1;
    PeGeogcs to = inverse ? gcs1 : gcs2;
    GeocentricConverter local =
        datum == null ? null : new GeocentricConverter(datum.getEllipsoid());
    GeocentricConverter wgs84 = new GeocentricConverter(Ellipsoid.WGS84);
    ProjCoordinate p = new ProjCoordinate();
    for (int i = start; i < start + count; i++) {
      p.setValue(from.toRadians(coords[i][0], true), from.toRadians(coords[i][1], false), 0);
      if (datum == null) {
        Grid.shift(grids, inverse, p);
      } else if (!inverse) {
        local.convertGeodeticToGeocentric(p);
        datum.transformFromGeocentricToWgs84(p);
        wgs84.convertGeocentricToGeodetic(p);
      } else {
        wgs84.convertGeodeticToGeocentric(p);
        datum.transformToGeocentricFromWgs84(p);
        local.convertGeocentricToGeodetic(p);
      }
      coords[i][0] = to.fromRadians(p.x, true);
      coords[i][1] = to.fromRadians(p.y, false);
    }
  }
}
