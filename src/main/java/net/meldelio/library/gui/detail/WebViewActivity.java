/*
 * Shows the page named by the "extra_url" intent extra in a WebView. Back and forward action items
 * are visible only when the WebView history allows them. A share item opens a popup to copy, open
 * or send the current URL. onCreate requests the progress feature before the content is set,
 * configures the WebView, and loads the URL only on a fresh start. After recreation, the WebView's
 * own saved state brings back its page and history instead. Page callbacks toggle the title-bar
 * spinner and refresh the navigation items.
 */
package net.meldelio.library.gui.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import net.meldelio.library.R;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.gui.MainActivity;
import net.meldelio.library.gui.detail.views.WebViewActivityViews;

public class WebViewActivity extends MainActivity implements PopupMenu.OnMenuItemClickListener {
	private static final String TAG = WebViewActivity.class.getName();
	private WebViewActivityViews views;
	private String mUrl;
	private MenuItem mMenuPrevious, mMenuForward;
	private static final int MENU_PREVIOUS = 1, MENU_FORWARD =2, MENU_SHARE = 3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, or Android throws, so this
		// comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		MyLog.d(TAG, "onCreate");
		setContentView(R.layout.activity_webview);
		this.views = new WebViewActivityViews(this);
		setupActionbar();
		setupWebview();
		// On recreation, onRestoreInstanceState restores the WebView, and loading mUrl again would
		// replace that restored history.
		if(savedInstanceState==null)
			loadPage();
	}
	
	private void loadPage(){
		this.views.web.loadUrl(this.mUrl);
	}
	
	private void setupActionbar(){
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("");
		
	}
	
	private void setupWebview(){
		// mUrl is read here, so setupWebview must run before loadPage; it is null when the extra
		// is missing.
		this.mUrl = getIntent().getStringExtra("extra_url");
		MyLog.d(TAG, "load: "+mUrl);
		views.web.getSettings().setBuiltInZoomControls(true);
		views.web.getSettings().setJavaScriptEnabled(true);
		views.web.getSettings().setSupportZoom(true);
		views.web.getSettings().setAllowFileAccess(true);
		views.web.setVerticalScrollBarEnabled(false);
		views.web.setHorizontalScrollBarEnabled(false);
		
		views.web.getSettings().setDomStorageEnabled(true);
		views.web.getSettings().setAllowContentAccess(true);
		views.web.getSettings().setPluginState(WebSettings.PluginState.ON);
		views.web.setWebChromeClient(chromeClient);
		views.web.setWebViewClient(client);
	}
	
/**
 * Only logs console messages, through the three-argument overload.
 */
private WebChromeClient chromeClient = new WebChromeClient(){
		
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			MyLog.d(TAG, "message: "+message);
		}
	};
	
	private WebViewClient client = new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.d(TAG, "started");
			setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {

			MyLog.d(TAG, "finished");

			setProgressBarIndeterminateVisibility(false);
			// Refreshed after each finished or failed load, since those change what canGoBack and
			// canGoForward report.
			updateMenu();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {			
			setProgressBarIndeterminateVisibility(false);
			updateMenu();
		}
		
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The items are kept in fields so updateMenu can toggle them. They stay null until the
		// menu exists, which updateMenu checks.
		mMenuPrevious = menu.add(0, MENU_PREVIOUS, 0, "");
		mMenuPrevious.setIcon(R.drawable.nav_previous);
		mMenuForward = menu.add(0, MENU_FORWARD, 0, "");
		mMenuForward.setIcon(R.drawable.nav_forward);
		mMenuForward.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mMenuPrevious.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0,MENU_SHARE,0,"Teilen").setIcon(android.R.drawable.ic_menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	private void updateMenu() {
		if(mMenuPrevious!=null)
			mMenuPrevious.setVisible(views.web.canGoBack());
		if(mMenuForward!=null)
			mMenuForward.setVisible(views.web.canGoForward());
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
		switch(item.getItemId()){
			// The home arrow closes this activity instead of navigating up.
			case android.R.id.home:
				finish();
			break;
			case MENU_PREVIOUS:
				this.views.web.goBack();
				break;
			case MENU_FORWARD:
				this.views.web.goForward();
				break;
			case MENU_SHARE:
				// Anchors the popup to the action-bar view that has the share item's id.
				View menuItemView = findViewById(item.getItemId());
				showPopup(menuItemView);
				break;
			default: result = false;
		}
		return result;
	}
	
	public void showPopup(View v) {
	    PopupMenu popup = new PopupMenu(this, v);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.menu_web_share_actions, popup.getMenu());
	    popup.show();
		// Setting the listener after show still catches every click, because no click can be
		// handled before this method returns on the UI thread.
		popup.setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		MyLog.d(TAG, "item click: "+item.getItemId());
		boolean result = true;
        if (item.getItemId() == R.id.copyURL) {
        	this.copyUrlToClipboard();
        } else if (item.getItemId() == R.id.openURL) {
            this.openUrlInBrowser();
        } else if (item.getItemId() == R.id.sendURL) {
           this.sendUrl();
        } else {
        	result = false;
        }
		return result;
	}

	

	/**
	 * Shares the URL shown now, which may differ from mUrl after the user navigates; the chooser
	 * title is empty.
	 */
	private void sendUrl() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, views.web.getUrl());
		startActivity(Intent.createChooser(sharingIntent, ""));
	}

	private void openUrlInBrowser() {
		// Wrapping the intent in a chooser makes the user pick an app even when a default browser
		// is set.
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(views.web.getUrl()));
		startActivity(Intent.createChooser(i, ""));
	}
	
	private void copyUrlToClipboard(){
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Url", this.views.web.getUrl());
		clipboard.setPrimaryClip(clip);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saves the WebView's history into the same bundle that onRestoreInstanceState later hands
		// back.
		views.web.saveState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		views.web.restoreState(savedInstanceState);
	}
}
