/*
 * Command-line client for a Seyren server. It parses options, reads host, port, auth path and
 * credentials from a properties file, and posts the credentials as JSON to get a token. It then
 * runs the one command named by -c through the matching API helper class. Help exits before the
 * file is loaded, and the file must hold all five properties before any request. The token taken
 * from the login reply is passed to every later call along with host and port. Commands are
 * matched with contains, tested top to bottom, so the first branch whose name appears in the -c
 * value wins.
 */
package com.intuit.seyren.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * Seyren API Application main
 */

public class SeyrenAPIApp {
	/**
	 * Locals are declared before the try blocks because the finally clause and the command
	 * branches below read them after those blocks end.
	 */
	public static void main(String[] args) {
		CloseableHttpClient httpClientAuth = null;
		HttpPost httpostAuth = null;
		CloseableHttpResponse responseAuth = null;
		String token = "";
		PropertiesConfiguration config = null;
		String hostname = null;
		String port = null;
		String uriAuth = null;
		String user = null;
		String password = null;
		String tokenAuth = null;
		
		// CommandLine Parsing
		CommandLineParser parser = new DefaultParser();
		// Options f, c, d and n each take one value and h is a bare flag; -h prints its own fuller
		// text below rather than these descriptions.
		Options options = new Options();
		
		// Add the 'f' option for loading the properties file
		options.addOption("f", true, "Properties File");
		options.addOption(
				"c",
				true,
				"API Command Type: [CREATE_CHECK, SHOW_ALERTS, " +
						"SEARCH_CHECK, DELETE_CHECK]");
		
		// Add the 'd' option to accept the data string
		options.addOption("d", true, 
"Pass argument Data: " +
"ie : For  " +
"CREATE_CHECK: " +
"DATA : [REQUIRED " +
"name, description, target, email, " +
"contactDetails, error, warn " +
"OPTIONAL " +
"TimeOverWarn, TimeObservedWarn, " +
"TimeOverError, TimeObservedError]" +
"SEARCH_CHECK: " +
"DATA : [name or description, regexe] " +
"ie: -d \"name, (.*)CPU(.*)\"" +
"DELETE_CHECK: " +
"DATA : [check Id, check Name]" +
"DISABLE_CHECK: " +
"DATA : [check Id, check Name]" +
"ENABLE_CHECK: " +
"DATA : [check Id, check Name]" +
"");
		
		// The -n value is later compared with the exact text "true"; leaving it out or giving any
		// other value, such as "TRUE", still subscribes the new check.
		options.addOption("n", true, "nosubscription]");
		options.addOption("h", false, "Help Me!!");
		
		// Result from command line parse
		CommandLine line = null;
		try {
			
			// An unknown option, or a value-taking option given without a value, raises
			// ParseException, which ends the program with status -1 before any file or network
			// work.
			line = parser.parse(options, args);
			
		} catch (ParseException exp) {

	        System.err.println("Parsing failed.  Reason: " + exp.getMessage());
	        System.exit(-1);
	    }
		// Help is checked before -f is read, so -h works without a properties file; it exits with
		// status 1 after printing.
		if (line.hasOption("h")) {
			System.out.println("**** HELP COMMANDS: ****");
			System.out.println(
					"-f api.properties -c [commands listed below ie: SHOW_ALERTS]");
			System.out.println(
"CREATE_CHECK: " +
"DATA : "+
"[REQUIRED "+
"name, "+
"appname, "+
"group, "+
"hostname, "+
"target, "+
"email, "+
"contactDetails, "+
"minor, "+
"warn, "+
"error [null text is allowed for threshold and hostname] "+
"[OPTIONAL "+
"TimeOverMinor, TimeObservedMinor, "+
"TimeOverWarn, TimeObservedWarn, "+
"TimeOverError, TimeObservedError"+
"]"+
"]"+
"");
			System.out.println(
"SEARCH_CHECK: " +
"DATA : "+
"[name or description, regexe] " +
"ie: -d \"name, (.*)CPU(.*)\""+
"");
			System.out.println(
"DELETE_CHECK: " +
"DATA : "+
"[check Id, check Name]"+
"");
			
			System.out.println(
"DISABLE_CHECK: " +
"DATA : "+
"[check Id, check Name]"+
"");
			
			System.out.println(
"ENABLE_CHECK: " +
"DATA : "+
"[check Id, check Name]"+
"");
			
			System.out.println(
"SHOW_ALERTS: " +
"Displays top 1000 latest alerts"+
"");
			System.exit(1);
		}
		String filePath = line.getOptionValue("f");
		System.out.println("Loading the properties file: " + filePath);
		try {
			config = new PropertiesConfiguration(filePath);
		} catch (ConfigurationException e1) {
			e1.printStackTrace();
			System.exit(-1);
		}

		// Objects.toString with a null default keeps a missing key as null instead of the text
		// "null", so the check below can exit with -1 when any of the five settings is absent.
		hostname = Objects.toString(config.getProperty("host.name"), null);
		port = Objects.toString(config.getProperty("host.port"), null);
		uriAuth = Objects.toString(config.getProperty("api.authenticate.uri"),
				null);
		user = Objects.toString(config.getProperty("user.name"), null);
		password = Objects.toString(config.getProperty("user.password"), null);
		if (hostname == null || port == null || uriAuth == null
				|| user == null || password == null) {
			System.out.println("Error:" +
					" Configuration file is missing property");
			System.exit(-1);
		}
		
		/* Try to get the Authentication Token */
		try {
			httpClientAuth = HttpClients.createDefault();
			httpostAuth = new HttpPost("http://" + hostname + ":"
					+ port + uriAuth);
			// The body is a JSON object with username and password keys, built by concatenation
			// with the configured values placed inside the quotes as they are.
			StringEntity input = new StringEntity("{\"username\":\""
					+ user + "\",\"password\":\"" + password + "\"}");
			input.setContentType("application/json");
			httpostAuth.setEntity(input);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("content-type",
					"application/json"));
			nvps.add(new BasicNameValuePair("Accept",
					"application/json"));
			
			for (NameValuePair h : nvps) {
				httpostAuth.addHeader(h.getName(), h.getValue());
			}
			
			responseAuth = httpClientAuth.execute(httpostAuth);
			
			// A RuntimeException thrown here is not handled by either catch below, so it leaves
			// main after the finally block closes the response and client.
			if (responseAuth.getStatusLine().getStatusCode() != 200) {
				throw new RuntimeException("Failed : HTTP error code : "
						+ responseAuth.getStatusLine().getStatusCode());

			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(
					(responseAuth.getEntity().getContent())));		
			
			// Only the first line of the reply is read, so the token JSON is expected on one line;
			// an empty body gives null and nothing is printed.
			token = br.readLine();
			if(token != null) {
				System.out.println(token);
			}				
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The response is closed before the client; a failure while closing is only printed,
			// so the program goes on to token parsing.
			try {
				if (responseAuth != null) {
					responseAuth.close();
				}
				httpClientAuth.close();	
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		
		/* Parse the string to get the token. 
		{"token":"XXXXXXtokenXXXXXX"}
		*/
		if(StringUtils.contains(token, "token")) {
			// StringUtils.contains returns false for a null token, so a failed login skips this
			// block and tokenAuth stays null for the command calls. For {"token":"abc123"},
			// substringAfter on :" gives abc123"} and substringBefore on "} then gives abc123.
			System.out.println("Authentication Success");
			/* trim the response token */
			tokenAuth = StringUtils.substringBefore(
					StringUtils.substringAfter(token, ":\""), "\"}"); 
			System.out.println(tokenAuth);
			// If the reply mentions "token" but has no :" after it, the extracted text is empty
			// and a RuntimeException ends the program.
			if(StringUtils.isEmpty(tokenAuth)) {
				System.out.println("Could not find token");
				throw new RuntimeException("Failed : Could not find token " 
						+ tokenAuth);			
			}
		}
		
		/* *
		 *   Handle the commands
		 */
		if(line.getOptionValue("c").contains("CREATE_CHECK")) {
			// get data passed as argument
			if(line.getOptionValue("d") == null) {
				// Without -d there are no fields to build the check from, so the program exits
				// with -1.
				System.out.println(
"Exiting. Data was not passed as argument properly " +
"[DATA: name, hostname, target, minor, warn, error]");
				System.exit(-1);
			}
			
			String data = line.getOptionValue("d");
			System.out.println("Create Check with data: " + data);					
			Check checkTest = new Check();
			// StringUtils.split drops empty pieces, so ",," does not hold a field slot. Each value is
			// trimmed, so a space after a comma is dropped while spaces inside a value stay.
			String[] dataArray = 
					StringUtils.stripAll(StringUtils.split(data, ","));
			/* If dataArray.length < 10 Exit */
			if(dataArray.length < 10) {
				// Indexes 0 to 9 are all required; with fewer than ten non-empty fields the
				// program prints the expected layout and exits with -1.
				System.out.println(
"Exiting. Data was not passed as argument properly " +
"[DATA: REQUIRED: name, group," +
"applicationName, hostname, target, email, contactDetails, " +
"minor, warn, error " +
"OPTIONAL TimeOverMinor, TimeObservedWarn," +
"TimeOverWarn, TimeObservedWarn, TimeOverError, TimeObservedError]");
				System.exit(-1);				
			}
			else {
				// Fields map by position: 0 name, 1 functional group, 2 application name, 3
				// description, 4 target, 5 email, 6 contact details, then 7 to 9 the minor, warn
				// and error thresholds.
				checkTest.setName(dataArray[0]);
				checkTest.setFunctionalGroup(dataArray[1]);
				checkTest.setApplicationName(dataArray[2]);
				// set description to null if the passed value is the text "null"
				checkTest.setDescription(
						dataArray[3].compareTo("null") == 0 ? 
								null : dataArray[3] );					
				checkTest.setTarget(dataArray[4]);
				checkTest.setEmail(dataArray[5]);	
				// set contactDetails to null if the passed value is the text "null"
				checkTest.setContactDetails(
						dataArray[6].compareTo("null") == 0 ? 
								null : dataArray[6]);		
				
				// ERROR check. Must have at least one threshold
				// exit if minor, warn, and error are all set to null
				if((dataArray[7].compareTo("null") == 0) && 
					(dataArray[8].compareTo("null") == 0) && 
					(dataArray[9].compareTo("null") == 0)) {
					// The literal text "null" marks a threshold as unset. When minor, warn and
					// error are all "null", the program stops with status 1 before any request.
					System.out.println(
							"ERROR: Exitting. " + 
							"Must have at least one (1)" + 
							" threshold for CREATE_CHECK");
					System.exit(1);
				}
				// allow null thresholds
				checkTest.setMinor(
						dataArray[7].compareTo("null") == 0 ? 
								null : new BigDecimal(dataArray[7]));		
				// Any threshold text other than "null" goes to new BigDecimal, which throws
				// NumberFormatException on non-numeric text such as "high". It is not caught, so
				// main ends there.
				checkTest.setWarn(
						dataArray[8].compareTo("null") == 0 ? 
								null : new BigDecimal(dataArray[8]));	
				checkTest.setError(
						dataArray[9].compareTo("null") == 0 ? 
								null : new BigDecimal(dataArray[9]));	
									
				
				// Optional fields 10 to 15 come in pairs per level, time over threshold then
				// period observed, for minor, warn and error in turn. A missing field defaults to
				// 5 or 15: with twelve fields, minor takes fields 10 and 11 while warn and error
				// get 5 and 15.
				checkTest.setTimeOverTresholdSettingMinor(
						dataArray.length > 10 && dataArray[10] != null ? 
								new BigDecimal(dataArray[10]) :  
									new BigDecimal(5) );
				checkTest.setPeriodObservedSettingMinor(
						dataArray.length > 11 && dataArray[11] != null ? 
								new BigDecimal(dataArray[11]) : 
									new BigDecimal(15) );
				
				checkTest.setTimeOverTresholdSettingWarn(
						dataArray.length > 12 && dataArray[12] != null ? 
								new BigDecimal(dataArray[12]) :  
									new BigDecimal(5) );
				checkTest.setPeriodObservedSettingWarn(
						dataArray.length > 13 && dataArray[13] != null ? 
								new BigDecimal(dataArray[13]) : 
									new BigDecimal(15) );
			
				checkTest.setTimeOverTresholdSettingError(
						dataArray.length > 14 && dataArray[14] != null ? 
								new BigDecimal(dataArray[14]) :  
									new BigDecimal(5) );
				checkTest.setPeriodObservedSettingError(
						dataArray.length > 15 && dataArray[15] != null ? 
								new BigDecimal(dataArray[15]) : 
									new BigDecimal(15) );				
				
			}
			/***** Configure any defaults *****/
			checkTest.setState(AlertType.OK);

			/***** Call Create Check passing the test Check Object *******/
			CreateCheckAPI createCheckAPI = new CreateCheckAPI();
			
			// The returned string is passed as the check id to createSubscription.
			String checkId = createCheckAPI.createCheck(
					checkTest, hostname, port, user, tokenAuth);
			// Subscribes the new check unless -n is given as true
			if(!"true".equals(line.getOptionValue("n"))) {
				new CreateSubscriptionAPI().createSubscription(
						hostname, port, checkId, tokenAuth);
			}
		}
		else if (line.getOptionValue("c").contains("SHOW_ALERTS")) {
			ShowAlertsAPI showAPIAlerts = new ShowAlertsAPI();
			// The window is fixed at start 0 and end 1000, which the alerts call turns into
			// items=1000.
			showAPIAlerts.showAlertsAPI(
					0,
					1000,
					hostname, 
					port, 
					tokenAuth);
		}
		else if (line.getOptionValue("c").contains("SEARCH_CHECK")) {
			SearchCheckAPI searchCheckAPI = new SearchCheckAPI();
			// deleteWhitespace removes every whitespace character and returns null for null, so a
			// missing -d reaches the else branch. For example, "name, (.*)CPU(.*)" becomes
			// "name,(.*)CPU(.*)" and splits into the field and the pattern.
			String data = 
					StringUtils.deleteWhitespace(
							line.getOptionValue("d"));
			if(data != null){
				System.out.println(
						"Searching Checks. " + 
								"Based on search criteria:" + data);
				String[] dataArray = 
						StringUtils.split(
								data, ","); 
				// The first field selects what to match, name or description, and the second is
				// the regular expression.
				searchCheckAPI.searchCheck(
						dataArray[0], 
						dataArray[1], 
						hostname, 
						port, 
						tokenAuth);
			}
			else {
				System.out.println(
						"Error no search criteria passed." + 
								" Please try again with the correct parameters");
			}
		}
		else if (line.getOptionValue("c").contains("DELETE_CHECK")) {
			DeleteCheckAPI deleteCheckAPI = new DeleteCheckAPI();
			// As in search, all whitespace is removed, then field 0 is the check id and field 1
			// the check name; the user from the properties file is passed as well.
			String data = 
					StringUtils.deleteWhitespace(
							line.getOptionValue("d"));
			if(data != null){
				System.out.println(
						"Searching Checks. " + 
								"Based on search criteria:" + data);
				String[] dataArray = 
						StringUtils.split(
								data, ","); 
				deleteCheckAPI.deleteCheck(
						dataArray[0], 
						dataArray[1], 
						user, 
						hostname, 
						port, 
						tokenAuth);
			}
			else {
				System.out.println(
						"Error no search criteria passed." + 
								" Please try again with the correct parameters");
			}
		}
		else if (line.getOptionValue("c").contains("ENABLE_CHECK")) {
			EnableCheckAPI enableCheckAPI = new EnableCheckAPI();
			// Enable parses -d the same way as delete, id first and name second, and prints both
			// joined with no separator before calling the server.
			String data = 
					StringUtils.deleteWhitespace(
							line.getOptionValue("d"));
			if(data != null){
				String[] dataArray = 
						StringUtils.split(
								data, ","); 
				System.out.println(
						"Enabling Checks. " + 
								"Check ID and Check Name:" + 
								dataArray[0] + 
								dataArray[1]);
				enableCheckAPI.enableCheck(
						dataArray[0], 
						dataArray[1], 
						user, 
						hostname, 
						port, 
						tokenAuth);
			}
			else {
				System.out.println(
						"Error no search criteria passed." + 
								" Please try again with the correct parameters");
			}
		}
		else if (line.getOptionValue("c").contains("DISABLE_CHECK")) {
			DisableCheckAPI disableCheckAPI = new DisableCheckAPI();
			// Same parsing and output as enable, but the call goes through DisableCheckAPI.
			String data = 
					StringUtils.deleteWhitespace(
							line.getOptionValue("d"));
			if(data != null){
				String[] dataArray = 
						StringUtils.split(
								data, ","); 
				System.out.println(
						"Disabling Checks. " + 
								"Check ID and Check Name:" + 
								dataArray[0] + 
								dataArray[1]);
				disableCheckAPI.disableCheck(
						dataArray[0], 
						dataArray[1], 
						user, 
						hostname, 
						port, 
						tokenAuth);
			}
			else {
				System.out.println(
						"Error no search criteria passed." + 
								" Please try again with the correct parameters");
			}
		}
	}
}
