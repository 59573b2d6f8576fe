/*
 * Chooses the activity theme from the dark store view setting and paints views with the current
 * theme's storeBackground attribute. setBackgroundStyle resolves the attribute from the view's
 * context, so the drawable it gets depends on the theme set on that activity.
 */
package net.meldelio.library.classes;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;

import net.meldelio.library.R;
import net.meldelio.library.classes.util.MyLog;

public class ThemeManager {
	private static final String TAG = ThemeManager.class.getName();

	public static void setTheme(Activity activity){
		String useDark = ProjectProperties.getInstance().getStringProperty(SettingsConstants.USES_DARK_STORE_VIEW);
		MyLog.d(TAG, "useDark: " + useDark);
		int themeID = R.style.Theme_LIGHT;
		// Only "yes" in any case selects dark. An empty value, as returned before
		// ProjectProperties.init or for a missing key, keeps the light theme.
		if(useDark.equalsIgnoreCase("yes")){
			MyLog.d(TAG, "use dark theme");
			themeID = R.style.Theme_DARK;
		}
		activity.setTheme(themeID);
	}
	

	/** Gives the view the storeBackground drawable of the current theme. */
	@SuppressWarnings("deprecation")
	public static void setBackgroundStyle(View v){
		TypedArray attrs = v.getContext().obtainStyledAttributes(new int[] { R.attr.storeBackground });
		// setBackground needs API 16; the app runs from API 14.
		v.setBackgroundDrawable(attrs.getDrawable(0));
		// Frees the TypedArray once the drawable has been read; the drawable itself stays usable.
		attrs.recycle();
	}

}
