package com.dk.ewm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** A server on 127.0.0.1 that the app's fixed URLs reach through the proxy properties, and test helpers. */
class Loopback implements AutoCloseable {
	final HttpServer server;
	volatile String lastBody;

	Loopback(String path, byte[] body) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, ex -> {
			lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@Override
	public void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** Runs the main looper until done holds, 2 s at most. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the activity starts something of that class (any, for null). */
	static Intent started(Activity a, Class<?> cls) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent it = shadowOf(a).getNextStartedActivity();
			if (it != null && (cls == null || cls.getName().equals(it.getComponent().getClassName()))) {
				return it;
			}
			if (it == null) Thread.sleep(25);
		}
		throw new AssertionError("nothing started");
	}
}
