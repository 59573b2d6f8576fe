package net.meldelio.library.classes;

import android.app.Activity;
import android.view.View;

import net.meldelio.library.R;
import net.meldelio.library.classes.util.MyLog;

public class ThemeManager {
	private static final String TAG = ThemeManager.class.getName();

	/**
	 * Call before the activity inflates its views, because Activity.setTheme only affects views
	 * created afterwards.
	 */
	public static void setTheme(Activity mActivity){
		String useDark = ProjectProperties.getInstance().getStringProperty(SettingsConstants.USES_DARK_STORE_VIEW);
		MyLog.d(TAG, "useDark: " + useDark);
		int themeID = R.style.Theme_LIGHT;
		// A missing key reads as "", so the light theme is the default.
		if(useDark.equalsIgnoreCase("yes")){
			MyLog.d(TAG, "use dark theme");
			themeID = R.style.Theme_DARK;
		}
		mActivity.setTheme(themeID);
	}
	

	public static void setBackgroundStyle(View v){

		
	}

}
