/*
 * Holds one check as a mutable bean: text fields say what is watched (target) and whom to tell
 * (email, contactDetails), and three BigDecimal thresholds, minor, warn and error, each come with
 * a pair of time settings. Every field starts as null and changes only through its setter, which
 * stores the value as given with no check of range, and no check of order between the levels. Each
 * getter returns its field unchanged, so null means the value was never set.
 */
package com.intuit.seyren.api;

import java.math.BigDecimal;

/**
 *
 * A check as sent to the server: what it watches, who to tell, and its MINOR, WARN and ERROR
 * thresholds with their time settings
 */
public class Check {

  private String name;
  private String description;
  private String applicationName;
  private String functionalGroup;
  private String target;
  private String email;
  private String contactDetails;
  /**
   * BigDecimal keeps the exact digits and scale of a threshold: 70 and 70.0 are unequal under
   * equals but equal under compareTo, so compare thresholds with compareTo.
   */
  private BigDecimal minor;
  private BigDecimal warn;
  private BigDecimal error;
  /**
   * Each level has a pair, the time over threshold and the period observed, kept in the same
   * minor, warn, error order as the thresholds; nothing ties a pair to its threshold, so a time
   * setting can be set while that threshold stays null.
   */
  private BigDecimal timeOverTresholdSettingMinor;
  private BigDecimal periodObservedSettingMinor;
  private BigDecimal timeOverTresholdSettingWarn;
  private BigDecimal periodObservedSettingWarn;
  private BigDecimal timeOverTresholdSettingError;
  private BigDecimal periodObservedSettingError;
  /**
   * AlertType is the severity enum whose ordering EnumRulesTest pins with isWorseThan.
   */
  private AlertType state;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  public String getFunctionalGroup() {
    return functionalGroup;
  }

  public void setFunctionalGroup(String functionalGroup) {
    this.functionalGroup = functionalGroup;
  }

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getContactDetails() {
    return contactDetails;
  }

  public void setContactDetails(String contactDetails) {
    this.contactDetails = contactDetails;
  }

  public BigDecimal getMinor() {
    return minor;
  }

  /**
   * Accepts null, which leaves the minor level unset; no relation to warn or error is enforced, so
   * a minor above error is stored as given.
   */
  public void setMinor(BigDecimal minor) {
    this.minor = minor;
  }

  public BigDecimal getWarn() {
    return warn;
  }

  public void setWarn(BigDecimal warn) {
    this.warn = warn;
  }

  public BigDecimal getError() {
    return error;
  }

  public void setError(BigDecimal error) {
    this.error = error;
  }

  public BigDecimal getTimeOverTresholdSettingMinor() {
    return timeOverTresholdSettingMinor;
  }

  public void setTimeOverTresholdSettingMinor(BigDecimal timeOverTresholdSettingMinor) {
    this.timeOverTresholdSettingMinor = timeOverTresholdSettingMinor;
  }

  public BigDecimal getPeriodObservedSettingMinor() {
    return periodObservedSettingMinor;
  }

  public void setPeriodObservedSettingMinor(BigDecimal periodObservedSettingMinor) {
    this.periodObservedSettingMinor = periodObservedSettingMinor;
  }

  public BigDecimal getTimeOverTresholdSettingWarn() {
    return timeOverTresholdSettingWarn;
  }

  public void setTimeOverTresholdSettingWarn(BigDecimal timeOverTresholdSettingWarn) {
    this.timeOverTresholdSettingWarn = timeOverTresholdSettingWarn;
  }

  public BigDecimal getPeriodObservedSettingWarn() {
    return periodObservedSettingWarn;
  }

  public void setPeriodObservedSettingWarn(BigDecimal periodObservedSettingWarn) {
    this.periodObservedSettingWarn = periodObservedSettingWarn;
  }

  public BigDecimal getTimeOverTresholdSettingError() {
    return timeOverTresholdSettingError;
  }

  public void setTimeOverTresholdSettingError(BigDecimal timeOverTresholdSettingError) {
    this.timeOverTresholdSettingError = timeOverTresholdSettingError;
  }

  public BigDecimal getPeriodObservedSettingError() {
    return periodObservedSettingError;
  }

  public void setPeriodObservedSettingError(BigDecimal periodObservedSettingError) {
    this.periodObservedSettingError = periodObservedSettingError;
  }

  /**
   * Stores the state as given; like the other setters it accepts null.
   */
  public void setState(AlertType state) {
    this.state = state;
  }
}
