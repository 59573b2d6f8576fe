package net.meldelio.library.classes.util;

import java.io.File;

import net.meldelio.library.entities.Edition;

public class EditionUtil {

	/**
	 * An edition is on the device when its folder holds its config.xml, which the download
	 * fetches last.
	 */
	public static boolean isEditionAvailable(Edition edition) {
		return new File(edition.getEditionPath(), "config.xml").exists();
	}
}
