/*
 * Shows the campus locations as markers on a Google map and fits the camera so all of them are in
 * view. The embedded map fragment is reused if present or created once, and the action bar title
 * is styled. The map is only loaded after the location permission is confirmed, either at once or
 * from the permission callback. Marker positions and names come from the static lists on
 * CampusMapActivity, read when the map becomes ready.
 */
package com.melralor.unab.campus;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.utils.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;

public class CampusMapFragment extends FragmentMelralor {

    /**
     * Pairs a permission name with a request code; only getPermission is read here, because the
     * request below passes PERMISSION_CODE instead.
     */
    enum Permissions {
        FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, 257);


        private String text;
        private int reqCode;

        Permissions(String text, int reqCode) {
            this.text = text;
            this.reqCode = reqCode;
        }

        public String getPermission() {
            return this.text;
        }

        public int getReqCode() {
            return this.reqCode;
        }
    }

    /**
     * Runtime permissions are only checked when the device API level is at least Marshmallow
     * (shouldCheckPermission).
     */
    private final int DEVICE_OS_VERSION = Build.VERSION.SDK_INT;
    private final int MARSHMALLOW_API_LEVEL = Build.VERSION_CODES.M;
    /**
     * Request code sent with the permission request; onRequestPermissionsResult only acts on
     * results carrying this value.
     */
    private final int PERMISSION_CODE = 0x100;
    /**
     * Child map fragment; showMap needs it, so it must be set in onActivityCreated before showMap
     * can run.
     */
    private SupportMapFragment fragment;

    public CampusMapFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.campus_map_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looks up the map fragment before creating one, so an existing child fragment is reused
        // instead of a second one being added on top.
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }

        // Assumes the host is an AppCompatActivity with a support action bar; the whole title text
        // gets the custom typeface span.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        SpannableString text = new SpannableString(getString(R.string.campus_map_title_text_view));
        text.setSpan(new TypefaceSpan(getActivity()),0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(text);

        // Clears any subtitle left in the shared action bar by another screen.
        actionBar.setSubtitle(null);


        // If permission is missing, the map is not shown here; showMap runs later only when the
        // user grants it.
        if (isPermissionGranted(Permissions.FINE_LOCATION)) {
            showMap();
        } else {
            requestPermissions(new String[] {Permissions.FINE_LOCATION.getPermission()}, PERMISSION_CODE);
        }
    }

    /**
     * Returns true without asking the system below Marshmallow, where permissions are granted at
     * install time.
     */
    public boolean isPermissionGranted(Permissions permissions) {
        return !shouldCheckPermission() || ContextCompat.checkSelfPermission(getActivity(), permissions.getPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldCheckPermission() {
        return DEVICE_OS_VERSION >= MARSHMALLOW_API_LEVEL;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case PERMISSION_CODE:{
                // An empty grantResults array is treated like a denial, so the map stays hidden.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showMap();
                }
                break;
            }
        }
    }

    private void showMap() {
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                myAddMarker(CampusMapActivity.latitude, CampusMapActivity.longitude, 120f);

                // Reached only once the location permission is granted or not needed, which the
                // my-location layer requires.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);


                List<Marker> markers = new ArrayList<Marker>();

                // The same index reads both lists, so CampusListName needs at least as many
                // entries as CampusListLatLong.
                for (int i = 0; i < CampusMapActivity.CampusListLatLong.size(); i++){
                    markers.add(googleMap.addMarker(new MarkerOptions()
                            .position(CampusMapActivity.CampusListLatLong.get(i))
                            .title(CampusMapActivity.CampusListName.get(i))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon))));
                }

                // With no markers there are no bounds to build, so the camera is left where it is.
                if (markers.isEmpty()) {
                    return;
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }

                LatLngBounds bounds = builder.build();

                // Default padding of 40 pixels; on newer API levels it is replaced by the theme's
                // action bar height in pixels.
                int padding = 40;

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                {
                    TypedValue tv = new TypedValue();
                    // Resolving with references followed gives the dimension resource id, which is
                    // then turned into pixels.
                    getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                    padding = getResources().getDimensionPixelSize(tv.resourceId);
                }
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // Edge padding for the bounds is 10% of the screen width, rounded; for example, a
                // 1080-pixel width gives 108.
                int padding2 = (int) Math.round(width * 0.10);

                // The usable height takes away the action bar, status bar and navigation bar; for
                // example, 1920 - 168 - 72 - 144 = 1536.
                height = height - padding - getStatusBarHeight() - getNavigationBarHeight();

                // Uses the explicit width and height, so the bounds are fitted to the computed
                // viewport rather than waiting for the map view to be laid out.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height,  padding2);

                googleMap.moveCamera(cu);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * getIdentifier returns 0 when the system dimension is missing, in which case the height
     * counts as 0 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getStatusBarHeight; a missing dimension gives 0 pixels.
     */
    public int getNavigationBarHeight() {
        int navigation_bar_height = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return navigation_bar_height;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public void myAddMarker(double latitude, double longitude, float radius){

    }

}
