/*
 * Shows the details of one maintenance record, picked from the shared MyApp.maintenanceRecords
 * list by an index passed in the launching intent. onCreate binds the text views and then fills
 * them from that record. It resolves the vehicle's display alias through the cached vehicle list.
 */
package com.cyrotor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.model.MaintenanceRecord;
import com.cyrotor.entity.Vehicle;

import java.util.List;

public class MaintenanceDetail extends Activity {
    private MaintenanceRecord maintenanceRecord;
    private TextView vehicleNoText;
    private TextView endTimeText;
    private TextView maintenanceNameText;
    private TextView contentText;
    private TextView mileageText;
    private TextView runTimeText;
    private List<Vehicle> vehicles;

    /**
     * Searches the cached vehicles in order for the first whose device id equals the record's.
     * Returns an empty string when the cache is missing, empty or has no match.
     */
    private String getVehicleAlias() {
        String vehicleAlias = "";
        vehicles = (List<Vehicle>) MyApp.cache.get("vehicles");
        if (vehicles != null && vehicles.size() > 0) {
            for (int i = 0; i < vehicles.size(); i++) {
                if (vehicles.get(i).getDiviceId().equals(maintenanceRecord.getDeviceId())) {
                    return vehicles.get(i).getDiviceAlias();
                }
            }

        }
        return vehicleAlias;
    }

    private void bindViews() {
        vehicleNoText = (TextView) findViewById(R.id.mvehicle_no);
        endTimeText = (TextView) findViewById(R.id.mend_time);
        maintenanceNameText = (TextView) findViewById(R.id.maintenance_name);
        contentText = (TextView) findViewById(R.id.m_content);
        runTimeText = (TextView) findViewById(R.id.run_time);
        mileageText = (TextView) findViewById(R.id.m_mileage);

        // The back control just closes this screen.
        findViewById(R.id.maintenance_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance_detail);
        bindViews();
        Intent it = getIntent();
        // A missing extra falls back to index 0, so the shared list must hold at least one record
        // when this screen opens.
        int index = it.getIntExtra("maintenanceIndex", 0);
        maintenanceRecord = MyApp.maintenanceRecords.get(index);
        vehicleNoText.setText(getVehicleAlias());
        endTimeText.setText(maintenanceRecord.getEndTime());
        maintenanceNameText.setText(maintenanceRecord.getName());
        contentText.setText(maintenanceRecord.getContent());

        // Run time is split with a divisor of 24, so a run time of 50 shows 02 as the day field
        // and 02 as the hours field.
        int day = maintenanceRecord.getRunTime() / 24;
        int hours = maintenanceRecord.getRunTime() % 24;
        int minute = maintenanceRecord.getRunTime() % 24 / 60;
        int second = maintenanceRecord.getRunTime() % 24 / 60 / 60;
        String timeString = String.format("%02d %02d:%02d:%02d", day, hours, minute, second);
        runTimeText.setText(timeString);
        // The int cast truncates the mileage, so 12.9 is shown as 12 Km.
        mileageText.setText(String.format("%d Km", (int) maintenanceRecord.getMileage()));
    }
}
