package com.dralaro.connect.client;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for turning exceptions and stack traces into text for log lines and messages.
 * 
 */
public class ExceptionUtil
{
    /**
     * The exception with its stack trace and causes, as printStackTrace writes them.
     */
    public static String toLogString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * The exception's message, or its toString() when it has none.
     */
    public static String getMessageOrString(Throwable t) {
        String message = t.getMessage();
        return message != null ? message : t.toString();
    }

    /**
     * The stack of the calling thread, starting at the caller of this method.
     */
    public static String getStackTrace() {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Element 0 is getStackTrace itself and element 1 is this method.
        for (int i = 2; i < stack.length; i++) {
            sb.append("\n\tat ").append(stack[i]);
        }
        return sb.toString();
    }
}
