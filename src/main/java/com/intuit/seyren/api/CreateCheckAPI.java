/*
 * Registers one check on a Seyren server over HTTP and hands back the server's reply. createCheck
 * copies the fields of a Check into a JSON object, fills in default timing settings for any
 * threshold level left unset, and POSTs it to /api/checks with an auth token header. A 201 reply
 * yields the first line of the response body, and any other status prints the status line and ends
 * the JVM. Caught exceptions are printed and turn into an empty string.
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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 *
 * Helper class to create Check
 */
public class CreateCheckAPI {

  private final static String CHECK_API_URL = "/api/checks";

  /**
   * creates check on seyren server based on {@link com.intuit.seyren.api.Check} object
   * with MINOR, WARN and ERROR thresholds, returns checkId
   * @param check
   * @param url
   * @param port
   * @param user
   * @param auth_token
   * @return
   */
  public String createCheck(Check check, String url, String port, String user, String auth_token) {

    CloseableHttpResponse response = null;
    CloseableHttpClient httpClient = null;

    try {
      // CreateCheck
      httpClient = HttpClients.createDefault();

      HttpPost httpost = null;
      try {
        httpost = new HttpPost("http://" + url + ":" + port + CHECK_API_URL);

        JSONObject json = new JSONObject();
        json.put("name", check.getName());
        json.put("description", check.getDescription());
        json.put("applicationName", check.getApplicationName());
        json.put("functionalGroup", check.getFunctionalGroup());
        // getTarget and getEmail are called without a null check, so both must be set; a null one
        // throws NullPointerException, which the outer catch prints before the method returns "".
        json.put("target", check.getTarget().toString());
        json.put("email", check.getEmail().toString());
        // org.json's put removes the key when the value is null, so an unset contact detail or
        // minor, warn or error threshold is left out of the payload rather than sent as null.
        json.put("contactDetails", check.getContactDetails() != null ? check.getContactDetails().toString() : null);
        json.put("minor", check.getMinor() != null ? check.getMinor().toString() : null);

        json.put("warn", check.getWarn() != null ? check.getWarn().toString() : null);

        json.put("error", check.getError() != null ? check.getError().toString() : null);

        json.put("enabled", "true");
        json.put("updatedByUser", user);

        // Each level's timing pair falls back to "5" over threshold and "15" observed when the
        // Check leaves it null, so all six settings are sent even when the matching threshold key
        // was dropped.
        json.put("timeOverTresholdSettingMinor", check.getTimeOverTresholdSettingMinor() != null ? check.getTimeOverTresholdSettingMinor().toPlainString() : "5");
        json.put("periodObservedSettingMinor", check.getPeriodObservedSettingMinor() != null ? check.getPeriodObservedSettingMinor().toPlainString() : "15");

        json.put("timeOverTresholdSettingWarn", check.getTimeOverTresholdSettingWarn() != null ? check.getTimeOverTresholdSettingWarn().toPlainString() : "5");
        json.put("periodObservedSettingWarn", check.getPeriodObservedSettingWarn() != null ? check.getPeriodObservedSettingWarn().toPlainString() : "15");

        json.put("timeOverTresholdSettingError", check.getTimeOverTresholdSettingError() != null ? check.getTimeOverTresholdSettingError().toPlainString() : "5");
        json.put("periodObservedSettingError", check.getPeriodObservedSettingError() != null ? check.getPeriodObservedSettingError().toPlainString() : "15");


        // The body is encoded as UTF-8 so non-ASCII text in names or descriptions keeps its
        // characters in the request.
        StringEntity se = new StringEntity(json.toString(), "UTF-8");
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

        // Only 201 counts as success; any other status prints the status line and calls
        // System.exit(-1), so the caller never gets a return value in that case.
        response = httpClient.execute(httpost);
        if (response.getStatusLine().getStatusCode() != 201) {
          System.out.println("Failed : HTTP error code : "
                  + response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().toString());
          System.exit(-1);
        } else {
          BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
          // Only the first line of the body is read, and that line is what the method returns; an
          // empty body gives null.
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
          // httpClient is created before the inner try, so it is set here; finally runs after the
          // return value is computed, so the client is closed on the successful path too.
          httpClient.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Reached only after a caught exception; an empty string means no check id was obtained.
    return "";
  }
}
