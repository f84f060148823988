package com.galtaren.util;

import com.galtaren.exception.IdcAssertionException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.text.MessageFormat;

/**
 * Assorted utility methods used for debugging purposes,
 * such as assertions.
 */
public class DebugUtil {

/**
 * Shared static logger used by the helper methods below.
 */
protected static Log slog = LogFactory.getLog("com.galtaren.util.DebugUtilC");

/**
 * "Assert" that the specified boolean value is true; otherwise
 * throw an IdcAssertionException with the given message.
 */
public static void assertTrue(boolean assertTrue, String failureMessage) {
	if (!assertTrue)
		throw new IdcAssertionException(failureMessage);
	}

/**
 * "Assert" that the specified boolean value is true; otherwise
 * throw an IdcAssertionException whose message is built from the
 * template and parameters.
 */
public static void assertTrue(boolean assertTrue, String messageTemplate, Object[] messageParameters) {
	// The message is formatted only on failure, so the parameters cost nothing when the condition
	// holds.
	if (!assertTrue)
		throw new IdcAssertionException(MessageFormat.format(messageTemplate, messageParameters));
	}

/**
 * Shows a failed assertion being caught and logged as a warning instead of propagating.
 */
public static void example()
	{
	try
		{
		boolean correctState = false;
		DebugUtil.assertTrue(correctState, "bad luck");
		}
	catch (IdcAssertionException e)
		{
		slog.warn("Assertion exception ignored");
		}
	}

}
