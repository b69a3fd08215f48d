package com.dralaro.connect.client;

/**
 * Used by {@link MarlinConnectClient} to report errors that happen while transferring messages.
 * 
 */
public class SocketClosedException extends DralaroConnectException
{
    /**
     * Kept at 1 so serialized instances stay readable. Change it only to break compatibility
     * deliberately.
     */
    private static final long serialVersionUID = 1L;


    public SocketClosedException() {
        super();
    }

    public SocketClosedException(String msg) {
        super(msg);
    }

    public SocketClosedException(Throwable cause) {
        super(cause);
    }

    public SocketClosedException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
