// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public abstract class PeObject {
  private final String name;

  PeObject(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
