package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Marker (see README). A marker belongs to the map that added
 * it; showInfoWindow asks that map to show its info window. Markers compare by identity, as the
 * app keys maps by them.
 */
public final class Marker {
    /** The map that shows this marker's info window. */
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private String snippet;
    private BitmapDescriptor icon;

    public Marker(Host host, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position is set for this marker");
        }
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
