// Stand-in for MuPDF's MuPDFPageView (a PageView fed by the native MuPDF core): a PageView that
// takes its page's size from the PDFBox-based MuPDFCore stand-in. Own code written from
// DetailActivity's calls.
package com.artifex.mupdf;

import android.content.Context;

public class MuPDFPageView extends PageView {
	private MuPDFCore mCore;

	public MuPDFPageView(Context context, MuPDFCore core) {
		super(context);
		mCore = core;
	}

	/** Shows the zero-based page. */
	public void setPage(int page) {
		setPage(page, mCore.getPageSize(page));
	}
}
