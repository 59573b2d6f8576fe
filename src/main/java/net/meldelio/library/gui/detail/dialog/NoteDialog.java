package net.meldelio.library.gui.detail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.artifex.mupdf.DataHolder;

import java.util.ArrayList;

import net.meldelio.library.Notes;
import net.meldelio.library.NotesDao;
import net.meldelio.library.R;
import net.meldelio.library.gui.MyApplication;
import net.meldelio.library.gui.detail.DetailActivity;
import net.meldelio.library.gui.detail.task.UpdateNoteTask;

/**
 * Shows the text of the tapped note: save stores the edited text, delete removes the note from
 * the database and from DataHolder. Either way the note's page is shown anew, so it is redrawn.
 */
public class NoteDialog extends Dialog {
	private Notes mNote;
	private NotesDao mDao;
	private EditText mText;

	public NoteDialog(Context context) {
		super(context);
		mDao = ((MyApplication) context.getApplicationContext()).getDaoSession().getNotesDao();
		setTitle(R.string.note_view_title);
		setContentView(R.layout.dialog_note);
		mText = (EditText) findViewById(R.id.etNotesText);
		findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNote.setText(mText.getText().toString());
				new UpdateNoteTask(mDao).execute(mNote);
				close();
			}
		});
		findViewById(R.id.btDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDao.delete(mNote);
				// the dialog's note may be a copy restored from saved state, so it is matched by id
				ArrayList<Notes> pageNotes = DataHolder.getInstance().getNotes().get(mNote.getPage());
				for (int i = 0; pageNotes != null && i < pageNotes.size(); i++) {
					if (mNote.getId().equals(pageNotes.get(i).getId()))
						pageNotes.remove(i--);
				}
				close();
			}
		});
	}

	public void setCurrentNote(Notes note) {
		mNote = note;
		mText.setText(note.getText());
	}

	private void close() {
		dismiss();
		// notes pages are one-based, the callback takes the zero-based index
		if (DetailActivity.mPageSelectionCallback != null)
			DetailActivity.mPageSelectionCallback.onPageSelected(mNote.getPage() - 1);
	}
}
