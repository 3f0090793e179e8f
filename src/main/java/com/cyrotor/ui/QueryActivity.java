/*
 * Collects a vehicle and a start and end date-time, calls a SOAP web service for the report type
 * given by the static RecordsActivity.selectedTab, and hands the parsed results to other screens.
 * Picker listeners keep the date and time fields and their labels in step. The query button builds
 * start and end strings from them and runs QueryTask, which clears the matching MyApp lists, sends
 * the request on a background thread and parses the reply into reportHandler. Back on the UI
 * thread it copies non-empty results into MyApp, sends a broadcast for the tab and closes the
 * activity.
 */
package com.cyrotor.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.model.DrivingBehaviorRecord;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.XMLContentHandler;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class QueryActivity extends Activity {
    /**
     * Vehicles read from MyApp.cache; spinner positions index into this list, so its order must
     * match vehicleAliases.
     */
    private List<Vehicle> vehicles;
    private Spinner vehicleSpinner;
    private TextView startDateText;
    private TextView endDateText;
    private TextView startTimeText;
    private TextView endTimeText;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    private int startHour;
    private int endHour;
    private int startMinute;
    private int endMinute;
    /**
     * Seconds at the moment the screen opened. The pickers choose only hour and minute, so both
     * start and end times keep this second value.
     */
    private int second;
    /**
     * startDate and endDate hold yyyy-MM-dd text and startTime and endTime hold HH:mm:ss text; the
     * parameter builders join each pair with a space.
     */
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private List<String> vehicleAliases = new ArrayList();
    private ArrayAdapter<String> vehicleAdapter;
    /**
     * Set by parseXml on the task's background thread and read by handleResult once the task
     * completes.
     */
    private XMLContentHandler reportHandler;
    /**
     * Picker hours and minutes arrive as unpadded ints; formatTime pads them, so hour 9, minute 5
     * and second 7 become 09:05:07.
     */
    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            endHour = hourOfDay;
            endMinute = minute;
            endTimeText.setText(formatTime(endHour + ":" + endMinute + ":" + second));
            endTime = formatTime(endHour + ":" + endMinute + ":" + second);
        }
    };
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            startHour = hourOfDay;
            startMinute = minute;
            startTimeText.setText(formatTime(startHour + ":" + startMinute + ":" + second));
            startTime = formatTime(startHour + ":" + startMinute + ":" + second);
        }
    };
    /**
     * Picker months are zero-based, hence the +1: month 0 is January and is printed as 01.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endYear = year;
            endMonth = month;
            endDay = day;
            updateEndDateText();
            endDate = formatDate(endYear + "-" + (endMonth + 1) + "-" + endDay);
        }

        /** 更新结束日期控件的日期显示 */
        private void updateEndDateText() {
            endDateText.setText(formatDate(endYear + "-" + (endMonth + 1) + "-" + endDay));
        }
    };
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            startYear = year;
            startMonth = month;
            startDay = day;
            updateStartDateText();
            startDate = formatDate(startYear + "-" + (startMonth + 1) + "-" + startDay);
        }

        /** 更新开始日期控件的日期显示 */
        private void updateStartDateText() {
            startDateText.setText(formatDate(startYear + "-" + (startMonth + 1) + "-" + startDay));
        }
    };

    /**
     * Joins the stored date and time, then parses and reformats them to normalise the text. It
     * then shifts the result from the device's zone to GMT; malformed fields throw ParseException
     * to the caller.
     */
    private HashMap<String, String> buildHistoryParams() throws ParseException {
        HashMap<String, String> params = new HashMap<>();
        SimpleDateFormat inputDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startDateTime = startDate + " " + startTime;
        params.put("StartTime", convertToGmt(inputDf.format(inputDf.parse(startDateTime))));
        String endDateTime = endDate + " " + endTime;
        params.put("EndTime", convertToGmt(inputDf.format(inputDf.parse(endDateTime))));
        return params;
    }

    /**
     * Only tabs 0, 1 and 2 have a label; any other value leaves the button text unchanged.
     */
    private void updateQueryButtonLabel(Button queryBtn) {
        int resId = -1;
        if (RecordsActivity.selectedTab == 0) {
            resId = R.string.text_records_query_start_stop;
        } else if (RecordsActivity.selectedTab == 1) {
            resId = R.string.text_records_query_maintenance;
        } else if (RecordsActivity.selectedTab == 2) {
            resId = R.string.text_records_query_history;
        } else {
            return;
        }
        queryBtn.setText(getString(resId));
    }

    /**
     * Parsing and then reformatting pads single-digit parts, so a month of 3 and a day of 5 come
     * out as 03 and 05. If parsing fails, the input is returned as given.
     */
    private String formatDate(String datetime) {
        String dateFormat = "yyyy-MM-dd";
        try {
            SimpleDateFormat inputDf = new SimpleDateFormat(dateFormat);
            Date inputDate = inputDf.parse(datetime);
            return inputDf.format(inputDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datetime;
    }

    /**
     * Same as the other builders but without the GMT shift, so maintenance queries send the
     * device's local time.
     */
    private HashMap<String, String> buildMaintenanceParams() throws ParseException {
        HashMap<String, String> params = new HashMap<String, String>();
        SimpleDateFormat inputDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startDateTime = startDate + " " + startTime;
        params.put("StartTime", inputDf.format(inputDf.parse(startDateTime)));
        String endDateTime = endDate + " " + endTime;
        params.put("EndTime", inputDf.format(inputDf.parse(endDateTime)));
        return params;
    }

    /**
     * Each query runs in a new QueryTask, because an AsyncTask instance can be executed only once.
     */
    private void startQuery(String startTime, String endTime) {
        new QueryTask(startTime, endTime).execute("");
    }

    /**
     * Gives the same result as buildHistoryParams: local time in, GMT text out.
     */
    private HashMap<String, String> buildStartStopParams() throws ParseException {
        HashMap<String, String> params = new HashMap<>();
        SimpleDateFormat inputDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startDateTime = startDate + " " + startTime;
        params.put("StartTime", convertToGmt(inputDf.format(inputDf.parse(startDateTime))));
        String endDateTime = endDate + " " + endTime;
        params.put("EndTime", convertToGmt(inputDf.format(inputDf.parse(endDateTime))));
        return params;
    }

    /**
     * Uses the same parse-and-reformat round trip as formatDate, for HH:mm:ss; on failure the
     * input comes back unchanged.
     */
    private String formatTime(String time) {
        String dateFormat = "HH:mm:ss";
        try {
            SimpleDateFormat inputDf = new SimpleDateFormat(dateFormat);
            Date inputDate = inputDf.parse(time);
            return inputDf.format(inputDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Reads the text as a time in the device's default zone, takes that instant and prints it in
     * GMT. For example, 10:00:00 in a zone eight hours ahead of GMT becomes 02:00:00, and the date
     * part can roll back a day. Null or unparsable input is returned unchanged.
     */
    private String convertToGmt(String datetime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if (datetime == null) {
            return datetime;
        }
        try {
            //本地时间转换为long型
            df.setTimeZone(TimeZone.getDefault());
            Date locDate = df.parse(datetime);
            long utLong = locDate.getTime();

            //long型转换为GMT时间
            df.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
            return df.format(utLong);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datetime;
    }

    /**
     * An indeterminate spinner that the user may dismiss; no cancel listener is attached, so
     * dismissing it does not stop the task.
     */
    public ProgressDialog createProgressDialog(String title, String msg) {
        ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setTitle(title);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(msg);
        pDialog.setCancelable(true);
        return pDialog;
    }

    /**
     * Replaces reportHandler with a fresh handler before each parse, so lists from an earlier
     * reply are not mixed in. Parse errors are only printed, and the handler keeps whatever it
     * collected up to that point.
     */
    public void parseXml(String xmlstring) {
        try {
            //取得SAXParserFactory实例
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            //从解析工厂获取XML解析器
            XMLReader reader = parser.getXMLReader();
            //禁止解析外部实体
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                //解析器不支持时保持默认设置
            }
            //实例化自定义XML处理器
            reportHandler = new XMLContentHandler();
            //设置自定义XML处理器为XMLReader的ContentHandler
            reader.setContentHandler(reportHandler);
            StringReader sr = new StringReader(xmlstring);
            //解析XML将内容保存到自定义List
            reader.parse(new InputSource(sr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        // The aliases are added in list order, so spinner position i maps to vehicles.get(i).
        vehicles = (List<Vehicle>) MyApp.cache.get("vehicles");
        for (int i = 0; i < vehicles.size(); i++) {
            vehicleAliases.add(vehicles.get(i).getDiviceAlias());
            // Until the user picks from the spinner, the first vehicle's id is the default query
            // target.
            if (vehicles.size() >= 1) {
                RecordsStartStopActivity.deviceId = vehicles.get(0).getDiviceId();
            }
        }
        vehicleSpinner = (Spinner) findViewById(R.id.spinner);
        vehicleAdapter
            = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vehicleAliases);
        vehicleAdapter.setDropDownViewResource(R.layout.drop_down_item);
        vehicleSpinner.setAdapter(vehicleAdapter);
        vehicleSpinner.setOnItemSelectedListener(new VehicleSpinnerListener());
        startDateText = (TextView) findViewById(R.id.start_time_date);
        startTimeText = (TextView) findViewById(R.id.start_time_hours);
        endDateText = (TextView) findViewById(R.id.end_time_date);
        endTimeText = (TextView) findViewById(R.id.end_time_hours);
        Button queryBtn = (Button) findViewById(R.id.query_button);
        Button queryBack = (Button) findViewById(R.id.query_top_back);
        queryBack.setOnClickListener(new ButtonClickListener());

        // 初始化时间日期数据
        Calendar cal = Calendar.getInstance();
        // All date and time fields start at the current moment, which gives a zero-length range
        // until the user edits them.
        Date d = new Date();
        cal.setTime(d);
        // 初始化日期数据
        startYear = cal.get(Calendar.YEAR);
        startMonth = cal.get(Calendar.MONTH);
        startDay = cal.get(Calendar.DAY_OF_MONTH);

        endYear = cal.get(Calendar.YEAR);
        endMonth = cal.get(Calendar.MONTH);
        endDay = cal.get(Calendar.DAY_OF_MONTH);

        // 初始化时间数据
        startHour = cal.get(Calendar.HOUR_OF_DAY);
        endHour = cal.get(Calendar.HOUR_OF_DAY);

        startMinute = cal.get(Calendar.MINUTE);
        endMinute = cal.get(Calendar.MINUTE);

        second = cal.get(Calendar.SECOND);

        startTimeText.setText(formatTime(startHour + ":" + startMinute + ":" + second));
        endTimeText.setText(formatTime(endHour + ":" + endMinute + ":" + second));
        startDateText.setText(formatDate(startYear + "-" + (startMonth + 1) + "-" + startDay));
        endDateText.setText(formatDate(endYear + "-" + (endMonth + 1) + "-" + endDay));
        startDate = formatDate(startYear + "-" + (startMonth + 1) + "-" + startDay);
        // The end values are built from the start fields, which hold the same current values at
        // this point.
        endDate = formatDate(startYear + "-" + (startMonth + 1) + "-" + startDay);
        startTime = formatTime(startHour + ":" + startMinute + ":" + second);
        endTime = formatTime(startHour + ":" + startMinute + ":" + second);

        startDateText.setOnClickListener(new ButtonClickListener());
        endDateText.setOnClickListener(new ButtonClickListener());
        startTimeText.setOnClickListener(new ButtonClickListener());
        endTimeText.setOnClickListener(new ButtonClickListener());
        queryBtn.setOnClickListener(new ButtonClickListener());
        // The label is set once, from the tab that was active when the screen opened.
        updateQueryButtonLabel(queryBtn);
    }

    /**
     * One listener class serves every clickable view and dispatches on the view id; the pickers
     * open at the last chosen values.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_time_date:
                    new DatePickerDialog(QueryActivity.this, startDateListener, startYear,
                            startMonth,
                            startDay).show();
                    break;
                case R.id.end_time_date:
                    new DatePickerDialog(QueryActivity.this, endDateListener, endYear, endMonth,
                            endDay).show();
                    break;
                case R.id.start_time_hours:
                    new TimePickerDialog(QueryActivity.this, startTimeListener, startHour,
                            startMinute,
                            true).show();
                    break;
                case R.id.end_time_hours:
                    new TimePickerDialog(QueryActivity.this, endTimeListener, endHour, endMinute,
                            true).show();
                    break;
                case R.id.query_button:
                    // Each tab builds its own parameters. A malformed date or time makes the
                    // builder throw, and the click then does nothing; with no device id a toast is
                    // shown instead of querying.
                    if (RecordsActivity.selectedTab == 0) {
                        try {
                            HashMap<String, String> params = buildStartStopParams();
                            if (RecordsStartStopActivity.deviceId != null) {
                                if (params != null) {
                                    startQuery(params.get("StartTime"), params.get("EndTime"));
                                }
                            } else {
                                Toast.makeText(QueryActivity.this,
                                        getString(R.string.text_records_vehicle_title),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (ParseException e) {
                        }
                    } else if (RecordsActivity.selectedTab == 1) {
                        try {
                            HashMap<String, String> params = buildMaintenanceParams();
                            if (RecordsStartStopActivity.deviceId != null) {
                                if (params != null) {
                                    startQuery(params.get("StartTime"), params.get("EndTime"));
                                }
                            } else {
                                Toast.makeText(QueryActivity.this,
                                        getString(R.string.text_records_vehicle_title),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (ParseException e) {
                        }
                    } else if (RecordsActivity.selectedTab == 2) {
                        try {
                            HashMap<String, String> params = buildHistoryParams();
                            if (RecordsStartStopActivity.deviceId != null) {
                                if (params != null) {
                                    startQuery(params.get("StartTime"), params.get("EndTime"));
                                }
                            } else {
                                Toast.makeText(QueryActivity.this,
                                        getString(R.string.text_records_vehicle_title),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (ParseException e) {
                        }
                    }
                    break;
                case R.id.query_top_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    class VehicleSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Keeps the static device id in step with the spinner, so the query sends the chosen
            // vehicle.
            RecordsStartStopActivity.deviceId = vehicles.get(position).getDiviceId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Runs one SOAP query: onPreExecute shows the progress dialog, doInBackground calls
     * sendRequest off the UI thread, and onPostExecute passes the reply to handleResult on the UI
     * thread.
     */
    class QueryTask extends AsyncTask<String, Integer, String> {
        private String startTime;
        private String endTime;
        ProgressDialog progressDialog = null;

        public QueryTask(String st, String et) {
            startTime = st;
            endTime = et;
        }

        /**
         * Resets the MyApp lists for the current tab so stale results disappear even when the
         * reply is empty, then builds, sends and parses the request. Returns the first property of
         * the reply body as text, or null when the body is not a SoapObject.
         */
        protected String sendRequest(String... params) {
            String response = null;
            String METHOD_NAME = null;
            String SOAP_ACTION = null;
            switch (RecordsActivity.selectedTab) {
                case 0:
                    METHOD_NAME = "GetStartStopReportApp";
                    MyApp.startRecords = new ArrayList<>();
                    MyApp.stopRecords = new ArrayList<>();
                    MyApp.fuelStats = new ArrayList<>();
                    MyApp.drivingTotal = new DrivingBehaviorRecord();
                    MyApp.drivingTotal.setData("");
                    break;
                case 1:
                    MyApp.maintenanceRecords = new ArrayList<>();
                    METHOD_NAME = "GetMaintenanceHistoryApp";
                    break;
                case 2:
                    MyApp.historyRecords = new ArrayList<>();
                    METHOD_NAME = "GetAppHistory";
                    break;
                default:
                    break;
            }
            // 命名空间
            String nameSpace = "http://tempuri.org/";
            SOAP_ACTION = nameSpace + METHOD_NAME;
            // 设置需要调用WebService接口需要传入的两个参数
            SoapObject rpc = new SoapObject(nameSpace, METHOD_NAME);
            // 设置需要调用Web服务的对象、方法名和参数
            String columnName = RecordsActivity.selectedTab == 0 ? "Did":"DeviceID";
            rpc.addProperty(columnName, RecordsStartStopActivity.deviceId);
            rpc.addProperty("StartTime", startTime);
            rpc.addProperty("EndTime", endTime);
            Log.i("tag", startTime + "====" + endTime);
            // Only maintenance queries also send a user name.
            if (RecordsActivity.selectedTab == 1) {
                rpc.addProperty("UserName", "sampleuser");
            }
            SoapSerializationEnvelope envelope
                = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.bodyOut = rpc;
            // VER12 selects SOAP 1.2, and dotNet makes ksoap2 encode the body in the form that
            // .NET web services expect.
            envelope.dotNet = true;
            // 创建HttpTransportSE对象
            HttpTransportSE transport
                = new HttpTransportSE(SharedPreferencesHelper.getInstance(QueryActivity.this).getString("service_url",
                "http://203.0.113.10/service/APP.asmx"));
            // The endpoint above comes from the service_url preference, with a built-in fallback.
            // A failed call is only printed, and handleResult treats a null response as failure.
            try {
                // 调用webs service
                transport.call(SOAP_ACTION, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 通过一个SoapObject对象得到返回的具体内容
            if (envelope.bodyIn instanceof SoapObject) {
                SoapObject sobj = (SoapObject) envelope.bodyIn;
                response = sobj.getProperty(0).toString();
            }
            // 获取返回的数据
            if (response != null) {
                // Parsing happens here on the background thread, so handleResult only has to copy
                // lists.
                parseXml(response);
            }
            return response;
        }

        /**
         * A null result shows the failure toast. Otherwise only non-empty handler lists replace
         * the MyApp ones, so the lists emptied in sendRequest stay empty when nothing came back. A
         * broadcast for the tab signals that new data is ready, and the activity closes in every
         * case.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            Intent startStopIntent = null;
            Intent maintenanceIntent = null;
            Intent historyIntent = null;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == null) {
                Toast.makeText(QueryActivity.this, getString(R.string.get_records_faile_tip),
                        Toast.LENGTH_LONG).show();
            } else {
                if (RecordsActivity.selectedTab == 0) {
                    if (reportHandler.startStopRecords != null
                            && !reportHandler.startStopRecords.isEmpty()) {
                        Log.d(MyApp.DEBUG_TAG, "start report:" + reportHandler.startStopRecords.size());
                        MyApp.startRecords = reportHandler.startStopRecords;
                    }
                    if (reportHandler.completedStartStopRecords != null
                            && !reportHandler.completedStartStopRecords.isEmpty()) {
                        Log.d(MyApp.DEBUG_TAG, "stop report:" + reportHandler.completedStartStopRecords.size());
                        MyApp.stopRecords = reportHandler.completedStartStopRecords;
                    }
                    if (reportHandler.tripRecords != null && !reportHandler.tripRecords.isEmpty()) {
                        Log.d(MyApp.DEBUG_TAG, "obd report:" + reportHandler.tripRecords.size());
                        MyApp.fuelStats = reportHandler.tripRecords;
                    }
                    // Whenever the handler produced a totals object, it replaces the placeholder
                    // created in sendRequest, even if no other data arrived.
                    if (!(reportHandler.drivingBehaviorResult == null)) {
                        Log.d(MyApp.DEBUG_TAG, "total report is exist" + reportHandler.drivingBehaviorResult.getData());
                        MyApp.drivingTotal = reportHandler.drivingBehaviorResult;
                    }
                    startStopIntent = new Intent();
                    // Each tab uses its own action string, so only receivers registered for that
                    // action see the broadcast.
                    startStopIntent.setAction("startandstop.data.action.broadcast");
                    sendBroadcast(startStopIntent);
                } else if (RecordsActivity.selectedTab == 1) {
                    if (reportHandler.maintenanceRecords != null
                            && !reportHandler.maintenanceRecords.isEmpty()) {
                        Log.d(MyApp.DEBUG_TAG, "maintenance report:" + reportHandler.maintenanceRecords.size());
                        MyApp.maintenanceRecords = reportHandler.maintenanceRecords;
                    }
                    maintenanceIntent = new Intent();
                    maintenanceIntent.setAction("maintenance.data.action.broadcast");
                    sendBroadcast(maintenanceIntent);
                } else if (RecordsActivity.selectedTab == 2) {
                    if (reportHandler.historyRecords != null
                            && !reportHandler.historyRecords.isEmpty()) {
                        Log.d(MyApp.DEBUG_TAG, "history report:" + reportHandler.historyRecords.size());
                        MyApp.historyRecords = reportHandler.historyRecords;
                    }
                    historyIntent = new Intent();
                    historyIntent.setAction("history.data.action.broadcast");
                    sendBroadcast(historyIntent);
                }
            }
            finish();
        }

        protected void handleCancelled(String result) {
            super.onCancelled(result);
        }

        @Override protected void onCancelled() {
            super.onCancelled();
        }

        @Override protected String doInBackground(String... params) {
            return sendRequest(params);
        }

        /**
         * Cancellation just defers to AsyncTask's own handling through handleCancelled.
         */
        @Override protected void onCancelled(String result) {
            handleCancelled(result);
        }

        @Override protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * The dialog is created and shown here on the UI thread, and handleResult dismisses it.
         */
        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createProgressDialog("", getString(R.string.get_records_tip));
            progressDialog.show();
        }
    }
}
