/*
 * Gives tests a common way to reset the app's settings and local storage. It runs one stub store
 * server that all tests in the JVM share and points the settings' server URLs at it. It also
 * installs sample editions from stubs/data and opens them in the reader. The server is held in a
 * static field, so once it has started, reset re-points the freshly loaded settings at it.
 * Settings are changed by writing into ProjectProperties' private properties through reflection.
 */
package net.meldelio.library;

import android.content.Intent;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import com.artifex.mupdf.ReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.meldelio.library.backend.web.ServerCalls;
import net.meldelio.library.classes.Constants;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.util.UtilFile;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.EditionConfig;
import net.meldelio.library.gui.detail.DetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlSerializer;

import stubserver.StubServer;

/**
 * Shared test helpers: settings, the stub store server and installed sample editions.
 */
public class TestSupport {
	/**
	 * Root of the sample data, relative to the working directory; the stub server serves from it
	 * and installEdition copies from it.
	 */
	public static final File DATA_DIR = new File("stubs/data");
	private static StubServer sServer;

	/** Reloads settings.properties, empties LOCAL_PATH and points the URLs at the stub server when it runs. */
	public static void reset() {
		// Release comes before init so that the reload replaces values an earlier test changed
		// through setSetting.
		ProjectProperties.getInstance().releaseProperties();
		ProjectProperties.getInstance().init(RuntimeEnvironment.getApplication());
		File local = new File(Constants.LOCAL_PATH);
		// Clearing and recreating LOCAL_PATH leaves an empty folder, so editions installed or
		// downloaded by earlier tests are gone.
		UtilFile.clearDirectory(local);
		local.mkdirs();
		// Before the first server() call there is no server to point at, and the URLs stay as the
		// settings file gives them.
		if (sServer != null) {
			pointAt(sServer.port());
		}
	}

	public static void setSetting(String key, String value) {
		try {
			// init runs first so that a setting can be changed even when no reset has loaded the
			// properties yet.
			ProjectProperties.getInstance().init(RuntimeEnvironment.getApplication());
			// The private mProperties field is changed in place through reflection, and a missing
			// or renamed field ends in IllegalStateException.
			Field field = ProjectProperties.class.getDeclaredField("mProperties");
			field.setAccessible(true);
			((Properties) field.get(ProjectProperties.getInstance())).setProperty(key, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stub server, started once on a free port; the server URLs of the settings point at it. */
	public static StubServer server() {
		if (sServer == null) {
			// Port 0 lets the system choose a free port, and the server is started once and reused
			// by every later call.
			sServer = new StubServer(0, DATA_DIR).start();
		}
		// Pointing again on each call restores the URLs even after a reset reloaded them or a test
		// moved one elsewhere.
		pointAt(sServer.port());
		return sServer;
	}

	private static void pointAt(int port) {
		// All four URLs go to the same loopback host and port; the store URL ends in a slash and
		// the store list is stores.xml there.
		String host = "http://127.0.0.1:" + port;
		setSetting("StoreUrl", host + "/");
		setSetting("StoreSwitchUrl", host + "/stores.xml");
		setSetting("PushServerUrl", host + "/push");
		setSetting("StatisticsHost", host);
	}

	/**
	 * Puts stubs/data/editions/<id> into LOCAL_PATH/<categoryId>/<id> as a finished download does:
	 * zips unpacked, metadata.xml written.
	 */
	public static Edition installEdition(String id, String categoryId, String categoryName) {
		Edition edition = new Edition();
		edition.setID(id);
		edition.setCategoryID(categoryId);
		edition.setCategoryName(categoryName);
		// The target folder is the edition's own path, derived from the ids set above, so the
		// files land where the app looks for this edition.
		File target = new File(edition.getEditionPath());
		target.mkdirs();
		try {
			// Zip files are unpacked into the folder and other files are copied as they are,
			// replacing an existing copy. A missing sample folder makes listFiles return null, and
			// that ends in the IllegalStateException below.
			for (File f : new File(DATA_DIR, "editions/" + id).listFiles()) {
				if (f.getName().endsWith(".zip")) {
					unzip(f, target);
				} else {
					Files.copy(f.toPath(), new File(target, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			// metadata.xml gets a metadata root holding categoryid and categoryname, written with
			// a UTF-8 declaration marked standalone.
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "metadata");
			serializer.startTag("", "categoryid").text(categoryId).endTag("", "categoryid");
			serializer.startTag("", "categoryname").text(categoryName).endTag("", "categoryname");
			serializer.endTag("", "metadata");
			serializer.endDocument();
			UtilFile.writeMetadataToFile(target.getPath(), writer.toString());
			// The title and release date come from the edition's config.xml, so every sample
			// edition needs one.
			EditionConfig config = ServerCalls.getConfig(new File(target, "config.xml").getPath());
			edition.setConfig(config);
			edition.setTitle(config.getTitle());
			edition.setReleaseDate(config.getReleaseDate());
		} catch (Exception e) {
			throw new IllegalStateException("cannot install edition " + id, e);
		}
		// The preview path is set last, to preview.png inside the folder, and whether that file
		// exists is not checked.
		edition.setPreview(edition.getEditionPath() + "/preview.png");
		return edition;
	}

	/** Opens the reader on the edition as the store and the archive do, and lets it load. */
	public static DetailActivity openReader(Edition edition) {
		return readerController(edition).get();
	}

	/** openReader's reader, with the controller that can take it through pause, stop and destroy. */
	public static ActivityController<DetailActivity> readerController(Edition edition) {
		// The edition travels as the extra the reader reads, the same way the store and the
		// archive pass it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("extra_edition_object", edition);
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		// Idling the main looper lets the reader's posted loading work run before the controller
		// is returned.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The page view of an open reader. */
	public static ReaderView reader(View v) {
		// A depth-first search that returns the first ReaderView in the tree, or null when there
		// is none.
		if (v instanceof ReaderView)
			return (ReaderView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ReaderView found = reader(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	private static void unzip(File zip, File target) throws IOException {
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File out = new File(target, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created for each file entry because an archive may list files
				// without separate directory entries.
				out.getParentFile().mkdirs();
				try (FileOutputStream fos = new FileOutputStream(out)) {
					// transferTo copies only the current entry, because the ZipInputStream reports
					// end of stream at the end of each entry.
					in.transferTo(fos);
				}
			}
		}
	}
}
