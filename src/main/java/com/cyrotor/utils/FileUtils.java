/*
 * Keeps text files named by the caller in the app's external files directory, which each method
 * resolves and creates first. writeToSDCard appends one CRLF-terminated line, readFromSDCard
 * returns a whole file as a string, and getFiles lists the directory sorted.
 */
package com.cyrotor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reports of each vehicle, one line each, in a file named by its alias
 */
public class FileUtils {

	private static File getDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		dir.mkdirs();
		return dir;
	}

	public static void writeToSDCard(Context context, String fileName, String content) {
		// The true flag opens in append mode, so every call adds a line and earlier reports stay.
		try (FileWriter writer = new FileWriter(new File(getDir(context), fileName), true)) {
			writer.write(content + "\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readFromSDCard(Context context, String fileName) {
		try (FileInputStream in = new FileInputStream(new File(getDir(context), fileName))) {
			// available() sizes the buffer to the file; on any IOException, such as a missing
			// file, the result is the empty string.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			return new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static List<File> getFiles(Context context) {
		File[] files = getDir(context).listFiles();
		Arrays.sort(files);
		return new ArrayList<File>(Arrays.asList(files));
	}
}
