/*
 * Shows a titled confirmation dialog whose positive button, labelled by the caller, tells the host
 * activity to start a download. The cancel button has no listener, so it only closes the dialog.
 * newInstance stores the title and label as fragment arguments, so onCreateDialog can rebuild them
 * after recreation.
 */
package net.meldelio.library.gui.store.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import net.meldelio.library.R;
import net.meldelio.library.gui.store.interfaces.DialogDownloadInterface;

/**
 * Asks whether to download an edition; the button calls the activity's onDownloadSelected.
 */
public class SimpleDownloadDialogFragment extends DialogFragment {

	public static SimpleDownloadDialogFragment newInstance(String title, String buttonTitle) {
		SimpleDownloadDialogFragment fragment = new SimpleDownloadDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("buttonTitle", buttonTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This dialog reaches only onDownloadSelected, never onBuySelected, and the host must
		// implement DialogDownloadInterface or the click throws ClassCastException.
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
				.setPositiveButton(getArguments().getString("buttonTitle"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((DialogDownloadInterface) getActivity()).onDownloadSelected();
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}
}
