// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.factory;

public final class PeHVTlistExtendedEntry {
  private final PeHVTlistExtendedHVTs[] entries;

  PeHVTlistExtendedEntry(PeHVTlistExtendedHVTs[] entries) {
    this.entries = entries;
  }

  public int getSteps() {
    return entries.length;
  }

  public PeHVTlistExtendedHVTs[] getEntries() {
    return entries;
  }
}
