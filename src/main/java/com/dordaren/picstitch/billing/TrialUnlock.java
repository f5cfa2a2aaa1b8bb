/*
 * Records when a per-SKU trial began and reports whether it is still running. enableTrial stores a
 * start time in the "trial_unlock" preferences under "TRIAL_" plus the SKU. isEnabled compares the
 * elapsed time with a trial length that defaults to one day.
 */
package com.dordaren.picstitch.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

public class TrialUnlock {
	public static final String BORDER_PACK_ID_UNLOCK = "Borders Pack upgrade is unlocked";
	public static final String FRAMES_PACK_ID_UNLOCK = "Frames Pack upgrade is unlocked";
	
	public static void enableTrial(Context context, String SKU, long startTime) {
		String trialID = "TRIAL_" + SKU;
		
		SharedPreferences prefs = context.getSharedPreferences("trial_unlock",0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(trialID, startTime);
        editor.commit();
	}
	
	public static boolean isEnabled(Context context, String SKU) {
		return isEnabled(context, SKU, System.currentTimeMillis());
	}
	
	public static boolean isEnabled(Context context, String SKU, long currentTime) {
		return isEnabled(context, SKU, currentTime, DateUtils.DAY_IN_MILLIS);
	}
	
	public static boolean isEnabled(Context context, String SKU, long currentTime, long trialLength) {
		boolean enabled = false;
		String trialID = "TRIAL_" + SKU;
		
		SharedPreferences prefs = context.getSharedPreferences("trial_unlock",0);
		if(prefs != null) {
			// With no stored start the value is 0, so the difference equals the whole current time
			// and the trial reads as expired.
			long startTime = prefs.getLong(trialID, 0);
			long timeDiff = currentTime - startTime;
		
			// The comparison is strict. With a start of 1000 and a length of 500, time 1499 is
			// enabled and 1500 is not.
			if(timeDiff < trialLength) {
				enabled = true;
			}
		}
		
		return enabled;
	}
}
