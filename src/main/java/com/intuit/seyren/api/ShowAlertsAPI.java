/*
 * Fetches one page of alerts from the server and prints them. A GET carries the token in
 * X-Auth-Token, and the first line of a 200 reply is parsed as a JSON object. Each alert in its
 * "values" array has its keys and values printed. A non-200 status throws and JSON errors are
 * printed with their message; the response and client are closed in finally either way.
 */
package com.intuit.seyren.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show Alerts get sends a request to get the Alerts
 */

public class ShowAlertsAPI {
	private static final String ALERTS_API_URL = "/api/alerts";		

	/**
	 * Sends a GET to /api/alerts?start=startIndex&items=(endIndex - startIndex) with the token in
	 * X-Auth-Token. Each alert's keys and values are printed under a banner.
	 */
	public void showAlertsAPI
		(int startIndex, int endIndex, String host, String port, String token) {

		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		HttpGet httpGet = null;
		
		try {
			httpClient = HttpClients.createDefault();
			// The query sends a count, not an end index: startIndex 0 and endIndex 1000 give
			// ?start=0&items=1000.
			httpGet = new HttpGet("http://" + host + ":" 
					+ port + ALERTS_API_URL + "?start=" + startIndex
					+ "&items=" + (endIndex - startIndex));
			httpGet.addHeader("X-Auth-Token", token);
			// execute the response
			response = httpClient.execute(httpGet);
			
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new RuntimeException(
						"Failed : HTTP error code : "
						+ response.getStatusLine()
						.getStatusCode());

			}		
			// Get the content
			BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
			// Only the first body line is parsed, so the JSON must arrive on one line.
			String out = br.readLine();
		
			try {
                JSONObject jsonObj = new JSONObject(out);

                // Getting JSON Array node
                JSONArray alerts = null;

                    // getJSONArray throws JSONException when "values" is missing or not an array;
                    // the catch below prints it.
                    alerts = jsonObj.getJSONArray("values");
                    if(out != null) {

                        // looping through all alerts
                        for (int i = 0; i < alerts.length(); i++) {
                            JSONObject c = alerts.getJSONObject(i);
                            
                            /****** Gets HashMap of Alert *****/
                            Iterator keys = c.keys();
                            System.out.println("++++++++ALERT INFORMATION++++++++");
                            while(keys.hasNext()){
                            	String k = keys.next().toString(); //get key
                            System.out.println(k + ": " + "Value : " + c.get(k));
                            }
                            
                        }
                    }

            } catch (JSONException e) {
                System.out.println("JSON Exception" + e.getMessage());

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
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
	}	
}
