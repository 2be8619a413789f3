package com.intuit.seyren.api;

/**
 *
 * An enum for storing the different comparison operator possibilities
 */
public enum ComparisonOperatorType {

	LESSTHAN(0), GREATERTHAN(1), EQUALTO(2), NOTEQUALTO(3);

	private final int value;

	ComparisonOperatorType(int value) {
		this.value = value;
	}

	/**
	 * Compares the ordinal values; a null argument throws NullPointerException, unlike
	 * AlertType.isWorseThan.
	 */
	public boolean isEqualTo(ComparisonOperatorType other) {
		if (other.value == this.value) {
			return true;
		}
		return false;
	}
	
	
}
