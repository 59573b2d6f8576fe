/*
 * Builds a two-button alert from the title, message and button labels that newInstance stores in
 * the arguments Bundle, and reports the pressed button to the hosting activity. Keeping the texts
 * in arguments lets the platform recreate the fragment, e.g. after rotation, with the same texts.
 * A host that lacks the callback interface gets a ClassCastException on the first tap.
 */
package net.meldelio.library.gui.archive.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks a yes/no question. The answer goes to the activity, which must implement
 * DialogChoiceInterface.
 */
public class YesNoDialogFragment extends DialogFragment {
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_YES = "yes";
	private static final String ARG_NO = "no";

	public interface DialogChoiceInterface {
		public void onYesSelected();

		public void onNoSelected();
	}

	/**
	 * Create the dialog only through this factory; a fragment made with the bare constructor has
	 * no arguments, and onCreateDialog then fails on getArguments().
	 */
	public static YesNoDialogFragment newInstance(String title, String message, String yesText, String noText) {
		YesNoDialogFragment frag = new YesNoDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_YES, yesText);
		args.putString(ARG_NO, noText);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity()).setTitle(args.getString(ARG_TITLE))
		        .setMessage(args.getString(ARG_MESSAGE))
		        .setPositiveButton(args.getString(ARG_YES), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				        ((DialogChoiceInterface) getActivity()).onYesSelected();
			        }
		        }).setNegativeButton(args.getString(ARG_NO), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				        ((DialogChoiceInterface) getActivity()).onNoSelected();
			        }
		        }).create();
	}
}
