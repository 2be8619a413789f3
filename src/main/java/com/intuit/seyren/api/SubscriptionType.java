/*
 * Lists subscription kinds; names() copies each constant's name into a new array in declaration
 * order, from index 0 "EMAIL" through index 11.
 */
package com.intuit.seyren.api;

public enum SubscriptionType {
	EMAIL , 
	PAGERDUTY , 
	HIPCHAT , 
	HUBOT , 
	FLOWDOCK , 
	HTTP , 
	IRCCAT , 
	PUSHOVER , 
	LOGGER , 
	SNMP , 
	SLACK , 
	TWILIO;
	
    public static String[] names() {
        SubscriptionType[] subscriptionTypes = values();
        String[] names = new String[subscriptionTypes.length];

        for (int i = 0; i < subscriptionTypes.length; i++) {
            names[i] = subscriptionTypes[i].name();
        }

        return names;
    }
}
