/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.geometry;

public abstract class Geometry {
}
