/*
 * Small int helpers: a multiply-by-31-and-add hash step, and the largest int.
 */
package com.esri.core.geometry;

final class NumberUtils {
  private NumberUtils() {
  }

  static int hashCombine(int hash, int value) {
    return hash * 31 + value;
  }

  static int intMax() {
    return Integer.MAX_VALUE;
  }
}
