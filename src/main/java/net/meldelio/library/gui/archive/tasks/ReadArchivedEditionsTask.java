/*
 * Rebuilds the application's list of archived editions by walking the local storage root
 * recursively on a background thread. Each config.xml found becomes an Edition, built from that
 * config plus the metadata read from its folder. When no metadata comes back, the category id is
 * taken from the name of the parent folder. After the scan, the activity renders its UI and builds
 * its category menu.
 */
package net.meldelio.library.gui.archive.tasks;

import android.os.AsyncTask;

import java.io.File;

import net.meldelio.library.backend.web.ServerCalls;
import net.meldelio.library.backend.web.WebconnectionException;
import net.meldelio.library.classes.Constants;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.EditionConfig;
import net.meldelio.library.entities.Metadata;
import net.meldelio.library.gui.MyApplication;
import net.meldelio.library.gui.archive.ArchiveActivity;

public class ReadArchivedEditionsTask extends AsyncTask<Void, Void, Void>{
	private ArchiveActivity mActivity;
	private static final String TAG = ReadArchivedEditionsTask.class.getName();
	public ReadArchivedEditionsTask(ArchiveActivity act){
		super();
		mActivity = act;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		((MyApplication)mActivity.getApplication()).clearArchivedEditionsList();
		String rootPath = Constants.LOCAL_PATH;
		walk(rootPath);
		return null;
	}
	  public void walk( String path ) {

	        File root = new File( path );
	        File[] list = root.listFiles();

	        // listFiles returns null when the path is not a readable directory, which ends this
	        // branch of the recursion.
	        if (list == null) return;

	        for ( File f : list ) {
	            if ( f.isDirectory() ) {
	                walk( f.getAbsolutePath() );
	                System.out.println( "Dir:" + f.getAbsoluteFile() );
	            }
	            else {
	        		// The match ignores case, so a file named Config.XML also counts.
	        		if(f.getName().toLowerCase().equals("config.xml")){
	    				try {
	    					EditionConfig config = ServerCalls.getConfig(f.getAbsolutePath());
	    					// Here path is the folder that holds config.xml, so the metadata and
	    					// preview.png are looked up beside it.
	    					Metadata metadata = ServerCalls.getMetadata(path);
	    					Edition ed = new Edition();
	    					ed.setConfig(config);
	    					ed.setTitle(config.getTitle());
	    					ed.setReleaseDate(config.getReleaseDate());
	    					ed.setPreview(path+"/preview.png");
	    					ed.setID(config.getId());
	    					if(metadata!=null){
	    						ed.setCategoryName(metadata.getCategoryName());
	    						ed.setCategoryID(metadata.getCategoryId());
	    					} else {
	    						// Only the category id is set in this branch; the category name
	    						// stays unset.
	    						ed.setCategoryID(getCategoryId(path));
	    					}
	    					((MyApplication)mActivity.getApplication()).addArchivedEdition(ed);
	    					MyLog.d(TAG, "add edition: "+ed.getTitle()+" id: "+ed.getCategoryID());
	    				} catch (WebconnectionException e) {
	    					e.printStackTrace();
	    				}
	        		}
	            }
	        }
	    }
	  // the category id is the name of the folder containing the edition folder
	  private String getCategoryId(String editionPath) {
			// For "/root/42/ed7" the parent is "/root/42" and the id is "42". With no slash,
			// substring(0, -1) throws, and "" is returned.
			String catID = "";
			try
			{
			 String parentPath = editionPath.substring(0,editionPath.lastIndexOf("/"));
			 catID = parentPath.substring(parentPath.lastIndexOf("/")+1, parentPath.length());
			MyLog.d(TAG, "catid: "+catID);
			}catch(java.lang.IndexOutOfBoundsException e){
				MyLog.e(TAG, "IndexOutOfBounds");
				e.printStackTrace();
			}
			return catID;
		}
	/**
	 * Runs on the UI thread after the scan, so the activity can update its views from the rebuilt
	 * list.
	 */
	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		mActivity.renderUI();
		mActivity.setCategoryMenu();
	}
	
}
