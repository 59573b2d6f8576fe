/*
 * Shows one downloaded edition's PDF page by page through a MuPDF core in a ReaderView, with a
 * thumbnail gallery, notes, tappable link areas, bookmarks, chapters, full-text and index search,
 * video playback and sharing of a screen area as a JPEG. Setup runs as a chain: onCreate starts an
 * async config load, its callback builds the document view and starts the other loaders, and the
 * links loader (or its absence) calls setValues, which opens the core and calls createUI. Notes
 * and link hit rectangles live in the DataHolder singleton, search hits in the SearchTaskResult
 * singleton, and note visibility in the static ReaderView.mShowNotes flag. The last shown page of
 * each edition is kept in the default shared preferences.
 */
package net.meldelio.library.gui.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Gallery;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Toast;

import com.artifex.mupdf.DataHolder;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.PageView;
import com.artifex.mupdf.ReaderView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.meldelio.library.Bookmark;
import net.meldelio.library.Notes;
import net.meldelio.library.NotesDao;
import net.meldelio.library.R;
import net.meldelio.library.classes.MediaPlayerHelper;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.classes.ThumbHolder;
import net.meldelio.library.classes.util.AdUtils;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.UtilFile;
import net.meldelio.library.entities.Chapter;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.EditionConfig;
import net.meldelio.library.entities.SearchResult;
import net.meldelio.library.entities.SearchTaskResult;
import net.meldelio.library.entities.detail.IndexObject;
import net.meldelio.library.gui.MainActivity;
import net.meldelio.library.gui.MyApplication;
import net.meldelio.library.gui.all.SharingHelper;
import net.meldelio.library.gui.detail.adapter.ThumbAdapter;
import net.meldelio.library.gui.detail.callbacks.PageSelectionCallback;
import net.meldelio.library.gui.detail.dialog.BookmarkDialog;
import net.meldelio.library.gui.detail.dialog.ChapterDialog;
import net.meldelio.library.gui.detail.dialog.NoteDialog;
import net.meldelio.library.gui.detail.dialog.SearchIndexDialog;
import net.meldelio.library.gui.detail.dialog.SearchResultDialog;
import net.meldelio.library.gui.detail.interfaces.LoadBookmarkInterface;
import net.meldelio.library.gui.detail.interfaces.LoadChapterInterface;
import net.meldelio.library.gui.detail.interfaces.LoadEditionConfigInterface;
import net.meldelio.library.gui.detail.interfaces.LoadIndexInterface;
import net.meldelio.library.gui.detail.interfaces.LoadLinksInterface;
import net.meldelio.library.gui.detail.links.BaseLinkAction;
import net.meldelio.library.gui.detail.task.LoadBookmarkTask;
import net.meldelio.library.gui.detail.task.LoadChapterTask;
import net.meldelio.library.gui.detail.task.LoadEditionConfigTask;
import net.meldelio.library.gui.detail.task.LoadLinksTask;
import net.meldelio.library.gui.detail.task.LoadSearchIndexDataTask;
import net.meldelio.library.gui.detail.task.UpdateNoteTask;
import net.meldelio.library.gui.detail.views.DetailActivityViews;

/**
 * This activity converts the PDF into images and renders it
 * 
 */
public class DetailActivity extends MainActivity {

	private static final String TAG = DetailActivity.class.getName();
	/**
	 * Half the side of the square touch area built around a finger position, so that area is 40
	 * pixels wide; it is also used as the vibration length in milliseconds when a note is picked
	 * up.
	 */
	private static final int FINGER_OFFSET = 20;
	/**
	 * MENU_ values are the item IDs given to menu.add and matched in onOptionsItemSelected.
	 */
	private static final int MENU_SEARCH = 1;
	private static final int MENU_CONTENT = 5;
	private static final int MENU_BOOKMARKS = 3;
	private static final int MENU_NOTES = 2;
	private static final int MENU_SHARE = 4;
	private static final int MENU_SEARCH_INDEX = 6;
	/**
	 * DIALOG_ values are the IDs passed to showDialog and resolved in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int DIALOG_CONTENT = 101;
	private static final int DIALOG_BOOKMARKS = 102;
	private static final int DIALOG_NOTE = 103;
	private static final int DIALOG_SEARCH = 104;
	private static final int DIALOG_SHARE_AREA_SELECTED = 105;
	private static final int DIALOG_SEARCH_INDEX = 106;
	private static final int MENU_SHARE_PDF = 7;
	private static final int MENU_SHOW_PDF = 8;
	private Edition mCurrentEdition;
	/**
	 * Zero-based page to open from saved state; -1 means none was saved, so createUI falls back to
	 * the page stored in preferences.
	 */
	private int mPageToShow;
	private ReaderView mDocView;
	private Gallery mGallery;
	/**
	 * Tracks whether the action bar and thumbnail gallery are shown, so showButtons and
	 * hideButtons animate only on a real change.
	 */
	private boolean mButtonsVisible;
	/** the core of the SDK */
	private MuPDFCore mCore;
	private MuPDFPageAdapter mAdapter;
	/**
	 * The running search, kept so a new search or onDestroy can cancel it.
	 */
	private AsyncTask<Integer, Integer, SearchTaskResult> mSearchTask;
	private ChapterDialog mChapterDialog;
	private BookmarkDialog mBookmarkDialog;
	private SearchResultDialog mSearchResultDialog;
	private ThumbAdapter mThumbsAdapter;
	private ThumbHolder mThumbHolder;
	private SearchView mSearchView;
	private SharedPreferences mPrefs;
	private MenuItem mSearchViewItem,mMenuNotes,mMenuContent;
	private Vibrator mVibrator;
	private Notes mCurrentNote;
	/**
	 * Set by a long press on a note; the next single tap moves that note instead of doing the
	 * normal tap handling.
	 */
	private boolean mNotesMoveMode;
	/**
	 * Rectangle in raw screen coordinates, dragged out by shareTouchListener and later cropped
	 * from the document view's drawing cache.
	 */
	private RectF mShareArea;
	private boolean mShareSelectionMode;
	/**
	 * Prefix for the preference key that stores the last page per edition; edition ID 42 gives the
	 * key "lastshownpage42".
	 */
	protected static final String PAGE_PREFIX = "lastshownpage";
	private NoteDialog mNoteDialog;
	/**
	 * Link actions per page, keyed by page number plus one; each list's order must match the hit
	 * rectangles the DataHolder stores for that page.
	 */
	private HashMap<Integer, ArrayList<BaseLinkAction>> mLinkList;
	private MenuItem mMenuHideNotes;
	private MenuItem mMenuShowNotes;
	private MediaController mController;
    private DetailActivityViews views;
    private SearchIndexDialog mSearchIndexDialog;
    private MenuItem mMenuSearchIndex;
    /**
     * Set by the index loader; setSearchIndexMenu reads it whenever the menu item exists.
     */
    private boolean mSearchIndexMenuVisible = false;
	
	/** Page selection callback shared by the gallery and the dialogs. */
	public static PageSelectionCallback mPageSelectionCallback;
	
	
	/**
	 * The overlay feature must be requested before super.onCreate and setContentView, or the
	 * window rejects it. Without an edition extra the activity finishes at once; otherwise it
	 * restores the page, the note visibility flag and the selected note, or on a fresh start shows
	 * notes and clears earlier search hits.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// action bar overlays the content
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() == null) 
		{
			closeDetailView();
		}
		else 
		{
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mCurrentEdition = getIntent().getParcelableExtra(
					"extra_edition_object");
			if (mCurrentEdition == null){
				closeDetailView();
			}
			else 
			{
				// -1 stays unless a saved page is restored.
				mPageToShow=-1;
				if (savedInstanceState != null){
					//startpage set by savedinstance
					mPageToShow = savedInstanceState.getInt("page", -1);
					ReaderView.mShowNotes = savedInstanceState.getBoolean("showNotes");
					mCurrentNote = savedInstanceState.getParcelable("currentNote");
				}
				else 
				{
					ReaderView.mShowNotes = true;
					//clear search data:
					SearchTaskResult.getInstance().clear();
				}
				// The thumb holder must exist before initDialogs, because the search result dialog
				// is built with it.
				mThumbHolder = new ThumbHolder();
				
				setContentView(R.layout.activity_detail);
				views=new DetailActivityViews(this);
	            // Only starts the async config load; everything that needs the config runs later
	            // in editionConfigCallback.
	            loadEditionConfig();
	            initDialogs();
	            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			}
		}
	}

	

	/**
	 * init all necessary popup-dialogs
	 */
	private void initDialogs(){
		// The dialogs are built once here and returned by onCreateDialog, so their data can be set
		// by loader callbacks before they are first shown.
		mChapterDialog = new ChapterDialog(this);
		mBookmarkDialog = new BookmarkDialog(this, mCurrentEdition);
		mSearchResultDialog = new SearchResultDialog(this, mCurrentEdition, mThumbHolder);
		mNoteDialog = new NoteDialog(this);
		mSearchIndexDialog = new SearchIndexDialog(this, mCurrentEdition);
	}
	
	/**
	 * The loaded config is delivered to editionConfigCallback, which continues the setup chain.
	 */
	private void loadEditionConfig()
	{
		LoadEditionConfigTask task = new LoadEditionConfigTask(this,
				mCurrentEdition);
		task.setCallback(editionConfigCallback);
		task.execute();
	}
	
	/**
	 * Called from the config callback after setContentView, so the video view exists; playback
	 * ending or the close button both hide the video frame.
	 */
	private void initData()
	{
        mController=new MediaController(this);
        views.video.setOnCompletionListener(onVideoCompletedListener);
        views.btCloseVideo.setOnClickListener(closeVideoViewListener);
	}
	
	/**
	 * loads bookmark data
	 */
	private void loadBookmarkData()
	{
		// Results go to bookmarkLoadCallback, which fills the bookmark dialog.
		LoadBookmarkTask task= new LoadBookmarkTask(this, mCurrentEdition);
		task.setCallback(bookmarkLoadCallback);
		task.execute();
	}
	/**
	 * loads data needed
	 */
	private void loadChapterData() {
		MyLog.d(TAG,"content xml: " + mCurrentEdition.getConfig().getContentsXML());
		// The chapter loader runs only when the config names a contents XML; otherwise the chapter
		// dialog stays empty and the contents menu item stays hidden.
		if (mCurrentEdition.getConfig().getContentsXML() != null && mCurrentEdition.getConfig().getContentsXML().length() > 0) 
		{
			LoadChapterTask task = new LoadChapterTask(mCurrentEdition);
			task.setCallback(chapterLoadCallback);
			task.execute();
		}
		 
	}
	
	private void loadSearchIndexData()
	{
		// With no index XML the loader never runs, mSearchIndexMenuVisible stays false, and the
		// index menu item stays hidden.
		if (mCurrentEdition.getConfig().getIndexXML()!=null&&mCurrentEdition.getConfig().getIndexXML().length()>0)
		{
			LoadSearchIndexDataTask task= new LoadSearchIndexDataTask(mCurrentEdition);
			task.setCallback(searchIndexCallback);
			task.execute();
		}
	}
	
	private void loadLinkData()
	{
		// setValues must run exactly once to open the PDF: via the links callback (success or
		// error) when a links XML is configured, or directly in the else branch otherwise.
		if (mCurrentEdition.getConfig().getLinksXML()!=null&&mCurrentEdition.getConfig().getLinksXML().length()>0)
		{
			LoadLinksTask task=new LoadLinksTask(views,mDocView,mCurrentEdition);
			task.setCallback(linksLoadCallback);
			task.execute(mCurrentEdition);
		}
		else setValues();
	}
	
	/**
	 * close detail view
	 */
	private void closeDetailView() {
		// Logs and ends the activity; onCreate calls it when the intent has no extras or no
		// edition.
		MyLog.e(TAG, "Please provide an edition extra!!");
		finish();
	}
	
	/**
	 * The action bar starts hidden and appears together with the thumbnail gallery in showButtons.
	 */
	private void setActionbar()
	{
		  getActionBar().setDisplayHomeAsUpEnabled(true);
		  getActionBar().setTitle(mCurrentEdition.getConfig().getTitle());
		  getActionBar().hide();
	}

	/**
	 * Opens the content PDF from the edition directory and publishes the link actions to the
	 * DataHolder, then builds the UI. If any step throws, the edition is treated as a corrupt
	 * download: a toast is shown, the whole edition directory is deleted and the activity finishes
	 * without building the UI.
	 */
	private void setValues(){
		try {
			mCore = new MuPDFCore(mCurrentEdition.getEditionPath() + File.separator + mCurrentEdition.getConfig().getContentPDF());
			
			//if it needs password, set ad-code initially:
			if (mCore.needsPassword())
			{
				// When the document needs a password, the code from AdUtils.getAdCode is passed to
				// authenticateAd; a false result is not logged or acted on here.
				MyLog.d(TAG,"NEEEEDS PASSWORD");
				String adCode =AdUtils.getAdCode();
				if (mCore.authenticateAd(adCode))
					MyLog.d(TAG,"ad ok");
			}

			// mLinkList may be null when the links loader failed or no links XML exists.
			DataHolder.getInstance().setActionLinks(mLinkList);
		} 
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.download_corrupt,Toast.LENGTH_SHORT).show();
			UtilFile.deleteDirectory(new File(mCurrentEdition.getEditionPath()));
			finish();
			return;
		}
		createUI(null);
    }

	/**
	 * creates basic user interface
	 *
	 * @param savedInstanceState
	 */
    public void createUI(Bundle savedInstanceState)  {
    	// Needs both mCore from setValues and mDocView from setupDocView, which is why it runs
    	// only at the end of the setup chain.
    	mAdapter=new MuPDFPageAdapter(this,mCore);
		mDocView.setAdapter(mAdapter);
		View l_view=View.inflate(this, R.layout.include_thumbs_buttons, null);
		
		mGallery = (Gallery) l_view.findViewById(R.id.gridThumbs);
		mGallery.setVisibility(View.INVISIBLE);

		// The thumbs layout is added after the document view, so it lies on top of the pages.
		views.rlMain.addView(mDocView);
		views.rlMain.addView(l_view);
		mThumbsAdapter = new ThumbAdapter(this,mThumbHolder,mCore.countPages());
        mGallery.setAdapter(mThumbsAdapter);
		
      // One callback object moves both the document view and the gallery to a chosen page, whether
      // the choice comes from the gallery or from any of the four page-listing dialogs.
      mPageSelectionCallback=new PageSelectionCallback(mDocView,mGallery);
		mChapterDialog.setOnPageSelectedListener(mPageSelectionCallback);
		mSearchIndexDialog.setOnPageSelectedListener(mPageSelectionCallback);
		mGallery.setOnItemClickListener(mPageSelectionCallback);
		mBookmarkDialog.setOnPageSelectedListener(mPageSelectionCallback);
		mSearchResultDialog.setOnPageSelectedListener(mPageSelectionCallback);
		// A saved page wins; otherwise the page last stored by onMoveToChild is used, or the first
		// page (index 0) if none was stored.
		if (mPageToShow != -1)
			mDocView.setDisplayedViewIndex(mPageToShow);
		else {
			int pageToShow = mPrefs.getInt(PAGE_PREFIX+mCurrentEdition.getID(), 0);
			mDocView.setDisplayedViewIndex(pageToShow);
		}
	}
    
    /**
     * Builds the document view with overridden gestures; it runs from the config callback before
     * the link loader, which receives this view, and before createUI, which fills it.
     */
    public void setupDocView()
    {
    	mDocView = new ReaderView(this)
				{
    					// Set during pinch zoom so the tap that ends a zoom does not toggle the
    					// buttons; cleared on the next ACTION_DOWN.
    					private boolean showButtonsDisabled;

						// A tap first settles note move mode if active; otherwise it tries, in
						// order, a note hit, a link hit and finally toggling the buttons, and each
						// hit returns before the later checks.
						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							boolean result = false;
							MuPDFPageView pageView = (MuPDFPageView) mDocView
									.getDisplayedView();
							// Move mode: the note goes to the tap position relative to the page
							// view's top-left corner, and the change is saved on a background
							// task.
							if (mNotesMoveMode) {
								// move note
								
								Rect l_rect = getFingerObject(e, pageView);
								//calculate new position of note
								mCurrentNote.setXcoord(l_rect.left);
								mCurrentNote.setYcoord(l_rect.top);
								
								// save to db
								
								new UpdateNoteTask(((MyApplication) getApplication())
										.getDaoSession().getNotesDao())
										.execute(mCurrentNote);
								// Redraws so the note appears at its new place; move mode ends and
								// the note is deselected after this one tap.
								mDocView.invalidate();
								mNotesMoveMode = false;
								
								mCurrentNote.setSelected(false);
								result = true;
							} else 
							{
								MyLog.d(TAG, "singleTapUp");
								// getPageNumber is zero-based; note and link maps are looked up
								// with this number plus one.
								int l_pageNumber=pageView.getPageNumber();
								// check intersection with notes
								Rect l_rect = getFingerObject(e, pageView);
								// A hit also makes that note mCurrentNote, which onPrepareDialog
								// hands to the note dialog.
								boolean l_hasNoteIntersected=checkForNotesIntersection(pageView, l_rect,l_pageNumber);
								if (l_hasNoteIntersected)
								{
									showDialog(DIALOG_NOTE);
									return true;
								}
								
								// check for action on current position
								
								// check list from datahandler
								ArrayList<Rect> l_currentActions = DataHolder.getInstance()
										.getClickCoordRects().get(l_pageNumber);
								// Hit rectangles for links come from the DataHolder, keyed here by
								// the zero-based page number.
								MyLog.d(TAG, "get viewRects of page  "+l_pageNumber+" - "+l_currentActions);
								if (l_currentActions != null) {
									MyLog.d(TAG, "check baselinkactions: "
											+ l_currentActions.size());
									// Index k is shared by the rectangle list and the action list,
									// so the first intersecting rectangle selects the action at
									// the same position.
									for (int k = 0; k < l_currentActions.size(); k++) {
										Rect l_rectI = l_currentActions.get(k);
										MyLog.d(TAG, "check intersection");
										// check if position is over any action view,
										// execute case
										if (Rect.intersects(l_rectI, l_rect))
										{
											// Example: on zero-based page 2, a hit on the third
											// rectangle runs the third action in mLinkList under
											// key 3.
											BaseLinkAction pressedAction=mLinkList.get(l_pageNumber+1).get(k);
											if (pressedAction!=null)
											{
												pressedAction.execute();
											}
											return true;
										}

									}
								}
								// No note or link was hit, so the tap shows or hides the action
								// bar and gallery, unless a pinch zoom disabled that.
								if (!showButtonsDisabled) {
									if (mButtonsVisible) {
										hideButtons();
									} else {
										showButtons();
									}
								}
							}
							return result;
						}

						// Runs whenever another page becomes current: the page is written to
						// preferences, sound stops, and note move mode and note selection are
						// dropped.
						@Override
						protected void onMoveToChild(int i) {
							super.onMoveToChild(i);
							MyLog.d(TAG, "movetochild: " + i);

							// commit writes synchronously, so the page is stored even if the
							// activity is killed soon after.
							mPrefs.edit()
									.putInt(PAGE_PREFIX+mCurrentEdition.getID(),
											i).commit();
							MediaPlayerHelper.getInstance().stopSound();
							
							mNotesMoveMode = false;
							
							if (mCurrentNote!=null)
								mCurrentNote.setSelected(false);
							
						}

						// Any scroll hides the buttons unless a pinch zoom is in progress.
						@Override
						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
							if (!showButtonsDisabled)
								hideButtons();
							return super.onScroll(e1, e2, distanceX, distanceY);
						}

						@Override
						public boolean onScaleBegin(ScaleGestureDetector d) {
							// Disabled showing the buttons until next touch.
							// Not sure why this is needed, but without it
							// pinch zoom can make the buttons appear
							showButtonsDisabled = true;

							return super.onScaleBegin(d);
						}

						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							return super.onScale(detector);
						}

						// A page leaving the settled state drops its high-quality rendering;
						// onSettle adds it back once the page settles.
						@Override
						protected void onUnsettle(View v) {
							MyLog.d(TAG, "removehq");
							((PageView) v).removeHq();
						}

						@Override
						protected void onSettle(View v) {
							MyLog.d(TAG, "addhq");
							((PageView) v).addHq();
						}

						// Gives each page view the search boxes stored for its page, or clears
						// them; resetupChildren re-runs this after a search or when the search
						// closes.
						@Override
						protected void onChildSetup(int i, View v) {
							if (SearchTaskResult.getInstance()
									.getSearchResult(i) != null)
								((PageView) v)
										.setSearchBoxes(SearchTaskResult
												.getInstance().getSearchResult(i)
												.getSearchBoxes());
							else
								((PageView) v).setSearchBoxes(null);
						}

						// While a video plays, touches are consumed here and never reach the page
						// gestures.
						@Override
						public boolean onTouchEvent(MotionEvent event) {
							MyLog.d(TAG, "onTouchEvent");
							if (views.video.isPlaying())
								return true;
							// A new touch ends the button block set by onScaleBegin.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								showButtonsDisabled = false;
							} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
								if (mDocView.isScrollEnabled()) {
								}
							}
							return super.onTouchEvent(event);
						}

						// A long press on a note picks it up: the device vibrates, move mode
						// starts, the note is marked selected and the next single tap places it.
						@Override
						public void onLongPress(MotionEvent e) {
							/*
							 * try to hit a note. on succeed, enable move-note
							 * mode
							 */
							super.onLongPress(e);
							MyLog.d(TAG, "long press");
							MuPDFPageView pageView = (MuPDFPageView) mDocView
									.getDisplayedView();

							// get pressed coordinate:
							Rect l_rect = getFingerObject(e, pageView);
							// intersectnotes

							int l_pageNumber = pageView.getPageNumber();

							boolean l_hasNoteIntersected = checkForNotesIntersection(
									pageView, l_rect, l_pageNumber);
							if (l_hasNoteIntersected) {
								//vibrate
								if (mVibrator != null)
									mVibrator.vibrate(FINGER_OFFSET);
								mNotesMoveMode = true;
								mCurrentNote.setSelected(true);
								Toast.makeText(DetailActivity.this, R.string.update_notes_position, Toast.LENGTH_SHORT).show();
							}

						}

						// Walks the notes of the page and the DataHolder's rectangles for those
						// notes in parallel by index, so both lists must be in the same order. On
						// the first hit the note becomes mCurrentNote and true is returned; a page
						// with no notes gives false.
						public boolean checkForNotesIntersection(
								MuPDFPageView pageView, Rect pos, int pageNumber) {
							if (DataHolder.getInstance().getNotes()
									.get(pageNumber + 1) != null) {
								ArrayList<Rect> notesRectList = DataHolder
										.getInstance().getNotesClickCoordRects()
										.get(pageNumber + 1);
								// Index into notesRectList that follows the loop over notes.
								int l_index = 0;

								for (Notes note : DataHolder.getInstance()
										.getNotes().get(pageNumber + 1)) {
									Rect viewRect = notesRectList.get(l_index);
									if (Rect.intersects(viewRect, pos)) {

										MyLog.d(TAG, "note intersected");
										mCurrentNote = note;
										return true;
									}
									l_index++;

								}
							}
							return false;

						}

						// Turns a touch into a square in page-view coordinates with its top-left
						// corner at the finger.
						public Rect getFingerObject(MotionEvent e,
								MuPDFPageView pageView) {
							Rect l_rect = new Rect();
							l_rect.left = (int) e.getX() - pageView.getLeft();
							l_rect.top = (int) e.getY() - pageView.getTop();
							// Example: a touch at (300, 500) on a page view whose left is 100 and
							// top is 50 gives the rectangle (200, 450)-(240, 490).
							l_rect.right = l_rect.left + 2 * FINGER_OFFSET;
							l_rect.bottom = l_rect.top + 2 * FINGER_OFFSET;
							return l_rect;
						}
		};
		// The drawing cache must be on for saveSharedAreaBitmap to crop the shared area from it.
		mDocView.setDrawingCacheEnabled(true);
    }
    
    /**
     * Loads this edition's notes from the database and groups them by their stored page number
     * into the DataHolder; for example, notes on pages 3, 3 and 5 become {3: [a, b], 5: [c]}.
     */
    private void setNotes() {
		// query
		NotesDao notesDao = ((MyApplication) getApplication()).getDaoSession()
				.getNotesDao();
		List<Notes> l_notesList = notesDao.queryBuilder().where(NotesDao.Properties.EditionID.eq(mCurrentEdition.getID())).list();
		
			// Pages without notes get no entry, which checkForNotesIntersection treats as no hit.
			HashMap<Integer, ArrayList<Notes>> notes = new HashMap<Integer, ArrayList<Notes>>();
			// notes grouped by page number for the data holder
			ArrayList<Notes> l_noteList = null;
			int page = -1;
			for (Notes notesObject : l_notesList) {
				page = notesObject.getPage();
				l_noteList = notes.get(page);
				if (l_noteList == null) {
					l_noteList = new ArrayList<Notes>();
					notes.put(page, l_noteList);
				}
				l_noteList.add(notesObject);
			}
			DataHolder.getInstance().setNotes(notes);
		}
	
	/**
	 * Portrait is forced only when the config disallows landscape; otherwise the orientation is
	 * left as it is.
	 */
	private void setScreenOrientation() {
		if (!mCurrentEdition.getConfig().isSupportsLandscapeView()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



	/**
	 * Continues the setup chain once the config exists; a load error shows a toast and ends the
	 * activity.
	 */
	private LoadEditionConfigInterface editionConfigCallback=new LoadEditionConfigInterface(){

		@Override
		public void onEditionConfigLoadingStarted() {
		}

		@Override
		public void onEditionConfigLoadingError() {
			Toast.makeText(DetailActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
			finish();
			
		}

		@Override
		public void onEditionConfigLoaded(EditionConfig config) {
			// Stored first, because every step below reads the config from the edition.
			mCurrentEdition.setConfig(config);
			mThumbHolder.init(mCurrentEdition);
			// Must come before loadLinkData, which hands mDocView to the link loader, and before
			// setValues, which ends in createUI.
			setupDocView();
			// show menu buttons according to config!
			setNotesMenu();
			setActionbar();
			loadLinkData();
			loadChapterData();
			loadBookmarkData();
			loadSearchIndexData();
			setScreenOrientation();
			initData();
			// Notes are read synchronously on the UI thread and put into the DataHolder.
			setNotes();
		}};
		
		/**
		 * A start or an error keeps the index item hidden; a non-empty result fills the index
		 * dialog and shows the item.
		 */
		private LoadIndexInterface searchIndexCallback = new LoadIndexInterface() {
			
			@Override
			public void onIndexLoadingStarted() {
				mSearchIndexMenuVisible=false;
				
			}
			
			@Override
			public void onIndexLoadingError() {
				mSearchIndexMenuVisible=false;
				
			}
			
			@Override
			public void onIndexLoaded(ArrayList<IndexObject> indexData) {
				// A null list leaves the dialog and the flag unchanged.
				if (indexData!=null)
				{
					mSearchIndexDialog.setData(indexData);
					mSearchIndexMenuVisible = indexData.size()>0;
					setSearchIndexMenu();
				}
				
			}
		};
		
		/**
		 * Only success is handled; the bookmark dialog is filled with the loaded bookmarks.
		 */
		private LoadBookmarkInterface bookmarkLoadCallback=new LoadBookmarkInterface(){

			@Override
			public void onBookmarksLoadingStarted() {
			}

			@Override
			public void onBookmarksLoadingError() {
			}

			@Override
			public void onBookmarksLoaded(List<Bookmark> data) {
				mBookmarkDialog.setData(data);
				
			}};
			
			/**
			 * Fills the chapter dialog and updates the contents menu item, but only when at least
			 * one chapter was loaded.
			 */
			private LoadChapterInterface chapterLoadCallback=new LoadChapterInterface(){

				@Override
				public void onChapterLoadingStarted() {
				}

				@Override
				public void onChapterLoadingError() {
				}

				@Override
				public void onChapterLoaded(ArrayList<Chapter> chapters) {
					MyLog.d(TAG,"contents loaded:"+chapters.size());
					
					if (chapters!=null&&chapters.size()>0){
						mChapterDialog.setData(chapters);
						setContentMenu();
					}
					
				}};
				
				/**
				 * Both success and error end in setValues, so the PDF opens whether or not link
				 * data could be read.
				 */
				private LoadLinksInterface linksLoadCallback=new LoadLinksInterface(){

					@Override
					public void onLinksLoadingStarted() {
					}

					@Override
					public void onLinksLoaded(HashMap<Integer,ArrayList<BaseLinkAction>> data) {
						
						mLinkList=data;
						setValues();
						//data could be null!!!
						
					}

					@Override
					public void onLinksLoadingError() {
						setValues();
						
					}};
  /**
   * Progress dialog that records whether it was cancelled, so the delayed show in search can skip
   * a dialog whose search already ended.
   */
  class ProgressDialogX extends ProgressDialog {
            private boolean mCancelled = false;

            public ProgressDialogX(Context context) {
                    super(context);
            }

            public boolean isCancelled() {
                    return mCancelled;
            }

            /**
             * onPostExecute, onCancelled and the user's back press all end up here, which sets the
             * flag.
             */
            @Override
            public void cancel() {
                    mCancelled = true;
                    super.cancel();
            }
    }

  	/**
  	 * Handles the notes popup: hide and show switch the static visibility flag for all page views,
  	 * and add creates an empty note on the current page. The page view is redrawn after every
  	 * choice.
  	 */
  	private PopupMenu.OnMenuItemClickListener notesMenuListener=new PopupMenu.OnMenuItemClickListener(){
  		@Override
				public boolean onMenuItemClick(MenuItem item) {
					MuPDFPageView pageView = (MuPDFPageView) mDocView
							.getDisplayedView();
					if (item.getItemId()==R.id.hideNotes)
					{
						ReaderView.mShowNotes=false;
					}
					else if (item.getItemId()==R.id.showNotes)
					{
						ReaderView.mShowNotes=true;
					}
					else if (item.getItemId()==R.id.addNote){
						// Notes store a one-based page, so the zero-based view index gets one
						// added.
						int pageNumber = mDocView.getDisplayedViewIndex() + 1;
						Notes l_note = new Notes();
						// A new note is placed at a quarter of the page size; on a 600 by 800 page
						// that is (150, 200).
						int x = (int) (mCore.pageWidth / 4);
						int y = (int) (mCore.pageHeight / 4);
						l_note.setXcoord(x);
						l_note.setYcoord(y);
						l_note.setPage(pageNumber);
						l_note.setText("");
						l_note.setEditionID(mCurrentEdition.getID());
						// Added to the DataHolder for drawing and inserted into the database
						// synchronously, so the note survives even if the activity ends right
						// away.
						DataHolder.getInstance().addNote(pageNumber, l_note);
						NotesDao l_dao = ((MyApplication) getApplication())
								.getDaoSession().getNotesDao();
						l_dao.insert(l_note);
						MyLog.d(TAG, "note added [" + pageNumber + "]: " + x
								+ "-" + y);
					}
					
					pageView.invalidateViews();
					return true;
  		}
  	};
  	
  	/**
  	 * Closing the search view clears all hits, redraws the pages without boxes via onChildSetup
  	 * and clears the query text.
  	 */
  	private SearchView.OnCloseListener onSearchCloseListener = new SearchView.OnCloseListener() {
		
		@Override
		public boolean onClose() {
			SearchTaskResult.getInstance().clear();
			mDocView.resetupChildren();
			mSearchView.setQuery("",false);
			return true;
		}
	};
  	
  	
	/**
	 * Search runs only on submit; returning false on text change leaves the default handling.
	 */
	private SearchView.OnQueryTextListener searchListener=new SearchView.OnQueryTextListener(){

		@Override
		public boolean onQueryTextSubmit(String query) {
			search(query);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}};
	
	/**
	 * Builds mShareArea from one drag over the share overlay: the down point sets both corners,
	 * each move sets the opposite corner and redraws the selection, and lifting the finger opens
	 * the confirm dialog.
	 */
	private View.OnTouchListener shareTouchListener=new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result=false;
			switch (event.getAction()){
	            // A new RectF per gesture, so an earlier selection is dropped.
	            case MotionEvent.ACTION_DOWN:
	                    //set first point
	                    mShareArea=new RectF();
	                    mShareArea.left=event.getRawX();
						mShareArea.top=event.getRawY();
						mShareArea.right=mShareArea.left;
						mShareArea.bottom=mShareArea.top;
	                    result=true;
	                    break;
	            case MotionEvent.ACTION_MOVE:
		               
	            	    //set seconds point
	            	    mShareArea.right=event.getRawX();
	            	    // Corners may be dragged up or to the left of the start point;
	            	    // saveSharedAreaBitmap sorts them.
	            	    mShareArea.bottom=event.getRawY();
						views.shareView.setSelectedArea(mShareArea);
	                    result=true;
	                    break;
	            case MotionEvent.ACTION_UP:
	            		
	            		//open dialog for result
	            		showDialog(DIALOG_SHARE_AREA_SELECTED);
	                    //save bitmap and share 
	                    MyLog.d(TAG, "share part selected");
	                    result=true;
	                    break;
	            // A cancelled gesture leaves mShareArea as it was and returns false.
	            case MotionEvent.ACTION_CANCEL:
	                    break;
	             default:
	            	 result=false;
			}
			return result;
			
		}};
		
		/*
		 * Video Functions
		 */
	private MediaPlayer.OnCompletionListener onVideoCompletedListener=new MediaPlayer.OnCompletionListener(){

		// Playback reaching its end closes the video the same way as the close button.
		@Override
		public void onCompletion(MediaPlayer mp) {
			closeVideoView();
		}};
	private View.OnClickListener closeVideoViewListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			closeVideoView();
			}
	};
	
	/*
	 * 		MenuPart
	 */
	
	 public void showPopup(View v) {
		 	
		 	// The popup is rebuilt on each call, so the visible item always matches the current
		 	// value of ReaderView.mShowNotes.
		 	PopupMenu popup = new PopupMenu(this, v);
	        MenuInflater inflater = popup.getMenuInflater();
	        inflater.inflate(R.menu.menu_notes, popup.getMenu());
	        popup.setOnMenuItemClickListener(notesMenuListener );
	        
	        mMenuHideNotes=popup.getMenu().findItem(R.id.hideNotes);
	        mMenuShowNotes=popup.getMenu().findItem(R.id.showNotes);
	        
	        // Only one of the hide and show items is offered: hide while notes are shown, show
	        // while they are hidden.
	        if (ReaderView.mShowNotes)
	        {
	        	mMenuHideNotes.setVisible(true);
	        	mMenuShowNotes.setVisible(false);
	        }
	        else
	        {
	        	mMenuHideNotes.setVisible(false);
	        	mMenuShowNotes.setVisible(true);
	        }
	        popup.show();
	    }
	 
	 /**
	  * Called from both onCreateOptionsMenu and the config callback, since either can happen
	  * first; it does nothing until the menu item exists.
	  */
	 private void setNotesMenu()
	 {
		 if (mMenuNotes!=null)
		 {
				 if (mCurrentEdition.getConfig()!=null&&mCurrentEdition.getConfig().isAllowNotes())
				 {
					 mMenuNotes.setVisible(true);
				 }
				 else 
				 {
					 mMenuNotes.setVisible(false);
				 }
		 }
	 }
	 
	 /**
	  * The contents item is visible only when the chapter dialog has at least one entry.
	  */
	 private void setContentMenu()
	 {
		 if (mMenuContent!=null)
		 {
			 if (mChapterDialog!=null)
			 {
					 mMenuContent.setVisible(mChapterDialog.getCount()>0);
			 }
			 else 
			 {
				 mMenuContent.setVisible(false);
			 }
		 }
	 }
	 
	/**
	 * Like setNotesMenu, it may run before the menu exists and is called again once it does.
	 */
	private void setSearchIndexMenu()
	 {
		 if (mMenuSearchIndex!=null)
		 {
			 if (mSearchIndexDialog!=null)
			 {
				 mMenuSearchIndex.setVisible(mSearchIndexMenuVisible);
			 }
			 else 
			 {
				 mMenuSearchIndex.setVisible(false);
			 }
		 }
	 }
	 
	 /**
	  * Every way out of the share confirm dialog (OK, cancel, dismissal) ends here, which turns
	  * the extra page actions back on and hides the overlay.
	  */
	 private void stopShareSelection()
	 {
		 ReaderView.mShowAdditionalActions=true;
			mShareSelectionMode=false;
			views.shareView.setVisibility(View.GONE);
			views.shareView.setSelectedArea(null);
	 }
	 
	 /**
	  * Enters share mode: extra page actions are switched off, the buttons and any video frame are
	  * hidden, and the share overlay is shown on top of the pages.
	  */
	 private void startShareSelection()
	 {
		 MyLog.d(TAG, "start share selection");
			ReaderView.mShowAdditionalActions = false;
			hideButtons();
			mShareSelectionMode = true;
			views.flVideo.setVisibility(View.GONE);
			views.shareView.setVisibility(View.VISIBLE);
			//bring to front
			views.shareView.bringToFront();
			// The overlay receives all touches while visible, so page gestures stop until
			// stopShareSelection hides it.
			views.shareView.setOnTouchListener(shareTouchListener);
			Toast.makeText(DetailActivity.this, R.string.screenshot_mark_rect,
					Toast.LENGTH_SHORT).show();
	 }
	 

	 
	 /**
	  * Unknown items are passed to the superclass and return its result; every handled item
	  * returns true.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
		 boolean l_result=true;
	        switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	break;
	        case MENU_SEARCH:
	            break;
	        case MENU_NOTES:
	        	// Looks up the action bar view for the notes item so the popup is anchored to it.
	        	View l_clickView=findViewById(item.getItemId());
	            showPopup(l_clickView);
	            break;
	        case MENU_BOOKMARKS:
				showDialog(DIALOG_BOOKMARKS);
				break;
	        case MENU_CONTENT:
	        	showDialog(DIALOG_CONTENT);
				break;
	        case MENU_SHARE:
	        	startShareSelection();
	        	break;
	        case MENU_SHARE_PDF:
	        	new SharingHelper(DetailActivity.this,mCurrentEdition).startPDFSharing(); 
	        	break;
	        case MENU_SHOW_PDF:
	        	new SharingHelper(DetailActivity.this,mCurrentEdition).startPDFShowing();
	        	break;
	        case MENU_SEARCH_INDEX:
	        	showDialog(DIALOG_SEARCH_INDEX);
	        	break;
	        default:
	        		l_result = super.onOptionsItemSelected(item);
	        		break;
	        }
	        return l_result;
	    }
	 
	 /**
	  * Builds the options menu from project properties: full-text search, index search, bookmarks
	  * and the share and PDF items each appear only when their setting allows, while notes and
	  * contents are always added but made visible by their config-driven setters.
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 	MyLog.d(TAG,"onCreateOptionsMenu");
			
		 	// The search view is created anew each time the menu is built, with the listeners that
		 	// run and clear searches.
		 	mSearchView = new SearchView(this);
		 	mSearchView.setOnQueryTextListener(searchListener);
		 	mSearchView.setOnCloseListener(onSearchCloseListener);
		 	mSearchView.setIconifiedByDefault(true);
		 	if (ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.HasFullTextSearch)){
				mSearchViewItem = menu.add(R.string.search).setActionView(mSearchView).setIcon(android.R.drawable.ic_menu_search);
				mSearchViewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW|MenuItem.SHOW_AS_ACTION_ALWAYS);
		 	}
			
			if (ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.HasIndexSearch)){
				mMenuSearchIndex = menu
						.add(0, MENU_SEARCH_INDEX, 0,
								R.string.search_index)
						.setIcon(R.drawable.index_search);
				mMenuSearchIndex.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// The index data may already be loaded, so the item's visibility is applied now.
				setSearchIndexMenu();
			}
			
			mMenuNotes = menu.add(0, MENU_NOTES, 0, R.string.toolbar_notesbutton);
			mMenuNotes.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			setNotesMenu();
			
			mMenuContent = menu.add(0, MENU_CONTENT, 0, R.string.toolbar_notesbutton).setTitle(R.string.toolbar_contentsbutton);
			mMenuContent.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			setContentMenu();
			
			
			
			menu.add(0, MENU_BOOKMARKS, 0, "").setIcon(android.R.drawable.ic_menu_agenda).setTitle(R.string.bookmarks).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.DetailEmailSharing))
				menu.add(0, MENU_SHARE,0,"").setTitle(R.string.share_part).setIcon(R.drawable.content_cut).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			// PDF sending is offered only when the setting is on and the AdCode property has
			// length zero; PDF opening below uses the same test.
			if (ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.PDFSharing) && ProjectProperties.getInstance().getStringProperty(SettingsConstants.AdCode).length()==0){
				menu.add(0,MENU_SHARE_PDF,0,"").setTitle(R.string.send_pdf).setIcon(R.drawable.send_now).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			if (ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.PDFVIEWING) && ProjectProperties.getInstance().getStringProperty(SettingsConstants.AdCode).length()==0){
				menu.add(0,MENU_SHOW_PDF,0,"").setTitle(R.string.open_pdf).setIcon(R.drawable.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			return super.onCreateOptionsMenu(menu);
		 }
	 
	/**
	 * Returns the prebuilt dialogs for their IDs; the share confirmation is the only dialog built
	 * here. The activity creates each managed dialog once and reuses it, and onPrepareDialog
	 * refreshes it before each showing.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_CONTENT:
			result=mChapterDialog;
			break;
		case DIALOG_NOTE:
			result=mNoteDialog;
			break;
		case DIALOG_BOOKMARKS:
			result=mBookmarkDialog;
			break;
		case DIALOG_SEARCH:
			result=mSearchResultDialog;
			break;
		case DIALOG_SEARCH_INDEX:
			result=mSearchIndexDialog;
			break;
		// OK saves the cropped area and starts sharing; cancel, back and OK all end share mode.
		case DIALOG_SHARE_AREA_SELECTED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			result = builder
					.setMessage(R.string.screenshot_mark_rect_done)
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									stopShareSelection();
								}
							})
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() 
					{
								public void onClick(DialogInterface dialog,
										int which) {
									MyLog.d(TAG, "share image");
									// An IOException, for example from a selection with no whole
									// pixel inside the cache, is only logged.
									try {
										File l_file = saveSharedAreaBitmap();
										openShareIntentChooser(l_file);
									} catch (IOException e) {
										MyLog.e(TAG,"error: " + e.getMessage());
									}
									stopShareSelection();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									stopShareSelection();
								}
							}).create();
			break;
		default:
			result=super.onCreateDialog(id);
			break;
		}
return result;
	}

	/**
	 * Passes the current page to the bookmark dialog, the current note to
	 * the note dialog and refreshes the search result dialog.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_BOOKMARKS: {
			MyLog.d(TAG, "bookmarkdialog: " + mBookmarkDialog);
			MyLog.d(TAG, "mdocview: " + mDocView);
			// Before the document view exists the stored start page is used; afterwards the
			// one-based number of the page on screen.
			if (mDocView == null) {
			int l_pageNumber = mPageToShow;
				mBookmarkDialog.setCurrentPage(l_pageNumber);
			} else {
				int l_pageNumber = mDocView.getDisplayedViewIndex() + 1;
				mBookmarkDialog.setCurrentPage(l_pageNumber);
			}
			break;
		}
		case DIALOG_NOTE:
			mNoteDialog.setCurrentNote(mCurrentNote);
			break;
			
		case DIALOG_SEARCH:
			mSearchResultDialog.setData();
			break;

		}
	}
	

	
	/**
	 * Does nothing before the PDF is open. Shows the action bar, moves the gallery selection to
	 * the current page and slides the gallery up from its own height over 400 ms.
	 */
	void showButtons() {
		if (mCore == null)
			return;
		if (!mButtonsVisible) {
			mButtonsVisible = true;
			getActionBar().show();
			mGallery.setSelection(mDocView.getDisplayedViewIndex());
			TranslateAnimation anim = new TranslateAnimation(0, 0, mGallery
					.getHeight(), 0);
			anim.setDuration(400);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mGallery.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mGallery.setVisibility(View.VISIBLE);
				}
			});
			mGallery.startAnimation(anim);
		}
	}

	/**
	 * Reverse of showButtons: hides the keyboard and the action bar, then slides the gallery down
	 * by its height and keeps it invisible.
	 */
	void hideButtons() {
		if (mButtonsVisible) {
			mButtonsVisible = false;
			hideKeyboard();
			
			getActionBar().hide();
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mGallery
					.getHeight());
			anim.setDuration(400);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mGallery.setVisibility(View.INVISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mGallery.setVisibility(View.INVISIBLE);
				}
			});
			mGallery.startAnimation(anim);
		}
	}

	void showKeyboard() {
	}

	/**
	 * Closes the soft keyboard opened for the search view; without a search view there is nothing
	 * to close.
	 */
	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && mSearchView!=null)
			imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
	}
	
	
	/**
	 * Back first stops a playing video, then collapses an expanded search view, and only then gets
	 * the default handling such as leaving the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            
			if (views.video.isPlaying()){
				closeVideoView();
			}
            else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH&&mSearchViewItem!=null&&mSearchViewItem.isActionViewExpanded()) {
                    mSearchViewItem.collapseActionView();
            }
			else{
				result = super.onKeyDown(keyCode, event);
			}
			
		} else {
			result = super.onKeyDown(keyCode, event);

		}
		return result;
	}
	
	public MediaController getController() {
		return mController;
	}

	public void setController(MediaController mController) {
		this.mController = mController;
	}
	
	/**
	 * closes video view and set all views invisible
	 */
	private void closeVideoView()
	{
			// Hides both the video and its frame and stops playback; used by the close button,
			// playback end, back press and start of share mode.
			views.video.setVisibility(View.GONE);
			views.flVideo.setVisibility(View.GONE);
			views.video.stopPlayback();
	}
	

	/**
	 * Searches every page for the text on a background task and shows the result dialog, or a
	 * zero-hits toast. Nothing happens before the PDF is open.
	 */
	void search(final String text) {
		hideKeyboard();
		if (mCore == null)
			return;
			// The old search is cancelled before the shared results are cleared, so it cannot add
			// hits after the clear.
			killSearch();
		SearchTaskResult.getInstance().clear();
		
			// Cancelling the dialog also cancels the search, so the user can stop a long search
			// with back.
			final ProgressDialogX progressDialog = new ProgressDialogX(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(R.string.search);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					killSearch();
				}
			});
			// One progress step per page, so progress runs from 0 to the page count.
			progressDialog.setMax(mCore.countPages());

			// Hits are written into the SearchTaskResult singleton; doInBackground returns null
			// and onPostExecute reads the singleton, not its argument.
			mSearchTask = new AsyncTask<Integer, Integer, SearchTaskResult>() {
				@Override
				protected SearchTaskResult doInBackground(Integer... params) {
					// A cancelled search stops, so it adds no hits to a newer search's results.
					for (int i = 0; i < mCore.countPages() && !isCancelled(); i++) {

						publishProgress(i);
						RectF searchHits[] = mCore.searchPage(i, text);
						if (searchHits != null && searchHits.length > 0 && !isCancelled()) {
							SearchResult result = new SearchResult(text, i,
									searchHits);
							SearchTaskResult.getInstance().addSearchResult(result);
						}
					}

					return null;
				}

				@Override
				protected void onPostExecute(SearchTaskResult result) {
					// Cancelling here also sets the dialog's flag, so a search that ends within
					// 200 ms never shows it.
					progressDialog.cancel();
					// Rebuilds the page views so onChildSetup draws the new search boxes.
					mDocView.resetupChildren();
					
					if (SearchTaskResult.getInstance().hasResults())
					{
						hideKeyboard();
						showDialog(DIALOG_SEARCH);
					} else {
						Toast.makeText(
								DetailActivity.this,
								String.format(
										getString(R.string.cnt_occurences),
										0), Toast.LENGTH_SHORT)
								.show();
					}

				}
				
				@Override
				protected void onCancelled() {
				
					super.onCancelled();
					progressDialog.cancel();
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
	
					super.onProgressUpdate(values);
					progressDialog.setProgress(values[0]);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The progress dialog appears only after 200 ms and only if the search has not
					// finished or been cancelled, so quick searches show no dialog.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!progressDialog.isCancelled())
								progressDialog.show();
						}
					}, 200);
					
				}
			};

			mSearchTask.execute(1);
	}

	/**
	 * cancel(true) may interrupt the worker; a cancelled task gets onCancelled instead of
	 * onPostExecute, which closes its progress dialog.
	 */
	void killSearch() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The search is stopped before its core is destroyed. The core exists only once the PDF
		// has opened.
		killSearch();
		if (mCore != null)
			mCore.onDestroy();
		MediaPlayerHelper.getInstance().stopSound();
	}


	/**
	 * Saves what onCreate restores: the zero-based page (only when the document view exists), the
	 * note visibility flag and the selected note.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		
		super.onSaveInstanceState(outState);
		if (mDocView != null)
			outState.putInt("page", mDocView.getDisplayedViewIndex());
		outState.putBoolean("showNotes", ReaderView.mShowNotes);
		outState.putParcelable("currentNote", mCurrentNote);
	}
	

	

	
	public File saveSharedAreaBitmap() throws IOException
	{
		// The share rectangle is in raw screen coordinates and is cropped from the document view's
		// drawing cache. That cache is enabled in setupDocView. Drawn upwards or to the left, its
		// corners are put in order first; it is kept inside the cache, and an area without a whole
		// pixel there (a tap) is not shared.
		mShareArea.sort();
		Bitmap cache = mDocView.getDrawingCache(false);
		if (!mShareArea.intersect(0, 0, cache.getWidth(), cache.getHeight()) || (int) mShareArea.width() < 1
				|| (int) mShareArea.height() < 1)
			throw new IOException("no share area");
		// The crop size comes from the sorted and clipped rectangle; for example, a drag from
		// (400, 300) back to (100, 100) gives a 300 by 200 bitmap at (100, 100).
		Bitmap bm = Bitmap.createBitmap(cache,(int) mShareArea.left,
					(int) mShareArea.top, (int)(mShareArea.right-mShareArea.left),(int)(mShareArea.bottom-mShareArea.top));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG quality.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Always the same file name in the public Downloads folder; FileOutputStream truncates an
		// existing file, so each share replaces the previous image.
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "kioskshare.jpeg");
		f.createNewFile();
		FileOutputStream fo = new FileOutputStream(f);
		try {
			fo.write(bytes.toByteArray());
			fo.flush();
		} finally {
			fo.close();
		}
		return f;
	}
	
	/**
	 * Sends the JPEG with the subject and body strings through an ACTION_SEND intent, passing the
	 * file as a file URI in EXTRA_STREAM and starting the intent directly.
	 */
	private void openShareIntentChooser(File shareFile)
	{
		Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
		picMessageIntent.setType("image/jpeg");
		picMessageIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.sharing_subject));
		picMessageIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.sharing_body));
		picMessageIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(shareFile));
		startActivity(picMessageIntent);
	}
	
}
