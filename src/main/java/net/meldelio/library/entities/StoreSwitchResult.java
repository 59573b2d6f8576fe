/*
 * Parcelable pair of a store's name and title, so a store list can be passed between components.
 * The Parcel constructor reads name then title, the order writeToParcel writes them; a change to
 * one side must be mirrored on the other.
 */
package net.meldelio.library.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store of the store list: its name (the switch value, also the suffix of its switch_ icon)
 * and its title.
 */
public class StoreSwitchResult implements Parcelable {
	private String mName, mTitle;

	/**
	 * Required by Parcelable; the platform calls it to rebuild single instances and typed arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<StoreSwitchResult> CREATOR = new Parcelable.Creator<StoreSwitchResult>() {
		@Override
		public StoreSwitchResult createFromParcel(Parcel in) {
			return new StoreSwitchResult(in);
		}

		@Override
		public StoreSwitchResult[] newArray(int size) {
			return new StoreSwitchResult[size];
		}
	};

	public StoreSwitchResult() {
	}

	public StoreSwitchResult(Parcel in) {
		mName = in.readString();
		mTitle = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mTitle);
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
}
