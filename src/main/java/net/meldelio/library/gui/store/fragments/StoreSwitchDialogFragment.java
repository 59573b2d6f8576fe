/*
 * Shows a list dialog of stores, where each row has an icon looked up by the store's name and the
 * store's title. The callback and dataset are set through plain setters rather than arguments, so
 * both must be set before the dialog is shown. On recreation they fall back to null and an empty
 * list. Tapping a row saves the store's name in the default shared preferences and then calls the
 * callback if one is set.
 */
package net.meldelio.library.gui.store.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldelio.library.R;
import net.meldelio.library.classes.util.Util;
import net.meldelio.library.entities.StoreSwitchResult;

/**
 * Lists the stores with their switch_ icon and title. A pick is kept under "prefs_selected_store"
 * and handed to the callback.
 */
public class StoreSwitchDialogFragment extends DialogFragment {
	private IStoreSwitched mCallback;
	private ArrayList<StoreSwitchResult> mDataset = new ArrayList<StoreSwitchResult>();

	public interface IStoreSwitched {
		public void onStoreSwitch(StoreSwitchResult newStore);
	}

	public void setCallback(IStoreSwitched callback) {
		mCallback = callback;
	}

	public void setDataset(ArrayList<StoreSwitchResult> dataset) {
		mDataset = dataset;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Resource id 0 is passed because getView is overridden and inflates the row layout
		// itself.
		ArrayAdapter<StoreSwitchResult> adapter = new ArrayAdapter<StoreSwitchResult>(getActivity(), 0, mDataset) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused, and both its image and its text are set again on every
				// call, so nothing from the earlier store shows.
				View row = convertView != null ? convertView : View.inflate(getContext(), R.layout.dialog_store_switch, null);
				StoreSwitchResult store = getItem(position);
				((ImageView) row.findViewById(R.id.ivStoreImage)).setImageResource(Util.getSwitchDrawable(getContext(), store.getName()));
				((TextView) row.findViewById(R.id.tvStoreName)).setText(store.getTitle());
				return row;
			}
		};
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.store).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index the dialog reports maps directly into mDataset because the adapter
				// wraps that same list.
				StoreSwitchResult store = mDataset.get(which);
				// commit writes synchronously, so the choice is stored before the callback runs.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("prefs_selected_store", store.getName()).commit();
				if (mCallback != null) {
					mCallback.onStoreSwitch(store);
				}
			}
		}).create();
	}
}
