package com.cyrotor.utils;

public class CommandUtils {

	/**
	 * "0C0302" -> {12, 3, 2}: one unsigned byte for each pair of hex digits
	 */
	public static int[] hexStringToBytes(String hexString) {
		int[] bytes = new int[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * Two hex digits of a byte: 1 -> "01"
	 */
	public static String getHexString(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	/**
	 * Four bits for each hex digit: "A1" -> "10100001"
	 */
	public static String HexStringToBinaryStr(String hexString) {
		StringBuilder sb = new StringBuilder();
		for (char c : hexString.trim().toCharArray()) {
			String bits = Integer.toBinaryString(Integer.parseInt(String.valueOf(c), 16));
			sb.append("0000".substring(bits.length())).append(bits);
		}
		return sb.toString();
	}
}
