/*
 * Holds one shared instance that picks the date format for a user: the format from the user's
 * display preference, or MM/dd/yyyy when the user has no preference.
 */
package com.galtaren.staging;

import com.galtaren.user.DisplayPreference;
import com.galtaren.user.User;

import java.text.SimpleDateFormat;

public class StagingUtilC {
	private static StagingUtilC instance = new StagingUtilC();

	private StagingUtilC() {

	}

	public static StagingUtilC getInstance() {
		return instance;
	}

	public SimpleDateFormat getDateFormat(User user) {
		DisplayPreference dp = user.getDisplayPreference();
		SimpleDateFormat sdf = null;
		if (dp != null) {
			sdf = dp.getDateFormat();
		} else {
			sdf = new SimpleDateFormat("MM/dd/yyyy");
		}
		return sdf;
	}

}
