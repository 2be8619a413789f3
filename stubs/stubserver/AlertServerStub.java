/*
 * Stand-in for the alerting server that the client talks to; the real server cannot be had here.
 * It keeps tokens, checks and subscriptions in memory, and reads the current value of each target
 * from a properties file (such as stubs/targets.properties) in place of a metrics store.
 * Start: java -cp target/test-classes:target/api-client-1.0-jar-with-dependencies.jar
 *        stubserver.AlertServerStub <port> <user> <password> <targets file>
 */
package stubserver;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AlertServerStub {

  private final HttpServer server;
  private final String user;
  private final String password;
  private final String targetsFile;
  private final Set<String> tokens = new HashSet<String>();
  private final Map<String, JSONObject> checks = new LinkedHashMap<String, JSONObject>();
  private final Map<String, List<JSONObject>> subscriptions = new HashMap<String, List<JSONObject>>();
  private int lastId = 0;

  public AlertServerStub(int port, String user, String password, String targetsFile) throws IOException {
    this.user = user;
    this.password = password;
    this.targetsFile = targetsFile;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public synchronized List<JSONObject> getChecks() {
    return new ArrayList<JSONObject>(checks.values());
  }

  public synchronized List<JSONObject> getSubscriptions(String checkId) {
    return subscriptions.getOrDefault(checkId, new ArrayList<JSONObject>());
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = new HashMap<String, String>();
    String rawQuery = exchange.getRequestURI().getRawQuery();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      String[] keyValue = pair.split("=", 2);
      query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
    }
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String[] parts = path.split("/");
    String id = parts.length > 3 ? parts[3] : null;
    int status = 404;
    String reply = "";

    if (method.equals("POST") && path.equals("/api/authenticate")) {
      JSONObject login = new JSONObject(body);
      status = 401;
      if (user.equals(login.optString("username")) && password.equals(login.optString("password"))) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        status = 200;
        reply = new JSONObject().put("token", token).toString();
      }
    } else if (!tokens.contains(exchange.getRequestHeaders().getFirst("X-Auth-Token"))) {
      status = 401;
    } else if (method.equals("POST") && path.equals("/api/checks")) {
      String newId = String.valueOf(++lastId);
      JSONObject check = new JSONObject(body);
      checks.put(newId, check.put("id", newId).put("enabled", check.optBoolean("enabled")));
      status = 201;
      reply = newId;
    } else if (method.equals("GET") && path.equals("/api/checks")) {
      JSONArray values = new JSONArray();
      Pattern regex = Pattern.compile(query.get("regexes"));
      for (JSONObject check : checks.values()) {
        if (regex.matcher(check.optString(query.get("fields"))).matches()) {
          values.put(check);
        }
      }
      status = 200;
      reply = new JSONObject().put("values", values).toString();
    } else if (method.equals("DELETE") && path.matches("/api/checks/[^/]+") && checks.remove(id) != null) {
      subscriptions.remove(id);
      status = 204;
    } else if (method.equals("POST") && path.matches("/api/(en|dis)ableCheck/.*") && checks.containsKey(id)) {
      status = 201;
      reply = checks.get(id).put("enabled", path.startsWith("/api/en")).toString();
    } else if (method.equals("POST") && path.matches("/api/checks/.*/subscriptions") && checks.containsKey(id)) {
      subscriptions.computeIfAbsent(id, k -> new ArrayList<JSONObject>()).add(new JSONObject(body));
      status = 201;
    } else if (method.equals("GET") && path.equals("/api/alerts")) {
      status = 200;
      reply = new JSONObject().put("values", alerts(query)).toString();
    }

    System.out.println(method + " " + path + " " + status);
    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * An alert for each enabled check whose target's current value is at or over its error (ERROR)
   * or else its warn (WARN) threshold, newest check first, cut by start and items.
   */
  private JSONArray alerts(Map<String, String> query) throws IOException {
    Properties values = new Properties();
    try (FileReader reader = new FileReader(targetsFile)) {
      values.load(reader);
    }
    List<JSONObject> alerts = new ArrayList<JSONObject>();
    for (JSONObject check : checks.values()) {
      String value = values.getProperty(check.getString("target"));
      if (value == null || !check.getBoolean("enabled")) {
        continue;
      }
      BigDecimal current = new BigDecimal(value.trim());
      String warn = check.optString("warn", null);
      String error = check.optString("error", null);
      String toType = overOrAt(current, error) ? "ERROR" : overOrAt(current, warn) ? "WARN" : null;
      if (toType != null) {
        alerts.add(0, new JSONObject().put("checkId", check.getString("id"))
                .put("checkName", check.optString("name")).put("target", check.getString("target"))
                .put("value", current).put("warn", warn)
                .put("error", error).put("fromType", "OK").put("toType", toType));
      }
    }
    int start = Math.min(Integer.parseInt(query.getOrDefault("start", "0")), alerts.size());
    int items = Integer.parseInt(query.getOrDefault("items", String.valueOf(alerts.size())));
    return new JSONArray(alerts.subList(start, Math.min(alerts.size(), start + items)));
  }

  private static boolean overOrAt(BigDecimal value, String threshold) {
    return threshold != null && value.compareTo(new BigDecimal(threshold)) >= 0;
  }

  public static void main(String[] args) throws IOException {
    AlertServerStub stub = new AlertServerStub(Integer.parseInt(args[0]), args[1], args[2], args[3]);
    System.out.println("Stand-in alerting server listening on 127.0.0.1:" + stub.getPort());
  }
}
