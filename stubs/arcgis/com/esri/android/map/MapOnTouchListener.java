/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Turns the map's touches into single and double taps. */
public class MapOnTouchListener implements View.OnTouchListener {
	private final GestureDetector detector;

	public MapOnTouchListener(Context context, MapView view) {
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return onSingleTap(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return MapOnTouchListener.this.onDoubleTap(e);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public boolean onSingleTap(MotionEvent point) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent point) {
		return false;
	}
}
