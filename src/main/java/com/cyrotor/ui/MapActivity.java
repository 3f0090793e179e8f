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

    private GoogleMap map;

    private RadioButton standard;

    private RadioButton statellite;

    private RadioButton hybird;

    private static HashMap<String, Integer> map1 = new HashMap<String, Integer>();
    private static HashMap<String, Integer> map2 = new HashMap<String, Integer>();
    private static HashMap<String, Integer> map3 = new HashMap<String, Integer>();
    private static HashMap<String, Integer> map4 = new HashMap<String, Integer>();
    private static HashMap<String, Integer> map5 = new HashMap<String, Integer>();
    private static HashMap<String, Integer> map6 = new HashMap<String, Integer>();
    private static HashMap<String, Integer> map7 = new HashMap<String, Integer>();
    private static HashMap<String, Integer> map8 = new HashMap<String, Integer>();
    private static HashMap<String, Integer> map9 = new HashMap<String, Integer>();
    private static HashMap<String, Integer> map10 = new HashMap<String, Integer>();

    private List<HistoryDetail> details;

    static {
        map1.put("E", R.drawable.black_e);
        map1.put("N", R.drawable.black_n);
        map1.put("NE", R.drawable.black_ne);
        map1.put("NW", R.drawable.black_nw);
        map1.put("S", R.drawable.black_s);
        map1.put("SE", R.drawable.black_se);
        map1.put("SW", R.drawable.black_sw);
        map1.put("W", R.drawable.black_w);
        map2.put("E", R.drawable.blue_e);
        map2.put("N", R.drawable.blue_n);
        map2.put("NE", R.drawable.blue_ne);
        map2.put("NW", R.drawable.blue_nw);
        map2.put("S", R.drawable.blue_s);
        map2.put("SE", R.drawable.blue_se);
        map2.put("SW", R.drawable.blue_sw);
        map2.put("W", R.drawable.blue_w);
        map3.put("E", R.drawable.brown_e);
        map3.put("N", R.drawable.brown_n);
        map3.put("NE", R.drawable.brown_ne);
        map3.put("NW", R.drawable.brown_nw);
        map3.put("S", R.drawable.brown_s);
        map3.put("SE", R.drawable.brown_se);
        map3.put("SW", R.drawable.brown_sw);
        map3.put("W", R.drawable.brown_w);
        map4.put("E", R.drawable.cyan_e);
        map4.put("N", R.drawable.cyan_n);
        map4.put("NE", R.drawable.cyan_ne);
        map4.put("NW", R.drawable.cyan_nw);
        map4.put("S", R.drawable.cyan_s);
        map4.put("SE", R.drawable.cyan_se);
        map4.put("SW", R.drawable.cyan_sw);
        map4.put("W", R.drawable.cyan_w);
        map5.put("E", R.drawable.gray_e);
        map5.put("N", R.drawable.gray_n);
        map5.put("NE", R.drawable.gray_ne);
        map5.put("NW", R.drawable.gray_nw);
        map5.put("S", R.drawable.gray_s);
        map5.put("SE", R.drawable.gray_se);
        map5.put("SW", R.drawable.gray_sw);
        map5.put("W", R.drawable.gray_w);
        map6.put("E", R.drawable.green_e);
        map6.put("N", R.drawable.green_n);
        map6.put("NE", R.drawable.green_ne);
        map6.put("NW", R.drawable.green_nw);
        map6.put("S", R.drawable.green_s);
        map6.put("SE", R.drawable.green_se);
        map6.put("SW", R.drawable.green_sw);
        map6.put("W", R.drawable.green_w);
        map7.put("E", R.drawable.magenta_e);
        map7.put("N", R.drawable.magenta_n);
        map7.put("NE", R.drawable.magenta_ne);
        map7.put("NW", R.drawable.magenta_nw);
        map7.put("S", R.drawable.magenta_s);
        map7.put("SE", R.drawable.magenta_se);
        map7.put("SW", R.drawable.magenta_sw);
        map7.put("W", R.drawable.magenta_w);
        map8.put("E", R.drawable.orange_e);
        map8.put("N", R.drawable.orange_n);
        map8.put("NE", R.drawable.orange_ne);
        map8.put("NW", R.drawable.orange_nw);
        map8.put("S", R.drawable.orange_s);
        map8.put("SE", R.drawable.orange_se);
        map8.put("SW", R.drawable.orange_sw);
        map8.put("W", R.drawable.orange_w);
        map9.put("E", R.drawable.red_e);
        map9.put("N", R.drawable.red_n);
        map9.put("NE", R.drawable.red_ne);
        map9.put("NW", R.drawable.red_nw);
        map9.put("S", R.drawable.red_s);
        map9.put("SE", R.drawable.red_se);
        map9.put("SW", R.drawable.red_sw);
        map9.put("W", R.drawable.red_w);
        map10.put("E", R.drawable.yellow_e);
        map10.put("N", R.drawable.yellow_n);
        map10.put("NE", R.drawable.yellow_ne);
        map10.put("NW", R.drawable.yellow_nw);
        map10.put("S", R.drawable.yellow_s);
        map10.put("SE", R.drawable.yellow_se);
        map10.put("SW", R.drawable.yellow_sw);
        map10.put("W", R.drawable.yellow_w);
    }

    private int position;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_play);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            details = (List<HistoryDetail>) bundle.get("details");
            position = bundle.getInt("position", 0);
        }

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

            // instance base map
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

            standard = (RadioButton) findViewById(R.id.standard);
            statellite = (RadioButton) findViewById(R.id.statellite);
            hybird = (RadioButton) findViewById(R.id.hybird);
            standard.setOnClickListener(this);
            statellite.setOnClickListener(this);
            hybird.setOnClickListener(this);

            UiSettings settings = map.getUiSettings();
            settings.setCompassEnabled(true);
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(true);

            if (details != null && details.size() > 0) {
                PolylineOptions polyOptions = new PolylineOptions();
                for (int i = 0; i < details.size(); i++) {
                    HistoryDetail detail = details.get(i);
                    if (detail != null) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        LatLng latLng = new LatLng(detail.getLatitude(), detail.getLongitude());
                        if (i == 0) {
                            markerOptions.position(latLng).title("End:" + detail.getDeciveAlias()).snippet(detail.toString());
                        } else if (i == details.size() - 1) {
                            markerOptions.position(latLng).title("Start:" + detail.getDeciveAlias()).snippet(detail.toString());
                        } else {
                            markerOptions.position(latLng).title(detail.getDeciveAlias()).snippet(detail.toString());
                        }
                        polyOptions.add(latLng);
                        switch (position) {
                            case 0:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map1.get(detail.getDirection())));
                                break;
                            case 1:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map2.get(detail.getDirection())));
                                break;
                            case 2:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map3.get(detail.getDirection())));
                                break;
                            case 3:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map4.get(detail.getDirection())));
                                break;
                            case 4:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map5.get(detail.getDirection())));
                                break;
                            case 5:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map6.get(detail.getDirection())));
                                break;
                            case 6:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map7.get(detail.getDirection())));
                                break;
                            case 7:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map8.get(detail.getDirection())));
                                break;
                            case 8:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map9.get(detail.getDirection())));
                                break;
                            case 9:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map10.get(detail.getDirection())));
                                break;
                            default:
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(map1.get(detail.getDirection())));
                                break;
                        }
                        map.addMarker(markerOptions);
                        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            // Use default InfoWindow frame
                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                            // Defines the contents of the InfoWindow
                            @Override
                            public View getInfoContents(Marker marker) {
                                View v = getLayoutInflater().inflate(R.layout.marker, null);
                                TextView title = (TextView) v.findViewById(R.id.textView_title);
                                TextView info = (TextView) v.findViewById(R.id.textView);
                                title.setText(marker.getTitle());
                                info.setText(marker.getSnippet());
                                return v;
                            }
                        });
                        map.addPolyline(polyOptions);
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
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
        notification(getString(R.string.msg_running_in_back));
        super.onUserLeaveHint();
    }

    public void notification(String content) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification();

        // set running in back.
        Intent i = new Intent(Intent.ACTION_MAIN);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.addCategory(Intent.CATEGORY_HOME);

        startActivity(i);

        // jump back to this map activity.
        Intent jumpIntent = new Intent(this, MapActivity.class);

        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, jumpIntent, 0);

        notification.icon = R.drawable.icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = content;
        notification.setLatestEventInfo(this, getString(R.string.app_name), "", pendingIntent);
        nm.notify(0, notification);

        MyApp.cache.put("runBack", true);
    }

}
