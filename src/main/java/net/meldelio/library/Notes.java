/*
 * Holds one NOTES row: the id, edition, page, position and text, which NotesDao stores, plus an
 * in-memory selected flag. writeToParcel and the private Parcel constructor must keep the same
 * field order, because a Parcel is read back in sequence. CREATOR is what Android uses to rebuild
 * a Notes from a parcel.
 */
package net.meldelio.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table NOTES, shaped as greenDAO's generator writes it, plus Parcelable so that
 * DetailActivity can keep the current note in its saved state. The page is one-based. The
 * selected flag (the note being moved) is not stored.
 */
public class Notes implements Parcelable {

	private Long id;
	private String editionID;
	private Integer page;
	private Integer xcoord;
	private Integer ycoord;
	private String text;
	/**
	 * No constructor sets this flag, so every note starts unselected, including one just read by
	 * NotesDao.
	 */
	private boolean selected;

	public static final Parcelable.Creator<Notes> CREATOR = new Parcelable.Creator<Notes>() {
		@Override
		public Notes createFromParcel(Parcel in) {
			return new Notes(in);
		}

		@Override
		public Notes[] newArray(int size) {
			return new Notes[size];
		}
	};

	public Notes() {
	}

	public Notes(Long id) {
		this.id = id;
	}

	public Notes(Long id, String editionID, Integer page, Integer xcoord, Integer ycoord, String text) {
		this.id = id;
		this.editionID = editionID;
		this.page = page;
		this.xcoord = xcoord;
		this.ycoord = ycoord;
		this.text = text;
	}

	private Notes(Parcel in) {
		// readValue with the boxed class's loader pairs with writeValue, so a null id, page or
		// coordinate comes back as null rather than 0.
		id = (Long) in.readValue(Long.class.getClassLoader());
		editionID = in.readString();
		page = (Integer) in.readValue(Integer.class.getClassLoader());
		xcoord = (Integer) in.readValue(Integer.class.getClassLoader());
		ycoord = (Integer) in.readValue(Integer.class.getClassLoader());
		text = in.readString();
		// Written as 1 or 0, so only 1 reads back as true.
		selected = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// Zero: the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(editionID);
		dest.writeValue(page);
		dest.writeValue(xcoord);
		dest.writeValue(ycoord);
		dest.writeString(text);
		dest.writeInt(selected ? 1 : 0);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEditionID() {
		return editionID;
	}

	public void setEditionID(String editionID) {
		this.editionID = editionID;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getXcoord() {
		return xcoord;
	}

	public void setXcoord(Integer xcoord) {
		this.xcoord = xcoord;
	}

	public Integer getYcoord() {
		return ycoord;
	}

	public void setYcoord(Integer ycoord) {
		this.ycoord = ycoord;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
