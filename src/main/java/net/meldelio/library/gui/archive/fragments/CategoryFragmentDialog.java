package net.meldelio.library.gui.archive.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import net.meldelio.library.R;
import net.meldelio.library.entities.Edition;

/**
 * Lets the user pick a category of the archived editions. The first entry (all_cat) stands for
 * every category; the pick goes to the activity, which must implement CategorySelectedInterface.
 */
public class CategoryFragmentDialog extends DialogFragment {
	private static final String ARG_TITLE = "title";
	private static final String ARG_EDITIONS = "editions";

	public interface CategorySelectedInterface {
		public void onCategorySelected(String name);
	}

	public static CategoryFragmentDialog newInstance(String title, ArrayList<Edition> editions) {
		CategoryFragmentDialog frag = new CategoryFragmentDialog();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putParcelableArrayList(ARG_EDITIONS, new ArrayList<Edition>(editions));
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ArrayList<Edition> editions = getArguments().getParcelableArrayList(ARG_EDITIONS);
		// Each category name once, in the order the editions list them.
		final ArrayList<String> names = new ArrayList<String>();
		names.add(getString(R.string.all_cat));
		for (Edition ed : editions) {
			if (ed.getCategoryName() != null && !names.contains(ed.getCategoryName()))
				names.add(ed.getCategoryName());
		}
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString(ARG_TITLE))
		        .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				        ((CategorySelectedInterface) getActivity()).onCategorySelected(names.get(which));
			        }
		        }).create();
	}
}
