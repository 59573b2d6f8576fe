/*
 * Groups a list of categories with a list of editions. Only the category list goes through the
 * parcel, so an Editions rebuilt from a Parcel has its category list filled and its edition list
 * left null until setEdition is called.
 */
package net.meldelio.library.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Editions implements Parcelable {
	private ArrayList<Category> mCategory;
	private ArrayList<Edition> mEdition;

	public static final Parcelable.Creator<Editions> CREATOR = new Parcelable.Creator<Editions>() {
		@Override
		public Editions createFromParcel(Parcel in) {
			return new Editions(in);
		}

		@Override
		public Editions[] newArray(int size) {
			return new Editions[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public Editions() {}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds one typed list, which readFromParcel reads back with Category.CREATOR.
		dest.writeTypedList(mCategory);
	}

	private void readFromParcel(Parcel in) {
		// readTypedList needs an existing list to fill, so one is created when none is set.
		if (mCategory == null) {
			mCategory = new ArrayList<Category>();
		}

		in.readTypedList(mCategory, Category.CREATOR);
	}

	public Editions(Parcel in) {
		readFromParcel(in);
	}

	public ArrayList<Category> getCategory() {
		return mCategory;
	}

	public void setCategory(ArrayList<Category> category) {
		mCategory = category;
	}

	public ArrayList<Edition> getEdition() {
		return mEdition;
	}

	public void setEdition(ArrayList<Edition> edition) {
		mEdition = edition;
	}

}
