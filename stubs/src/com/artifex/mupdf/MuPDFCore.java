// Stand-in for the MuPDF renderer's core (com.artifex.mupdf.MuPDFCore, native library that
// can't be had here): opens the PDF with Apache PDFBox, gives page count, page sizes and the
// positions of a searched text. Own code written from DetailActivity's calls.
package com.artifex.mupdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class MuPDFCore {
	private File mFile;
	private PDDocument mDocument;
	private boolean mNeedsPassword;
	/** size of the page in hand (the last one asked for), in PDF points */
	public float pageWidth;
	public float pageHeight;

	/**
	 * Opens the file; throws on a missing or broken file. An encrypted file whose password is not
	 * empty stays closed until authenticateAd succeeds.
	 */
	public MuPDFCore(String filename) throws IOException {
		mFile = new File(filename);
		try {
			mDocument = PDDocument.load(mFile);
			gotoPage(0);
		} catch (InvalidPasswordException e) {
			mNeedsPassword = true;
		}
	}

	public boolean needsPassword() {
		return mNeedsPassword;
	}

	/** Opens the file with the given password; true when that worked. */
	public synchronized boolean authenticateAd(String password) {
		try {
			mDocument = PDDocument.load(mFile, password);
			mNeedsPassword = false;
			gotoPage(0);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized int countPages() {
		return mDocument == null ? 0 : mDocument.getNumberOfPages();
	}

	/** Size of a zero-based page; that page becomes the page in hand. */
	public synchronized PointF getPageSize(int page) {
		gotoPage(page);
		return new PointF(pageWidth, pageHeight);
	}

	private void gotoPage(int page) {
		if (page < 0 || page >= countPages())
			return;
		PDPage pdPage = mDocument.getPage(page);
		PDRectangle box = pdPage.getCropBox();
		boolean turned = pdPage.getRotation() % 180 != 0;
		pageWidth = turned ? box.getHeight() : box.getWidth();
		pageHeight = turned ? box.getWidth() : box.getHeight();
	}

	/**
	 * Finds text (ignoring case) on a zero-based page; one rectangle per hit in page coordinates
	 * (points, origin top left). A hit may span words of one line, not lines.
	 */
	public synchronized RectF[] searchPage(int page, String text) {
		ArrayList<RectF> hits = new ArrayList<RectF>();
		if (mDocument == null || text == null || text.length() == 0)
			return new RectF[0];
		final StringBuilder chars = new StringBuilder();
		// the text position of each char in chars, null for separators
		final ArrayList<TextPosition> positions = new ArrayList<TextPosition>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String string, List<TextPosition> textPositions) {
					for (TextPosition pos : textPositions) {
						String unicode = pos.getUnicode();
						for (int i = 0; i < unicode.length(); i++) {
							chars.append(unicode.charAt(i));
							positions.add(pos);
						}
					}
				}

				@Override
				protected void writeWordSeparator() {
					chars.append(' ');
					positions.add(null);
				}

				@Override
				protected void writeLineSeparator() {
					chars.append('\n');
					positions.add(null);
				}
			};
			stripper.setStartPage(page + 1);
			stripper.setEndPage(page + 1);
			stripper.getText(mDocument);
		} catch (IOException e) {
			return new RectF[0];
		}
		String haystack = chars.toString().toLowerCase();
		String needle = text.toLowerCase();
		int start = haystack.indexOf(needle);
		while (start >= 0) {
			RectF box = null;
			for (int i = start; i < start + needle.length(); i++) {
				TextPosition pos = positions.get(i);
				if (pos == null)
					continue;
				RectF charBox = new RectF(pos.getXDirAdj(), pos.getYDirAdj() - pos.getHeightDir(),
						pos.getXDirAdj() + pos.getWidthDirAdj(), pos.getYDirAdj());
				if (box == null)
					box = charBox;
				else
					box.union(charBox);
			}
			if (box != null)
				hits.add(box);
			start = haystack.indexOf(needle, start + needle.length());
		}
		return hits.toArray(new RectF[hits.size()]);
	}

	public synchronized void onDestroy() {
		if (mDocument != null) {
			try {
				mDocument.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mDocument = null;
		}
	}
}
