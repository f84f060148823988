package com.galtaren.finance.order;

import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryResult;
import com.galtaren.persistence.Entity;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A utility class for the order service classes.
 */
final class OrderServiceUtil {

    /**
     * A comparator for Entity objects, it compares based on object ID types.
     */
    private static final Comparator OBJECT_ID_COMPARATOR =
            createObjectIDComparator();

    /**
     * The SimpleDateFormat used to parse a date range passed in a
     * QueryParameter to the Order Book.
     */
    public static final String DATE_RANGE_FORMAT = "yyyy-MM-dd";

    /**
     * Private constructor - prevent instantiation.
     */
    private OrderServiceUtil() {
    }

    /**
     * Parse a String into an integer, with an equivalent to Oracle's NVL
     * function. The parameter {@code defaultValue} is applied
     * if {@code s} is {@code null} or empty.
     *
     * @param s the string to parse
     * @param defaultValue the value to return if the input string
     *                     cannot be parsed
     * @return the equivalent integer value
     */
    public static int parse(String s, int defaultValue) {
        // A null or empty string returns the default without attempting a parse.
        if (!(s instanceof String) || s.length() == 0) {
            return defaultValue;
        }
        try {
            // Parsing does not trim, so "12" gives 12, but " 12" or "abc" fall back to the default
            // value.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Create an failure response with the given error code.
     *
     * @param  errorCode the error code
     * @return the query response
     */
    static QueryMessage createFailureResponse(final String errorCode) {
        QueryMessage response = QueryMessageFactory.newQueryMessage();
        final ErrorMessage errorMsg = MessageFactory.newErrorMessage();
        errorMsg.setCode(errorCode);
        response.setStatus(MessageStatus.FAILURE);
        response.addError(errorMsg);
        return response;
    }

    /**
     * Create a failure query response from an exception.
     *
     * @param exception the exception that caused failure
     * @param defaultErrorCode an error code to use as the default
     * @return the failure response
     */
    public static QueryMessage createFailureResponse(
            final Exception exception, final String defaultErrorCode) {
        QueryMessage response = QueryMessageFactory.newQueryMessage();
        final ErrorMessage errorMsg = MessageFactory.newErrorMessage();
        // The exception message becomes the error code, and the default code is used only when
        // that message is null.
        errorMsg.setCode(exception.getMessage() == null ?
                defaultErrorCode : exception.getMessage());
        // The exception is kept on the error message so callers can inspect the cause beyond its
        // code.
        errorMsg.setException(exception);
        response.addError(errorMsg);
        response.setStatus(MessageStatus.FAILURE);
        return response;
    }

    /**
     * Create an empty successful response.
     *
     * @return the empty successful response
     */
    public static QueryMessage createEmptySuccessResponse() {
        QueryMessage response = QueryMessageFactory.newQueryMessage();
        QueryResult result = QueryMessageFactory.newQueryResult();
        // Both counts are set to zero, so callers get a success status with a result object rather
        // than a null result.
        result.setTotalCount(0L);
        result.setCount(0);
        response.setQueryResult(result);
        response.setStatus(MessageStatus.SUCCESS);
        return response;
    }

    /**
     * This method creates an instance of a Comparator which sorts {@code
     * Entity} objects according to their {@code objectID} types.
     *
     * @return a new {@code Comparator}
     */
    private static Comparator createObjectIDComparator() {
        return new Comparator() {
            @Override
            public int compare(final Object obj1, final Object obj2) {
                return (int)
                        (((Entity) obj1).getObjectID() -
                                ((Entity) obj2).getObjectID());
            }
        };
    }

    /**
     * This method converts a string to a {@code Vector}.
     *
     * @param parameter the string containing a comma separated list
     * @return a new {@code Vector}
     */

    public static Vector<String> convertToVector(final String parameter) {
        final Vector<String> result = new Vector<String>();
        // The tokenizer drops empty tokens and keeps spaces: "a,,b" gives [a, b], while "a, b"
        // gives [a, " b"].
        StringTokenizer st = new StringTokenizer(parameter, ",");
        while (st.hasMoreTokens()) {
            result.add(st.nextToken());
        }
        return result;
    }

    /**
     * This method returns a date format object to be used on a Order Book
     * screen.
     *
     * @return a new {@code SimpleDateFormat}
     */
    public static SimpleDateFormat createDateRangeFormat() {
        // A new format is returned on each call because SimpleDateFormat keeps mutable state and
        // must not be shared across threads.
        return new SimpleDateFormat(DATE_RANGE_FORMAT);
    }

    /**
     * The start of the day after the given day, read with the given date range format: the
     * exclusive upper bound of a range whose last day is that day.
     */
    public static Date parseDayAfter(SimpleDateFormat dateRangeFormat, String day) throws ParseException {
        Calendar calendar = Calendar.getInstance(dateRangeFormat.getTimeZone());
        calendar.setTime(dateRangeFormat.parse(day));
        calendar.add(Calendar.DATE, 1);
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Check if a string is null or blank.
     *
     * @param string the string to check
     * @return {@code true} if the string is null or blank,
     *         {@code false} otherwise.
     */
    public static boolean isEmpty(final String string) {
        // A string of only whitespace counts as empty, unlike parse, which treats " " as a
        // non-empty string that fails to parse.
        return (string == null || string.trim().length() == 0);
    }

}
