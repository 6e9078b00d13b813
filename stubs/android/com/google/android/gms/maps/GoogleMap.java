/*
 * Stand-in for Google Maps' GoogleMap: keeps the camera's target and the long-click listener;
 * draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private LatLng target = new LatLng(0, 0);
    private OnMapLongClickListener longClickListener;

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition());
    }

    public void animateCamera(CameraUpdate update) {
        target = update.target;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    boolean longPress() {
        if (longClickListener == null) {
            return false;
        }
        // Passes the camera target, where the real map passes the long-pressed point.
        longClickListener.onMapLongClick(target);
        return true;
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }
}
