package com.intuit.seyren.api;

/**
 * Time unit type for use with getting/setting Add Threshold Time Setting
 *
 */

public enum TimeType {
	SECONDS(0),
	MINUTES(1),
	HOURS(2),
	DAYS(3),
	MONTHS(4),
	YEARS(5);
	
	private final int value;
	
	private TimeType(int value) {
		this.value = value;
	}
	
	/**
	 * The codes are distinct, so this is true only for the same constant. A null argument throws
	 * NullPointerException.
	 */
	public boolean isEqualTo(TimeType other) {
		if (other.value == this.value) {
			return true;
		}
		return false;
	}

}
