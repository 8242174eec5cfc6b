/*
 * Wraps a projection-engine vertical coordinate system; two wrappers are equal only when they hold
 * the same engine object, and the hash is taken from that object.
 */
package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeVertcs;

final class VerticalCoordinateSystemImpl extends VerticalCoordinateSystem {
  private final PeVertcs m_vertcs;

  VerticalCoordinateSystemImpl(PeVertcs vertcs) {
    m_vertcs = vertcs;
  }

  PeVertcs getPeVerticalCoordSys() {
    return m_vertcs;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof VerticalCoordinateSystemImpl
        && ((VerticalCoordinateSystemImpl) other).m_vertcs == m_vertcs;
  }

  @Override
  public int hashCode() {
    return m_vertcs.hashCode();
  }
}
