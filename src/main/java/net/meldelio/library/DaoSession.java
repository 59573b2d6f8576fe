/*
 * Builds the Bookmark and Notes DAOs for one session from the master's config map. Each config is
 * cloned before its identity scope is set, so the master's copy is left untouched and sessions do
 * not share entity caches. Each DAO is then registered under its entity class, so session-level
 * operations on a Bookmark or Notes find it.
 */
package net.meldelio.library;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds the DAOs of one session, shaped as greenDAO's generator writes it.
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig bookmarkDaoConfig;
	private final DaoConfig notesDaoConfig;

	private final BookmarkDao bookmarkDao;
	private final NotesDao notesDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// get returns null for a DAO class the master did not register, and clone would then
		// throw.
		bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
		bookmarkDaoConfig.initIdentityScope(type);

		notesDaoConfig = daoConfigMap.get(NotesDao.class).clone();
		notesDaoConfig.initIdentityScope(type);

		bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
		notesDao = new NotesDao(notesDaoConfig, this);

		registerDao(Bookmark.class, bookmarkDao);
		registerDao(Notes.class, notesDao);
	}

	public BookmarkDao getBookmarkDao() {
		return bookmarkDao;
	}

	public NotesDao getNotesDao() {
		return notesDao;
	}

}
