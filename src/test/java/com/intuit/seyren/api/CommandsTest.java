/*
 * Drives SeyrenAPIApp.main end to end against an in-process AlertServerStub on a free loopback
 * port, then inspects the stub's stored checks and subscriptions or the captured standard output.
 * Each test gets a fresh stub and a temp properties file pointing at its port, made in startStub
 * and stopped in stopStub, so stored checks never cross tests. run prepends -f and that file to
 * the arguments and captures what main prints; create adds a check without subscription and
 * returns it. Exit paths that end the process run in a child JVM instead.
 */
package com.intuit.seyren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.AlertServerStub;

/**
 * Runs each command through main, as a user does, against the stand-in server of stubs/.
 */
public class CommandsTest {

  private AlertServerStub stub;
  private String properties;

  @Before
  public void startStub() throws Exception {
    // Port 0 lets the system pick a free port, read back through getPort, so writeProperties must
    // run after the stub has started.
    stub = new AlertServerStub(0, "admin", "secret", "stubs/targets.properties");
    properties = writeProperties("secret");
  }

  @After
  public void stopStub() {
    stub.stop();
  }

  /**
   * Only the port and password vary, so wrongPasswordStopsMainWithThe401 can rewrite the file with
   * a bad password while the stub still expects secret.
   */
  private String writeProperties(String password) throws Exception {
    File file = File.createTempFile("api", ".properties");
    file.deleteOnExit();
    Files.writeString(file.toPath(), "host.name=localhost\nhost.port=" + stub.getPort()
        + "\napi.authenticate.uri=/api/authenticate\nuser.name=admin\nuser.password=" + password + "\n");
    return file.getPath();
  }

  /**
   * For run("-c", "SHOW_ALERTS"), all becomes {"-f", properties, "-c", "SHOW_ALERTS"}; main runs
   * inside this JVM, so commands that end the process are tested through child instead.
   */
  private String run(String... args) {
    String[] all = new String[args.length + 2];
    all[0] = "-f";
    all[1] = properties;
    System.arraycopy(args, 0, all, 2, args.length);
    return capture(() -> SeyrenAPIApp.main(all));
  }

  /**
   * Swaps System.out for a buffer and restores it in finally, so later tests print normally even
   * when call throws; lines the stub prints from its own threads during the swap land in the
   * buffer too.
   */
  private static String capture(Runnable call) {
    PrintStream original = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      call.run();
    } finally {
      System.setOut(original);
    }
    return out.toString();
  }

  /**
   * The ten comma fields are name, functional group, application name, description, target, email,
   * contact details, minor, warn and error, as the first test asserts; -n true skips the
   * subscription, and the last stored check is the new one because the stub keeps insertion order.
   */
  private JSONObject create(String name, String target, String warn, String error) throws Exception {
    run("-c", "CREATE_CHECK", "-n", "true", "-d",
        name + ",web,shop,null," + target + ",ops@example.com,null,null," + warn + "," + error);
    List<JSONObject> checks = stub.getChecks();
    return checks.get(checks.size() - 1);
  }

  @Test
  public void createCheckStoresFieldsByPositionAndSubscribes() throws Exception {
    // Twelve fields: the last two, 2 and 10, become the minor time over threshold and period
    // observed, while the test expects warn time 5 and error period 15 though no field supplies
    // them.
    String out = run("-c", "CREATE_CHECK", "-d",
        "cpu,web,shop,null,servers.web1.cpu,ops@example.com,pager 123,70,80,90,2,10");

    JSONObject check = stub.getChecks().get(0);
    assertEquals("cpu", check.getString("name"));
    assertEquals("web", check.getString("functionalGroup"));
    assertEquals("shop", check.getString("applicationName"));
    // The literal null leaves the key out of the JSON rather than sending the string null.
    assertFalse(check.has("description"));
    assertEquals("servers.web1.cpu", check.getString("target"));
    assertEquals("ops@example.com", check.getString("email"));
    assertEquals("pager 123", check.getString("contactDetails"));
    assertEquals("70", check.getString("minor"));
    assertEquals("80", check.getString("warn"));
    assertEquals("90", check.getString("error"));
    assertEquals("2", check.getString("timeOverTresholdSettingMinor"));
    assertEquals("10", check.getString("periodObservedSettingMinor"));
    assertEquals("5", check.getString("timeOverTresholdSettingWarn"));
    assertEquals("15", check.getString("periodObservedSettingError"));
    assertTrue(check.getBoolean("enabled"));

    List<JSONObject> subscriptions = stub.getSubscriptions(check.getString("id"));
    assertEquals(1, subscriptions.size());
    // Without -n the check gets exactly one SNMP subscription whose target is spectrum.
    assertEquals("SNMP", subscriptions.get(0).getString("type"));
    assertEquals("spectrum", subscriptions.get(0).getString("target"));
    assertTrue(out.contains("Successfully Created Subscription"));
  }

  @Test
  public void createCheckWithNoSubscriptionOption() throws Exception {
    JSONObject check = create("cpu", "servers.web1.cpu", "80", "90");

    assertEquals(1, stub.getChecks().size());
    assertTrue(stub.getSubscriptions(check.getString("id")).isEmpty());
  }

  @Test
  public void createCheckDropsTheSpaceAfterEachComma() throws Exception {
    // The asserts show the space after each comma is dropped while pager 123 keeps its inner
    // space.
    run("-c", "CREATE_CHECK", "-n", "true", "-d",
        "cpu, web, shop, null, servers.web1.cpu, ops@example.com, pager 123, null, 80, 90");

    JSONObject check = stub.getChecks().get(0);
    assertEquals("web", check.getString("functionalGroup"));
    assertFalse(check.has("description"));
    assertEquals("pager 123", check.getString("contactDetails"));
    assertEquals("80", check.getString("warn"));
  }

  @Test
  public void searchCheckPrintsOnlyMatchingChecks() throws Exception {
    create("web-cpu", "servers.web1.cpu", "80", "90");
    create("db-disk", "servers.db1.disk", "80", "90");

    // The second field is a Java regex matched against the whole name field by the stub, so
    // (.*)cpu(.*) matches web-cpu but not db-disk.
    String out = run("-c", "SEARCH_CHECK", "-d", "name, (.*)cpu(.*)");

    assertTrue(out.contains("name: Value : web-cpu"));
    assertTrue(out.contains("enabled: Value : true"));
    assertFalse(out.contains("db-disk"));

    out = run("-c", "SEARCH_CHECK", "-d", "name, (db|web)-disk");
    assertTrue(out.contains("name: Value : db-disk"));
    assertFalse(out.contains("web-cpu"));
  }

  @Test
  public void deleteCheckRemovesIt() throws Exception {
    JSONObject check = create("cpu", "servers.web1.cpu", "80", "90");

    run("-c", "DELETE_CHECK", "-d", check.getString("id") + ",cpu");

    assertTrue(stub.getChecks().isEmpty());
  }

  @Test
  public void disableThenEnableCheck() throws Exception {
    JSONObject check = create("cpu", "servers.web1.cpu", "80", "90");

    run("-c", "DISABLE_CHECK", "-d", check.getString("id") + ",cpu");
    assertFalse(stub.getChecks().get(0).getBoolean("enabled"));

    run("-c", "ENABLE_CHECK", "-d", check.getString("id") + ",cpu");
    assertTrue(stub.getChecks().get(0).getBoolean("enabled"));
  }

  @Test
  public void showAlertsListsOnlyChecksOverThreshold() throws Exception {
    // Relies on servers.web1.cpu reading 95 in stubs/targets.properties, at or over error 90, and
    // on servers.web2.cpu giving no alert.
    create("over", "servers.web1.cpu", "80", "90");
    create("under", "servers.web2.cpu", "80", "90");

    String out = run("-c", "SHOW_ALERTS");

    assertTrue(out.contains("checkName: Value : over"));
    assertTrue(out.contains("toType: Value : ERROR"));
    assertTrue(out.contains("value: Value : 95"));
    assertFalse(out.contains("under"));
  }

  @Test
  public void showAlertsAsksForItsRange() throws Exception {
    create("older", "servers.web1.cpu", "80", "90");
    create("newer", "servers.db1.disk", "80", "90");
    // The token is taken from the line after Authentication Success in main's output and reused
    // for a direct call.
    String[] lines = run("-c", "SHOW_ALERTS").split("\n");
    String token = lines[List.of(lines).indexOf("Authentication Success") + 1];

    // The test expects exactly one alert, newer; the stub lists alerts newest first, so this holds
    // when 0 and 1 reach it as start and items.
    String out = capture(
        () -> new ShowAlertsAPI().showAlertsAPI(0, 1, "localhost", String.valueOf(stub.getPort()), token));

    // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
    // number of ALERT INFORMATION headers.
    assertEquals(1, out.split("ALERT INFORMATION", -1).length - 1);
    assertTrue(out.contains("checkName: Value : newer"));
  }

  @Test
  public void wrongPasswordStopsMainWithThe401() throws Exception {
    // The stub answers 401 to this login, and the test expects main to throw a RuntimeException
    // naming 401 rather than end the process.
    properties = writeProperties("wrong");

    RuntimeException thrown = assertThrows(RuntimeException.class, () -> run("-c", "SHOW_ALERTS"));

    assertTrue(thrown.getMessage().contains("401"));
  }

  /**
   * Starts a separate JVM with this test's class path so an exit in main ends only the child;
   * stderr is merged into stdout so both are read as one stream.
   */
  private Process child(String... args) throws Exception {
    String[] command = new String[args.length + 4];
    command[0] = System.getProperty("java.home") + "/bin/java";
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = SeyrenAPIApp.class.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    return new ProcessBuilder(command).redirectErrorStream(true).start();
  }

  private void assertExit(int code, String expected, Process process) throws Exception {
    // Reads all output before waitFor, so a child that fills its pipe cannot block, and passes the
    // output as the failure message.
    String out = new String(process.getInputStream().readAllBytes());
    assertEquals(out, code, process.waitFor());
    assertTrue(out, out.contains(expected));
  }

  @Test
  public void exitPathsEndTheJvm() throws Exception {
    assertExit(1, "**** HELP COMMANDS: ****", child("-h"));
    // Nine fields instead of ten make the child exit with status 255 and print the data error.
    assertExit(255, "Exiting. Data was not passed as argument properly", child("-f", properties,
        "-c", "CREATE_CHECK", "-d", "cpu,web,shop,null,servers.web1.cpu,ops@example.com,null,80,90"));
    // All three thresholds null makes the child exit with status 1.
    assertExit(1, "Must have at least one (1) threshold", child("-f", properties,
        "-c", "CREATE_CHECK", "-d", "cpu,web,shop,null,servers.web1.cpu,ops@example.com,null,null,null,null"));
    // The children read the same properties file and so talk to this stub, which shows that
    // neither failed create stored a check.
    assertTrue(stub.getChecks().isEmpty());
  }
}
