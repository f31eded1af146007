/*
 * Holds state shared across the app's screens as static fields, next to fixed codes, intent
 * strings, folder names and defaults. Mutable fields are written by one screen and read by later
 * ones. Intro, for example, sets the resolution type and device names before it starts
 * MainActivity, so readers see those values only after it has run. Numeric codes are small
 * integers compared by value, and distinct only within their own group.
 */
package tsst.app.wifiportabledvddrive.Globals;

import jcifs.smb.NtlmPasswordAuthentication;

public final class Globals 
{

    public static String mSambaPassword;
    
    public static boolean mIsOldFW;
    public static boolean mIsMultiPartition;
    /**
     * Server address auto-detection starts on, and mServerIP starts null.
     */
    public static boolean mIsAutoDetectIP = true;
    public static boolean mIsRegistered = false;
    public static String mServerIP;
    
    public static int mTargetDevice;
    public static int mSourceDevice; 
    
    /**
     * Not final, so a change at run time affects every later reader.
     */
    public static int UPNP_CONNECTION_TIMEOUT = 30;
    
    public static int mIsConnected;
    public static boolean mIsFirstConnected;
    
    public static NtlmPasswordAuthentication auth;    
    
    public static String DEVICE_NAME;
    public static String MANUFACTURER_NAME;
    /**
     * Holds one of the DEVICE_RESOLUTION_ codes once Intro has classified the screen; before that
     * it is 0, which matches none of them.
     */
    public static int mDeviceResolutionType;
    /**
     * Intro's getMainTheme sets this to 1, the value of MAINMENU_THEME_ICON_TYPE1.
     */
    public static int mMainTheme;
    
    public static String mBackupLocation;
    public static int mBackupFileCount;
    public static long mBackupFileSize;
    public static String mBackupFileSizeString;    
    public static String mBackupFileList;
    public static int mBackupSelectItemCount;
    
    public static String mAppVersion;
    
    /**
     * These action and extra strings are matched as text, so renaming a constant is harmless but
     * changing its string value is not.
     */
    public static final String ACTION_PICK_FILE = "tsst.filemanager.action.PICK_FILE";
	public static final String ACTION_PICK_FILES_FOR_BAKCUP = "tsst.filemanager.action.PICK_FILES_FOR_BACKUP";
    public static final String ACTION_PICK_DIRECTORY = "tsst.filemanager.action.PICK_DIRECTORY";
    public static final String ACTION_PICK_ODD_DIRECTORY = "tsst.filemanager.action.PICK_ODD_DIRECTORY";
    
    public static final String EXTRA_WRITEABLE_ONLY = "tsst.filemanager.extra.WRITEABLE_ONLY";    
    public static final String EXTRA_BUTTON_TEXT = "tsst.filemanager.extra.BUTTON_TEXT";
    public static final String EXTRA_TITLE = "tsst.filemanager.extra.TITLE";

    public static final String MAGIC_KEY = "TSSTSMARTHUB";
    
    /**
     * Mode copy between source and target
     */
    public static final int MODE_COPY_FROM_SMB_TO_SMB = 1;
    /**
     * The three copy modes are numbered 1 to 3, each naming a source and target pair.
     */
    public static final int MODE_COPY_FROM_LOCAL_TO_SMB = 2;
    public static final int MODE_COPY_FROM_SMB_TO_LOCAL = 3;

    /**
     * Device codes 1 to 3 reuse the numbers of the copy modes, so a device code and a mode code
     * cannot be told apart by value alone.
     */
    public static final int DEVICE_LOCAL = 1;
    public static final int DEVICE_DISC = 2;
    public static final int DEVICE_USB = 3;
    
    /**
     * Connection codes run downward: 1 means connected to the hub and 3 means Wi-Fi is off.
     */
    public static final int WIFI_DISABLED = 3;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTED_TO_SMARTHUB = 1;

    /**
     * These result codes start at 1 and differ from Activity.RESULT_OK, which is -1, so they must
     * not be mixed with activity results.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_NOT_YET = 2;
    public static final int RESULT_READY = 3;
    public static final int RESULT_STOP = 4;
    public static final int RESULT_FAIL = 5;

    /**
     * The two root names carry no leading slash, while the three paths below do and share the
     * /OPTICAL_SMART_HUB parent.
     */
    public static final String DISC_ROOT_PATH = "TSST_ODD";
    public static final String USB_ROOT_PATH = "USB_STORAGE";
    public static final String USB_PHOTO_BACKUP_PATH = "/OPTICAL_SMART_HUB/PhotoBackup";
    public static final String USB_TEMP_PATH = "/OPTICAL_SMART_HUB/tempBackup";
    public static final String SMARTODD_FOLDER_TEMP = "/OPTICAL_SMART_HUB/temp";
    /**
     * The first partition name is the general prefix followed by 1.
     */
    public static final String USB_FIRST_PARTITION_NAME = "Volume1";
    public static final String USB_PARTITION_NAME = "Volume";
    
    /**
     * Intro maps the longer screen side to these codes, and splits the 1024 and 1280 sizes into
     * phone and tablet.
     */
    public static final int DEVICE_RESOLUTION_480 = 1;
    public static final int DEVICE_RESOLUTION_800 = 2;
    public static final int DEVICE_RESOLUTION_960 = 3;
    public static final int DEVICE_RESOLUTION_1024_PHONE = 4;
    public static final int DEVICE_RESOLUTION_1024_TABLET = 5;
    
    public static final int DEVICE_RESOLUTION_1280_PHONE = 6;
    public static final int DEVICE_RESOLUTION_1280_TABLET = 7;
    
    public static final int MAINMENU_THEME_ICON_TYPE1 = 1;
    public static final int MAINMENU_THEME_ICON_TYPE2 = 2;
    public static final int MAINMENU_THEME_LIST_TYPE = 3;
    
	public static final int mServerPort = 6311;
	public static final String DEFAULT_SAMBA_PASSWORD = "smarthub";
	public static final int NOTIFICATION_ID_SMART_BACKUP_MSG = 1000;
	
}
