package net.meldelio.library.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of an edition: its url relative to StoreUrl, the name and sub folder it is stored
 * under in the edition folder, and its type ("binary" or "zip").
 */
public class File implements Parcelable {
	private String mUrl, mLocalName, mLocalPath, mType;

	public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
		@Override
		public File createFromParcel(Parcel in) {
			return new File(in);
		}

		@Override
		public File[] newArray(int size) {
			return new File[size];
		}
	};

	public File() {
	}

	public File(Parcel in) {
		mUrl = in.readString();
		mLocalName = in.readString();
		mLocalPath = in.readString();
		mType = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeString(mLocalName);
		dest.writeString(mLocalPath);
		dest.writeString(mType);
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getLocalName() {
		return mLocalName;
	}

	public void setLocalName(String localName) {
		mLocalName = localName;
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public void setLocalPath(String localPath) {
		mLocalPath = localPath;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}
}
