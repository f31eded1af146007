/*
 * Sends a fixed five-byte command to a server on port 6311 and collects its reply. The caller sets
 * serverIP, calls run and then reads result and bReadBuffer. run blocks until the server ends the
 * stream.
 */
package com.android.prodvd;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TCPConnect {
	public String serverIP;
	private InetAddress serverAddr;
	private  Socket socket = null;
	private int serverPort = 6311; 
	private  byte[] bReadByte = new byte[256];
	public  byte[] bReadBuffer = new byte[256];
	private  int totalReadCnt;
	private  int readByteCnt;
	private  byte[] cmdHDD = new byte[5];
	public  int result;
	
	public TCPConnect() {
		cmdHDD[0] = 'a';
		cmdHDD[1] = 8;
		cmdHDD[2] = 7;
		cmdHDD[3] = 0;
		cmdHDD[4] = 0;
	}
	
	public void destroy() {
	    cmdHDD = null;
	    bReadBuffer = null;
	    bReadByte = null;
	}
	
	public void run() { 
		// result ends as 0 on success, 1 when writing or reading fails after connecting, and 2
		// when the address lookup, the connection or closing the socket fails.
		result = 0;
		try {
			serverAddr = InetAddress.getByName(serverIP);
			socket = new Socket(serverAddr, serverPort);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(cmdHDD);
				out.flush();

				boolean isConnect = ((socket == null) ? false : true)
						& socket.isConnected();

				if (isConnect == true) {
					totalReadCnt = 0;

					// Reads until read returns -1, appending each chunk at totalReadCnt, so
					// bReadBuffer holds the reply in arrival order.
					while (socket.isConnected()) {
						LogManager.WriteText(" =================  readByteCnt  == " + readByteCnt);
						readByteCnt = socket.getInputStream().read(bReadByte);
						if (readByteCnt == -1)
							break;
						System.arraycopy(bReadByte, 0, bReadBuffer, totalReadCnt,
								readByteCnt);
						totalReadCnt += readByteCnt;
					}
				}
			} catch (Exception e) {
				LogManager.WriteText(result + "EEEEEEEEEEEEEEEEEE" + e.getMessage());
				result = 1;
			} finally {
				socket.close();
			}
		} catch (Exception ex) {
			result = 2;
			LogManager.WriteText(result + "EEEEEEEEEEEEEEEEEE" + ex.getMessage());
		}
		socket = null;
	}
}
