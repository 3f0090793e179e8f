/*
 * Draws a list of HistoryDetail points, passed in the intent extras, on a Google map. Each point
 * becomes a marker whose arrow icon is picked by the point's direction and whose color is picked
 * by a position extra, and a polyline joins the points. Map setup happens only when Play services
 * are available. Radio buttons switch the map type, the back button closes the screen, and leaving
 * the app sends it home with a notification that reopens this screen.
 */
package com.cyrotor.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.entity.HistoryDetail;

import java.util.HashMap;
import java.util.List;

public class MapActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Assigned only inside the Play-services check in onCreate; onClick acts on it.
     */
    private GoogleMap map;

    private RadioButton standard;

    private RadioButton satellite;

    private RadioButton hybrid;

    /**
     * Ten color tables, each mapping the eight compass codes E, N, NE, NW, S, SE, SW, W to an
     * arrow drawable; static, so they are filled once when the class loads.
     */
    private static HashMap<String, Integer> blackIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> blueIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> brownIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> cyanIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> grayIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> greenIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> magentaIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> orangeIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> redIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> yellowIcons = new HashMap<String, Integer>();

    /**
     * Track points from the intent; index 0 is labeled End and the last index Start.
     */
    private List<HistoryDetail> details;

    static {
        // All ten tables share the same eight keys, so a direction string picks the same arrow in
        // whichever color position selects.
        blackIcons.put("E", R.drawable.black_e);
        blackIcons.put("N", R.drawable.black_n);
        blackIcons.put("NE", R.drawable.black_ne);
        blackIcons.put("NW", R.drawable.black_nw);
        blackIcons.put("S", R.drawable.black_s);
        blackIcons.put("SE", R.drawable.black_se);
        blackIcons.put("SW", R.drawable.black_sw);
        blackIcons.put("W", R.drawable.black_w);
        blueIcons.put("E", R.drawable.blue_e);
        blueIcons.put("N", R.drawable.blue_n);
        blueIcons.put("NE", R.drawable.blue_ne);
        blueIcons.put("NW", R.drawable.blue_nw);
        blueIcons.put("S", R.drawable.blue_s);
        blueIcons.put("SE", R.drawable.blue_se);
        blueIcons.put("SW", R.drawable.blue_sw);
        blueIcons.put("W", R.drawable.blue_w);
        brownIcons.put("E", R.drawable.brown_e);
        brownIcons.put("N", R.drawable.brown_n);
        brownIcons.put("NE", R.drawable.brown_ne);
        brownIcons.put("NW", R.drawable.brown_nw);
        brownIcons.put("S", R.drawable.brown_s);
        brownIcons.put("SE", R.drawable.brown_se);
        brownIcons.put("SW", R.drawable.brown_sw);
        brownIcons.put("W", R.drawable.brown_w);
        cyanIcons.put("E", R.drawable.cyan_e);
        cyanIcons.put("N", R.drawable.cyan_n);
        cyanIcons.put("NE", R.drawable.cyan_ne);
        cyanIcons.put("NW", R.drawable.cyan_nw);
        cyanIcons.put("S", R.drawable.cyan_s);
        cyanIcons.put("SE", R.drawable.cyan_se);
        cyanIcons.put("SW", R.drawable.cyan_sw);
        cyanIcons.put("W", R.drawable.cyan_w);
        grayIcons.put("E", R.drawable.gray_e);
        grayIcons.put("N", R.drawable.gray_n);
        grayIcons.put("NE", R.drawable.gray_ne);
        grayIcons.put("NW", R.drawable.gray_nw);
        grayIcons.put("S", R.drawable.gray_s);
        grayIcons.put("SE", R.drawable.gray_se);
        grayIcons.put("SW", R.drawable.gray_sw);
        grayIcons.put("W", R.drawable.gray_w);
        greenIcons.put("E", R.drawable.green_e);
        greenIcons.put("N", R.drawable.green_n);
        greenIcons.put("NE", R.drawable.green_ne);
        greenIcons.put("NW", R.drawable.green_nw);
        greenIcons.put("S", R.drawable.green_s);
        greenIcons.put("SE", R.drawable.green_se);
        greenIcons.put("SW", R.drawable.green_sw);
        greenIcons.put("W", R.drawable.green_w);
        magentaIcons.put("E", R.drawable.magenta_e);
        magentaIcons.put("N", R.drawable.magenta_n);
        magentaIcons.put("NE", R.drawable.magenta_ne);
        magentaIcons.put("NW", R.drawable.magenta_nw);
        magentaIcons.put("S", R.drawable.magenta_s);
        magentaIcons.put("SE", R.drawable.magenta_se);
        magentaIcons.put("SW", R.drawable.magenta_sw);
        magentaIcons.put("W", R.drawable.magenta_w);
        orangeIcons.put("E", R.drawable.orange_e);
        orangeIcons.put("N", R.drawable.orange_n);
        orangeIcons.put("NE", R.drawable.orange_ne);
        orangeIcons.put("NW", R.drawable.orange_nw);
        orangeIcons.put("S", R.drawable.orange_s);
        orangeIcons.put("SE", R.drawable.orange_se);
        orangeIcons.put("SW", R.drawable.orange_sw);
        orangeIcons.put("W", R.drawable.orange_w);
        redIcons.put("E", R.drawable.red_e);
        redIcons.put("N", R.drawable.red_n);
        redIcons.put("NE", R.drawable.red_ne);
        redIcons.put("NW", R.drawable.red_nw);
        redIcons.put("S", R.drawable.red_s);
        redIcons.put("SE", R.drawable.red_se);
        redIcons.put("SW", R.drawable.red_sw);
        redIcons.put("W", R.drawable.red_w);
        yellowIcons.put("E", R.drawable.yellow_e);
        yellowIcons.put("N", R.drawable.yellow_n);
        yellowIcons.put("NE", R.drawable.yellow_ne);
        yellowIcons.put("NW", R.drawable.yellow_nw);
        yellowIcons.put("S", R.drawable.yellow_s);
        yellowIcons.put("SE", R.drawable.yellow_se);
        yellowIcons.put("SW", R.drawable.yellow_sw);
        yellowIcons.put("W", R.drawable.yellow_w);
    }

    /**
     * Color index: 0 black, 1 blue, 2 brown, 3 cyan, 4 gray, 5 green, 6 magenta, 7 orange, 8 red,
     * 9 yellow, and any other value black.
     */
    private int position;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_play);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Unchecked cast of the extra to a list of HistoryDetail; with no extras, details
            // stays null, position stays 0, and no track is drawn.
            details = (List<HistoryDetail>) bundle.get("details");
            position = bundle.getInt("position", 0);
        }

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the check does not return SUCCESS, the layout shows without map setup, button
        // listeners or markers.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

            // instance base map
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

            standard = (RadioButton) findViewById(R.id.standard);
            // These ids are spelled statellite and hybird, and onClick matches the same spellings.
            satellite = (RadioButton) findViewById(R.id.statellite);
            hybrid = (RadioButton) findViewById(R.id.hybird);
            standard.setOnClickListener(this);
            satellite.setOnClickListener(this);
            hybrid.setOnClickListener(this);

            UiSettings settings = map.getUiSettings();
            // Compass and my-location button on, built-in zoom buttons off.
            settings.setCompassEnabled(true);
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(true);

            // A null or empty list leaves the map with no markers and the camera unmoved.
            if (details != null && details.size() > 0) {
                PolylineOptions polyOptions = new PolylineOptions();
                // Null entries are skipped but still use up an index, so a null last entry means
                // no Start marker is drawn.
                for (int i = 0; i < details.size(); i++) {
                    HistoryDetail detail = details.get(i);
                    if (detail != null) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        LatLng latLng = new LatLng(detail.getLatitude(), detail.getLongitude());
                        // i == 0 is tested first, so a one-element list gets the End label; three
                        // points come out as End, plain, Start.
                        if (i == 0) {
                            markerOptions.position(latLng).title("End:" + detail.getDeciveAlias()).snippet(detail.toString());
                        } else if (i == details.size() - 1) {
                            markerOptions.position(latLng).title("Start:" + detail.getDeciveAlias()).snippet(detail.toString());
                        } else {
                            markerOptions.position(latLng).title(detail.getDeciveAlias()).snippet(detail.toString());
                        }
                        // Points join in list order, starting at index 0, with only non-null
                        // entries included.
                        polyOptions.add(latLng);
                        // position picks the color table and detail.getDirection() picks the key;
                        // a position of 12, for example, falls to default and uses black.
                        switch (position) {
                            case 0:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(blackIcons.get(detail.getDirection())));
                                break;
                            case 1:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(blueIcons.get(detail.getDirection())));
                                break;
                            case 2:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(brownIcons.get(detail.getDirection())));
                                break;
                            case 3:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(cyanIcons.get(detail.getDirection())));
                                break;
                            case 4:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(grayIcons.get(detail.getDirection())));
                                break;
                            case 5:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(greenIcons.get(detail.getDirection())));
                                break;
                            case 6:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(magentaIcons.get(detail.getDirection())));
                                break;
                            case 7:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(orangeIcons.get(detail.getDirection())));
                                break;
                            case 8:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(redIcons.get(detail.getDirection())));
                                break;
                            case 9:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(yellowIcons.get(detail.getDirection())));
                                break;
                            default:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(blackIcons.get(detail.getDirection())));
                                break;
                        }
                        map.addMarker(markerOptions);
                        // Set on each pass; setting an adapter replaces the earlier one, so all
                        // markers show their info the same way.
                        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            // Use default InfoWindow frame
                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                            // Defines the contents of the InfoWindow
                            @Override
                            public View getInfoContents(Marker marker) {
                                // A fresh view is inflated each time an info window opens, holding
                                // the marker's title (including any End:/Start: prefix) and its
                                // snippet, which is detail.toString().
                                View v = getLayoutInflater().inflate(R.layout.marker, null);
                                TextView title = (TextView) v.findViewById(R.id.textView_title);
                                TextView info = (TextView) v.findViewById(R.id.textView);
                                title.setText(marker.getTitle());
                                info.setText(marker.getSnippet());
                                return v;
                            }
                        });
                        // Called once per valid point, with the options holding every point added
                        // up to this one.
                        map.addPolyline(polyOptions);
                        // Each pass recenters, so the camera ends on the last valid entry at zoom
                        // 13; that entry is the Start point when it is not null.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each radio button sets one map type; markers and the polyline stay as they are.
        switch (v.getId()) {
            case R.id.standard:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.statellite:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.hybird:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Unlike MainActivity, there is no isIntent check, so every leave hint posts the
        // notification.
        notification(getString(R.string.msg_running_in_back));
        super.onUserLeaveHint();
    }

    /**
     * Same steps as MainActivity.notification, except that tapping the notification reopens
     * MapActivity.
     */
    public void notification(String content) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification();

        // set running in back.
        Intent i = new Intent(Intent.ACTION_MAIN);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.addCategory(Intent.CATEGORY_HOME);

        // Launching HOME as a new task moves the app into the background.
        startActivity(i);

        // jump back to this map activity.
        Intent jumpIntent = new Intent(this, MapActivity.class);

        // Brings back the existing MapActivity instead of creating another on top.
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, jumpIntent, 0);

        notification.icon = R.drawable.icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = content;
        notification.setLatestEventInfo(this, getString(R.string.app_name), "", pendingIntent);
        // Shares id 0 with MainActivity's notification, so whichever is posted last replaces the
        // other.
        nm.notify(0, notification);

        // The same cache flag that MainActivity.onResume sets back to false.
        MyApp.cache.put("runBack", true);
    }

}
