/*
 * Deletes an edition's folder on a background thread, between optional start and finish callbacks
 * that run on the UI thread. Call setCallback before execute, or onDeleteStart is not delivered.
 */
package net.meldelio.library.gui.archive.tasks;

import android.os.AsyncTask;

import java.io.File;

import net.meldelio.library.classes.util.UtilFile;
import net.meldelio.library.entities.Edition;

public class DeleteEditionTask extends AsyncTask<Edition, Void, Void>{
	public interface DeleteEditionInterface{
		public void onDeleteStart();
		public void onDeleteFinished();
	}
	private DeleteEditionInterface mCallback;
	
	public DeleteEditionTask() {
		super();
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		if(mCallback!=null)
			mCallback.onDeleteStart();
	}
	
	@Override
	protected Void doInBackground(Edition... params) {
		// Only a call with exactly one edition touches the disk; with zero or several editions
		// nothing is deleted, but both callbacks still fire.
		if(params.length==1){
			Edition editionToDelete = params[0];
	        //delete data
			File path = new File(editionToDelete.getEditionPath());
			UtilFile.deleteDir(path);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		if(mCallback!=null)
			mCallback.onDeleteFinished();
		
	}
	
	public DeleteEditionInterface getCallback() {
		return mCallback;
	}

	public void setCallback(DeleteEditionInterface callback) {
		this.mCallback = callback;
	}
	
}
