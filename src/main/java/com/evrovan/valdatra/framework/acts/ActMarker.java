package com.evrovan.valdatra.framework.acts;

/**
 * Marker for types that JsonMapper builds from nested JSON objects.
 *
 */
public interface ActMarker {
}
