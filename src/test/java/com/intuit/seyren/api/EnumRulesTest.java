/*
 * Pins the enum rules other code relies on: isWorseThan is strict, so a level is not worse than
 * itself, and UNKNOWN counts as worse than null; isEqualTo on ComparisonOperatorType and TimeType
 * is true only for the same constant; SubscriptionType.names() returns its twelve names in
 * declaration order.
 */
package com.intuit.seyren.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnumRulesTest {

  @Test
  public void severityAndEqualityRules() {
    assertTrue(AlertType.ERROR.isWorseThan(AlertType.WARN));
    assertFalse(AlertType.WARN.isWorseThan(AlertType.ERROR));
    assertFalse(AlertType.WARN.isWorseThan(AlertType.WARN));
    assertTrue(AlertType.UNKNOWN.isWorseThan(null));

    assertTrue(ComparisonOperatorType.EQUALTO.isEqualTo(ComparisonOperatorType.EQUALTO));
    assertFalse(ComparisonOperatorType.LESSTHAN.isEqualTo(ComparisonOperatorType.GREATERTHAN));
    assertTrue(TimeType.HOURS.isEqualTo(TimeType.HOURS));
    assertFalse(TimeType.DAYS.isEqualTo(TimeType.MONTHS));
  }

  @Test
  public void subscriptionNamesKeepDeclarationOrder() {
    assertArrayEquals(new String[] {"EMAIL", "PAGERDUTY", "HIPCHAT", "HUBOT", "FLOWDOCK", "HTTP",
        "IRCCAT", "PUSHOVER", "LOGGER", "SNMP", "SLACK", "TWILIO"}, SubscriptionType.names());
  }
}
