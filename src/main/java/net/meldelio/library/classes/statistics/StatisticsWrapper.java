/*
 * Forwards app lifecycle and usage events to the Countly analytics library only when the
 * EnableStatistics setting is "yes". Each call reads that flag again from ProjectProperties, so
 * ProjectProperties.init must come first, or the flag reads false and every call does nothing.
 * initStatistics sets up the shared Countly instance with the host and app key from settings
 * before the other calls use it.
 */
package net.meldelio.library.classes.statistics;

import android.content.Context;

import ly.count.android.api.Countly;

import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;

public class StatisticsWrapper {
	public static void initStatistics(Context context){
		boolean enableStatistics = ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.EnableStatistics);
		if(enableStatistics){
			String serverURL = ProjectProperties.getInstance().getStringProperty(SettingsConstants.StatisticsHost);
			String appKey = ProjectProperties.getInstance().getStringProperty(SettingsConstants.StatisticsAppKey);
			Countly.sharedInstance().init(context, serverURL, appKey);
		}
	}
	
	
	public static void onStart(){
		boolean enableStatistics = ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.EnableStatistics);
		if(enableStatistics){
			Countly.sharedInstance().onStart();
		}
	}
	
	public static void onStop(){
		boolean enableStatistics = ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.EnableStatistics);
		if(enableStatistics){
			Countly.sharedInstance().onStop();
		}
	}

	/*
	 * download -> prefix DL
	 * open -> no prefix
	 *  
	 */
	public static void recordEventDownload(String title){
		// Downloads are told apart from opens only by the "DL: " prefix on the event key, so the
		// title "Issue 3" becomes "DL: Issue 3".
		recordEvent("DL: "+title);
	}
	
	public static void recordEventOpen(String title){
		recordEvent(title);
	}
	private static void recordEvent(String title){
		boolean enableStatistics = ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.EnableStatistics);
		if(enableStatistics){
			// Each event is recorded with a count of 1.
			Countly.sharedInstance().recordEvent(title, 1);
		}
	}

}
