/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.runtime;

/** The client id is accepted; the stand-in has no licence levels. */
public class ArcGISRuntime {
	public static boolean setClientId(String clientId) {
		return true;
	}
}
