/*
 * Builds intents that send or open an edition's content PDF through the system chooser. Both paths
 * take the file from getPdfUri, which joins the edition folder and the config's PDF name into a
 * file Uri. Sending adds the email subject and body from the project settings.
 */
package net.meldelio.library.gui.all;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.meldelio.library.R;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.entities.Edition;

/**
 * Hands an edition's PDF (its config must be loaded) to other apps.
 */
public class SharingHelper {
	private static final String PDF_TYPE = "application/pdf";
	private Activity mActivity;
	private Edition mEdition;

	public SharingHelper(Activity activity, Edition edition) {
		mActivity = activity;
		mEdition = edition;
	}

	private Uri getPdfUri() {
		// Throws a NullPointerException while getConfig() is still null; the path is edition
		// folder, separator, PDF name, e.g. /x/ed1 + / + content.pdf.
		return Uri.fromFile(new File(mEdition.getEditionPath() + File.separator + mEdition.getConfig().getContentPDF()));
	}

	/** sends the PDF, with subject and text from the settings */
	public void startPDFSharing() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(PDF_TYPE);
		intent.putExtra(Intent.EXTRA_SUBJECT, ProjectProperties.getInstance().getStringProperty(SettingsConstants.EmailSharingSubject));
		intent.putExtra(Intent.EXTRA_TEXT, ProjectProperties.getInstance().getStringProperty(SettingsConstants.EmailSharingBody));
		intent.putExtra(Intent.EXTRA_STREAM, getPdfUri());
		// The chooser is shown every time, even when the user has picked a default app for this
		// kind of intent.
		mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.send_pdf)));
	}

	/** opens the PDF in a PDF viewer */
	public void startPDFShowing() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getPdfUri(), PDF_TYPE);
		mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.open_pdf)));
	}
}
