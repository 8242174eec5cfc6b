// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public final class PeGTlistExtendedEntry {
  private final PeGTlistExtendedGTs[] entries;

  public PeGTlistExtendedEntry(PeGTlistExtendedGTs[] entries) {
    this.entries = entries;
  }

  public int getSteps() {
    return entries.length;
  }

  public PeGTlistExtendedGTs[] getEntries() {
    return entries;
  }
}
