/*
 * Attaches a fixed SNMP subscription to an existing check on a Seyren server. createSubscription
 * POSTs a JSON body to /api/checks/{checkId}/subscriptions with the auth token header, using the
 * id that creating a check returns. A 201 reply prints a confirmation with the id, any other
 * status prints the status line and ends the JVM, and exceptions are only printed.
 */
package com.intuit.seyren.api;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 *
 * Helper class to create Subscription on seyren server
 */
public class CreateSubscriptionAPI {

  /**
   * Ends with a slash because the check id and "/subscriptions" are appended directly, so id "abc"
   * gives /api/checks/abc/subscriptions.
   */
  private final static String CHECK_API_URL = "/api/checks/";

  /**
   * creates Subscription on seyren server and associates with given check id
   * @param url
   * @param port
   * @param checkId
   * @param auth_token
   */
  public void createSubscription(String url, String port, String checkId, String auth_token) {

    CloseableHttpResponse response = null;
    CloseableHttpClient httpClient = null;

    try {
      httpClient = HttpClients.createDefault();

      HttpPost httpost = null;
      try {
        httpost = new HttpPost("http://" + url + ":" + port + CHECK_API_URL + checkId + "/subscriptions");

        JSONObject json = new JSONObject();
        // Every subscription gets the same settings: target "spectrum", SNMP type, and notices for
        // warn and error but not for OK.
        json.put("target", "spectrum");
        json.put("type", SubscriptionType.SNMP.toString());
        json.put("ignoreWarn", "false");
        json.put("ignoreError", "false");
        json.put("ignoreOK", "true");
        // The 0000 to 2359 window together with all seven day flags set to true asks for notices
        // at any time on any day.
        json.put("fromTime", "0000");
        json.put("toTime", "2359");
        json.put("su", "true");
        json.put("mo", "true");
        json.put("tu", "true");
        json.put("we", "true");
        json.put("th", "true");
        json.put("fr", "true");
        json.put("sa", "true");
        json.put("enabled", "true");

        StringEntity se = new StringEntity(json.toString());
        se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        httpost.setEntity(se);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("content-type", "application/json"));
        nvps.add(new BasicNameValuePair("Accept", "application/json"));
        nvps.add(new BasicNameValuePair("X-Auth-Token", auth_token));

        Iterator<NameValuePair> nvpsItr = nvps.iterator();
        NameValuePair h = null;
        while (nvpsItr.hasNext()) {
          h = nvpsItr.next();
          httpost.addHeader(h.getName(), h.getValue());
        }
        response = httpClient.execute(httpost);
        // Only 201 counts as success; any other status ends the JVM with exit code -1, so nothing
        // after this call runs.
        if (response.getStatusLine().getStatusCode() != 201) {
          System.out.println("Failed : HTTP error code : "
                  + response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().toString());
          System.exit(-1);
        } else {
          System.out.println("Successfully Created Subscription: HTTP error code : "
                  + response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().toString()
                  + "  Check ID: " + checkId);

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
          // Runs on every normal path out, closing the response if one was received and then the
          // client.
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
