package net.meldelio.library.entities;

/**
 * The content of an edition's metadata.xml, written when its download starts.
 */
public class Metadata {
	private String mCategoryId, mCategoryName;

	public String getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(String categoryId) {
		mCategoryId = categoryId;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String categoryName) {
		mCategoryName = categoryName;
	}
}
