/*
 * Builds a fixed download prompt for the single-store screen from the caller's title, a message
 * taken from resources, and two buttons. Download calls the host's onDownloadSelected, and Cancel
 * has no listener, so it only closes the dialog. The title goes through the fragment arguments, so
 * it comes back when the fragment is recreated.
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
 * Asks whether the single store's edition should be downloaded. The activity must implement
 * DialogDownloadInterface.
 */
public class SingleStoreDownloadDialog extends DialogFragment {

	public static SingleStoreDownloadDialog newInstance(String title) {
		SingleStoreDownloadDialog dialog = new SingleStoreDownloadDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Unlike the simple dialog, the positive label here is the fixed download string rather
		// than one passed in.
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
				.setMessage(R.string.single_store_download_message)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((DialogDownloadInterface) getActivity()).onDownloadSelected();
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}
}
