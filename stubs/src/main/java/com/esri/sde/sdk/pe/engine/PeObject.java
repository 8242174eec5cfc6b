// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public abstract class PeObject {
  private final String name;
  private final int code;

  PeObject(String name, int code) {
    this.name = name;
    this.code = code;
  }

  public String getName() {
    return name;
  }

  /** The EPSG code; 0 when there is none. */
  public int getCode() {
    return code;
  }
}
