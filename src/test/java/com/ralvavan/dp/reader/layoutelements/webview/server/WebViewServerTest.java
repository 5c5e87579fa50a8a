package com.ralvavan.dp.reader.layoutelements.webview.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import fi.iki.elonen.NanoHTTPD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewServerTest {

	private WebViewServer server;

	@After
	public void tearDown() {
		if (server != null) {
			ServerRunner.stopInstance(server);
		}
		WebViewServer.setControllerListener(null);
	}

	@Test
	public void quizResultsPostedToTheServerReachTheController() throws Exception {
		final List<String> received = new ArrayList<String>();
		final List<String> saved = new ArrayList<String>();
		WebViewServer.setControllerListener(new QuizzWebServerControllerListener() {
			public boolean onRequestReceived(NanoHTTPD.IHTTPSession session) {
				return session.getUri().startsWith("/handled");
			}

			public void onRequestReceived(String endPoint, String userName, String password, Map<String, String> files) {
				received.add(endPoint + " " + userName + " " + password + " " + files.get("postData"));
			}

			public void onRequestSaved(ArrayList<String> files) {
				saved.addAll(files);
			}
		});
		server = new WebViewServer(RuntimeEnvironment.getApplication());
		server.endPoint = "http://127.0.0.1/lrs";
		server.userName = "reader";
		server.password = "secret";
		ServerRunner.run(server);

		assertEquals(200, post("/statements", "{\"score\":3}"));
		assertEquals(200, post("/handled", "{}"));

		assertEquals(1, received.size());
		assertEquals("http://127.0.0.1/lrs reader secret {\"score\":3}", received.get(0));
		assertTrue(saved.contains("{\"score\":3}"));
		assertEquals(1, saved.size());
	}

	private static int post(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1510" + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		int code = connection.getResponseCode();
		connection.getInputStream().close();
		return code;
	}
}
