/*
 * Returns a throwable's printed stack trace, causes included, as a String, by printing it into an
 * in-memory writer.
 */
package com.sylerel.medical.app.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ErrorMessages {

    public static String stackTraceOf(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private ErrorMessages() {
    }
}
