/*
 * Holds one store category and its editions and passes it between Android components as a
 * Parcelable. The Parcel constructor reads ID, name, sort order and the edition list, rebuilt
 * through Edition.CREATOR, in exactly the order writeToParcel writes them.
 */
package net.meldelio.library.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A category of the store with its editions. Categories sort by mSortOrder.
 */
public class Category implements Parcelable, Comparable<Category> {
	private String mID, mName;
	private int mSortOrder;
	private ArrayList<Edition> mEdition;

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	public Category() {
	}

	public Category(Parcel in) {
		mID = in.readString();
		mName = in.readString();
		mSortOrder = in.readInt();
		mEdition = in.createTypedArrayList(Edition.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the Parcel constructor; a field added or moved on one side
		// only shifts every later read onto the wrong value.
		dest.writeString(mID);
		dest.writeString(mName);
		dest.writeInt(mSortOrder);
		dest.writeTypedList(mEdition);
	}

	@Override
	public int compareTo(Category another) {
		// Compares without subtraction, so no sort order can overflow the result; e.g. 3 against 7
		// gives -1, 7 against 3 gives 1, 5 against 5 gives 0.
		return (mSortOrder == another.getSortOrder()) ? 0 : (mSortOrder > another.getSortOrder()) ? 1 : -1;
	}

	public String getID() {
		return mID;
	}

	public void setID(String iD) {
		mID = iD;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getSortOrder() {
		return mSortOrder;
	}

	public void setSortOrder(int sortOrder) {
		mSortOrder = sortOrder;
	}

	public ArrayList<Edition> getEdition() {
		return mEdition;
	}

	public void setEdition(ArrayList<Edition> edition) {
		mEdition = edition;
	}
}
