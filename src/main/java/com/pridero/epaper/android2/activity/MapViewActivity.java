package com.pridero.epaper.android2.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.pridero.epaper.android2.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

/**
 * Geocodes the "LOCATION" extra and marks the first match on the map.
 */
public class MapViewActivity extends AppCompatActivity {

    GoogleMap googleMap;
    MarkerOptions markerOptions;
    LatLng latLng;
    String location;

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);

        toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if(intent != null){
            // Stays null if the extra is absent; the geocoder task then gets a null name.
            location = intent.getStringExtra("LOCATION");
        }

        // Getting reference to SupportMapFragment of the activity
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapViewFragment);

        // Getting Map for the SupportMapFragment
        googleMap = supportMapFragment.getMap();
        // Enable current location on the map
        googleMap.setMyLocationEnabled(true);

        // Getting and moving the camera to the specific location
        new GetLocationOnMapTask().execute(location);

    }

    // An AsyncTask class for accessing the GeoCoding Web Service
    private class GetLocationOnMapTask extends AsyncTask<String, Void, List<Address>> {

        List<Address> addresses;
        Geocoder geocoder;

        @Override
        protected List<Address> doInBackground(String... locationName) {
            // Creating an instance of Geocoder class
            geocoder = new Geocoder(MapViewActivity.this);
            // Reset so that an IOException returns null, which onPostExecute reports as no
            // location.
            addresses = null;
            try {
                // Getting a maximum of 1 address that matches the input text
                addresses = geocoder.getFromLocationName(locationName[0], 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return addresses;
        }

        String addressText;
        @Override
        protected void onPostExecute(List<Address> addresses) {

            // The toast does not return early; the map is still cleared below, and the loop guard
            // skips null or empty lists.
            if(addresses == null || addresses.size()==0){
                Toast.makeText(MapViewActivity.this, "No location found", Toast.LENGTH_SHORT).show();
            }

            // clear the current markers
            googleMap.clear();

            // Adding Markers on Google Map for each matching address
            for(int i=0;addresses != null && i<addresses.size();i++){

                Address address = addresses.get(i);

                // Creating an instance of LatLng, to display in Google Map
                latLng = new LatLng(address.getLatitude(), address.getLongitude());

                // When the address has no line, addressText is not set and keeps its previous
                // value, null for the first address.
                if(address.getMaxAddressLineIndex() >= 0) {
                    addressText = address.getAddressLine(0) + " " + address.getLocality() + ",\n" + address.getCountryName();
                }

                markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(addressText);

                // Since at most 1 address is requested, the loop adds at most one marker.
                googleMap.addMarker(markerOptions);

                // Locate the first location
                if(i==0)
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()){
            // when action bar back button is pressed
            case android.R.id.home:
                // Returns to the parent activity set for this screen in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
