/*
 * File helpers for emptying and deleting directory trees, copying a stream into an app-private
 * directory and reading it back, marking a folder with .nomedia, and writing metadata.xml.
 * Failures are mostly logged rather than thrown, so callers see them only as a false or null
 * result, and writeMetadataToFile reports nothing at all.
 */
package net.meldelio.library.classes.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UtilFile {
	private static final String TAG = UtilFile.class.getName();

	public static boolean clearDirectory(File path) {
		MyLog.d(TAG, "delete files from: " + path.toString());
		// A missing directory counts as already cleared and still returns true.
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Subdirectories go through deleteDirectory, which calls back here to empty them
				// first, so the recursion walks the whole tree.
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
			// The result of each delete is not checked, so true only means the path existed or was
			// missing.
			return true;
		} else {
			return true;
		}

	}

	/**
	 * Deletes depth first, children before the directory itself, and returns false at the first
	 * entry that could not be deleted. A plain file goes straight to delete.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	public static boolean deleteDirectory(File path) {
		// Empties the directory first because File.delete removes only empty directories.
		clearDirectory(path);
		return path.delete();
	}

	public static boolean writeToInternalFilePath(Context context, String path, String filename, InputStream content) {
		boolean result = false;
		File nfilepath;
		// getDir creates the named directory in the app's private storage if it does not exist
		// yet.
		nfilepath = context.getDir(path, Context.MODE_PRIVATE);
		if (nfilepath != null) {
			File new_file = new File(nfilepath + File.separator + filename);
			try {
				if (!new_file.exists()) {
					new_file.createNewFile();
				}
				// FileOutputStream truncates an existing file, so the new content replaces the
				// old.
				FileOutputStream fos = new FileOutputStream(new_file);
				try {
					byte[] buf = new byte[1024];
					int len;
					while ((len = content.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
					// A newline is appended after the copied bytes, so a 10-byte stream produces
					// an 11-byte file.
					fos.write('\n');
					fos.flush();
				} finally {
					fos.close();
				}
				// The caller's stream is closed only when the copy succeeds; after an IOException
				// it is left open.
				content.close();
				result = true;
			} catch (IOException e) {
				MyLog.printStackTrace(e);
			}
		}
		return result;
	}

	/**
	 * Returns null when the file is absent. Otherwise the caller owns the returned stream and has
	 * to close it.
	 */
	public static InputStream readFromInternalFilePath(Context context, String path, String filename) {
		InputStream is = null;
		File f;
		f = context.getDir(path, Context.MODE_PRIVATE);
		if (f != null) {
			File new_file = new File(f + File.separator + filename);
			if (new_file.exists()) {
				try {
					is = new FileInputStream(new_file);
				} catch (FileNotFoundException e) {
					MyLog.printStackTrace(e);
				}
			}
		}
		return is;
	}

	public static void createNoMediaFile(String filePath) throws IOException {
		File nomedia = new File(filePath, ".nomedia");
		// createNewFile leaves an existing .nomedia file untouched and returns false, and that
		// result is ignored here.
		nomedia.createNewFile();
	}

	public static void writeMetadataToFile(String path, String xmlData) {
		String filename = "metadata.xml";
		
		
		File file = new File(path);
		FileOutputStream fos = null;
		try {
			
			if (!file.exists()) {
					file.mkdirs();
			}
			
			File file1 = new File(path, filename);
			
			if (!file1.exists()) { 
				file1.createNewFile(); 
			}
			
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			byte[] data = xmlData.getBytes();
			fos = new FileOutputStream(file1);
			fos.write(data);
			fos.flush();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}



}
