package net.meldelio.library.classes.util;

import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;

public class AdUtils {

	/** the code (setting AdCode) that opens password-protected edition PDFs */
	public static String getAdCode() {
		return ProjectProperties.getInstance().getStringProperty(SettingsConstants.AdCode);
	}
}
