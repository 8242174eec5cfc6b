// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.factory;

import com.esri.sde.sdk.pe.engine.PeCoordsys;
import com.esri.sde.sdk.pe.engine.PeGeogcs;
import com.esri.sde.sdk.pe.engine.PeGeogtran;
import com.esri.sde.sdk.pe.engine.PePrimem;
import com.esri.sde.sdk.pe.engine.PeProjcs;
import com.esri.sde.sdk.pe.engine.PeTransform;
import com.esri.sde.sdk.pe.engine.PeUnit;
import com.esri.sde.sdk.pe.engine.PeVertcs;
import com.esri.sde.sdk.pe.engine.PeVerttran;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.datum.Datum;
import org.locationtech.proj4j.datum.Grid;
import org.locationtech.proj4j.datum.NTV1;

/**
 * Coordinate systems by EPSG code (proj4j, names from its WKT file) and the transformations.
 * Each object is made once, when first asked for, and kept.
 */
public final class PeFactory {
  private static final CRSFactory CRS = new CRSFactory();
  private static final Pattern GCS_CODE =
      Pattern.compile("AUTHORITY\\[\"EPSG\",\\s*\"(\\d+)\"\\]\\],\\s*PROJECTION\\[");
  private static Properties wkt;
  private static final Map<Integer, PeCoordsys> coordsys = new HashMap<>();
  private static final Map<Integer, PeVertcs> vertcs = new HashMap<>();
  private static final Map<PeGeogcs, Datum> datums = new HashMap<>();
  private static final Map<PeVertcs, String> vertDatums = new HashMap<>();
  private static final Map<PeGeogcs, PeGeogtran> helmerts = new HashMap<>();
  /** Area of use {xmin, ymin, xmax, ymax} in Greenwich degrees; absent: the world. */
  static final Map<PeTransform, double[]> areas = new HashMap<>();
  private static List<PeTransform> fixed;

  /** A PeGeogcs or a PeProjcs; null when unknown. */
  public static PeCoordsys coordsys(int code) {
    if (coordsys.containsKey(code))
      return coordsys.get(code);
    String w = wkt(code);
    PeCoordsys cs = null;
    try {
      if (w != null && w.startsWith("GEOGCS[")) {
        Datum datum = CRS.createFromName("EPSG:" + code).getDatum();
        double f = number(w, "UNIT");
        PeGeogcs g = new PeGeogcs(text(w, ""),
            new PePrimem(Math.toDegrees(number(w, "PRIMEM") * f)), new PeUnit(f));
        datums.put(g, datum);
        cs = g;
      } else if (w != null && w.startsWith("PROJCS[")) {
        Matcher m = GCS_CODE.matcher(w);
        PeCoordsys g = m.find() ? coordsys(Integer.parseInt(m.group(1))) : null;
        if (g instanceof PeGeogcs)
          cs = new PeProjcs(text(w, ""), (PeGeogcs) g,
              CRS.createFromName("EPSG:" + code).getProjection());
      }
    } catch (Proj4jException e) {
      cs = null;
    }
    coordsys.put(code, cs);
    return cs;
  }

  /** Null when unknown. */
  public static PeVertcs vertcs(int code) {
    if (vertcs.containsKey(code))
      return vertcs.get(code);
    String w = wkt(code);
    PeVertcs v = null;
    if (w != null && w.startsWith("VERT_CS[")) {
      v = new PeVertcs(text(w, ""), new PeUnit(number(w, "UNIT")));
      vertDatums.put(v, text(w, "VERT_DATUM"));
    }
    vertcs.put(code, v);
    return v;
  }

  /**
   * True when the first count steps, in their directions (0 forward, 1 inverse), lead from gcs1
   * to gcs2 and, when both VCSs are given, from vcs1 to vcs2 (a null GCS leaves that end open).
   */
  public static boolean hvChainValidate(PeGeogcs gcs1, PeVertcs vcs1, PeGeogcs gcs2,
      PeVertcs vcs2, PeTransform[] transforms, int[] dirs, int count) {
    boolean vertical = vcs1 != null && vcs2 != null;
    Object g = gcs1;
    Object v = vertical ? end(vcs1) : null;
    for (int i = 0; i < count; i++) {
      boolean geog = transforms[i] instanceof PeGeogtran;
      if (!geog && !vertical)
        continue;
      Object at = geog ? g : v;
      if (at != null && !at.equals(end(transforms[i], dirs[i])))
        return false;
      if (geog)
        g = end(transforms[i], 1 - dirs[i]);
      else
        v = end(transforms[i], 1 - dirs[i]);
    }
    return (g == null || gcs2 == null || g == gcs2) && (!vertical || v.equals(end(vcs2)));
  }

  /** Source (side 0) or target (side 1) of a step: a PeGeogcs, or a vertical datum's name. */
  static Object end(PeTransform t, int side) {
    if (t instanceof PeGeogtran)
      return side == 0 ? ((PeGeogtran) t).getGeogcs1() : ((PeGeogtran) t).getGeogcs2();
    return end(side == 0 ? ((PeVerttran) t).getVertcs1() : ((PeVerttran) t).getVertcs2());
  }

  static String end(PeVertcs v) {
    return vertDatums.get(v);
  }

  /** The Helmert step from g to WGS 84; null when proj4j has no TOWGS84 parameters for it. */
  static PeGeogtran helmert(PeGeogcs g) {
    if (!helmerts.containsKey(g)) {
      PeGeogcs wgs84 = (PeGeogcs) coordsys(4326);
      Datum d = datums.get(g);
      helmerts.put(g, g == wgs84 || d.getTransformToWGS84() == null ? null
          : new PeGeogtran(g.getName() + " to WGS 84 (Helmert)", g, wgs84, d, null));
    }
    return helmerts.get(g);
  }

  /** The grid and vertical steps, the only ones written by hand. */
  static List<PeTransform> fixed() {
    if (fixed == null) {
      PeGeogcs nad27 = (PeGeogcs) coordsys(4267);
      PeGeogcs nad83 = (PeGeogcs) coordsys(4269);
      PeGeogtran ntv1 = new PeGeogtran("NAD27 to NAD83 (ntv1_can.dat grid)", nad27, nad83, null,
          "ntv1_can.dat");
      try (InputStream in = PeFactory.class.getResourceAsStream("/proj4/nad/ntv1_can.dat")) {
        Grid.ConversionTable t = NTV1.init(new DataInputStream(in));
        double x = Math.toDegrees(t.ll.lam);
        double y = Math.toDegrees(t.ll.phi);
        areas.put(ntv1, new double[] { x, y, x + Math.toDegrees(t.del.lam) * (t.lim.lam - 1),
            y + Math.toDegrees(t.del.phi) * (t.lim.phi - 1) });
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      fixed = Arrays.asList(ntv1,
          new PeGeogtran("NAD27 to NAD83 (conus grid)", nad27, nad83, null, "conus"),
          offset(5705, 5735, 0.4), offset(5612, 5706, -28));
    }
    return fixed;
  }

  private static PeVerttran offset(int from, int to, double metres) {
    PeVertcs v1 = vertcs(from);
    PeVertcs v2 = vertcs(to);
    return new PeVerttran(v1.getName() + " to " + v2.getName() + " (offset)", v1, v2, metres);
  }

  private static String wkt(int code) {
    if (wkt == null) {
      wkt = new Properties();
      try (InputStream in = PeFactory.class.getResourceAsStream("/proj4/wkt/epsg.properties")) {
        wkt.load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return wkt.getProperty(Integer.toString(code));
  }

  /** The quoted name after key[ (key "": the object's own name). */
  private static String text(String w, String key) {
    Matcher m = Pattern.compile(key + "\\[\"([^\"]*)\"").matcher(w);
    m.find();
    return m.group(1);
  }

  /** The number after the first key["name", in w. */
  private static double number(String w, String key) {
    Matcher m = Pattern.compile(key + "\\[\"[^\"]*\",\\s*([-+0-9.Ee]+)").matcher(w);
    m.find();
    return Double.parseDouble(m.group(1));
  }
}
