/*
 * Shows a test screen of device facts and opens a media player from its buttons. onCreate makes
 * this activity the single click listener for five buttons. It then fills text views with the
 * maker and model, the OS release, the display height by width, the core count and a processor
 * speed derived from ReadCpuSpeed. onClick dispatches on the view id, either to the shared
 * ProDVD_StartApplication instance or to finish.
 */
package lib.test.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.prodvd.ProDVD_StartApplication;

import java.io.IOException;
import java.io.InputStream;

public class LibTestApplicationActivity extends Activity
				implements View.OnClickListener
{
	/**
	 * One instance serves every click, so the player calls and the server count query all go
	 * through the same object for the life of the activity.
	 */
	ProDVD_StartApplication m_startApp = new ProDVD_StartApplication();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // All buttons share this activity as listener and onClick tells them apart by view id, so
        // a new button needs both a listener here and a branch there.
        Button btn_dvd = (Button) findViewById(R.id.m_dvd);
        btn_dvd.setOnClickListener(this);
        
        Button btn_video = (Button) findViewById(R.id.m_video);
        btn_video.setOnClickListener(this);
        
        Button btn_music = (Button) findViewById(R.id.m_music);
        btn_music.setOnClickListener(this);
        
        Button btn_exit = (Button) findViewById(R.id.m_exit);
        btn_exit.setOnClickListener(this);

        Button btn_serversCount = (Button) findViewById(R.id.serversCount);
        btn_serversCount.setOnClickListener(this);
        
        
        TextView osName = (TextView)findViewById(R.id.deviceName);
        osName.setText("Device Name :" + Build.MANUFACTURER + "  " + Build.MODEL); 

        TextView osVersion = (TextView)findViewById(R.id.OSVersion);
        osVersion.setText("OS version :" + Build.VERSION.RELEASE); 

        TextView ScreenSize = (TextView)findViewById(R.id.ScreenSize);
        // Screen resolution
        ScreenSize.setText("Screen Size :" + getWindowManager().getDefaultDisplay().getHeight() + "x" + getWindowManager().getDefaultDisplay().getWidth());

        TextView CpuSpeed= (TextView)findViewById(R.id.deviceSpeed);
        String strSpeed = "Proccessor speed :";

        // The value is in kHz, and a failed read returns 0, which lands in the Unknown branch.
        int iSpeed = ReadCpuSpeed();

        // Values of at least 1000000 kHz are shown in GHz, values above 100 in MHz (800000 kHz
        // gives 800 MHz), and anything else as Unknown.
        if(iSpeed >= 1000000)
        {
        	// Whole gigahertz, then a single tenths digit: 1512000 kHz gives 1, then 512000/1000 =
        	// 512 and 512/100 = 5, so the text reads 1,5 GHz.
        	strSpeed += iSpeed/1000000 + ",";
        	strSpeed += ((iSpeed % 1000000)/1000)/100 + " GHz";
        }
        else if(iSpeed > 100)
        	strSpeed += iSpeed/1000 + " MHz";
        else
        	strSpeed += "Unknown";

        CpuSpeed.setText(strSpeed);        

        TextView m_NumberOfCore = (TextView)findViewById(R.id.NumberOfCore);
        
    	m_NumberOfCore.setText("Number of Core :" + Runtime.getRuntime().availableProcessors());  
    	
    	// Check whether Display offers getRawHeight
        try {
            // The lookup result is discarded; a missing method only prints a stack trace and
            // creation goes on.
            Display.class.getMethod("getRawHeight");
        } catch (SecurityException e) {
        	e.printStackTrace();
        } catch (NoSuchMethodException e) {
        	e.printStackTrace();
        }
       	    	
    }
    
    /**
     * Each player button passes its own second argument of 1, 2 or 3. The server count button
     * rewrites its own label with the count, which is why the cast to Button is done only in that
     * branch.
     */
    @Override
    public void onClick(View view) {
        // Connection type 0: the SmartHub server is preferred.
        if(view.getId() == R.id.m_dvd)
            m_startApp.CreatePlayer(this, 1, 0);
        else if(view.getId() == R.id.m_video)
            m_startApp.CreatePlayer(this, 2, 0);
        else if(view.getId() == R.id.m_music)
            m_startApp.CreatePlayer(this, 3, 0);
        else if(view.getId() == R.id.m_exit)
            finish();
        else if(view.getId() == R.id.serversCount)
            ((Button) view).setText("DVD servers :" + m_startApp.GetMovieStreamerServersCount());
    }


    // Reads the maximum frequency of cpu0 in kHz, or 0 if it cannot be read
    public static int ReadCpuSpeed()
    {
        // The path names the cpufreq scaling_max_freq entry of cpu0, which is the upper limit the
        // frequency scaler allows rather than the current speed.
        String freqPath = "";
        freqPath += "/sys/devices/system/cpu/";
        freqPath += "cpu0";
        freqPath += "/cpufreq/";
        freqPath += "scaling_max_freq";

        int result = 0;
        String freqText = "";
        try
        {
            // Load program and run in shell
            String[] args =
            new String[]{"/system/bin/cat", freqPath};
            // The file is read through a cat child process, whose standard output carries the
            // file's text.
            ProcessBuilder cmd = new ProcessBuilder(args);

            
            Process process = cmd.start();
            InputStream in = process.getInputStream();

            // Collect the command output
            byte[] re = new byte[1024];
            // Each pass decodes all 1024 bytes of the buffer, unused ones included; the trim
            // before parsing strips those zero characters and the trailing newline, since trim
            // removes every character up to a space.
            while(in.read(re) != -1)
            {
                freqText = freqText + new String(re);
            }
            in.close();
        }
        catch(IOException ex)
        {
            // A failure before any output arrives leaves freqText as the initial empty literal, so
            // parsing is skipped and 0 is returned.
            ex.printStackTrace();
        }

        if(freqText != "")
        {
            // return Value format change in integer
            result = Integer.parseInt(freqText.trim());
        }
        return result;
    }
    
}
