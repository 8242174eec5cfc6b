/*
 * Gathers horizontal and vertical steps, the two spatial references and the two vertical
 * coordinate systems, then creates a CompositeHVDatumTransformationImpl from them. addSteps copies
 * another composite's steps either as they are or reversed and inverted. The vertical systems are
 * held apart from the references because a chain may start or end in a vertical system other than
 * the reference's own.
 */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects steps, ends and vertical coordinate systems, then creates a
 * CompositeHVDatumTransformation.
 */
final class CompositeHVDatumTransformationEditor {
  private final List<HVDatumTransformation> m_transforms = new ArrayList<HVDatumTransformation>();
  private SpatialReference m_input_sr;
  private VerticalCoordinateSystem m_input_vcs;
  private SpatialReference m_output_sr;
  private VerticalCoordinateSystem m_output_vcs;

  void add(HVDatumTransformation step) {
    m_transforms.add(step);
  }

  /**
   * Adds the composite's steps; with invert, in reverse order and each inverted.
   */
  void addSteps(CompositeHVDatumTransformation composite, boolean invert) {
    // The cast needs a composite made by this package's implementation.
    List<HVDatumTransformation> steps = ((CompositeHVDatumTransformationImpl) composite)
        .getTransforms();
    for (int i = 0, n = steps.size(); i < n; i++) {
      // Inverting walks the steps from the last one back: A, B becomes ~B, ~A.
      if (invert)
        add(((HVDatumTransformationImpl) steps.get(n - 1 - i)).inverse());
      else
        add(steps.get(i));
    }
  }

  void setInputSpatialReference(SpatialReference sr) {
    m_input_sr = sr;
  }

  void setInputVCS(VerticalCoordinateSystem vcs) {
    m_input_vcs = vcs;
  }

  void setOutputSpatialReference(SpatialReference sr) {
    m_output_sr = sr;
  }

  void setOutputVCS(VerticalCoordinateSystem vcs) {
    m_output_vcs = vcs;
  }

  CompositeHVDatumTransformation create() {
    // A null name makes the composite build its name from its steps.
    return new CompositeHVDatumTransformationImpl(m_transforms, null, m_input_sr, m_input_vcs,
        m_output_sr, m_output_vcs);
  }
}
