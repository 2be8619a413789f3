package com.intuit.seyren.api;

/**
 *
 * An enum for storing the different alert possibilities and their order of severity
 */
public enum AlertType {
    UNKNOWN(0), OK(1), WARN(2), ERROR(3), EXCEPTION(4);
    
    private final int value;
    
    AlertType(int value) {
        this.value = value;
    }
    
    /**
     * Null counts as least severe, so every type is worse than null; an equal type is never worse.
     */
    public boolean isWorseThan(AlertType other) {
        if (other == null) {
            return true;
        }
        return this.value > other.value;
    }
}
