/*
 * Holds the catalogue data for one edition and lets it travel between Android components as a
 * Parcelable. writeToParcel and readFromParcel must handle the same fields in the same order,
 * because a Parcel is read back by position. compareTo orders editions by sort order.
 * getEditionPath and getBillingPayload both build strings from the category ID and the edition ID.
 */
package net.meldelio.library.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import net.meldelio.library.classes.Constants;

public class Edition implements Parcelable, Comparable<Edition> {
	private String mID, mLanguage, mReleaseDate, mIApID, mTitle, mPreview, mCategoryID, mCategoryName;
	/**
	 * mFree works as a flag: isFree treats only the value 1 as free.
	 */
	private int mSortOrder, mPurch_Type, mFree;
	private ArrayList<File> mFiles;
	private EditionConfig mConfig;

	public static final Parcelable.Creator<Edition> CREATOR = new Parcelable.Creator<Edition>() {
		@Override
		public Edition createFromParcel(Parcel in) {
			return new Edition(in);
		}

		@Override
		public Edition[] newArray(int size) {
			return new Edition[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence below is the wire format. readFromParcel reads the fields back in exactly
		// this order, so a field must be added or moved in both methods together.
		dest.writeString(mID);
		dest.writeString(mLanguage);
		dest.writeString(mReleaseDate);
		dest.writeInt(mSortOrder);
		dest.writeString(mIApID);
		dest.writeString(mTitle);
		dest.writeString(mPreview);
		dest.writeInt(mPurch_Type);
		dest.writeInt(mFree);
		dest.writeString(mCategoryID);
		dest.writeString(mCategoryName);
		// The files go last as a typed list, and readFromParcel rebuilds them with File.CREATOR.
		dest.writeTypedList(mFiles);
	}

	private void readFromParcel(Parcel in) {
		mID = in.readString();
		mLanguage = in.readString();
		mReleaseDate = in.readString();
		mSortOrder = in.readInt();
		mIApID = in.readString();
		mTitle = in.readString();
		mPreview = in.readString();
		mPurch_Type = in.readInt();
		mFree = in.readInt();
		mCategoryID = in.readString();
		mCategoryName = in.readString();
		
		// readTypedList fills a list that already exists, so one has to be created first. When
		// called from the Parcel constructor, mFiles is still null here.
		if (mFiles == null) {
			mFiles = new ArrayList<File>();
		}
		
		in.readTypedList(mFiles, File.CREATOR);
	}

	public Edition(Parcel in) {
		readFromParcel(in);
	}

	public Edition() {

	}

	public String getID() {
		return mID;
	}

	public void setID(String iD) {
		mID = iD;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	public String getReleaseDate() {
		return mReleaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		mReleaseDate = releaseDate;
	}

	public int getSortOrder() {
		return mSortOrder;
	}

	public void setSortOrder(int sortOrder) {
		mSortOrder = sortOrder;
	}

	public String getIApID() {
		return mIApID;
	}

	public void setIApID(String iApID) {
		mIApID = iApID;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getPreview() {
		return mPreview;
	}

	public void setPreview(String preview) {
		mPreview = preview;
	}

	public int getPurch_Type() {
		return mPurch_Type;
	}

	public void setPurch_Type(int purch_Type) {
		mPurch_Type = purch_Type;
	}
	
	public boolean isFree() {
		// Any value other than 1 counts as not free: 0 gives false, and 2 also gives false.
		return (mFree == 1);
	}

	public void setFree(int free) {
		mFree = free;
	}

	public int compareTo(Edition another) {
		// Sorts ascending by sort order with explicit comparisons instead of subtraction. For
		// example, 3 against 7 gives -1 and 7 against 3 gives 1. Two editions with the same sort
		// order compare as 0.
		return (mSortOrder == another.getSortOrder()) ? 0 : (mSortOrder > another.getSortOrder()) ? 1 : -1;
	}
	
	public ArrayList<File> getFile() {
		return mFiles;
	}

	public void setFile(ArrayList<File> files) {
		mFiles = files;
	}

	public String getCategoryID() {
		return mCategoryID;
	}

	public void setCategoryID(String categoryID) {
		mCategoryID = categoryID;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String categoryName) {
		mCategoryName = categoryName;
	}
	
	public String getEditionPath() {
		// With category ID "5" and ID "12", this gives LOCAL_PATH/5/12 using the platform
		// separator. A null field is concatenated as the text "null".
		return Constants.LOCAL_PATH + java.io.File.separator + mCategoryID + java.io.File.separator + mID;
	}
	
	public void setEditionPath() {
	}

	public EditionConfig getConfig() {
		return mConfig;
	}

	public void setConfig(EditionConfig config) {
		mConfig = config;
	}

	public String getBillingPayload() {
		// Uses the same two IDs as the path. For example, category "5" and ID "12" give "5-12".
		return mCategoryID + "-" + mID;
	}

}
