package net.meldelio.library.gui.detail.task;

import android.os.AsyncTask;

import net.meldelio.library.Notes;
import net.meldelio.library.NotesDao;

/**
 * Writes the given notes (text and position) back to the database.
 */
public class UpdateNoteTask extends AsyncTask<Notes, Void, Void> {
	private NotesDao mDao;

	public UpdateNoteTask(NotesDao dao) {
		mDao = dao;
	}

	@Override
	protected Void doInBackground(Notes... notes) {
		for (Notes note : notes)
			mDao.update(note);
		return null;
	}
}
