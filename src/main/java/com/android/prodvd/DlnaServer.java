/*
 * Selects one DLNA media server from those the native wrapper finds, then polls that server's disk
 * indexing state. The constructor records whether Wi-Fi has an address in isConnection.
 * getServerNames lists the servers and picks one, by the manufacturer preference set through
 * dlnaConnectionType on the first load and by the remembered m_SelectedServerName after that. It
 * selects the server through the wrapper, stores its IP address and manufacturer, and starts the
 * timer. When the manufacturer matches ConnectToSmartHub's prefixes, UpdateTimeTask reads the
 * status over TCP every 7 s and posts handler message 301, 302 or 303. The task stops the timer
 * once the connection fails.
 */
package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

class DlnaServer {
	private Handler handler;
	private boolean isFirstLoaded;
	private boolean isServerLoaded;
	/**
	 * Binary string of the high nibble of status byte 1, or null when no reply has been read.
	 */
	private String hddIndexStatus;
	String serverIP;
	private boolean isConnection;
	private String selectedManifacturName;
	private Timer indexingTimer;
	/**
	 * Static, so the last chosen server name carries over to new instances and is used to find it
	 * again after the first load.
	 */
	static String m_SelectedServerName = "SmartHub";
	private TCPConnect tpConnect;
	/**
	 * Always 0 or 1; see setConnectionType.
	 */
	private static int dlnaConnectionType;

	/**
	 * Its effect that matters is setting isConnection; it returns the stored serverIP, and the
	 * constructor ignores that value.
	 */
	private String getServerIPAddres(Context con) {
		WifiManager wifii = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);

		// isConnection is recorded here and gates later indexing; it becomes false when Wi-Fi is
		// off or has no DHCP address.
		this.isConnection = wifii.isWifiEnabled();

		if (!this.isConnection) {
			LogManager.WriteText("###########isConnection =wifii.isWifiEnabled(); "
					+ isConnection);
			return null;
		}
		DhcpInfo d = wifii.getDhcpInfo();

		if (d.ipAddress == 0) {
			this.isConnection = false;
			return null;
		}
		return this.serverIP;
	}

	// Проверка доступности Wi-Fi сети и количество DLNA серверов по UPnP...
	public static boolean checkWiFiNetworkAndDlnaServersCount(Context context) {
		LogManager.WriteText("checkWiFiNetwork() called...");

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		int dlnaServersCount;
		if (!wifiManager.isWifiEnabled()) {
			// Wi-Fi DISABLE...
			LogManager.WriteText("Wi-Fi is DISABLE.");
			return false;
		} else {
			// Wi-Fi ENABLE...

			// Ищем DLNA серверы по UPnP...
			dlnaServersCount = pfplayer.getWrapperObj()
					.WrapperDLNAGetServersCount();
			// A negative count from the wrapper is an error and, like zero, gives false.
			if (dlnaServersCount <= 0) {
				// DLNA Servers не найдены...
				LogManager.WriteText("DLNA Servers count = "
						+ dlnaServersCount);
				return false;
			} else {
				// DLNA Servers найдены...
				LogManager.WriteText("Wi-Fi is ENABLE & DLNA Servers count "
						+ dlnaServersCount);
				return true;
			}
		}
	}

	/**
	 * It needs a connection and a matching manufacturer, and it builds the timer only once.
	 * schedule(task1, 7000, 7000) first runs after 7 s and then every 7 s, so task1.run() does one
	 * poll now on the calling thread to show the status at once.
	 */
	public void StartIndexingTimer() {
		LogManager.WriteText("StartIndexingTimer()...");
		if (!isConnection)
			return;

		if (!isSmartHub()) {
			stopTimer();
			return;
		}

		if (indexingTimer == null) {
			tpConnect = new TCPConnect();
			tpConnect.serverIP = serverIP;
			hddIndexStatus = null;
			indexingTimer = new Timer();
			TimerTask task1 = new UpdateTimeTask();
			indexingTimer.schedule(task1, 7000, 7000);

			task1.run();
		}

	}

	/**
	 * tpConnect is destroyed together with the timer because StartIndexingTimer creates both
	 * together; the timer task itself may call this.
	 */
	public void stopTimer() {
		if (indexingTimer != null) {
			indexingTimer.cancel();
			indexingTimer = null;
			tpConnect.destroy();
			tpConnect = null;
		}
	}

	/**
	 * Any value other than 1 is stored as 0; for example, 5 becomes 0.
	 */
	static void setConnectionType(int type) {
		dlnaConnectionType = type;
		if (DlnaServer.dlnaConnectionType != 1)
			DlnaServer.dlnaConnectionType = 0;
	}

	public static int getDlnaConnectionType() {
		return dlnaConnectionType;
	}

	public DlnaServer(Activity activity, Handler handler) {

		this.handler = handler;
		isServerLoaded = false;
		isFirstLoaded = false;
		indexingTimer = null;

		getServerIPAddres(activity.getBaseContext());

	}

	public void destroy() {
		stopTimer();
		handler = null;
		serverIP = null;
		selectedManifacturName = null;
	}

	// Return Server loaded
	public boolean isServerLoaded() {
		return isServerLoaded;
	}

	public void setServerLoaded(boolean isLoaded) {
		isServerLoaded = isLoaded;
	}

	/**
	 * Returns the index of the first manufacturer whose lower-case form starts with either prefix,
	 * or -1 if none does; entries must not be null.
	 */
	private int ConnectToSmartHub(String[] manufacter) {
		int m_selectedIndex = -1;

		for (int i = 0; i < manufacter.length; i++) {
			if (manufacter[i].toLowerCase().startsWith("tsst")
					|| manufacter[i].toLowerCase().startsWith(
							"toshiba samsung")) {
				m_selectedIndex = i;
				break;
			}
		}
		return m_selectedIndex;
	}

	/**
	 * Returns the first index whose manufacturer equals either name, ignoring case, or -1.
	 */
	private int ConnectToAllShare(String[] manufacter) {
		int m_selectedIndex = -1;
		for (int i = 0; i < manufacter.length; i++) {
			if (manufacter[i].equalsIgnoreCase("SAMSUNG Electronics")
					|| manufacter[i].equalsIgnoreCase("Samsung Electronics Co., Ltd")) {
				m_selectedIndex = i;
				break;
			}
		}
		return m_selectedIndex;
	}

	// For displayed status
	public boolean isSmartHub() {
		if (selectedManifacturName == null)
			return false;

		if (selectedManifacturName.toLowerCase()
				.startsWith("tsst")
				|| selectedManifacturName.toLowerCase().startsWith(
						"toshiba samsung"))
			return true;
		else
			return false;

	}

	/**
	 * Runs the TCP exchange on the calling thread. Byte 1 is signed, so 0x30 gives 3 and "11",
	 * while 0xF0 is -16, which shifted right by 4 gives -1 and a string of thirty-two 1s. A failed
	 * exchange clears isConnection, so the next tick stops the timer.
	 */
	private String checkDLNAIndexing() {
		String status = null;

		tpConnect.run();
		if (tpConnect.result == 0) {
			status = Integer.toBinaryString(tpConnect.bReadBuffer[1] >> 4);
		} else {
			LogManager.WriteText("Error In555555555555555555555555");
			isConnection = false;
		}
		return status;

	}

	// get Server names

	boolean getServerNames(int triesLeft) {
		// Once a server is loaded it returns true without asking the wrapper again.
		LogManager.WriteText("getServerNames()....");

		if (isServerLoaded)
			return true;
		int m_selectedIndex;
		int nServerCount;

		LogManager.WriteText("before GetServerCounts..... ");
		nServerCount = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();
		LogManager.WriteText("GetServer Count value is " + nServerCount);
		if (nServerCount < 0) {
			LogManager.WriteText("Error  GetServer Count ! value is "
					+ nServerCount);
			return false;
		}
		if (nServerCount == 0) {
			LogManager.WriteText(" Server Count is null");
			return false;
		}

		// The four parallel arrays describe the same server at each index i.
		String m_items[] = new String[nServerCount];
		String manufacter[] = new String[nServerCount];
		String ipAddress[] = new String[nServerCount];
		String uuid[] = new String[nServerCount];

		LogManager.WriteText("DLNAFillServerNames BEFORE...");
		if (pfplayer.getWrapperObj().WrapperDLNAFillServerNames(m_items,
				manufacter, ipAddress, uuid, nServerCount) < 0) {
			
			LogManager.WriteText("Error WrapperDLNAFillServerNames ");
			return false;
		}
		LogManager.WriteText("DLNAFillServerNames end");
		m_selectedIndex = -1;

		// Manufacturer preference applies only to the first successful pick: type 0 tries
		// ConnectToSmartHub and then ConnectToAllShare, type 1 the reverse. A retry that returns
		// early leaves isFirstLoaded false, so the next call still applies the preference.
		if (!isFirstLoaded) {

			if (DlnaServer.dlnaConnectionType == 0) {

				LogManager.WriteText("dlnaConnectionType  "
						+ DlnaServer.dlnaConnectionType+"===ConnectToSmartHub ");
				m_selectedIndex = ConnectToSmartHub(manufacter);

				// With a nonzero triesLeft a missing preferred server makes the call fail so the
				// caller can retry, instead of falling back.
				if (m_selectedIndex == -1 && triesLeft != 0)
					return false;
				if (m_selectedIndex == -1) {
					m_selectedIndex = ConnectToAllShare(manufacter);
				}
			} else {
				
				m_selectedIndex = ConnectToAllShare(manufacter);
				LogManager.WriteText("m_selectedIndex  "
						+ m_selectedIndex+"===ConnectToAllShare ");
				if (m_selectedIndex == -1 && triesLeft != 0)
					return false;
				if (m_selectedIndex == -1) {
					m_selectedIndex = ConnectToSmartHub(manufacter);
				}
			}

			isFirstLoaded = true;
			// If no manufacturer matches, the first server listed is chosen.
			if (m_selectedIndex == -1)
				m_selectedIndex = 0;
		}

		// After the first load the server is found again by its remembered name, ignoring case; if
		// it is gone the call returns false.
		if (m_selectedIndex == -1) {
			for (int i = 0; i < nServerCount; i++) {
				if (m_items[i].equalsIgnoreCase(m_SelectedServerName)) {
					m_selectedIndex = i;
					break;
				}
			}
		}

		if (m_selectedIndex < 0) {
			LogManager.WriteText("Selected Server not");
			return false;
		}
		// A null uuid is only logged, and it is still passed to the wrapper.
		if (uuid[m_selectedIndex] == null) {
			LogManager.WriteText("uuid is NULL!");
		}

		if (pfplayer.getWrapperObj().WrapperDLNASelectServer(
				uuid[m_selectedIndex]) < 0) {

			LogManager.WriteText("can't selection DLNA Server");

			return false;
		}
		// These are stored only after the wrapper has accepted the selection, so isSmartHub and
		// the timer use the server actually selected.
		selectedManifacturName = manufacter[m_selectedIndex];
		serverIP = ipAddress[m_selectedIndex];
		LogManager.WriteText("ServerIP ========" + serverIP);

		LogManager.WriteText("SelectedServerNam  "
				+ m_items[m_selectedIndex]);
		m_SelectedServerName = m_items[m_selectedIndex];

		isServerLoaded = true;
		// Message 303 is sent at once so the display is set before the first indexing poll; after
		// destroy there is no handler.
		if (handler != null)
			handler.sendEmptyMessage(303);
		
		StartIndexingTimer();

		LogManager.WriteText("getServerNames()end...");

		return true;

	}

	/**
	 * Maps the status string to a message: "0" or a string ending in "0000" gives 303; "11" or a
	 * string ending in "0011", "1100" or "1111" gives 302; anything else, such as "10", gives 301.
	 * An exception, for example from a null handler, stops the timer.
	 */
	class UpdateTimeTask extends TimerTask {

		public void run() {
			try {
				if (!isSmartHub())
					stopTimer();

				if (isConnection) {

					hddIndexStatus = checkDLNAIndexing();

					LogManager.WriteText("Status is ==" + hddIndexStatus);
					if (hddIndexStatus == null)
						return;
					if (hddIndexStatus.equals("0")
							|| hddIndexStatus.endsWith("0000")) {
						handler.sendEmptyMessage(303);// No
														// idexed
					} else if (hddIndexStatus.equals("11")
							|| hddIndexStatus.endsWith("0011")
							|| hddIndexStatus.endsWith("1100")
							|| hddIndexStatus.endsWith("1111")) {
						handler.sendEmptyMessage(302);
					} else
						handler.sendEmptyMessage(301);// indexing...
				} else {

					stopTimer();
				}
			} catch (Exception e) {
				stopTimer();
			}
		}
	}

}
