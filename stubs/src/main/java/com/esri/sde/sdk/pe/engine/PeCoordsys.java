// Stand-in for the outside coordinate-system engine (no registry serves it); proj4j does the work.
package com.esri.sde.sdk.pe.engine;

public abstract class PeCoordsys extends PeObject {
  PeCoordsys(String name) {
    super(name);
  }
}
