package com.fenrodex.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the weather service the weather toggle (54) asks, which cannot be had here. It
 * listens on this machine's loopback address, answers GET /weather?city=NAME with
 * {"city":"NAME","temp":T} (Celsius) computed from its own small table of cities, and 404 for a
 * city it does not know.
 */
public class WeatherStandIn {

	/** Latitude (degrees) and altitude (m) of the cities it knows. */
	private static final Map<String, double[]> CITIES = new HashMap<String, double[]>();
	static {
		CITIES.put("paris", new double[] { 48.9, 35 });
		CITIES.put("oslo", new double[] { 59.9, 23 });
		CITIES.put("quito", new double[] { -0.2, 2850 });
		CITIES.put("cairo", new double[] { 30.0, 23 });
	}

	private HttpServer server;

	/** The temperature it gives: 28 °C at the equator, less with latitude and altitude. */
	public static double temperature(String city) {
		double[] c = CITIES.get(city.toLowerCase());
		return c == null ? Double.NaN : Math.round((28 - 0.45 * Math.abs(c[0]) - 0.0065 * c[1]) * 10) / 10.0;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/weather", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String city = query != null && query.startsWith("city=") ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
				double temp = temperature(city);
				byte[] body = (Double.isNaN(temp) ? "{}" : "{\"city\":\"" + city + "\",\"temp\":" + temp + "}").getBytes("UTF-8");
				exchange.sendResponseHeaders(Double.isNaN(temp) ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	/** The address to give the app (main pref "weather_url"). */
	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/weather";
	}

	public void stop() {
		server.stop(0);
	}
}
