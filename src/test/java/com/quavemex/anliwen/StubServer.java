package com.quavemex.anliwen;

import com.quavemex.anliwen.util.ComConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's web server stand-in: stubs/server served by python3's own http.server on 127.0.0.1,
 * started once a run (the address is kept as a system property, which every Robolectric sandbox
 * sees).
 */
public final class StubServer {
	private static final String URL_PROPERTY = "anliwen.stub.url";

	/** Starts the server if it is not up yet and points ComConstant.NET_URL at it. */
	public static String use() throws IOException {
		String url = System.getProperty(URL_PROPERTY);
		if (url == null) {
			final Process server = new ProcessBuilder("python3", "-u", "-m", "http.server", "0",
					"--bind", "127.0.0.1", "--directory", "stubs/server")
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			Matcher port = Pattern.compile("port (\\d+)").matcher(String.valueOf(line));
			if (!port.find()) {
				throw new IOException("stand-in server did not start: " + line);
			}
			url = "http://127.0.0.1:" + port.group(1);
			System.setProperty(URL_PROPERTY, url);
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		}
		ComConstant.NET_URL = url;
		return url;
	}
}
