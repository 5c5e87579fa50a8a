package com.ralvavan.utils.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An asynchronous request sent to a server on 127.0.0.1, its outcome read back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncHTTPRequestTest {

	private HttpServer server;
	private final List<String> received = new ArrayList<String>();
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers with the method and query string it got.
		server.createContext("/stats", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery());
			byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getRequestSendsItsArgumentsInTheUrl() throws Exception {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("page", "3");
		AsyncHTTPRequest request = new AsyncHTTPRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/stats",
				AsyncHTTPRequest.HTTPRequestMethodType.GET, args, "stats");
		request.setAsyncHTTPRequestListener(new AsyncHTTPRequest.AsyncHTTPRequestListener() {
			@Override
			public void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest) {
				events.add("succeed " + tag + " " + httpRequest.getResponseResult());
			}

			@Override
			public void onHTTPRequestFailed(Object tag, HTTPRequest httpRequest) {
				events.add("failed " + tag);
			}
		});

		request.execute();
		long end = System.currentTimeMillis() + 20000;
		while (events.isEmpty()) {
			if (System.currentTimeMillis() > end)
				fail("no answer");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}

		assertEquals("[succeed stats ok]", events.toString());
		assertEquals("[GET page=3]", received.toString());
	}
}
