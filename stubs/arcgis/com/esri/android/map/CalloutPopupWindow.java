/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.map;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.view.ViewGroup;
import com.esri.core.geometry.Point;

/** Shows a view in a popup window at a map point. */
public class CalloutPopupWindow {
	private final PopupWindow window;
	private Point anchor;

	public CalloutPopupWindow(View content) {
		window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void showCallout(MapView map, Point point, int offsetX, int offsetY) {
		anchor = point;
		Point screen = map.toScreenPoint(point);
		int[] origin = new int[2];
		map.getLocationInWindow(origin);
		int x = origin[0] + (int) screen.getX() + offsetX, y = origin[1] + (int) screen.getY() + offsetY;
		if (window.isShowing()) window.update(x, y, -1, -1);
		else window.showAtLocation(map, Gravity.NO_GRAVITY, x, y);
	}

	public void showCallout(MapView map) {
		if (anchor != null) showCallout(map, anchor, 0, 0);
	}

	public void hide() {
		window.dismiss();
	}

	public boolean isShowing() {
		return window.isShowing();
	}
}
