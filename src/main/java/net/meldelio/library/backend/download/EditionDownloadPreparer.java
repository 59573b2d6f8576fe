/*
 * Prepares an edition download: it writes the edition's metadata file, then queues one
 * DownloadFileCommand or DownloadZipCommand per file on EditionDownloadService, each wrapped in a
 * TimeoutRunnable with the same arguments. The preview image is queued first as page 1 and
 * config.xml is held back and queued last, so each command gets a page number out of a total of
 * files plus one. cancel only has an effect before run starts.
 */
package net.meldelio.library.backend.download;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;

import net.meldelio.library.backend.download.network.TimeoutRunnable;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.UtilFile;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.File;

import org.xmlpull.v1.XmlSerializer;

/**
 * Queues the downloads for all files of an edition
 */
class EditionDownloadPreparer implements Runnable {

    private static final String TAG = EditionDownloadPreparer.class.getName();
    private Edition mEdition;
    private Context mContext;
    private boolean isRunning;

    public EditionDownloadPreparer(Context context, Edition e) {
	this.mEdition = e;
	this.mContext = context;
	isRunning = true;
    }

    @Override
    public void run() {
	MyLog.d(TAG, "run");
	// A preparer cancelled before it runs queues nothing.
	if (!isRunning) {
	    return;
	}
	int currentPage = 1;
	// Example: three files, one of them config.xml, give pageCount 4; the preview is page 1, the
	// other two files pages 2 and 3, and config.xml page 4.
	int pageCount = this.mEdition.getFile().size() + 1;
	createMetadataFile();
	// start the cover download
	startPreviewImageDownload(pageCount);
	currentPage++;
	// iterate all the download files
	File configXMLFile = null;
	for (File f : this.mEdition.getFile()) {
	    // need to check the config.xml. Because is must be the last element
	    if (f.getLocalName() != null && f.getLocalName().equals("config.xml")) {
		// If several entries are named config.xml, only the last one found is kept and queued.
		configXMLFile = f;
		continue;
	    }
	    // Any type other than "zip" is fetched as a single file into its local path; zip files go
	    // to DownloadZipCommand, which gets no local path.
	    if (!f.getType().equals("zip")) {
		MyLog.d(TAG, "prepare binary file: " + f.getLocalName());
		EditionDownloadService.executeCommand(new TimeoutRunnable(20 * 60 * 1000, 25 * 1000, 5, new DownloadFileCommand(f, this.mEdition.getCategoryID(), f.getLocalPath(), this.mEdition
			.getID(), currentPage, pageCount)));
	    } else {
		MyLog.d(TAG, "prepare a zip file: " + f.getLocalName());
		EditionDownloadService.executeCommand(new TimeoutRunnable(20 * 60 * 1000, 25 * 1000, 5, new DownloadZipCommand(f, this.mEdition.getCategoryID(), this.mEdition.getID(), currentPage,
			pageCount)));
	    }
	    currentPage++;
	}
	// now download the config xml as the last one
	if (configXMLFile != null) {
	    EditionDownloadService.executeCommand(new TimeoutRunnable(20 * 60 * 1000, 25 * 1000, 5, new DownloadFileCommand(configXMLFile, this.mEdition.getCategoryID(), configXMLFile
		    .getLocalPath(), this.mEdition.getID(), currentPage, pageCount)));
	}
	// Cleared at the end so isRunning reports whether queuing has finished; calling cancel during
	// the loop does not stop it.
	isRunning = false;
    }

    /**
     * Create a metadatafile which contains the category id and name
     */
    private void createMetadataFile() {
	XmlSerializer serializer = Xml.newSerializer();
	StringWriter writer = new StringWriter();
	try {
	    serializer.setOutput(writer);
	    serializer.startDocument("UTF-8", true);

	    // CategoryID
	    serializer.startTag("", "metadata");
	    serializer.startTag("", "categoryid");
	    serializer.text(this.mEdition.getCategoryID());
	    serializer.endTag("", "categoryid");

	    serializer.startTag("", "categoryname");
	    serializer.text(this.mEdition.getCategoryName());
	    serializer.endTag("", "categoryname");

	    serializer.endTag("", "metadata");
	    serializer.endDocument();
	    UtilFile.writeMetadataToFile(this.mEdition.getEditionPath(), writer.toString());

	} catch (Exception e) {
	    // Any failure while building or writing the metadata is printed and swallowed, so the
	    // downloads are still queued.
	    e.printStackTrace();
	}
    }

    /**
     * Queue the download of the preview image as the first page
     * 
     * @param pageCount
     */
    private void startPreviewImageDownload(int pageCount) {
	File f = new File();
	f.setType("binary");
	f.setLocalName("preview.png");
	// An empty local path makes DownloadFileCommand save the preview directly in the edition
	// folder.
	f.setLocalPath("");
	f.setUrl(this.mEdition.getPreview());
	EditionDownloadService.executeCommand(new TimeoutRunnable(20 * 60 * 1000, 25 * 1000, 5, new DownloadFileCommand(f, this.mEdition.getCategoryID(), f.getLocalPath(), this.mEdition
		.getID(), 1, pageCount)));
    }

    public void cancel() {
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
