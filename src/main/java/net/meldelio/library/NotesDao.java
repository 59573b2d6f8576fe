/*
 * Maps Notes objects to NOTES rows and back for AbstractDao. The Properties indexes 0 to 5 fix the
 * column order used by createTable and bindValues, with bind positions at index plus one, so
 * ycoord (index 4) is bound at 5. The cursor reads use offset plus index. A null field is left
 * unbound, stored as NULL and read back as null. After an insert, the new row id is written back
 * into the entity.
 */
package net.meldelio.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table NOTES, shaped as greenDAO's generator writes it.
 */
public class NotesDao extends AbstractDao<Notes, Long> {

	public static final String TABLENAME = "NOTES";

	/**
	 * Properties of entity Notes.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The true flag marks the primary key, kept in the "_id" column.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property EditionID = new Property(1, String.class, "editionID", false, "EDITION_ID");
		public final static Property Page = new Property(2, Integer.class, "page", false, "PAGE");
		public final static Property Xcoord = new Property(3, Integer.class, "xcoord", false, "XCOORD");
		public final static Property Ycoord = new Property(4, Integer.class, "ycoord", false, "YCOORD");
		public final static Property Text = new Property(5, String.class, "text", false, "TEXT");
	};

	public NotesDao(DaoConfig config) {
		super(config);
	}

	public NotesDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists set, an existing table is left alone instead of the statement failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'NOTES' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'EDITION_ID' TEXT," + // 1: editionID
				"'PAGE' INTEGER," + // 2: page
				"'XCOORD' INTEGER," + // 3: xcoord
				"'YCOORD' INTEGER," + // 4: ycoord
				"'TEXT' TEXT);"); // 5: text
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTES'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Notes entity) {
		// Resets every position to NULL first, so a null field cannot inherit a value bound for an
		// earlier entity on a reused statement.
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
			// The Integer is unboxed and widened to long for binding. It is read back with getInt.
			stmt.bindLong(3, page);
		}

		Integer xcoord = entity.getXcoord();
		if (xcoord != null) {
			stmt.bindLong(4, xcoord);
		}

		Integer ycoord = entity.getYcoord();
		if (ycoord != null) {
			stmt.bindLong(5, ycoord);
		}

		String text = entity.getText();
		if (text != null) {
			stmt.bindString(6, text);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of this entity's block, starting at offset.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Notes readEntity(Cursor cursor, int offset) {
		// Builds a fresh Notes, so its selected flag is false.
		Notes entity = new Notes( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // editionID
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // page
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // xcoord
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // ycoord
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // text
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Notes entity, int offset) {
		// Refreshes an existing object in place. Only the six stored columns are overwritten, and
		// the selected flag keeps its value.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setEditionID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPage(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setXcoord(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setYcoord(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
	}

	@Override
	protected Long updateKeyAfterInsert(Notes entity, long rowId) {
		// SQLite's new row id becomes the entity's id, so later updates and deletes can find the
		// row by key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Notes entity) {
		// A null entity gives a null key instead of throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Allows AbstractDao to update and refresh existing Notes rows.
		return true;
	}

}
