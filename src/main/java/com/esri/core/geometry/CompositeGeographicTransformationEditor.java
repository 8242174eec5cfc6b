/*
 * Gathers transformation steps and the input and output references in a mutable list, then hands
 * them to a new CompositeGeographicTransformationImpl. addSteps lets one composite be spliced into
 * another, either forwards or backwards.
 */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects steps and ends, then creates a CompositeGeographicTransformation.
 */
final class CompositeGeographicTransformationEditor {
  private final List<GeographicTransformation> m_transforms = new ArrayList<GeographicTransformation>();
  private SpatialReference m_input_sr;
  private SpatialReference m_output_sr;

  void add(GeographicTransformation step) {
    m_transforms.add(step);
  }

  /**
   * Adds the composite's steps; with invert, in reverse order and each inverted.
   */
  void addSteps(CompositeGeographicTransformation composite, boolean invert) {
    // The cast needs a composite made by this package's implementation.
    List<GeographicTransformation> steps = ((CompositeGeographicTransformationImpl) composite)
        .getTransforms();
    for (int i = 0, n = steps.size(); i < n; i++) {
      // For steps A, B with invert set, the result is ~B then ~A, which undoes the chain.
      if (invert)
        add(((GeographicTransformationImpl) steps.get(n - 1 - i)).inverse());
      else
        add(steps.get(i));
    }
  }

  void setInputSpatialReference(SpatialReference sr) {
    m_input_sr = sr;
  }

  void setOutputSpatialReference(SpatialReference sr) {
    m_output_sr = sr;
  }

  CompositeGeographicTransformation create() {
    // The null is the name, so the composite builds its name from the steps.
    return new CompositeGeographicTransformationImpl(m_transforms, null, m_input_sr, m_output_sr);
  }
}
