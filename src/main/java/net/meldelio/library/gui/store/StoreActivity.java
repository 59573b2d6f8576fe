/*
 * Lists a store's editions, either as one grid holding the first category (simple store) or as a
 * header plus a horizontal gallery for each non-empty category, and lets the user open, download
 * or buy each one. Every item view carries its Edition as tag and is registered in mViewHelper
 * under the edition ID. That registration is how the click listeners, the buy and refund broadcast
 * receivers and the download callback find the row they must update. A click stores the edition in
 * the inherited mSelectedEdition and shows a download dialog, whose choice comes back through
 * onDownloadSelected or onBuySelected to start EditionDownloader or an in-app purchase. Download
 * events return through downloadCallback, which swaps the action button and progress bar on the UI
 * thread and adds finished editions to the application's archive.
 */
package net.meldelio.library.gui.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Collections;

import net.meldelio.library.R;
import net.meldelio.library.backend.download.EditionDownloader;
import net.meldelio.library.backend.download.IDownloadCallback;
import net.meldelio.library.classes.Constants;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.classes.ThemeManager;
import net.meldelio.library.classes.statistics.StatisticsWrapper;
import net.meldelio.library.classes.util.EditionUtil;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.Util;
import net.meldelio.library.classes.util.UtilIntent;
import net.meldelio.library.classes.util.UtilTime;
import net.meldelio.library.classes.util.UtilUDID;
import net.meldelio.library.entities.Category;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.Editions;
import net.meldelio.library.entities.StoreSwitchResult;
import net.meldelio.library.gui.MyApplication;
import net.meldelio.library.gui.archive.ArchiveActivity;
import net.meldelio.library.gui.archive.tasks.DeleteEditionTask;
import net.meldelio.library.gui.detail.DetailActivity;
import net.meldelio.library.gui.singlestore.StoreBaseActivity;
import net.meldelio.library.gui.store.adapter.RowAdapter;
import net.meldelio.library.gui.store.fragments.ExtendedDownloadDialogFragment;
import net.meldelio.library.gui.store.fragments.SimpleDownloadDialogFragment;
import net.meldelio.library.gui.store.fragments.StoreSwitchDialogFragment;
import net.meldelio.library.gui.store.helper.ViewHolderHelper;
import net.meldelio.library.gui.store.interfaces.DialogDownloadInterface;
import net.meldelio.library.gui.store.task.SaveUDIDTask;
import net.meldelio.library.gui.store.views.StoreActivityViews;

/**
 * Implements DialogDownloadInterface so the download dialogs can hand the user's choice back; both
 * choices act on mSelectedEdition, which must be set before a dialog is shown.
 */
public class StoreActivity extends StoreBaseActivity implements DialogDownloadInterface {

    private static final String TAG = StoreActivity.class.getName();
    /**
     * Menu item IDs; each must be distinct because onOptionsItemSelected dispatches on them, and
     * none may equal the ID 100 that the same switch uses for the push-ID dialog.
     */
    private static final int MENU_ARCHIVE = 10;
    private static final int MENU_ADD_UDID = 13;
    private static final int MENU_SEND_UDID = 12;
    private static final int MENU_RESTORE_TRANSACTIONS = 14;
    private static final int MENU_RELOAD = 15;
    private static final int MENU_STORE_SWITCH = 16;
    /**
     * Managed dialog ID passed to showDialog and matched again in onCreateDialog.
     */
    private static final int DIALOG_UDID = 2;
    /**
     * Galleries of the extended layout, rebuilt by buildList; updateGalleryMargins walks them
     * after layout to shift each one. Stays empty in simple-store mode.
     */
    private ArrayList<Gallery> mGalleries;
    /**
     * Stores from the intent extra "stores"; when null or empty, the store switch menu item and
     * dialog are never created.
     */
    private ArrayList<StoreSwitchResult> mAvailableStores;
    private MenuItem mMenuStoreSwitch;
    private StoreSwitchDialogFragment mStoreSwitchDialog;
    private SharedPreferences mPrefs;
    /**
     * Single adapter for the simple-store grid; renderItems appends the item views of the first
     * category to it.
     */
    private RowAdapter mGridAdapter;
    private StoreActivityViews views;
    /**
     * Maps edition IDs to their item views and tracks which editions are downloading; cleared on
     * each buildList, so a callback for an edition no longer shown gets null from getView.
     */
    private ViewHolderHelper mViewHelper;
    /**
     * Read once in onCreate; decides both the billing setup and the restore-transactions menu
     * item.
     */
    private boolean mUsesInAppBilling;

    /**
     * Fired when a purchase completes: takes the bought edition from the "edition" extra, sizes
     * its row's progress bar to the edition's file count and starts the download as if the user
     * had chosen it in the dialog.
     */
    private BroadcastReceiver mBuyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.d(TAG, "product buyed - start the download");
            mSelectedEdition = intent.getParcelableExtra("edition");
            View currentItem = mViewHelper.getView(mSelectedEdition.getID());
            // The edition's row may not be shown, e.g. after a reload or a store switch.
            if (currentItem != null) {
                ProgressBar progress = (ProgressBar) currentItem.findViewById(R.id.progress);            
                progress.setMax(mSelectedEdition.getFile().size());
            }
            // onDownloadSelected reads mSelectedEdition, so the assignment above must come first.
            onDownloadSelected();
        }
    };

    /**
     * Fired on a refund: takes the edition from the "edition" extra, resets its row's button to
     * the dark download action and runs DeleteEditionTask on the edition.
     */
    private BroadcastReceiver mRefundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.d(TAG, "product refunden - delete the edition");
            mSelectedEdition = intent.getParcelableExtra("edition");
            View currentItem = mViewHelper.getView(mSelectedEdition.getID());
            Button btAction = currentItem != null ? (Button) currentItem.findViewById(R.id.btAction) : null;
            if (btAction != null) {
                btAction.setText(R.string.download_item);
                btAction.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                btAction.setOnClickListener(onDownloadClickListener);
            }
            DeleteEditionTask task = new DeleteEditionTask();
            task.setCallback(deleteEditionCallback);            
            task.execute(mSelectedEdition);            
        }
    };
    
    /**
     * Shows the title-bar spinner while a delete runs; the window feature the spinner needs is
     * requested in onCreate.
     */
    private DeleteEditionTask.DeleteEditionInterface deleteEditionCallback = new DeleteEditionTask.DeleteEditionInterface() {             
            
        @Override
        public void onDeleteStart() {
            setProgressBarIndeterminateVisibility(true);
        }
        @Override
        public void onDeleteFinished() {
            setProgressBarIndeterminateVisibility(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws; it enables the
        // spinner used by buildList and the delete callback.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The store list and the switch dialog are prepared before super.onCreate, so
        // mCurrentSwitchValue is already set when the base activity's own setup runs.
        mAvailableStores = getIntent().getParcelableArrayListExtra("stores");
        setAvailableStores();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);
        views = new StoreActivityViews(this);

        // Restores the dataset that onSaveInstanceState parcelled under "data", so a recreated
        // activity keeps the editions it had loaded.
        if (savedInstanceState != null) {
            mDataset = savedInstanceState.getParcelable("data");
        }

        setActionbar();
        // setValues creates mViewHelper, which onResume and both receivers use, so it has to run
        // here before any of them can fire.
        setValues();        

        mUsesInAppBilling = ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.UsesInAppBilling);
        MyLog.d(TAG, "uses in app billing: " + mUsesInAppBilling);
        if (mUsesInAppBilling) {
            setupBilling();
        }

        if (ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.UsesPushNotifications)) {
            registerPush();
        }

        MyLog.d(TAG, "register receivers: " + Constants.RECEIVER_ITEM_BOUGHT);
        // Each receiver registered here is unregistered in onDestroy; registering in onCreate
        // keeps purchase and refund events handled while the activity is stopped but still alive.
        registerReceiver(mBuyReceiver, new IntentFilter(Constants.RECEIVER_ITEM_BOUGHT));
        registerReceiver(mRefundReceiver, new IntentFilter(Constants.RECEIVER_ITEM_REFUNDED));
    }   

    @Override
    protected void onStart() {
        super.onStart();
        StatisticsWrapper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatisticsWrapper.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the downloader callback is bound again; binding ends in
        // onBindCallbackFinished, which refreshes every action button through updateListView.
        mViewHelper.deleteEditionsInDownload();
        EditionDownloader.bindCallback(downloadCallback, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the store-switch dialog only when it is attached under the tag it was shown
        // with in onOptionsItemSelected.
        if (getFragmentManager().findFragmentByTag("store_switch_dialog") != null) {
            mStoreSwitchDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBuyReceiver);
        unregisterReceiver(mRefundReceiver);
    }

    private void setActionbar() {
        getActionBar().setTitle(R.string.store);
    }
    
    /**
     * Also initialises the project properties with this context before the theme background is
     * applied to the main layout.
     */
    private void setValues() {
    	mViewHelper = new ViewHolderHelper();  
    	ProjectProperties.getInstance().init(this);
        ThemeManager.setBackgroundStyle(views.llMain);        		       
                
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);        
    }

    /**
     * Does nothing without stores; otherwise reads the saved store and builds the switch dialog
     * once, and that one instance is reused for every later show.
     */
    public void setAvailableStores() {
    	if (isStoreSwitchAvailable()) {
            mCurrentSwitchValue = getCurrentStore();
            mStoreSwitchDialog = new StoreSwitchDialogFragment();
            mStoreSwitchDialog.setCallback(storeSwitchCallback);
            mStoreSwitchDialog.setDataset(mAvailableStores);
        }
    }

    /**
     * Falls back to the first store's name when no choice was saved; callers check
     * isStoreSwitchAvailable first because get(0) needs a non-empty list.
     */
    private String getCurrentStore() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("prefs_selected_store", mAvailableStores.get(0).getName());
    }

    private boolean isStoreSwitchAvailable() {
        return mAvailableStores != null && mAvailableStores.size() > 0;
    }

    /**
     * Adds a header view to the extended layout; a category without a name still gets the header,
     * with its layout's default text.
     */
    private void renderCategoryRow(Category cat) {
        MyLog.d(TAG, "renderCategoryRow");
     
        View row = View.inflate(this, R.layout.row_store_header, null);
        TextView title = (TextView) row.findViewById(R.id.tvHeader);
                
        if (cat.getName() != null) {
            title.setText(cat.getName());
            MyLog.d(TAG, "category name: " + cat.getName());
        }
        
        views.llContent.addView(row);
    }

    private void renderItemsSimple(Category cat) {
    	renderItems(cat, true);
    }
    
    private void renderItemsExtended(Category cat) {
    	renderItems(cat, false);
    }

    /**
     * Builds one item view per edition of the category. In simple mode the views go into the
     * shared grid adapter and the inflated row with its gallery is not used; otherwise the gallery
     * gets its own RowAdapter and is added to the content and to mGalleries.
     */
    private void renderItems(Category cat, boolean isSimple) {
        View row = View.inflate(this, R.layout.row_store_items, null);
        Gallery itemRow = (Gallery) row.findViewById(R.id.rowGallery);
        ArrayList<View> viewItems = new ArrayList<View>();
            
        if (cat.getEdition() != null) {
        	// Sorts the category's own list in place by the editions' natural order, so the
        	// category keeps that order afterwards.
        	Collections.sort(cat.getEdition());
        	MyLog.d(TAG, "cat "+cat.getName()+" size: "+cat.getEdition().size());
            for (Edition edition : cat.getEdition()) {
            	MyLog.d(TAG, "edition detail");
                // Copies the category's ID and name onto each edition, which then travels as the
                // view's tag and as the detail intent's extra.
                edition.setCategoryID(cat.getID());
                edition.setCategoryName(cat.getName());
                View itemView = View.inflate(this, R.layout.row_item, null);
            
                TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                TextView tvDate = (TextView) itemView.findViewById(R.id.tvDate);
                ImageView view = (ImageView) itemView.findViewById(R.id.ivItem);
                Button btShare = (Button) itemView.findViewById(R.id.btShare);
                Button btAction = (Button) itemView.findViewById(R.id.btAction);
                ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.progress);
                // The progress bar counts files: an edition with 12 files gets a maximum of 12,
                // and each onDownloadPartComplete sets the current part number; with no file list
                // the maximum is 0.
                if (edition.getFile() != null) {
                    progress.setMax(edition.getFile().size());
                } else {
                    progress.setMax(0);
                }
                progress.setProgress(0);
                // A rebuild during a running download keeps showing the progress bar in place of
                // the button.
                if (mViewHelper.isEditionInDownload(edition.getID())) {
                    progress.setVisibility(View.VISIBLE);
                    btAction.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.GONE);
                    btAction.setVisibility(View.VISIBLE);
                }
                // The click listeners read the edition back from this tag.
                btAction.setTag(edition);
                if (EditionUtil.isEditionAvailable(edition)) {
                    btAction.setText(R.string.view_item);
                    btAction.setOnClickListener(onOpenDetailClickListener);
                    // Passing null removes any darkening filter left from an earlier download
                    // state of the reused background.
                    btAction.getBackground().setColorFilter(null);
                    MyLog.d(TAG, "add to archive list");
                } else {
                    btAction.setText(R.string.download_item);
                    // MULTIPLY with black darkens the button background, marking an edition that
                    // is not yet available.
                    btAction.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    btAction.setOnClickListener(onDownloadClickListener);
                }
                setShareButton(edition, btShare);
                tvTitle.setText(edition.getTitle());
                tvDate.setText(UtilTime.getFormattedDate(edition.getReleaseDate(), "dd.MM.yyyy"));
                itemView.setTag(edition);
                // Registers the view by edition ID so the broadcasts and the download callback can
                // find it.
                mViewHelper.addView(edition.getID(), itemView);
                viewItems.add(itemView);
            } 
        }

        if (isSimple) {
            mGridAdapter.addAll(viewItems);    
        } else {
	        RowAdapter adapter = new RowAdapter(this);
	        adapter.setData(viewItems);
	        itemRow.setAdapter(adapter);        
	        mGalleries.add(itemRow);
	        views.llContent.addView(row);
        }
    
    }
	
    /**
     * Always hides the share button, whatever the edition.
     */
    public void setShareButton(Edition edition, Button btShare) {
    	btShare.setVisibility(View.GONE);        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {       
        menu.add(0, MENU_ARCHIVE, 0, R.string.archive).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, MENU_RELOAD, 1, "").setIcon(android.R.drawable.ic_menu_rotate).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The switch item exists only when stores are available; mMenuStoreSwitch keeps a
        // reference so a later store change can update its icon.
        if (isStoreSwitchAvailable()) {
            mMenuStoreSwitch = menu.add(0, MENU_STORE_SWITCH, 2, "");
            mMenuStoreSwitch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            setStoreMenuIcon(Util.getSwitchDrawable(this, getCurrentStore()));
        }

        if (ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.ShowDeviceIdMenu)) {
            menu.add(0, MENU_SEND_UDID, 1, R.string.send_udid).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.SHOW_CODE)) {
            menu.add(0, MENU_ADD_UDID, 1, R.string.enter_udid).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Restoring purchases is only offered when billing was set up in onCreate.
        if (mUsesInAppBilling) {
            menu.add(0, MENU_RESTORE_TRANSACTIONS, 2, R.string.restore_transactions).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A resId of -1 means no icon for the given store, and the first store's icon is used instead.
     * Does nothing before the menu is created, because mMenuStoreSwitch is still null then.
     */
    private void setStoreMenuIcon(int resId) {
        if (mMenuStoreSwitch != null) {
            if (resId == -1) {
                if (isStoreSwitchAvailable()) {
                    mMenuStoreSwitch.setIcon(Util.getSwitchDrawable(this, mAvailableStores.get(0).getName()));
                }
            } else {
                mMenuStoreSwitch.setIcon(resId);
            }
        }
    }

    private void restoreTransactions() {
        // Uses the inherited billing service; reachable only through the menu item added when
        // billing is in use.
        mBillingService.restoreTransactions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MyLog.d(TAG, "options item: " + item.getItemId());
        // Every listed case counts as handled; only unknown IDs go to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
        case MENU_ARCHIVE:
            Intent intArchive = new Intent(this, ArchiveActivity.class);
            startActivity(intArchive);
            break;
        case MENU_SEND_UDID:
            // Sends the device ID through any app that handles ACTION_SEND, picked from a chooser
            // with an empty title.
            String text = "Ger\u221a\u00a7te ID: " + UtilUDID.getUDID(this);
            Intent udidMail = new Intent(Intent.ACTION_SEND);
            udidMail.setType("text/html");
            udidMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.udid_email_subject));
            udidMail.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(udidMail, ""));
            break;
        // ID 100 opens the push-registration dialog built in onCreateDialog.
        case 100:
            showDialog(100);
            break;
        case MENU_ADD_UDID:
            showDialog(DIALOG_UDID);
            break;
        case MENU_RESTORE_TRANSACTIONS:
            restoreTransactions();
            break;
        case MENU_RELOAD:
            // startLoading is inherited and reloads the store; buildList then replaces all rows.
            startLoading();
            break;
        case MENU_STORE_SWITCH:
            // Shown under the tag that onPause looks up to dismiss it.
            mStoreSwitchDialog.show(getFragmentManager(), "store_switch_dialog");
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_UDID:
            final EditText etUDID = new EditText(this);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.enter_udid).setView(etUDID)
                    .setPositiveButton(R.string.enter_udid, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String newUdid = etUDID.getText().toString();
                            // Empty input only shows a toast; a non-empty ID is handed to
                            // SaveUDIDTask together with the current ID, which goes in as the
                            // first argument.
                            if (newUdid.length() > 0) {
                                dismissDialog(DIALOG_UDID);                                
                                String oldUdid = UtilUDID.getUDID(StoreActivity.this);
                                new SaveUDIDTask(StoreActivity.this).execute(oldUdid, newUdid);
                                // Clearing the field matters because the managed dialog, with this
                                // EditText, is reused the next time it is shown.
                                etUDID.setText("");
                            } else {
                                Toast.makeText(StoreActivity.this, R.string.no_udid_entered, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).create();
            break;
        case 100:
            // Shows the GCM registration ID as text inside an EditText instead of a plain message.
            String message = "Push ID: "+GCMRegistrar.getRegistrationId(this);
            EditText et = new EditText(this);
            et.setText(message);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.push_id).setView(et).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Re-evaluates availability for every registered row and resets only the action button's
     * label, filter and listener; progress bars and visibility are left as they are.
     */
    private void updateListView() {
        for (View v : mViewHelper.getViews()) {
            Edition edition = (Edition) v.getTag();
            Button btAction = (Button) v.findViewById(R.id.btAction);
            if (EditionUtil.isEditionAvailable(edition)) {
                btAction.setText(R.string.view_item);
                btAction.setOnClickListener(onOpenDetailClickListener);
                btAction.getBackground().clearColorFilter();
            } else {
                btAction.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                btAction.setText(R.string.download_item);
                btAction.setOnClickListener(onDownloadClickListener);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The parcelled dataset is read back in onCreate.
        outState.putParcelable("data", mDataset);
    }

    @Override
    public void buildList(Editions result) {
        setProgressBarIndeterminateVisibility(false);
        mGalleries = new ArrayList<Gallery>();
        MyLog.d(TAG, "onLoadFinished");
        views.llContent.removeAllViews();
        mGalleries.clear();
        mViewHelper.clear();
        if (result.getCategory() != null) {
            MyLog.d(TAG, "cat count: " + result.getCategory().size());
            boolean simpleStore = ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.SimpleStore);
            MyLog.d(TAG, "simplestore: "+simpleStore);
            if (simpleStore) {
            	views.simpleGrid.setVisibility(View.VISIBLE);
                views.extendedScroller.setVisibility(View.GONE);
            	mGridAdapter = new RowAdapter(this);
            	views.simpleGrid.setAdapter(mGridAdapter);
            	// Simple mode shows only the first category in the grid; any further categories
            	// are not rendered.
            	Category cat = result.getCategory().get(0);
            	renderItemsSimple(cat);
            	
            } else {
            	views.simpleGrid.setVisibility(View.GONE);
            	views.extendedScroller.setVisibility(View.VISIBLE);
	            // Constant true, so each rendered category gets its header row.
	            boolean renderRowHeaders = true;
	            for (Category cat : result.getCategory()) {
	                // Categories with a null or empty edition list get neither a header nor a
	                // gallery.
	                if (cat.getEdition() != null && cat.getEdition().size() > 0) {
	                    if (renderRowHeaders) {
	                        renderCategoryRow(cat);
	                    }
	                    renderItemsExtended(cat);
	                }
	            }
            }
        }
        
        // Content stays hidden until the gallery margins are set; the 100 ms delay gives the
        // layout pass time to measure item and gallery widths, which read as 0 before it.
        views.llContent.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(updateGalleries, 100);
    }

    Runnable updateGalleries = new Runnable() {

        @Override
        public void run() {
            updateGalleryMargins();
        }
    };

    /**
     * Aligns every gallery by the width of its first item, then shows the content hidden in
     * buildList. In simple mode mGalleries is empty, so this only makes the content visible.
     */
    private void updateGalleryMargins() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        for (Gallery gallery : mGalleries) {
            MyLog.d(TAG, "gallery2:" + gallery);
            SpinnerAdapter adapter = gallery.getAdapter();
            View v = (View) adapter.getItem(0);
            alignGalleryToLeft(gallery, v.getWidth());
        }
        views.llContent.setVisibility(View.VISIBLE);
    }

    /**
     * Gallery centres its selected item, so a negative left margin shifts the whole gallery to
     * move the first item toward the left edge. For a 720 px gallery and 200 px items the offset
     * is 520 and the left margin becomes -520; for a 150 px gallery it is 75 - 100 = -25, giving a
     * left margin of 25. Integer division truncates the halves.
     */
    private void alignGalleryToLeft(Gallery gallery, int width) {

        int galleryWidth = gallery.getWidth();
        int itemWidth = width;
        int spacing = 0;
        int offset;

        /* if gallery size <= item size */
        if (galleryWidth <= itemWidth) {
            offset = galleryWidth / 2 - itemWidth / 2 - spacing;
        } else {
            offset = galleryWidth - itemWidth + 0 /* right spacing */;
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
        // Only the left margin changes; the other margins are kept.
        mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        gallery.setLayoutParams(mlp);
    }

    @Override
    public void onDownloadSelected() {
        // mSelectedEdition is set either by the download click listener or by the buy receiver.
        EditionDownloader.startDownloadEdition(downloadCallback, this, mSelectedEdition);
    }

    @Override
    public void onBuySelected() {
        MyLog.d(TAG, "start buying");
        startBuying(mSelectedEdition);
    }

    /**
     * The request uses the edition's in-app product ID and billing payload; one toast appears when
     * the service rejects the request and another when billing is not supported at all.
     */
    private void startBuying(Edition edition) {
        MyLog.d(TAG, "startBuying: "+edition.getIApID());
        if (mIsBillingSupported) {
            if (!mBillingService.requestPurchase(edition.getIApID(), edition.getBillingPayload())) {
                Toast.makeText(this, "Leider sind InApp Eink\u221a\u00a7ufe mit Ihrer Konfiguration nicht m\u221a\u2202glich", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Leider sind InApp Eink\u221a\u00a7ufe auf Ihrem Ger\u221a\u00a7t nicht m\u221a\u2202glich", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the detail screen for the tapped edition, recording an open event first.
     */
    protected View.OnClickListener onOpenDetailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Edition ed = (Edition) v.getTag();
            StatisticsWrapper.recordEventOpen(ed.getTitle()); 
            Intent detailIntent = new Intent(getApplicationContext(), DetailActivity.class);
            detailIntent.putExtra("extra_edition_object", ed);
            startActivity(detailIntent);
        }
    };

    /**
     * Remembers the tapped edition, then shows either the simple dialog with only its title and a
     * download label, or the extended dialog that gets the whole edition and a buy label for
     * non-free editions; both use the same tag.
     */
    protected View.OnClickListener onDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mSelectedEdition = (Edition) v.getTag();
            boolean useSimple = ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.UsesSimpleDownloadDialog);
            if (useSimple) {
                DialogFragment newFragment = SimpleDownloadDialogFragment.newInstance(mSelectedEdition.getTitle(), getString(R.string.download_item));
                newFragment.show(getFragmentManager(), "downloadDialog");
            } else {
                MyLog.d(TAG, "edition is free: "+mSelectedEdition.isFree());
                String buttonTitle = getString(R.string.download_item);
                if (!mSelectedEdition.isFree()) {
                    buttonTitle = getString(R.string.buy);
                }
                DialogFragment newFragment = ExtendedDownloadDialogFragment.newInstance(mSelectedEdition, buttonTitle);
                newFragment.show(getFragmentManager(), "downloadDialog");
            }
        }
    };

    /**
     * A new store updates mCurrentSwitchValue and the menu icon, then reloads; the choice is not
     * written to the "prefs_selected_store" preference here.
     */
    private StoreSwitchDialogFragment.IStoreSwitched storeSwitchCallback = new StoreSwitchDialogFragment.IStoreSwitched() {

        @Override
        public void onStoreSwitch(StoreSwitchResult newStore) {
            mCurrentSwitchValue = newStore.getName();
            setStoreMenuIcon(Util.getSwitchDrawable(StoreActivity.this, mCurrentSwitchValue));
            startLoading();
        }
    };

    /**
     * View changes are posted with runOnUiThread, so these methods can run off the UI thread; the
     * helper lookups happen on the calling thread.
     */
    private IDownloadCallback downloadCallback = new IDownloadCallback() {

        @Override
        public void onError(String edition_id, int error_code) {
            MyLog.d(TAG, "errorCode: " + error_code);
            final View currentItem = mViewHelper.getView(edition_id);
            if (currentItem != null) {
                MyLog.d(TAG, "view item: " + currentItem);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(StoreActivity.this, R.string.error_download, Toast.LENGTH_LONG).show();
                        Button btAction = (Button) currentItem.findViewById(R.id.btAction);
                        btAction.setVisibility(View.VISIBLE);
                        btAction.setText(R.string.download_item);
                        btAction.setOnClickListener(onDownloadClickListener);
                        ProgressBar progress = (ProgressBar) currentItem.findViewById(R.id.progress);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
            // The edition leaves the in-download set even when its row is not shown, so a later
            // rebuild shows its button again.
            mViewHelper.removeEditionInDownload(edition_id);
        }

        @Override
        public void onDownloadPartComplete(String edition_id, final int curPage) {
            MyLog.d(TAG, "page finished: " + edition_id + " - " + curPage);
            // Marked on every part, not only the first; renderItems uses this mark to show the
            // progress bar after a rebuild.
            mViewHelper.addEditionInDownload(edition_id);
            final View currentItem = mViewHelper.getView(edition_id);
            if (currentItem != null) {
                MyLog.d(TAG, "view item: " + currentItem);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Button btAction = (Button) currentItem.findViewById(R.id.btAction);
                        btAction.setVisibility(View.GONE);
                        Edition edition = (Edition) currentItem.getTag();
                        ((MyApplication) getApplication()).removeArchivedEdition(edition);
                                                
                        ProgressBar progress = (ProgressBar) currentItem.findViewById(R.id.progress);
                        progress.setProgress(curPage);
                        progress.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                MyLog.e(TAG, "currentItem is null");
            }
        }

        @Override
        public void onDownloadFinished(String edition_id) {
            MyLog.d(TAG, "download finished: " + edition_id);
            final View currentItem = mViewHelper.getView(edition_id);
            mViewHelper.removeEditionInDownload(edition_id);
            if (currentItem != null) {
                Edition ed = (Edition) currentItem.getTag();
                // Points the preview at preview.png inside the edition's path before the edition
                // is added to the archive.
                ed.setPreview(ed.getEditionPath()+"/preview.png");
                ((MyApplication) getApplication()).addArchivedEdition(ed);
                StatisticsWrapper.recordEventDownload(ed.getTitle()); 
                // The broadcast lets other screens, such as the archive, refresh their lists.
                UtilIntent.sendBroadcast(StoreActivity.this, "net.meldelio.library.ARCHIVE_ITEM_CHANGED");
                MyLog.d(TAG, "view item: " + currentItem);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Button btAction = (Button) currentItem.findViewById(R.id.btAction);
                        btAction.setVisibility(View.VISIBLE);
                        btAction.setText(R.string.view_item);
                        btAction.getBackground().clearColorFilter();
                        btAction.setOnClickListener(onOpenDetailClickListener);
                        Button btShare = (Button) currentItem.findViewById(R.id.btShare);
                        setShareButton(mSelectedEdition, btShare);
                        ProgressBar progress = (ProgressBar) currentItem.findViewById(R.id.progress);
                        progress.setVisibility(View.GONE);
                    }
                });
            } else {
                MyLog.e(TAG, "currentItem is null");
            }
        }

		@Override
		public void onBindCallbackFinished() {
			// Binding finished, so every row's button is brought in line with which editions are
			// now available.
			MyLog.d(TAG, "bindCallbackFinished");
			updateListView();
		}
    };

    

}
