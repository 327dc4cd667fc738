package com.esri.arcgis.android;

/**
 * A central location for referencing application resources.
 */
public final class R {
	public static final class string {
		public static final int app_name = 0x7f0c0020;
	}
	public static final class style {
		public static final int AppTheme = 0x7f0d0005;
	}
}
