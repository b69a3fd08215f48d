/*
 * Lists SQLSTATE codes, each paired with a readable description. The constructor rejects a null
 * code, a null description or a code that is not exactly five characters. Because these checks run
 * when the enum class initializes, one bad constant stops the whole enum from loading.
 */
package com.dralaro.connect.jdbc;

//------------------------------------------------------------------------------------------------
// Container for 'SQLSTATE' codes.
//------------------------------------------------------------------------------------------------
public enum SQLState {
	// @formatter:off
	
	SS_00000("00000", "Successful completion"),
	SS_01000("01000", "Warning"),
	SS_01002("01002", "Disconnect error"),
	SS_01004("01004", "String data right-truncation occurred"),
	SS_01506("01506", "An invalid date/time value was corrected to be valid"),
	SS_22000("22003", "Numeric value out of range"),
	SS_22007("22007", "Invalid date/time string format");
	
	
	private String state;
	private String description;
	

	
	/**
	 * An exception thrown here during enum initialization reaches callers as an
	 * ExceptionInInitializerError.
	 */
	SQLState(String state, String description) {
		if (state == null) {
			throw new IllegalArgumentException("state cannot be null");
		}
		if (description == null) {
			throw new IllegalArgumentException("description cannot be null");
		}
		if (state.length() != 5) {
			throw new IllegalArgumentException("state must be a 5-character string");
		}
		setState(state);
		setDescription(description);
	}
	
	
	
	public String getState() {
		return state;
	}
	

	/**
	 * Each enum constant is a single shared instance, so a change made here is seen by every user
	 * of that constant.
	 */
	public void setState(String state) {
		this.state = state;
	}
	

	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}

}
