package com.esri.core.geometry;

/**
 * Lets a long operation report progress (no operation of this fragment uses it).
 */
public abstract class ProgressTracker {
}
