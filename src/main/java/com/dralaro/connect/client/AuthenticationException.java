package com.dralaro.connect.client;

/**
 * Used by {@link XConnection} to report that the Dralaro Connect server did not accept the
 * credentials or did not return a session.
 * 
 */
public class AuthenticationException extends DralaroConnectException
{
    /**
     * Kept at 1 so serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;


    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String msg) {
        super(msg);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }

    public AuthenticationException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
