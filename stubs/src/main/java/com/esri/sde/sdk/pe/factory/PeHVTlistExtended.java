// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.factory;

import com.esri.sde.sdk.pe.engine.PeCoordsys;
import com.esri.sde.sdk.pe.engine.PeGCSExtent;
import com.esri.sde.sdk.pe.engine.PeGeogcs;
import com.esri.sde.sdk.pe.engine.PeGeogtran;
import com.esri.sde.sdk.pe.engine.PeInteger;
import com.esri.sde.sdk.pe.engine.PeProjcs;
import com.esri.sde.sdk.pe.engine.PeTransform;
import com.esri.sde.sdk.pe.engine.PeVertcs;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class PeHVTlistExtended {
  /**
   * The chains from (gcs1, vcs1) to (gcs2, vcs2): geographic steps, then vertical ones (only when
   * both VCSs are given). Options bit 1 leaves out chains that reference missing data, bit 2 puts
   * the fewest steps first. count: in, the most entries wanted (0 = all); out, how many came back.
   */
  public static PeHVTlistExtendedEntry[] getHVTlist(PeCoordsys gcs1, PeVertcs vcs1,
      PeCoordsys gcs2, PeVertcs vcs2, int maxSteps, int maxGeogSteps, int maxVertSteps,
      int options, PeGCSExtent extent, PeInteger count) {
    PeGeogcs g1 = geogcs(gcs1);
    PeGeogcs g2 = geogcs(gcs2);
    // Besides its ends, a chain may pass through WGS 84 and NAD83 only.
    List<Object> places = Arrays.asList(g1, g2, PeFactory.coordsys(4326), PeFactory.coordsys(4269));
    List<PeTransform> steps = new ArrayList<>();
    for (Object g : places) {
      PeGeogtran h = PeFactory.helmert((PeGeogcs) g);
      if (h != null && !steps.contains(h))
        steps.add(h);
    }
    steps.addAll(PeFactory.fixed());

    List<List<PeHVTlistExtendedHVTs>> geog = new ArrayList<>();
    List<List<PeHVTlistExtendedHVTs>> vert = new ArrayList<>();
    walk(g1, g2, places, steps, true, maxGeogSteps, new ArrayList<>(),
        new ArrayList<>(Arrays.asList(g1)), geog);
    if (vcs1 != null && vcs2 != null) {
      String d1 = PeFactory.end(vcs1);
      walk(d1, PeFactory.end(vcs2), null, steps, false, maxVertSteps, new ArrayList<>(),
          new ArrayList<>(Arrays.asList(d1)), vert);
    } else {
      vert.add(new ArrayList<>());
    }

    List<PeHVTlistExtendedEntry> list = new ArrayList<>();
    for (List<PeHVTlistExtendedHVTs> g : geog) {
      for (List<PeHVTlistExtendedHVTs> v : vert) {
        List<PeHVTlistExtendedHVTs> chain = new ArrayList<>(g);
        chain.addAll(v);
        if (!chain.isEmpty() && chain.size() <= maxSteps && usable(chain, options, extent))
          list.add(new PeHVTlistExtendedEntry(chain.toArray(new PeHVTlistExtendedHVTs[0])));
      }
    }
    if ((options & 2) != 0)
      list.sort(Comparator.comparingInt(PeHVTlistExtendedEntry::getSteps));
    if (count.val > 0 && list.size() > count.val)
      list = list.subList(0, count.val);
    count.val = list.size();
    return list.toArray(new PeHVTlistExtendedEntry[0]);
  }

  private static PeGeogcs geogcs(PeCoordsys cs) {
    return cs instanceof PeProjcs ? ((PeProjcs) cs).getGeogcs() : (PeGeogcs) cs;
  }

  /** Every path of at most max steps of one kind from at to goal, visiting no place twice. */
  private static void walk(Object at, Object goal, List<Object> places, List<PeTransform> steps,
      boolean geog, int max, List<PeHVTlistExtendedHVTs> path, List<Object> seen,
      List<List<PeHVTlistExtendedHVTs>> out) {
    if (at.equals(goal)) {
      out.add(new ArrayList<>(path));
      return;
    }
    if (path.size() == max)
      return;
    for (PeTransform t : steps) {
      for (int dir = 0; dir < 2 && (t instanceof PeGeogtran) == geog; dir++) {
        Object to = PeFactory.end(t, 1 - dir);
        if (!at.equals(PeFactory.end(t, dir)) || seen.contains(to)
            || (places != null && !places.contains(to)))
          continue;
        path.add(new PeHVTlistExtendedHVTs(t, dir));
        seen.add(to);
        walk(to, goal, places, steps, geog, max, path, seen, out);
        path.remove(path.size() - 1);
        seen.remove(seen.size() - 1);
      }
    }
  }

  private static boolean usable(List<PeHVTlistExtendedHVTs> chain, int options,
      PeGCSExtent extent) {
    for (PeHVTlistExtendedHVTs s : chain) {
      PeTransform t = s.getTransform();
      if ((options & 1) != 0 && t.referencesMissingData())
        return false;
      double[] area = PeFactory.areas.get(t);
      if (extent != null && area != null && !extent.overlaps(area))
        return false;
    }
    return true;
  }
}
