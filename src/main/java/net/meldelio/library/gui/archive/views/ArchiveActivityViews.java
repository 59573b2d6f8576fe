/*
 * Looks up the archive screen's grid and empty-state text and exposes them as public fields.
 */
package net.meldelio.library.gui.archive.views;

import android.widget.GridView;
import android.widget.TextView;

import net.meldelio.library.R;
import net.meldelio.library.gui.archive.ArchiveActivity;

public class ArchiveActivityViews {
	public ArchiveActivity activity;
	public GridView grid;
	public TextView tvEmpty;

	/**
	 * Build this only after the activity's content view (activity_archive) is set.
	 */
	public ArchiveActivityViews(ArchiveActivity activity) {
		this.activity = activity;
		initViewComponents();
	}

	/**
	 * Yields null fields if the current layout lacks these ids; calling again rereads them.
	 */
	public void initViewComponents() {
		grid = (GridView) activity.findViewById(R.id.grid);
		tvEmpty = (TextView) activity.findViewById(R.id.tvEmpty);
	}
}
