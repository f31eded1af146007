package com.android.prodvd;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: media files for the engine stand-in's folders, the device's Wi-Fi, and
 * waiting on the app's own threads while the main looper runs in step with the clock.
 */
final class Jobs {

	private Jobs() {
	}

	/** Runs the main looper, its clock kept with real time, until done holds; fails after ms. */
	static void waitFor(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + ms + " ms");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Writes a 16-bit mono PCM WAV file of the given length at 8 kHz. */
	static File wav(File dir, String name, double seconds) throws IOException {
		dir.mkdirs();
		int samples = (int) (8000 * seconds);
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		}
		return f;
	}

	/** Wi-Fi on, with this machine's loopback address, as DlnaServer reads it. */
	static void wifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		DhcpInfo info = new DhcpInfo();
		info.ipAddress = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(info);
	}
}
