// Stand-in for the Google Maps SDK's Marker: one marker on the map, copied from its options, with
// the tag the app attaches to it.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options) {
        title = options.getTitle();
        icon = options.getIcon();
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
