// Stand-in for the Google Maps SDK's GoogleMap: no map is drawn and no location layer shown. It
// keeps the markers, the camera and the listeners; each marker is a button in the fragment's
// list, and tapping it is a marker click. dragTo(...) plays a user's drag of the camera for tests.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MAX_ZOOM = 21;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Context context;
    private LinearLayout markerList;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveCanceledListener moveCanceledListener;
    private OnCameraIdleListener idleListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** Shows the markers in the given list, which the fragment's view holds. */
    void setMarkerList(LinearLayout list) {
        markerList = list;
        for (Marker marker : markers) {
            showMarker(marker);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (markerList != null) {
            showMarker(marker);
        }
        return marker;
    }

    private void showMarker(final Marker marker) {
        Button item = new Button(markerList.getContext());
        item.setText(marker.getTitle());
        item.setAllCaps(false);
        if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
            item.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(context.getResources(), marker.getIcon().getBitmap()), null, null, null);
        }
        item.setOnClickListener(v -> {
            if (markerClickListener != null) {
                // The listener's answer is ignored here, while the SDK, on false, moves the camera
                // to the marker and opens its info window.
                markerClickListener.onMarkerClick(marker);
            }
        });
        markerList.addView(item);
    }

    public void clear() {
        markers.clear();
        if (markerList != null) {
            markerList.removeAllViews();
        }
    }

    /**
     * Unlike the SDK, a camera move here tells none of the camera listeners; only dragTo does.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            double span = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude,
                    update.bounds.northeast.longitude - update.bounds.southwest.longitude);
            // The padding and the view's size are ignored: the zoom is log2(360 / span) capped at
            // MAX_ZOOM, so a span of 45 degrees gives zoom 3, and a single point gives MAX_ZOOM.
            zoom = span <= 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.log(360 / span) / Math.log(2));
            return;
        }
        target = update.target;
        zoom = update.zoom;
    }

    /** Moves at once: the stand-in has no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /** The visible region is centred on the camera target and halves in size with each zoom step. */
    public Projection getProjection() {
        // At zoom 2 the region reaches 45 degrees each side of the target, not the screen's real
        // extent as in the SDK.
        double half = 180 / Math.pow(2, zoom);
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(target.latitude - half, target.longitude - half),
                new LatLng(target.latitude + half, target.longitude + half));
        return new Projection(new VisibleRegion(bounds));
    }

    /** Plays a user's drag that leaves the camera at the given target. */
    public void dragTo(LatLng newTarget) {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        target = newTarget;
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        moveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }
}
