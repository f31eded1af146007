/*
 * Prepares the native player wrapper, then starts a background disc check and shows a progress
 * dialog while it runs. The check posts numeric status codes to the handler. Code 60 launches the
 * movie player with the disc path, 70 and 71 update the dialog text, and the rest close the dialog
 * and open an error or region-change prompt. Agreeing to a region change runs
 * WrapperDVDChangeRegionCode on a new thread, which posts 60 on success or 65 on failure. After
 * the player has been launched, the next onResume closes this screen, and onDestroy unloads and
 * releases the wrapper.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

public class ProDVD_DVDInit extends Activity {
	ThreadCheckDvd dvdThread;
	private ProgressDialog progressDialog;
	private int incConnecting = 0;
	private boolean isStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		TextView t = new TextView(this);
		setContentView(t);
		isStarted = false;

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		lp.screenBrightness = 255;
		getWindow().setAttributes(lp);

		// The 10x10 bitmap is used only for the sanity check and is recycled straight after it.
		Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
		String m_packPath = "/data/data/" + getPackageName() + "/lib/";

		pfplayer.getWrapperObj().WrapperSanityCheck(Build.MODEL, m_packPath,
		 bmp);

		bmp.recycle();
		bmp = null;
		m_packPath = "/data/data/" + getPackageName() + "/lib/";
		pfplayer.getWrapperObj()
		 .WrapperSetEnvParams(Build.MODEL, 0, m_packPath);
		// Passes the device's available processor count to the engine's initialisation.
		pfplayer.getWrapperObj().WrapperInit(
				Runtime.getRuntime().availableProcessors());
		pfplayer.getWrapperObj().WrapperDLNALoad();

		// The thread receives the handler so it can report its status codes.
		dvdThread = new ThreadCheckDvd(handle,false);
		// Only on API level 8 and below is landscape requested explicitly.
		if (Build.VERSION.SDK_INT <= 8) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		dvdThread.start();
		// StartLoading must run before the next line because it creates progressDialog; the
		// message then replaces "Please wait" with "Connecting...(0)".
		StartLoading();
		progressDialog.setMessage(LocalLanguage.getValue("id_1", "Connecting")
				+ "...(" + 0 + ")");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// isStarted is still false at the onResume right after onCreate. It turns true only after
		// StartDVD, so returning from the player ends this activity.
		if (isStarted) {
			isStarted = false;
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The flag is XORed only when it is set, because XOR on a clear bit would set it instead.
		if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
			lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			lp.screenBrightness = 255;
			getWindow().setAttributes(lp);
		}
		// The check ends at its next wait, so it calls nothing on the released engine.
		dvdThread.interrupt();
		if (pfplayer.wrapper != null) {
			pfplayer.getWrapperObj().WrapperDLNAUnload();
			LogManager.WriteText("Before WrapperDestroy");
			pfplayer.getWrapperObj().WrapperDestroy();
			LogManager.WriteText("After WrapperDestroy");
			pfplayer.createPFPlayer = 0;
			pfplayer.wrapper = null;
		}
		// Nulling dvdThread is what the handler's null check tests for.
		progressDialog = null;
		dvdThread = null;
		super.onDestroy();

	}

	// Status messages posted by the DVD check thread; 70 and 71 keep the progress dialog open
	private Handler handle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// After onDestroy the dialog and the thread are gone: a late message is dropped.
			if (dvdThread == null)
				return false;
			if(msg.what != 70 && msg.what != 71){
				StopLoading();
			}
			
			// Maps error codes to dialog types: 101 to 5, 63 to 1, 64 to 0, 65 to 2, 66 to 4 and
			// 61 to 3.
			switch (msg.what) {
			case 101: {
				ShowDialogBoxForDVDConnection(5);
				break;
			}
			case 60: {
				StartDVD();
				break;
			}
			case 63: {
				ShowDialogBoxForDVDConnection(1);
				break;
			}
			case 64: {
				ShowDialogBoxForDVDConnection(0);
				break;
			}
			case 65: {
				ShowDialogBoxForDVDConnection(2);
				break;
			}
			case 66: {
				ShowDialogBoxForDVDConnection(4);
				break;
			}
			case 61: {
				ShowDialogBoxForDVDConnection(3);
				break;
			}
			case 70: {
				// Three code 70 messages in a row show "Connecting...(3)"; StartLoading and
				// StopLoading reset the counter to 0.
				incConnecting++;
				progressDialog.setMessage(LocalLanguage.getValue("id_1",
						"Connecting") + "...(" + incConnecting + ")");
				break;

			}
			case 71: {
				progressDialog.setMessage(LocalLanguage.getValue("id_2",
						"Loading") + "...");
				progressDialog.setTitle("");
				break;
			}

			}
			return false;
		}

	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press and release is consumed, so Back does not close this screen while the
		// check runs.
		event.startTracking();

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	private void StartDVD() {
		LogManager.WriteText("StartDVD....");
		Intent intent = new Intent(ProDVD_DVDInit.this,
				ProDVD_SmartMobileMoviePlayer.class);
		intent.putExtra("m_path", dvdThread.getDvdPath());
		intent.putExtra("m_isDVD", MediaState.DLNA_DVD);
		intent.putExtra("m_isDVDloaded", 1);
		intent.putExtra("GetCurrentRotation", this.getRequestedOrientation());
		LogManager.WriteText("before Set Start Path = "
				+ dvdThread.getDvdPath());
		startActivity(intent);
		isStarted = true;
		LogManager.WriteText("After set Start Path");

	}

	private void StartLoading() {
		incConnecting = 0;
		progressDialog = ProgressDialog.show(ProDVD_DVDInit.this, "",
				LocalLanguage.getValue("id_10", "Please wait") + "...", true);
		// The key listener below swallows only the search key and leaves other keys to the
		// dialog's default handling.
		progressDialog.takeKeyEvents(false);

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				LogManager.WriteText("Key Code  = " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		progressDialog.show();

	}

	private void StopLoading() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			incConnecting = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void ShowDialogBoxForDVDConnection(int type) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Only the type 1 dialog has a positive button. StartLoading runs before the
				// thread starts so the progress dialog exists when its 60 or 65 reply arrives.
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					Thread th = new Thread(new Runnable() {

						@Override
						public void run() {
							int errprcode = pfplayer
									.getWrapperObj()
									.WrapperDVDChangeRegionCode(
											dvdThread
													.getDiscRegion(1));
							if (errprcode <= 0) {
								handle.sendEmptyMessage(65);
							} else {
								handle.sendEmptyMessage(60);
							}
						}
					});
					StartLoading();
					th.start();
					break;
				// Every dialog type except 1 has only this negative "OK" button, so dismissing any
				// error dialog finishes the activity.
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					ProDVD_DVDInit.this.finish();
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(ProDVD_DVDInit.this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// With Search and Back consumed, and outside touches ignored when the dialog is
				// shown, only a button closes it.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		if (type == 1) {
			String messageText = LocalLanguage.getValue("id_3", "Your drive and DVD region does not match.\nIn order to play the DVD, you need to change the drive's region.\nDo you want to change it? ( maximum "
					+ dvdThread.getRegionChangeInfo(0) + " times allowed)");
			
			// A "%d" placeholder after the first character of the localized text is filled with
			// the allowed change count from getRegionChangeInfo(0).
			if(messageText.indexOf("%d") >0){
				messageText = messageText.replace("%d", ""+String.valueOf(dvdThread.getRegionChangeInfo(0)));
			}
			
			LogManager.WriteText("Show Text ="+messageText+"    ==" + String.valueOf(dvdThread.getRegionChangeInfo(0)));
			builder.setMessage(messageText);
			builder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"),
					dialogClickListener);
			builder.setNegativeButton(LocalLanguage.getValue("id_8", "No"),
					dialogClickListener);
		} else {

			builder.setNegativeButton(LocalLanguage.getValue("id_9", " OK "),
					dialogClickListener);
			if (type == 0)
				builder.setMessage(LocalLanguage
						.getValue(
								"id_4",
								"Your drive and DVD region  does not match.\nIn order to play DVD, you need to change the drive's region.\nBut you have already changed maximum 5 times allowed."));
			else if (type == 2) {
				builder.setMessage(LocalLanguage.getValue("id_5",
						"Changing region code failed!"));
			} else if (type == 4) {
				builder.setMessage(LocalLanguage
						.getValue("id_104",
								"1 user is already playing DVD. (maximum 1 user allowed.) Try again later."));
			} else if (type == 5) {
				builder.setMessage(LocalLanguage
						.getValue("id_103",
								"System error occurred. Please check your DVD drive and network connection."));
			} else {
				builder.setMessage(LocalLanguage
						.getValue("id_107",
								"Please make sure DVD drive is connected and DVD media is in the drive."));
				builder.setTitle(LocalLanguage.getValue("id_6",
						"Can not connect to DVD."));

			}
		}
		builder.show().setCanceledOnTouchOutside(false);
	}
}
