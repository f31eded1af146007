package com.android.prodvd;

import java.io.BufferedReader;
import java.io.FileReader;

import lib.test.app.LibTestApplicationActivity;

/**
 * CPU facts for choosing the native libraries and the decoding flag.
 */
public class SystemInfo {

	/**
	 * Returns 2 when the Features line of /proc/cpuinfo lists neon, otherwise 0. Never throws, since
	 * pfplayer calls it from its static initialiser.
	 */
	public static int ReadCPUinfo() {
		// Stays 0 when the file is missing, unreadable or lists no neon.
		int result = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Only the Features line counts; the space before neon keeps a longer word ending
				// in it from matching.
				if (line.startsWith("Features") && line.contains(" neon"))
					result = 2;
			}
			reader.close();
		} catch (Exception e) {
			LogManager.WriteText("can not read cpuinfo " + e.toString());
		}
		return result;
	}

	// The maximum frequency of cpu0 in kHz, or 0 if it cannot be read
	public static int ReadCpuSpeed() {
		return LibTestApplicationActivity.ReadCpuSpeed();
	}
}
