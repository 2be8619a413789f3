/*
 * Looks up checks on a Seyren server and prints them rather than returning them. searchCheck sends
 * a GET to /api/checks with the search fields and regular expressions as query parameters, parses
 * the first line of the reply as a JSON object, and prints each entry of its values array key by
 * key. A non-200 reply throws, and that exception, like I/O errors, is only printed.
 */
package com.intuit.seyren.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Helper class to search check on seyren server with given check name or target name
 */
public class SearchCheckAPI {

	private final static String CHECK_API_URL = "/api/checks";

	/**
	 * Searches check with given check name or target name
	 * @param fields  target/name attribute of check json
	 * @param regex
	 *            : regular expression to pass on searching
	 * @param url
	 * @param port
	 * @param auth_token
	 */
	public void searchCheck(String fields, String regex, String url, String port, String auth_token) {

		CloseableHttpResponse response = null;
		CloseableHttpClient httpClient = null;

		try {
			httpClient = HttpClients.createDefault();

			HttpGet httpGet = null;
			try {
				// fields and regex are URL-encoded as the fields and regexes query parameters.
				httpGet = new HttpGet("http://" + url + ":" + port + CHECK_API_URL + "?" + "fields="
						+ URLEncoder.encode(fields, "UTF-8") + "&regexes=" + URLEncoder.encode(regex, "UTF-8"));
				httpGet.addHeader("X-Auth-Token", auth_token);
				response = httpClient.execute(httpGet);

				// The RuntimeException is not an IOException, so it skips the inner catches,
				// passes through finally, and is printed by the outer catch; nothing is parsed or
				// printed as a check.
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new RuntimeException("Failed : HTTP error code : "
							+ response.getStatusLine().getStatusCode());
				}
				BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));

				// The whole reply is expected on one line; only that line is parsed.
				String out = br.readLine();

				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(out);
					JSONArray checks = null;

					// The reply must be an object whose values key holds an array of check
					// objects; each check's keys print in the order JSONObject iterates them, so
					// {"name":"cpu"} prints "name: Value : cpu".
					checks = jsonObj.getJSONArray("values");
					if (out != null) {

						for (int i = 0; i < checks.length(); i++) {

							JSONObject c = checks.getJSONObject(i);

							Iterator keys = c.keys();
							System.out.println("++++++++CHECK DETAILS++++++++");
							while (keys.hasNext()) {

								String key = keys.next().toString();
								System.out.println(key + ": " + "Value : " + c.get(key));
							}

						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing values array ends up here; the method still goes
					// on to print the success line below.
					System.out.println("JSON Exception" + e.getMessage());
				}

				if (response.getStatusLine().getStatusCode() != 200) {
					System.out.println("Failed : HTTP error code : "
							+ response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().toString());
					System.exit(-1);
				} else {
					System.out.println("Successfully Searched : HTTP error code : "
							+ response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().toString());
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (response != null) {
						response.close();
					}
					httpClient.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
