/*
 * Builds a dialog that shows an edition's title and release date, with one action button whose
 * label the caller supplies. newInstance puts the edition and the label into the fragment
 * arguments, so both survive recreation of the fragment. A click dismisses the dialog and calls
 * the host activity, which must implement DialogDownloadInterface. A free edition goes to
 * onDownloadSelected and any other edition to onBuySelected.
 */
package net.meldelio.library.gui.store.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.meldelio.library.R;
import net.meldelio.library.classes.util.UtilTime;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.store.interfaces.DialogDownloadInterface;

/**
 * Shows an edition's title and date; the button downloads a free edition and buys any other.
 */
public class ExtendedDownloadDialogFragment extends DialogFragment {

	public static ExtendedDownloadDialogFragment newInstance(Edition edition, String buttonTitle) {
		ExtendedDownloadDialogFragment fragment = new ExtendedDownloadDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable("edition", edition);
		args.putString("buttonTitle", buttonTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The edition is present only when the fragment was made through newInstance; otherwise it
		// is null and the lines below throw.
		final Edition edition = getArguments().getParcelable("edition");
		View view = View.inflate(getActivity(), R.layout.dialog_extended_download, null);
		((TextView) view.findViewById(R.id.tvTitle)).setText(edition.getTitle());
		((TextView) view.findViewById(R.id.tvDate)).setText(UtilTime.getFormattedDate(edition.getReleaseDate(), "dd.MM.yyyy"));
		Button btAction = (Button) view.findViewById(R.id.btAction);
		btAction.setText(getArguments().getString("buttonTitle"));
		btAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException if the host activity does not implement
				// DialogDownloadInterface.
				DialogDownloadInterface callback = (DialogDownloadInterface) getActivity();
				// The dialog is dismissed before the activity is told, so it is already closing
				// when the activity reacts.
				dismiss();
				if (edition.isFree()) {
					callback.onDownloadSelected();
				} else {
					callback.onBuySelected();
				}
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(view).create();
	}
}
