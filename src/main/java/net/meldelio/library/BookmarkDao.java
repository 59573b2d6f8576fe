/*
 * Maps Bookmark objects to BOOKMARK rows and back. AbstractDao calls these methods. The Properties
 * indexes 0 to 3 fix the column order in three places. createTable uses that order. bindValues
 * binds each column at its index plus one, because SQLite bind positions start at 1, so page
 * (index 2) is bound at 3. The cursor reads take offset plus index, so with offset 0 page is read
 * from column 2. A null field is left unbound, stored as NULL and read back as null.
 */
package net.meldelio.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BOOKMARK, shaped as greenDAO's generator writes it.
 */
public class BookmarkDao extends AbstractDao<Bookmark, Long> {

	public static final String TABLENAME = "BOOKMARK";

	/**
	 * Properties of entity Bookmark.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The true flag marks the primary key, kept in the "_id" column.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property EditionID = new Property(1, String.class, "editionID", false, "EDITION_ID");
		public final static Property Page = new Property(2, Integer.class, "page", false, "PAGE");
		public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
	};

	public BookmarkDao(DaoConfig config) {
		super(config);
	}

	public BookmarkDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists set, an existing table is left alone instead of the statement failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'BOOKMARK' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'EDITION_ID' TEXT," + // 1: editionID
				"'PAGE' INTEGER," + // 2: page
				"'TITLE' TEXT);"); // 3: title
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOOKMARK'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Bookmark entity) {
		// Resets every position to NULL first, so a field that is null now does not keep a value
		// bound for an earlier entity if the statement was used before.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String editionID = entity.getEditionID();
		if (editionID != null) {
			stmt.bindString(2, editionID);
		}

		Integer page = entity.getPage();
		if (page != null) {
			stmt.bindLong(3, page);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(4, title);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row, and the key is the first
		// of them.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Bookmark readEntity(Cursor cursor, int offset) {
		Bookmark entity = new Bookmark( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // editionID
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // page
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Bookmark entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setEditionID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPage(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	@Override
	protected Long updateKeyAfterInsert(Bookmark entity, long rowId) {
		// SQLite's new row id becomes the entity's id, so later updates and deletes can find the
		// row by key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Bookmark entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Allows AbstractDao to update and refresh existing Bookmark rows.
		return true;
	}

}
