/*
 * Turns saved report text into HistoryDetail objects, one for each CRLF-separated line. The field
 * positions depend on whether the line starts with "$EA;".
 */
package com.cyrotor.provide;

import com.cyrotor.entity.HistoryDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the report lines saved by NotifyUtils, in both of their formats:
 * $EA;alias;sms;date;location;event;speed;direction;command
 * alias;sms;date;location;event;speed;direction
 */
public class HistoryDetailProvider {

	public List<HistoryDetail> getHistoryDetailList(String fileContent) {
		List<HistoryDetail> details = new ArrayList<HistoryDetail>();
		// Lines are split only on "\r\n". Content that uses bare "\n" line ends therefore arrives
		// as one long line.
		for (String line : fileContent.split("\r\n")) {
			String[] str = line.split(";");
			// A line with too few fields throws on the array index and is dropped silently, so the
			// list can hold fewer entries than there are lines.
			try {
				if (line.startsWith("$EA;")) {
					details.add(new HistoryDetail(str[1], str[2], str[3], str[4], str[5], str[6], str[7], str[8]));
				} else {
					// The short format has no command field, so null is passed in its place.
					details.add(new HistoryDetail(str[0], str[1], str[2], str[3], str[4], str[5], str[6], null));
				}
			} catch (Exception e) {
			}
		}
		return details;
	}

	public HistoryDetail getLastHistoryDetailList(String fileContent) {
		List<HistoryDetail> details = getHistoryDetailList(fileContent);
		// Returns the last parsed entry, or null when no line could be parsed.
		return details.size() == 0 ? null : details.get(details.size() - 1);
	}
}
