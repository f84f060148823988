package com.galtaren.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Appropriate exception to throw when an assertion that the developer made has
 * been proved wrong. Assertions can be used for anything, from checking
 * anticipated relationships in the external environment to identifying
 * algorithmic and design invariants.
 */
public class IdcAssertionException extends IdcRuntimeException {
    /**
     * Creates a new instance.
     * 
     * @param comment
     *          a description of the assertion.
     */
    public IdcAssertionException(String comment) {
        // The signature must be captured before the parameters are set, because both become
        // message parameters in this order: signature first, comment second.
        final String invocationMethodSignature = invocationMethodSignature();

        setMessageParameters(invocationMethodSignature, comment);

        // Every assertion is logged at info level as it is built, before it is thrown, so even a
        // caught assertion leaves a log entry.
        logInfo();
    }

    /**
     * Throws an assertion exception when the given condition is false.
     */
    public static void assertTrue(boolean assertTrue, String message) {
        if (!assertTrue) {
            throw new IdcAssertionException(message);
        }
    }

    /**
     * The object is appended with string concatenation, so a null object shows as "null".
     */
    public static void assertTrue(boolean assertTrue, String message, Object obj) {
        if (!assertTrue) {
            throw new IdcAssertionException(message + obj);
        }
    }

    public static void assertTrue(boolean assertTrue, String message, int num) {
        if (!assertTrue) {
            throw new IdcAssertionException(message + num);
        }
    }

    public static void assertTrue(boolean assertTrue, String message, int num, Object obj) {
        if (!assertTrue) {
            throw new IdcAssertionException(message + num + obj);
        }
    }

    /**
     * The template uses MessageFormat placeholders such as {0}, filled from parameters in order.
     */
    public static void assertTrue(boolean assertTrue, String messageTemplate, Object[] parameters) {
        if (!assertTrue) {
            throw new IdcAssertionException(MessageFormat.format(messageTemplate, parameters));
        }
    }

    private String invocationMethodSignature() {
        // Refreshes the trace so it reflects the current call chain, within this constructor.
        fillInStackTrace();

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        printStackTrace(new PrintWriter(os, true));

        final String strbuffer = os.toString();
        final StringTokenizer tokenizer = new StringTokenizer(strbuffer, "\n\r");

        String token;

        try {
            // skip the leading lines of the trace to reach the invoking method
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            // The fifth line of the printed trace is kept; the first four are skipped as leading
            // lines. If the trace has fewer than five lines, a fixed fallback text is used.
            token = tokenizer.nextToken();
        } catch (NoSuchElementException ioe) {
            token = "unknown invocation method";
        }

        return token;
    }
}
