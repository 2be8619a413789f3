/*
 * Removes a check from a Seyren server with an HTTP DELETE to /api/checks/{checkId}. checkName and
 * user go in the query string and the auth token goes in a header. A 204 reply yields a fixed
 * status message, any other status prints the status line and ends the JVM, and a caught exception
 * yields an empty string.
 */
package com.intuit.seyren.api;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * Helper class to delete check from seyren server
 */
public class DeleteCheckAPI {
  private final static String CHECK_API_URL = "/api/checks";

  /**
   * Deletes check from seyren server, returns a status message on success
   * @param checkId
   * @param checkName
   * @param user
   * @param url
   * @param port
   * @param auth_token
   * @return
   */
  public String deleteCheck(String checkId, String checkName, String user, String url, String port, String auth_token) {

    CloseableHttpResponse response = null;
    CloseableHttpClient httpClient = null;

    try {
      httpClient = HttpClients.createDefault();

      HttpDelete httpDelete = null;
      try {
        // checkName and user are appended without URL encoding, so they must already be valid in a
        // query string; a space or other illegal character makes the HttpDelete constructor throw
        // IllegalArgumentException, which the outer catch prints before "" is returned.
        httpDelete = new HttpDelete("http://" + url + ":" + port + CHECK_API_URL + "/"
                + checkId + "?checkName=" + checkName + "&user=" + user);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("content-type", "application/json"));
        nvps.add(new BasicNameValuePair("Accept", "application/json"));
        nvps.add(new BasicNameValuePair("X-Auth-Token", auth_token));

        Iterator<NameValuePair> nvpsItr = nvps.iterator();
        NameValuePair h = null;
        while (nvpsItr.hasNext()) {
          h = nvpsItr.next();
          httpDelete.addHeader(h.getName(), h.getValue());
        }

        response = httpClient.execute(httpDelete);
        // Success here is 204 No Content, so no body is read from the response.
        if (response.getStatusLine().getStatusCode() != 204) {
          System.out.println("Failed : HTTP error code : "
                  + response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().toString());
          System.exit(-1);
        } else {

          System.out.println("Successfully Created : HTTP error code : "
                  + response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().toString());

          return "API no content: sucessfull";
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
    // An empty string means the request failed with an exception, not with a bad status, since a
    // bad status exits the JVM.
    return "";
  }
}
