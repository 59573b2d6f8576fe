/*
 * Builds GET requests to the store server, reads the whole answer as UTF-8 and turns its XML into
 * Editions or StoreSwitchResult lists; it also reads config.xml and metadata.xml from edition
 * folders. get is the only network path: it requires a 200 answer and wraps every I/O error in
 * WebconnectionException. parseEditions walks the edition tree with a pull parser, while
 * readRecords flattens every element with a given name into a map of its children's texts, which
 * getStores, getConfig and getMetadata then copy into entities.
 */
package net.meldelio.library.backend.web;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.Util;
import net.meldelio.library.classes.util.UtilUDID;
import net.meldelio.library.entities.Category;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.EditionConfig;
import net.meldelio.library.entities.Editions;
import net.meldelio.library.entities.File;
import net.meldelio.library.entities.Metadata;
import net.meldelio.library.entities.StoreSwitchResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The calls to the store server and the reading of the xml files an edition download leaves.
 * Server calls carry the device code, the Android id and the language as query parameters.
 */
public class ServerCalls {
	private static final String TAG = ServerCalls.class.getName();
	/**
	 * Used as both the connect and the read timeout, in ms.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * The edition list of the store: StoreUrl + StoreEditionsFile, or with a switch value
	 * StoreUrl + switchValue + "/" + StoreEditionsFile.
	 */
	public static Editions getEditions(Context context, String switchValue) throws WebconnectionException {
		ProjectProperties props = ProjectProperties.getInstance();
		String url = props.getStringProperty(SettingsConstants.StoreUrl);
		// Example: switch value "north" gives StoreUrl + "north/" + StoreEditionsFile +
		// "?udid=...&androidid=...&lang=...". Both null and "" keep the plain store path.
		if (switchValue != null && switchValue.length() > 0) {
			url += encode(switchValue) + "/";
		}
		url += props.getStringProperty(SettingsConstants.StoreEditionsFile) + "?" + deviceParams(context);
		return parseEditions(get(url));
	}

	/**
	 * Stores a purchase state change on the server; the answer holds the edition bought.
	 */
	public static Editions storeIAPItem(Context context, String editionID, String orderID, String productID, long time, int state)
			throws WebconnectionException {
		// time and state are numbers and are appended without encoding; the text values are
		// encoded.
		String url = ProjectProperties.getInstance().getStringProperty(SettingsConstants.StoreUrl) + "purchase?edition=" + encode(editionID)
				+ "&order=" + encode(orderID) + "&product=" + encode(productID) + "&time=" + time + "&state=" + state + "&"
				+ deviceParams(context);
		return parseEditions(get(url));
	}

	public static ArrayList<StoreSwitchResult> getStores(Context context) throws WebconnectionException {
		// Uses its own base setting, StoreSwitchUrl, not StoreUrl.
		String url = ProjectProperties.getInstance().getStringProperty(SettingsConstants.StoreSwitchUrl) + "?" + deviceParams(context);
		ArrayList<StoreSwitchResult> stores = new ArrayList<StoreSwitchResult>();
		// Each store element becomes one result; a missing name or title child leaves that field
		// null.
		for (HashMap<String, String> values : readRecords(new StringReader(get(url)), "store")) {
			StoreSwitchResult store = new StoreSwitchResult();
			store.setName(values.get("name"));
			store.setTitle(values.get("title"));
			stores.add(store);
		}
		return stores;
	}

	/**
	 * Replaces the device code oldCode with newCode on the server.
	 */
	public static void saveUDID(Context context, String oldCode, String newCode) throws WebconnectionException {
		get(ProjectProperties.getInstance().getStringProperty(SettingsConstants.StoreUrl) + "code?old=" + encode(oldCode) + "&new="
				+ encode(newCode) + "&androidid=" + encode(ProjectProperties.getInstance().getAnroidID()) + "&lang="
				+ encode(Util.getLanguageString()));
	}

	/**
	 * Sends the push id to the PushServerUrl setting; the answer body is not used.
	 */
	public static void storePushID(Context context, String pushId) throws WebconnectionException {
		get(ProjectProperties.getInstance().getStringProperty(SettingsConstants.PushServerUrl) + "?pushid=" + encode(pushId) + "&"
				+ deviceParams(context));
	}

	/**
	 * Reads an edition's config.xml.
	 */
	public static EditionConfig getConfig(String configXmlPath) throws WebconnectionException {
		// A file without a config element throws; missing child elements leave their fields null.
		HashMap<String, String> values = readFirstRecord(configXmlPath, "config");
		EditionConfig config = new EditionConfig();
		config.setId(values.get("id"));
		config.setTitle(values.get("title"));
		config.setReleaseDate(values.get("releaseDate"));
		config.setContentPDF(values.get("contentPDF"));
		config.setThumbsPath(values.get("thumbsPath"));
		config.setContentsXML(values.get("contentsXML"));
		config.setIndexXML(values.get("indexXML"));
		config.setLinksXML(values.get("linksXML"));
		// Only the exact text "true" gives true; "TRUE", "1" or a missing element all give false.
		config.setSupportsLandscapeView("true".equals(values.get("supportsLandscapeView")));
		config.setAllowNotes("true".equals(values.get("allowNotes")));
		return config;
	}

	/**
	 * Reads the metadata.xml of an edition folder; null when the folder has none.
	 */
	public static Metadata getMetadata(String editionFolder) throws WebconnectionException {
		java.io.File file = new java.io.File(editionFolder, "metadata.xml");
		// A missing metadata.xml is a normal case here and gives null, whereas a missing
		// config.xml makes readFirstRecord throw.
		if (!file.exists()) {
			return null;
		}
		HashMap<String, String> values = readFirstRecord(file.getPath(), "metadata");
		Metadata metadata = new Metadata();
		metadata.setCategoryId(values.get("categoryid"));
		metadata.setCategoryName(values.get("categoryname"));
		return metadata;
	}

	/**
	 * The query suffix shared by most calls; callers supply the leading "?" or "&".
	 */
	private static String deviceParams(Context context) {
		return "udid=" + encode(UtilUDID.getUDID(context)) + "&androidid=" + encode(ProjectProperties.getInstance().getAnroidID())
				+ "&lang=" + encode(Util.getLanguageString());
	}

	private static String encode(String value) {
		try {
			// Example: "a b&c" becomes "a+b%26c". A null value becomes "", so the parameter is
			// still sent, just empty.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * GETs the url and returns the body; any answer but 200 is a failure.
	 */
	private static String get(String url) throws WebconnectionException {
		MyLog.d(TAG, "get: " + url);
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// This call sends the request. Every code but 200, including other 2xx codes, is
			// turned into an exception carrying the code.
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new WebconnectionException("server answered " + code + " for " + url);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the server names.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// The WebconnectionException thrown for a non-200 code is not an IOException, so it
			// passes this catch unchanged.
			throw new WebconnectionException("no connection to " + url + ": " + e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Categories hold editions, editions hold files; each field is a child element with text.
	 * Editions without a category are allowed; getEdition() lists all editions either way.
	 */
	private static Editions parseEditions(String xml) throws WebconnectionException {
		// The edition list is set up front, so a document without editions yields an empty list,
		// while the category list stays null until the first category appears.
		Editions result = new Editions();
		ArrayList<Edition> all = new ArrayList<Edition>();
		result.setEdition(all);
		Category cat = null;
		Edition ed = null;
		File file = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// text holds the last text event and is cleared at every start and end tag, so a
			// closing parent never picks up a child's text.
			String text = "";
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// getName is null for text events; the comparisons are written as "x".equals(tag),
				// so null simply matches nothing.
				String tag = parser.getName();
				if (type == XmlPullParser.START_TAG) {
					text = "";
					if ("category".equals(tag)) {
						cat = new Category();
						cat.setEdition(new ArrayList<Edition>());
						if (result.getCategory() == null) {
							result.setCategory(new ArrayList<Category>());
						}
						result.getCategory().add(cat);
					} else if ("edition".equals(tag)) {
						ed = new Edition();
						ed.setFile(new ArrayList<File>());
						// Every edition goes into the flat list in document order, whether or not
						// a category encloses it.
						all.add(ed);
						if (cat != null) {
							cat.getEdition().add(ed);
						}
					} else if ("file".equals(tag)) {
						if (ed == null) {
							throw new XmlPullParserException("file outside of an edition", parser, null);
						}
						file = new File();
						ed.getFile().add(file);
					}
				} else if (type == XmlPullParser.TEXT) {
					text = parser.getText().trim();
				} else if (type == XmlPullParser.END_TAG) {
					// An end tag of a field goes to the innermost open object: file, then edition,
					// then category. An id inside a file is dropped, because setFileField has no
					// id case.
					if ("category".equals(tag)) {
						cat = null;
					} else if ("edition".equals(tag)) {
						// The category's id and name are copied when the edition closes, so they
						// reach the edition only if those elements come before it inside the
						// category; otherwise the copied values are null.
						if (cat != null) {
							ed.setCategoryID(cat.getID());
							ed.setCategoryName(cat.getName());
						}
						ed = null;
					} else if ("file".equals(tag)) {
						file = null;
					} else if (file != null) {
						setFileField(file, tag, text);
					} else if (ed != null) {
						setEditionField(ed, tag, text);
					} else if (cat != null) {
						setCategoryField(cat, tag, text);
					}
					text = "";
				}
			}
		} catch (XmlPullParserException e) {
			throw new WebconnectionException("editions not readable: " + e.getMessage());
		} catch (IOException e) {
			throw new WebconnectionException("editions not readable: " + e.getMessage());
		} catch (NumberFormatException e) {
			// Raised by the number fields, for example a sortOrder of "" or "1.0".
			throw new WebconnectionException("editions not readable: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Tags that are not listed are ignored, and the same holds for the edition and file setters.
	 */
	private static void setCategoryField(Category cat, String tag, String text) {
		if ("id".equals(tag)) {
			cat.setID(text);
		} else if ("name".equals(tag)) {
			cat.setName(text);
		} else if ("sortOrder".equals(tag)) {
			cat.setSortOrder(Integer.parseInt(text));
		}
	}

	private static void setEditionField(Edition ed, String tag, String text) {
		if ("id".equals(tag)) {
			ed.setID(text);
		} else if ("title".equals(tag)) {
			ed.setTitle(text);
		} else if ("releaseDate".equals(tag)) {
			ed.setReleaseDate(text);
		} else if ("sortOrder".equals(tag)) {
			ed.setSortOrder(Integer.parseInt(text));
		} else if ("free".equals(tag)) {
			ed.setFree(Integer.parseInt(text));
		} else if ("iapId".equals(tag)) {
			ed.setIApID(text);
		} else if ("preview".equals(tag)) {
			ed.setPreview(text);
		}
	}

	private static void setFileField(File file, String tag, String text) {
		if ("url".equals(tag)) {
			file.setUrl(text);
		} else if ("localName".equals(tag)) {
			file.setLocalName(text);
		} else if ("localPath".equals(tag)) {
			file.setLocalPath(text);
		} else if ("type".equals(tag)) {
			file.setType(text);
		}
	}

	/**
	 * The reader is closed in finally on every path, including when no record is found.
	 */
	private static HashMap<String, String> readFirstRecord(String path, String recordTag) throws WebconnectionException {
		try {
			Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			try {
				ArrayList<HashMap<String, String>> records = readRecords(reader, recordTag);
				// Only the first matching element counts; any later ones are ignored.
				if (records.isEmpty()) {
					throw new WebconnectionException("no " + recordTag + " in " + path);
				}
				return records.get(0);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new WebconnectionException("file not readable: " + e.getMessage());
		}
	}

	/**
	 * Each element named recordTag becomes a map of its child elements' texts.
	 */
	private static ArrayList<HashMap<String, String>> readRecords(Reader reader, String recordTag) throws WebconnectionException {
		// Example: <config><id>5</id><title>A</title></config> gives one map {id=5, title=A}. A
		// repeated child name keeps the last text, and a nested element with children stores ""
		// for itself.
		ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> current = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			String text = "";
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					text = "";
					if (recordTag.equals(parser.getName())) {
						current = new HashMap<String, String>();
						records.add(current);
					}
				} else if (type == XmlPullParser.TEXT) {
					text = parser.getText().trim();
				} else if (type == XmlPullParser.END_TAG) {
					if (recordTag.equals(parser.getName())) {
						// Clearing current makes elements between records be ignored.
						current = null;
					} else if (current != null) {
						current.put(parser.getName(), text);
					}
					text = "";
				}
			}
		} catch (XmlPullParserException e) {
			throw new WebconnectionException("xml not readable: " + e.getMessage());
		} catch (IOException e) {
			throw new WebconnectionException("xml not readable: " + e.getMessage());
		}
		return records;
	}
}
