package com.esri.core.geometry;

/**
 * Marks a class that is left out of the Hadoop SDK build of the library.
 */
@interface HadoopSDKExcluded
{
}
