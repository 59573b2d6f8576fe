/*
 * Exercises the server calls against the stub server that TestSupport supplies after each reset.
 * One test checks a purchase's parsed edition, the query string it sent and the 404 error for an
 * unknown edition. The others check that a non-XML answer fails and that an installed edition's
 * metadata is read from disk.
 */
package net.meldelio.library.backend.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.util.List;

import net.meldelio.library.TestSupport;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.Editions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
	private Context mContext;
	private StubServer mServer;

	@Before
	public void setUp() {
		TestSupport.reset();
		mServer = TestSupport.server();
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void purchaseAnswersTheEditionAndFailsForAnUnknownOne() throws Exception {
		// The arguments reappear in the query checked below: "103" becomes edition=103, 1000L
		// becomes time=1000 and 0 becomes state=0.
		Editions result = ServerCalls.storeIAPItem(mContext, "103", "order-1", "edition_103", 1000L, 0);
		Edition edition = result.getEdition().get(0);
		assertEquals("103", edition.getID());
		assertFalse(edition.isFree());
		assertEquals("edition_103", edition.getIApID());
		// The third file of the answered edition, at index 2, must be named config.xml.
		assertEquals("config.xml", edition.getFile().get(2).getLocalName());
		List<String> requests = mServer.requests();
		// Only the latest request is checked, and only its prefix, because the udid value comes
		// last and the test does not fix it.
		assertTrue(requests.get(requests.size() - 1).startsWith("GET /purchase?edition=103&order=order-1&product=edition_103&time=1000&state=0&udid="));
		try {
			// The stub does not know edition 999, so the call must throw. Reaching fail means it
			// returned normally instead.
			ServerCalls.storeIAPItem(mContext, "999", "order-2", "edition_999", 1000L, 0);
			fail("unknown edition accepted");
		} catch (WebconnectionException e) {
			// The HTTP status 404 must be carried in the exception's message.
			assertTrue(e.getMessage().contains("404"));
		}
	}

	@Test(expected = WebconnectionException.class)
	public void answerThatIsNoXmlFails() throws Exception {
		// The editions file setting points at a PDF, so the answer cannot be parsed as XML and
		// getEditions must throw WebconnectionException.
		TestSupport.setSetting("StoreEditionsFile", "editions/101/edition.pdf");
		ServerCalls.getEditions(mContext, null);
	}

	@Test
	public void metadataIsNullWithoutFileAndReadBackWithIt() throws Exception {
		Edition edition = TestSupport.installEdition("102", "2", "Spezial");
		File metadata = new File(edition.getEditionPath(), "metadata.xml");
		// installEdition writes metadata.xml with the category given to it, here "Spezial".
		assertEquals("Spezial", ServerCalls.getMetadata(edition.getEditionPath()).getCategoryName());
		assertTrue(metadata.delete());
		// Once metadata.xml is deleted, getMetadata returns null rather than throwing.
		assertNull(ServerCalls.getMetadata(edition.getEditionPath()));
	}
}
