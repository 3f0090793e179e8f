package com.cyrotor.utils;

import com.cyrotor.model.DrivingBehaviorRecord;
import com.cyrotor.model.FuelStats;
import com.cyrotor.model.HistoryRecord;
import com.cyrotor.model.MaintenanceRecord;
import com.cyrotor.model.StartStopRecord;
import com.cyrotor.ui.RecordsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns Table, Table1 and Table2 rows into records; which list a Table row goes
 * to depends on RecordsActivity.selectedTab.
 */
public class XMLContentHandler extends DefaultHandler{ 

	/**
	 * Tells endElement which record the current child element belongs to; it stays set after a
	 * table closes until the next table opens.
	 */
	public static enum TableType {
		INVALID_TB,
		START_STOP_TB,//[Table]表信息
		START_STOP_TB1,//[Table1]表信息
		START_STOP_TB2,//[Table2]表信息
		MAINTENANCE_TB,//[Table]表信息
		HISTORY_TB// 历史轨迹
	};
	
	public List<StartStopRecord> startStopRecords = null;
	public List<StartStopRecord> completedStartStopRecords = null;
	public List<FuelStats> tripRecords = null;
	public DrivingBehaviorRecord drivingBehaviorResult = null ;
	public List<MaintenanceRecord> maintenanceRecords = null;
	public List<HistoryRecord> historyRecords	= null;
	private TableType tableType = TableType.INVALID_TB;
	private StartStopRecord startStopRecord;
	private MaintenanceRecord maintenanceRecord;
	private HistoryRecord historyRecord;
	private FuelStats tripRecord;
	private DrivingBehaviorRecord drivingBehaviorRecord;
	/**
	 * Text of the current element; characters can arrive in several chunks, so they are appended
	 * and cleared only in startElement.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	/**
	 * True after a 253 start event was kept and before its matching 254 end event.
	 */
	private boolean pendingStart = false;
	
	//用户将得到的字符串格式："2014-07-11 18:13:00"转化换以GMT00:00标准时区转换并存贮GPS时间
	//以及设置获取到的历史记录时间显示为当前默认时区
	private String parseGpsDatetime(String datetime){
	//2014-07-11T13:31:15+08:00  to 2014-07-11 13:31:15
		int tIndex = datetime.indexOf("T");
		// Input must contain "T" and end with a six-character offset, or this throws before the
		// try. "2014-07-11T13:31:15+08:00" becomes "2014-07-11 13:31:15", and the offset is
		// dropped.
		String gmtDatetime = datetime.substring(0,tIndex) + " " + datetime.substring(tIndex + 1,datetime.length() - 6);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
		String modifiedTimeString = null;
		if (datetime != null){
			try {
				// The stripped time is read as GMT and then written in the device's default zone,
				// so in GMT+8 "13:31:15" comes out as "21:31:15".
				sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
				long exactTime = sdf.parse(gmtDatetime).getTime();
				sdf.setTimeZone(TimeZone.getDefault());
				modifiedTimeString = sdf.format(exactTime);
				
			} catch (Exception e) {
				e.printStackTrace();
				// If parsing fails, the raw server string is stored as it is.
				modifiedTimeString = datetime;
			}
		}else{
			modifiedTimeString = datetime;
		}	
		
		return modifiedTimeString;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		textBuffer.append(ch,start,length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}


	@Override
	public void endElement(String uri, String localName, String qName) {
		String textString = textBuffer.toString();
		switch (tableType) {
		case INVALID_TB:
			break;
		case START_STOP_TB:
			if ("GpsDatetime".equals(localName)) {
				startStopRecord.setGpsDatetime(parseGpsDatetime(textString));
			}else if("DeviceID".equals(localName)){
				startStopRecord.setDeviceId(textString);
			}else if ("Gaddress".equals(localName)){
				startStopRecord.setAddress(textString);
			}else if("EventNO".equals(localName)){
				// Number fields are parsed without a guard, so empty or non-numeric text throws
				// NumberFormatException and ends the parse.
				startStopRecord.setEventNo(Integer.parseInt(textString));
			}
			break;
		case START_STOP_TB1:
			if ("GpsDatetime".equals(localName)) {
				tripRecord.setGpsDatetime(parseGpsDatetime(textString));
			}else if("DeviceID".equals(localName)){
				tripRecord.setDeviceId(textString);
			}else if ("TripKilometers".equals(localName)){
				tripRecord.setTripKilometers(Double.parseDouble(textString));
			}else if("TripFuelUsed".equals(localName)){
				tripRecord.setTripFuelUsed(Double.parseDouble(textString));
			}else if("AverageFuelConsumption".equals(localName)){
				tripRecord.setAverageFuelConsumption(Double.parseDouble(textString));
			}
			break;
		case START_STOP_TB2:
			if ("DeviceID".equals(localName)) {
				drivingBehaviorRecord.setDeviceId(textString);
			}else if("OverSpeed".equals(localName)){
				// 超速
				drivingBehaviorRecord.setOverSpeed(Integer.parseInt(textString));
			}else if ("SuddenAccer".equals(localName)){
				// 急加速
				drivingBehaviorRecord.setSuddenAccel(Integer.parseInt(textString));
			}else if("HashTurn".equals(localName)){
				// 急转弯
				drivingBehaviorRecord.setHashTurn(Integer.parseInt(textString));
			}else if("RPM".equals(localName)){
				// 超转 
				drivingBehaviorRecord.setRpm(Integer.parseInt(textString));
			}else if("FatigueTimes".equals(localName)){
				// 疲劳驾驶 
				drivingBehaviorRecord.setFatigueTimes(Integer.parseInt(textString));
			}else if("FatigueTime".equals(localName)){
				// 疲劳驾驶时间
				drivingBehaviorRecord.setFatigueTime(Integer.parseInt(textString));
			}else if("FuelConsumption".equals(localName)){
				// 每百公里亏表油耗
				drivingBehaviorRecord.setFuelConsumption(Double.parseDouble(textString));
			}else if("HashBrake".equals(localName)){
				// 急制动 
				drivingBehaviorRecord.setHashBrake(Integer.parseInt(textString));
			}else if("FuelPedal".equals(localName)){
				drivingBehaviorRecord.setFuelPedal(Integer.parseInt(textString));
			}else if("Crash".equals(localName)){
				// 碰撞次数
				drivingBehaviorRecord.setCrash(Integer.parseInt(textString));
			}else if("IdleTime".equals(localName)){
				// 怠速时间 
				drivingBehaviorRecord.setIdleTime(Integer.parseInt(textString));
			}else if("Mileage".equals(localName)){
				// 里程 
				drivingBehaviorRecord.setMileage(Integer.parseInt(textString));
			}else if("RunTime".equals(localName)){
				drivingBehaviorRecord.setRunTime(Integer.parseInt(textString));
			}
			break;
		case MAINTENANCE_TB:
			if ("MaintenanceDate".equals(localName)) {
				int startIndex = textString.indexOf("T");
				// Keeps the date and the eight characters "HH:mm:ss" after "T". Unlike GPS times,
				// this gets no zone conversion.
				String maintenanceDate =textString.substring(0, startIndex) + " " + textString.substring(startIndex + 1, startIndex + 9);
				maintenanceRecord.setMaintenanceDate(maintenanceDate);
			}else if("MaintenanceContent".equals(localName)){
				maintenanceRecord.setMaintenanceContent(textString);
			}else if ("MaintenanceName".equals(localName)){
				maintenanceRecord.setMaintenanceName(textString);
			}else if("Mileage".equals(localName)){
				maintenanceRecord.setMileage(Double.parseDouble(textString));
			}else if("Runtime".equals(localName)){
				maintenanceRecord.setRuntime(Integer.parseInt(textString));
			}else if("DeviceID".equals(localName)){
				maintenanceRecord.setDeviceId(textString);
			}
			break;
		case HISTORY_TB:
			if ("GpsDatetime".equals(localName)) {
				historyRecord.setGpsDatetime(parseGpsDatetime(textString));
			}else if("Latitude".equals(localName)){
				historyRecord.setLatitude(Double.parseDouble(textString));
			}else if ("Longitude".equals(localName)){
				historyRecord.setLongitude(Double.parseDouble(textString));
			}else if("Direction".equals(localName)){
				historyRecord.setDirection(Float.parseFloat(textString));
			}else if("StatusNo".equals(localName)){
				historyRecord.setStatusNo(textString);
			}else if("Speed".equals(localName)){
				historyRecord.setSpeed(textString);
			}else if("EventNo".equals(localName)){
				historyRecord.setEventNo(textString);
			}else if("VehicleAlias".equals(localName)){
				historyRecord.setVehicleAlias(textString);
			}else if("EventEngLish".equals(localName)){
				historyRecord.setEventEnglish(textString);
			}
			break;
		default:
			break;
		}
		
		if ("Table".equals(localName)) {
			// selectedTab must be the same as when this Table opened, or the wrong record field is
			// read here.
			switch (RecordsActivity.selectedTab) {
			case 0:
				// 事件253只在没有待配对记录时加入，事件254只在有待配对记录时加入
				if (253 == startStopRecord.getEventNo() ) {
						if (!pendingStart ){
							startStopRecords.add(startStopRecord);
							pendingStart = true;
						}
				}
				if (254 == startStopRecord.getEventNo()) {
					if(pendingStart){
						completedStartStopRecords.add(startStopRecord);
						pendingStart = false;
					}
				}
				startStopRecord = null;
				break;
			case 1:
				maintenanceRecords.add(maintenanceRecord);
				maintenanceRecord = null;
				break;
			case 2:
				historyRecords.add(historyRecord);
				historyRecord = null;
				break;
			default:
				break;
			}
		}else if("Table1".equals(localName))
		{
			// Table1 and Table2 are handled whatever tab is selected.
			tripRecords.add(tripRecord);
			tripRecord = null;
		}else if("Table2".equals(localName))
		{
			// Only the last Table2 in the document is kept.
			drivingBehaviorResult = drivingBehaviorRecord;
			drivingBehaviorRecord = null;
		}
	}


	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Everything is reset per document, so a reused handler starts with fresh lists and no
		// pending start.
		pendingStart = false;
		startStopRecords = new ArrayList<StartStopRecord>();
		completedStartStopRecords = new ArrayList<StartStopRecord>();
		tripRecords = new ArrayList<FuelStats>();
		// Holds a blank record, not null, when the document has no Table2.
		drivingBehaviorResult = new DrivingBehaviorRecord();
		maintenanceRecords = new ArrayList<MaintenanceRecord>();
		historyRecords = new ArrayList<HistoryRecord>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		textBuffer.setLength(0);
		if ("Table".equals(localName)) {
			switch (RecordsActivity.selectedTab) {
			case 0:
				startStopRecord = new StartStopRecord();
				tableType = TableType.START_STOP_TB;
				break;
			case 1:
				maintenanceRecord = new MaintenanceRecord();
				tableType = TableType.MAINTENANCE_TB;
				break;
			case 2:
				historyRecord = new HistoryRecord();
				tableType = TableType.HISTORY_TB;
				break;
			default:
				// An unknown tab creates no record and leaves tableType as the previous table set
				// it.
				return;		
			}
		}else if("Table1".equals(localName))
		{
			tripRecord = new FuelStats();
			tableType = TableType.START_STOP_TB1;
		}else if("Table2".equals(localName))
		{
			drivingBehaviorRecord = new DrivingBehaviorRecord();
			tableType = TableType.START_STOP_TB2;
		}
	}
}
