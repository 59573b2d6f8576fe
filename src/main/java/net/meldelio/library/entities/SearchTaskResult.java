package net.meldelio.library.entities;

import java.util.ArrayList;

/**
 * Singleton holding the results of the last full-text search, one per page with hits, in the
 * order they were found. The search adds from a background thread while the reader reads.
 */
public class SearchTaskResult {
	private static SearchTaskResult instance;
	private ArrayList<SearchResult> mResults = new ArrayList<SearchResult>();

	private SearchTaskResult() {
	}

	public static synchronized SearchTaskResult getInstance() {
		if (instance == null) {
			instance = new SearchTaskResult();
		}
		return instance;
	}

	public synchronized void clear() {
		mResults.clear();
	}

	public synchronized void addSearchResult(SearchResult result) {
		mResults.add(result);
	}

	/**
	 * @param page zero-based
	 * @return that page's result, null when the page has no hits
	 */
	public synchronized SearchResult getSearchResult(int page) {
		for (SearchResult result : mResults) {
			if (result.getPage() == page)
				return result;
		}
		return null;
	}

	public synchronized boolean hasResults() {
		return !mResults.isEmpty();
	}

	/** a copy of the results */
	public synchronized ArrayList<SearchResult> getSearchResults() {
		return new ArrayList<SearchResult>(mResults);
	}
}
