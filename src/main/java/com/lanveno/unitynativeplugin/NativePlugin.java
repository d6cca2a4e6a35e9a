/*
 * Collects the process names reported by the activity manager into a static list and returns them
 * as one delimited string, alongside the device hardware name. CheckAppList reads the activity
 * that the constructor stores, so an instance must be built before GetAppList or CheckAppList
 * runs.
 */
package com.lanveno.unitynativeplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativePlugin
{
    private static List<String> appList;
    private static Activity mActivity;

    public NativePlugin(Activity currentActivity)
    {
        Log.i("Alert","Constructor called with currentActivity = " + currentActivity);
        mActivity = currentActivity;
    }

    // Returns the known process names joined with a trailing '|' after each entry
    public static String GetAppList()
    {
        String returnList = "";
        CheckAppList();

        Iterator<String> iterator = appList.iterator();
        while (iterator.hasNext()) {
            // For processes a and b the result is "a|b|"; with no names it stays empty.
            returnList = returnList + iterator.next() + "|";
        }

        return returnList;
    }

    public static void CheckAppList()
    {
        if( appList == null ) { appList = new ArrayList<String>(); }
        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses())
        {
            // Skips names already held, so repeated calls add no duplicates, and nothing ever
            // removes a name once added.
            if( !appList.contains( processInfo.processName ) ) {
                appList.add( processInfo.processName );
            }
        }
    }

    public static String CheckEmulator() {
        return Build.HARDWARE;
    }
}
