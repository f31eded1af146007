package tsst.app.wifiportabledvddrive;

import lib.test.app.LibTestApplicationActivity;

/**
 * The app's main menu, started by Intro: the menu screen of lib.test.app.
 */
public class MainActivity extends LibTestApplicationActivity
{
}
