/*
 * Turns off a check on a Seyren server by POSTing with no body to /api/disableCheck/{checkId}.
 * checkName and user go in the query string and the auth token goes in a header. A 201 reply
 * yields the first line of the response body, any other status prints the status line and ends the
 * JVM, and a caught exception yields an empty string.
 */
package com.intuit.seyren.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * Helper class to disable check on seyren server
 */
public class DisableCheckAPI {
  private final static String CHECK_API_URL = "/api/disableCheck";

  /**
   * disables check given check name and id
   * @param checkId
   * @param checkName
   * @param user
   * @param url
   * @param port
   * @param auth_token
   */
  public String disableCheck(String checkId, String checkName, String user, String url, String port, String auth_token) {

    CloseableHttpResponse response = null;
    CloseableHttpClient httpClient = null;

    try {
      httpClient = HttpClients.createDefault();

      HttpPost httpost = null;
      try {
        // checkName and user go into the query string without URL encoding, so a value with a
        // space or other illegal URI character makes the HttpPost constructor throw
        // IllegalArgumentException, which the outer handler prints.
        httpost = new HttpPost("http://" + url + ":" + port + CHECK_API_URL + "/"
                + checkId + "?checkName=" + checkName + "&user=" + user);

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
        // Unlike the delete call, which expects 204, this endpoint must answer 201 for the call to
        // count as a success.
        if (response.getStatusLine().getStatusCode() != 201) {
          System.out.println("Failed : HTTP error code : "
                  + response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().toString());
          System.exit(-1);
        } else {

          BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
          // Only the first line of the body is returned; if the body has no lines, readLine yields
          // null and the method returns null.
          String thisLine = br.readLine();
          System.out.println("Successfully Created : HTTP error code : "
                  + response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().toString());

          return thisLine;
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
    return "";
  }
}
