// Stand-in for the Baidu map SDK's BaiduMap: there is no map renderer here; it holds the map's zoom, centre, overlays and drag listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private float zoom = 12f;
	private LatLng target;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerDragListener markerDragListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null)
			zoom = update.zoom;
		if (update.target != null)
			target = update.target;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void clear() {
		overlays.clear();
	}

	public float getZoom() {
		return zoom;
	}

	/** The map's centre, or null before one is set. */
	public LatLng getTarget() {
		return target;
	}

	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/**
	 * The user's drag gesture: moves a draggable marker on this map to the point and tells the drag
	 * listener (start, drag, end). Returns false when the marker is not on the map or not draggable.
	 */
	public boolean dragMarker(Marker marker, LatLng to) {
		if (!overlays.contains(marker) || !marker.draggable)
			return false;
		OnMarkerDragListener listener = markerDragListener;
		if (listener != null)
			listener.onMarkerDragStart(marker);
		marker.position = to;
		if (listener != null) {
			listener.onMarkerDrag(marker);
			listener.onMarkerDragEnd(marker);
		}
		return true;
	}
}
