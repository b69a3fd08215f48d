package com.dralaro.connect.client;

import java.sql.SQLException;

/**
 * Dralaro Connect specific errors.
 * This exception extends {@link java.sql.SQLException} for compatibility with JDBC applications,
 * and, like {@link java.sql.SQLException}, it doesn't provide any special handlers; the methods
 * are the parent class's standard methods.
 */
public class DralaroConnectException extends SQLException {
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Static Members
	///////////////////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Implementation
	///////////////////////////////////////////////////////////////////////////////////////////////

	public DralaroConnectException() {
		super();
	}

	public DralaroConnectException(String msg) {
		super(msg);
	}

	public DralaroConnectException(Throwable cause) {
		// SQLException takes the message from cause.toString() when cause is non-null. In every
		// constructor here, SQLState stays null and the vendor code is 0, so callers can't branch
		// on either.
		super(cause);
	}

	public DralaroConnectException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
