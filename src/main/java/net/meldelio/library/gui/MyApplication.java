package net.meldelio.library.gui;

import android.app.Application;

import java.util.ArrayList;

import net.meldelio.library.DaoMaster;
import net.meldelio.library.DaoSession;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.statistics.StatisticsWrapper;
import net.meldelio.library.entities.Edition;

/**
 * Loads the settings before any activity runs and holds the archived editions and the database
 * session of the reader's notes and bookmarks.
 */
public class MyApplication extends Application {
	private ArrayList<Edition> mArchiveEditions = new ArrayList<Edition>();
	private DaoSession mDaoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		ProjectProperties.getInstance().init(this);
		StatisticsWrapper.initStatistics(this);
	}

	public synchronized ArrayList<Edition> getArchiveEditions() {
		return mArchiveEditions;
	}

	public synchronized void addArchivedEdition(Edition edition) {
		removeArchivedEdition(edition);
		mArchiveEditions.add(edition);
	}

	/**
	 * Removes the archived edition with the same ID and category, if there is one.
	 */
	public synchronized void removeArchivedEdition(Edition edition) {
		for (Edition ed : mArchiveEditions) {
			if (ed.getID().equals(edition.getID()) && String.valueOf(ed.getCategoryID()).equals(String.valueOf(edition.getCategoryID()))) {
				mArchiveEditions.remove(ed);
				return;
			}
		}
	}

	public synchronized void clearArchivedEditionsList() {
		mArchiveEditions.clear();
	}

	public synchronized DaoSession getDaoSession() {
		if (mDaoSession == null) {
			mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "kiosk-db", null).getWritableDatabase()).newSession();
		}
		return mDaoSession;
	}
}
