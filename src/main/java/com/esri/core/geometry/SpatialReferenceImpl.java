/*
 * Backs a spatial reference with a projection-engine coordinate system and an optional vertical
 * system; equality and hashing compare the engine object by identity and the VCS with equals.
 */
package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeCoordsys;
import com.esri.sde.sdk.pe.engine.PeProjcs;

import java.util.Objects;

final class SpatialReferenceImpl extends SpatialReference {
  private final PeCoordsys m_coordsys;
  private final VerticalCoordinateSystemImpl m_vcs;

  SpatialReferenceImpl(PeCoordsys coordsys, VerticalCoordinateSystemImpl vcs) {
    m_coordsys = coordsys;
    m_vcs = vcs;
  }

  PeCoordsys getPECoordSys() {
    return m_coordsys;
  }

  VerticalCoordinateSystemImpl getVCSimpl() {
    return m_vcs;
  }

  @Override
  public SpatialReference getGCS() {
    // A projected system yields a new reference on its geographic system that keeps this VCS; a
    // geographic system returns this same reference.
    if (m_coordsys instanceof PeProjcs)
      return new SpatialReferenceImpl(((PeProjcs) m_coordsys).getGeogcs(), m_vcs);
    return this;
  }

  @Override
  public VerticalCoordinateSystem getVCS() {
    return m_vcs;
  }

  @Override
  public Type getCoordinateSystemType() {
    return m_coordsys instanceof PeProjcs ? Type.Projected : Type.Geographic;
  }

  @Override
  public boolean equalHorizontal(SpatialReference other) {
    // Compares engine objects by identity, so only references sharing one coordinate system
    // instance match; other is cast, so a different subclass throws ClassCastException.
    return ((SpatialReferenceImpl) other).m_coordsys == m_coordsys;
  }

  @Override
  public boolean equalVertical(SpatialReference other) {
    return equalVertical(other.getVCS());
  }

  @Override
  public boolean equalVertical(VerticalCoordinateSystem vcs) {
    // Objects.equals makes two missing VCSs equal, and a missing VCS unequal to any present one.
    return Objects.equals(m_vcs, vcs);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof SpatialReferenceImpl && equalHorizontal((SpatialReference) other)
        && equalVertical((SpatialReference) other);
  }

  @Override
  public int hashCode() {
    return NumberUtils.hashCombine(m_coordsys.hashCode(), Objects.hashCode(m_vcs));
  }
}
