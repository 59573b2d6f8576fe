// Stand-in for MuPDF's MuPDFPageAdapter: hands the ReaderView one MuPDFPageView per page of the
// PDFBox-based MuPDFCore stand-in. Own code written from DetailActivity's calls.
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
	private Context mContext;
	private MuPDFCore mCore;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
	}

	@Override
	public int getCount() {
		return mCore.countPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MuPDFPageView pageView = convertView instanceof MuPDFPageView ? (MuPDFPageView) convertView
				: new MuPDFPageView(mContext, mCore);
		pageView.setPage(position);
		return pageView;
	}
}
