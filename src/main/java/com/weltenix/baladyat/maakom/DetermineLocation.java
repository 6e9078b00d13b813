/*
 * Lets the user pick a point on a map and writes its coordinates to the static fields
 * PublicVariables.lat and PublicVariables.lng. The map loads asynchronously. onMapReady stores it,
 * centres on the device location from GPSTracker, shows a one-time hint tracked in shared
 * preferences, and registers a long-press handler. A point can come from a geocoded text search,
 * the device location or a long press, and all three place it through setMarker and write the
 * static coordinates. One closing handler keeps the chosen coordinates, while the other resets
 * them to 0.0.
 */
package com.weltenix.baladyat.maakom;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.weltenix.baladyat.maakom.libs.GPSTracker;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class DetermineLocation extends FragmentActivity implements OnMapReadyCallback {

    /**
     * The activity itself, used as the context for the Geocoder, GPSTracker and dialogs.
     */
    Context context = this;
    /**
     * Null until onMapReady runs; searchLocation and getCurrentLocation1 dereference it, so they
     * must only run after the map is ready.
     */
    private GoogleMap mMap;

    LatLng latLng;
    /**
     * Stays null until the first point is placed; setMarker uses that null to choose between
     * adding and moving.
     */
    Marker newMarker;

    List<Address> addressList = null;
    /**
     * Start at 0.0 and hold the last point from a search or the device location; a long press
     * updates only PublicVariables, not these two.
     */
    double lat = 0.0;
    double lng = 0.0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_determine_location);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady, which is why nothing in onCreate touches mMap.
        mapFragment.getMapAsync(this);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/main_font.otf");
        Button btnSearch = (Button) findViewById(R.id.btnSearch);
        Button btnGetLocation = (Button) findViewById(R.id.btnGetLocation);
        Button btnSaveLocation = (Button) findViewById(R.id.btnSaveLocation);
        EditText search = (EditText)findViewById(R.id.editTextMapSearch);
        TextView textView = (TextView)findViewById(R.id.txtTitle);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shown on every open and not cancelable, so only its button, whose listener does nothing
        // else, closes it.
        builder.setMessage("لتحديد الموقع على الخريطة اضغط مطولاً على الخريطة").setCancelable(false).setPositiveButton("تم", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        btnSearch.setTypeface(type);
        btnGetLocation.setTypeface(type);
        btnSaveLocation.setTypeface(type);
        search.setTypeface(type);
        textView.setTypeface(type);
    }

    public void searchLocation(View view)
    {
        EditText editText = (EditText)findViewById(R.id.editTextMapSearch);
        String location = editText.getText().toString();
        // Only a non-empty query is geocoded; an empty field leaves everything unchanged.
        if(location != null && !location.equals(""))
        {
            Geocoder geocoder = new Geocoder(context);
            try {
                // Appends a fixed country word to the typed text and asks for at most one match.
                addressList = geocoder.getFromLocationName(location+" الاردن",1);

                // An empty result falls through to a dialog and leaves the marker and coordinates
                // as they were.
                if(addressList.size() > 0)
                {
                    Address address = addressList.get(0);
                    LatLng latLng = new LatLng(address.getLatitude(),address.getLongitude());
                    lat = address.getLatitude();
                    lng = address.getLongitude();

                    // The activity fields and the static fields both take the match, so later
                    // reads in either place agree.
                    PublicVariables.lat = lat;
                    PublicVariables.lng = lng;

                    setMarker(latLng);
                    // Zoom level 17 is used here and in getCurrentLocation1.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,17));
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("").setCancelable(false).setPositiveButton("لم نتكن من تحديد الموقع، يرجى وضع تفصيل للمكان!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (IOException e) {
                // A geocoder IOException only logs and shows the shared error toast, and it
                // changes no coordinates.
                e.printStackTrace();
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Places the marker at the GPSTracker position when it reports that a location is available;
     * otherwise it shows GPSTracker's settings alert and changes nothing. The view argument is
     * unused, so onMapReady can pass null.
     */
    public void getCurrentLocation1(View view)
    {
        GPSTracker gpsTracker = new GPSTracker(context);
        if (gpsTracker.canGetLocation())
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
            lat = gpsTracker.getLatitude();
            lng = gpsTracker.getLongitude();
            latLng = new LatLng(lat,lng);
            setMarker(latLng);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,17));
            PublicVariables.lat = lat;
            PublicVariables.lng = lng;
        }
        else
        {
            gpsTracker.showSettingsAlert();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Centres the map on the device position as soon as the map is ready.
        getCurrentLocation1(null);
        SharedPreferences loginSharedPreference = getSharedPreferences(PublicVariables.myPreferences,MODE_PRIVATE);
        // The preference defaults to true, so the hint appears on the first run; storing false
        // afterwards keeps it from showing again while the preference exists.
        if (loginSharedPreference.getBoolean("login_click_message",true))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("");
            builder.setMessage("لتحديد موقع جديد اضغط مطولا على المكان المطلوب");
            builder.setPositiveButton("حسناً",null);
            builder.show();

            SharedPreferences.Editor loginEditor = loginSharedPreference.edit();
            loginEditor.putBoolean("login_click_message",false);
            loginEditor.apply();
        }
        // A long press moves the marker and updates only the static coordinates, without moving
        // the camera.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                setMarker(latLng);
                PublicVariables.lat = latLng.latitude;
                PublicVariables.lng = latLng.longitude;
            }
        });
    }

    /**
     * Creates the marker the first time a point is chosen, by any of the three ways; later calls
     * only move it.
     */
    private void setMarker(LatLng latLng) {
        if(newMarker == null)
            newMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("الموقع").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_determine_place_icon)));
        else
            newMarker.setPosition(latLng);
    }

    /**
     * Closes and leaves whatever coordinates PublicVariables currently holds.
     */
    public void saveLocaiton(View view) {
        finish();
    }

    public void finish(View view)
    {
        // Resets the coordinates to 0.0 before closing, unlike saveLocaiton.
        PublicVariables.lat = 0.0;
        PublicVariables.lng = 0.0;
        finish();
    }
}
