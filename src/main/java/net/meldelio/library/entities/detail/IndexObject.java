package net.meldelio.library.entities.detail;

/**
 * An entry of an edition's index XML: a term and the one-based page it is found on.
 */
public class IndexObject {
	private String mTerm;
	private int mPage;

	public IndexObject(String term, int page) {
		mTerm = term;
		mPage = page;
	}

	public String getTerm() {
		return mTerm;
	}

	public int getPage() {
		return mPage;
	}
}
