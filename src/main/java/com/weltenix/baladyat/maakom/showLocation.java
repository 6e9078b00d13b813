/*
 * Shows a map with one marker at a location passed in the starting intent's lat and lng extras,
 * then zooms to it. onCreate requests the map asynchronously and reads the extras. onMapReady
 * stores the map and calls showMarker, which uses both the map and the stored coordinates.
 */
package com.weltenix.baladyat.maakom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class showLocation extends FragmentActivity implements OnMapReadyCallback {
    LatLng latLng;
    private GoogleMap mMap;
    Marker newMarker;
    Context context = this;
    double lat=0.0,lng=0.0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        Bundle extras = getIntent().getExtras();
        // getDouble returns 0.0 for a missing key, so a missing lat or lng puts the marker at 0 on
        // that axis.
        lat=extras.getDouble("lat");
        lng=extras.getDouble("lng");
    }


    /**
     * Needs mMap to be set, which is why onMapReady calls it. Each call adds another marker, and
     * newMarker keeps the latest one.
     */
    public void showMarker() {

            latLng = new LatLng(lat, lng);

            newMarker=mMap.addMarker(new MarkerOptions().position(latLng).title("الموقع")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_determine_place_icon)));

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        showMarker();
    }
    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void finish(View view) {
        finish();
    }

}
