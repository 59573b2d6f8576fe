/*
 * Plain holder for the values read from an edition's config: identity, title and release date, the
 * names of its content PDF, thumbnail folder and contents, index and links XML files, and two
 * feature flags. Nothing here parses or checks the values; every field stays null or false until
 * its setter runs.
 */
package net.meldelio.library.entities;

/**
 * The content of an edition's config.xml.
 */
public class EditionConfig {
	/**
	 * The content PDF name is relative to the edition folder; SharingHelper joins it to
	 * Edition.getEditionPath() to find the file.
	 */
	private String mId, mTitle, mReleaseDate, mContentPDF, mThumbsPath, mContentsXML, mIndexXML, mLinksXML;
	private boolean mSupportsLandscapeView, mAllowNotes;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getReleaseDate() {
		return mReleaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		mReleaseDate = releaseDate;
	}

	public String getContentPDF() {
		return mContentPDF;
	}

	public void setContentPDF(String contentPDF) {
		mContentPDF = contentPDF;
	}

	public String getThumbsPath() {
		return mThumbsPath;
	}

	public void setThumbsPath(String thumbsPath) {
		mThumbsPath = thumbsPath;
	}

	public String getContentsXML() {
		return mContentsXML;
	}

	public void setContentsXML(String contentsXML) {
		mContentsXML = contentsXML;
	}

	public String getIndexXML() {
		return mIndexXML;
	}

	public void setIndexXML(String indexXML) {
		mIndexXML = indexXML;
	}

	public String getLinksXML() {
		return mLinksXML;
	}

	public void setLinksXML(String linksXML) {
		mLinksXML = linksXML;
	}

	public boolean isSupportsLandscapeView() {
		return mSupportsLandscapeView;
	}

	public void setSupportsLandscapeView(boolean supportsLandscapeView) {
		mSupportsLandscapeView = supportsLandscapeView;
	}

	public boolean isAllowNotes() {
		return mAllowNotes;
	}

	public void setAllowNotes(boolean allowNotes) {
		mAllowNotes = allowNotes;
	}
}
