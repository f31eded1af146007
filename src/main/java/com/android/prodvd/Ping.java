/*
 * Starts or stops a background ping to the DHCP server of the current Wi-Fi network. doPing(true)
 * reads the server address from DhcpInfo, sends it to the caller's Handler, and runs the system
 * ping as a child process kept in a static field; it does not start another while that process is
 * still running. doPing(false) destroys the process. If the process cannot be started, one Java
 * isReachable check is made instead, and its result is only logged.
 */
package com.android.prodvd;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class Ping {
    /**
     * One process is shared by all callers, and the field is null when none has been started or it
     * was destroyed.
     */
    private static Process process = null;
    /**
     * Timeout in milliseconds for the isReachable fallback.
     */
    private static final int TIMEOUT = 1000;

    public static void doPing(boolean doPing, Context context, Handler h) {
        if (doPing == false) {
            if (process != null) {
                synchronized (process) {
                    process.destroy();
                    LogManager.WriteText("ping process terminated successful.");
                    process = null;
                }
            }
        } 
        else {
            // check if process is still working
            if (isProcessTerminated(process)) {
                String humanReadableIP = getHumanReadableServerIP(context);
                if (humanReadableIP != null) {
                	// The handler receives the IP string before the ping starts.
                	Message msg = h.obtainMessage();
					msg.what = 666;   // tells the handler which server IP is pinged
					msg.obj = humanReadableIP;
					h.sendMessage(msg);
                    startPing(humanReadableIP);
                } 
                else {
                   LogManager.WriteText("Human readable IP string is NULL");
                }
            } 
            else {
                LogManager.WriteText("ping alredy working now.");
            }

        }
    }
    
    private synchronized static void startPing(String humanReadableIP)
    {
        // Without a count option the ping keeps running until doPing(false) destroys it, and -q
        // limits its output to the summary.
        String cmd[] = {"/system/bin/ping", "-q", humanReadableIP};
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd);
            process = builder.start();
            LogManager.WriteText("PING process started ...");
        } 
        catch (IOException ex) {
            ex.printStackTrace();
            LogManager.WriteText("Can't use native ping: " + ex.getMessage());
            //use java ping
            try {
                InetAddress pingTarget = InetAddress.getByName(humanReadableIP);
                // The result is only logged and changes nothing else.
                if (pingTarget.isReachable(TIMEOUT) == true) {
                	LogManager.WriteText("Using Java ICMP request instead ...");
                }
            } 
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    
    private static boolean isProcessTerminated(Process process) {
        boolean isTerminated = true;
        if (process != null) {
            synchronized (process) {
                try {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running, which is how a live process is detected.
                    process.exitValue();
                } 
                catch (IllegalThreadStateException ex) {
                    isTerminated = false;
                }
            }
        }
        return isTerminated;
    }

    private static String getHumanReadableServerIP(Context context) {
        String humanReadableIP = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns null when Wi-Fi is off.
        if (!wifiManager.isWifiEnabled()) {
        	LogManager.WriteText("Wi-Fi is DISABLE.");
        } 
        else {
            DhcpInfo d = wifiManager.getDhcpInfo();
            int serverIP = d.serverAddress;
            // the address is packed little-endian, so a high last octet makes it negative
            if (serverIP == 0) {
            	LogManager.WriteText("Wrong IP Adress " + serverIP);
            } 
            else {
                InetAddress inet = intToInetAddress(serverIP);
                if (inet == null) {
                	LogManager.WriteText("Unknown host " + serverIP);
                } 
                else {
                    humanReadableIP = inet.getHostAddress();
                }
            }
        }
        return humanReadableIP;
    }

    private static InetAddress intToInetAddress(int ipAdress) {
        // The low byte comes first, so 0x0100A8C0 gives bytes C0, A8, 00, 01, which is
        // 192.168.0.1.
        byte[] addressBytes = { (byte) (ipAdress & 0xff),
                (byte) ((ipAdress >> 8) & 0xff),
                (byte) ((ipAdress >> 16) & 0xff),
                (byte) ((ipAdress >> 24) & 0xff) };
        InetAddress address = null;
        try {
            address = InetAddress.getByAddress(addressBytes);
        } 
        catch (UnknownHostException e) {
        }
        // Null only when getByAddress rejects the bytes.
        return address;
    }
    	
}
