package com.esri.core.geometry;

final class InternalUtils {
  private InternalUtils() {
  }

  /**
   * Throws IllegalArgumentException when condition is false.
   */
  static void require(boolean condition) {
    if (!condition)
      throw new IllegalArgumentException();
  }
}
