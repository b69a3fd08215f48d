package com.dralaro.connect.client;

/**
 * Used by {@link MarlinConnectClient} to report errors that occur *on the
 * Marlin-Connect server*, where that error was not due to a transfer-failure
 * ({@linkplain SocketClosedException}).
 * 
 */
public class ConnectServerException extends DralaroConnectException
{
    /**
     * Kept at 1 so serialized instances stay readable. Change it only when the serialized form is
     * meant to break.
     */
    private static final long serialVersionUID = 1L;


    public ConnectServerException() {
        super();
    }

    public ConnectServerException(String msg) {
        super(msg);
    }

    public ConnectServerException(Throwable cause) {
        super(cause);
    }

    public ConnectServerException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
