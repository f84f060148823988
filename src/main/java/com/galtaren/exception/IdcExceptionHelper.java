/*
 * Builds the Message objects that the exception classes expose. assembleCompositeMessage follows
 * each exception's first nested exception down the chain and collects one simple message per level
 * into a composite. IdcThrowable levels are built from their message key, parameters and resource
 * bundle name, while other exceptions use their localized message text. fillUpMessage stamps each
 * message with the current time, a line number and file name parsed from the printed stack trace,
 * and the full trace text.
 */
package com.galtaren.exception;

import com.galtaren.system.message.Message;
import com.galtaren.system.message.MessageFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.ListIterator;

/**
 * Utility class to assemble exception messages.
 */
class IdcExceptionHelper {
    /**
     * Assembles a composite message from the exception and its nested exceptions.
     */
    static Message assembleCompositeMessage(Exception exception) {
        Message newCompositeMessage;

        // Recursion stops at a non-IdcThrowable or at an IdcThrowable without a nested exception,
        // so the innermost exception's composite is created first.
        if (exception instanceof IdcThrowable) {
            Exception subException = ((IdcThrowable) exception).getNestedException();

            if (subException == null) {
                final Message[] messageList = {createSimpleMessage((IdcThrowable) exception)};

                newCompositeMessage = MessageFactory.newMessageFromMessages(messageList);
            }
            else {
                newCompositeMessage = assembleCompositeMessage(subException);

                final ListIterator iterator = newCompositeMessage.getIterator();

                // If the composite offers no iterator, this level's own message is not added.
                if (iterator != null) {
                    iterator.add(createSimpleMessage((IdcThrowable) exception));
                }
            }
        }
        else {
            final Message[] messageList = {createSimpleMessage(exception)};

            newCompositeMessage = MessageFactory.newMessageFromMessages(messageList);
        }

        return newCompositeMessage;
    }

    static Message createSimpleMessage(IdcThrowable exception) {
        Message message = MessageFactory.newMessageFromKey(exception.getMessageKey(),
                                                           exception.getMessageParameters(),
                                                           exception.getResourceBundleName()
        );
        // Each simple message gets its own date, location and trace; createMessage and
        // initializeMessage then fill the composite again with the outer exception's values.
        fillUpMessage((Exception) exception, message);

        return message;
    }

    static Message createSimpleMessage(Exception exception) {
        Message message = MessageFactory.newMessageFromString(exception.getLocalizedMessage());
        fillUpMessage(exception, message);

        return message;
    }

    static Message createMessage(Exception exception) {
        Message message = assembleCompositeMessage(exception);
        fillUpMessage(exception, message);

        return message;
    }

    static void fillUpMessage(Exception exception, Message message) {
        final String stackTrace = getStackTraceFrom(exception);

        message.setDate(new Date());

        message.setLocation("line number " + retrieveLineNumber(exception, stackTrace));

        message.setSource("file name " + retrieveFileName(exception, stackTrace));

        message.setUserData(stackTrace);
    }

    /**
     * Retrieves the string from a message.
     *
     * @return String
     */
    static String getMessageString(IdcThrowable exception) {
        // Expands only this exception's own key and parameters, without nested messages or stack
        // details, so toString stays one line.
        return MessageFactory.newMessageFromKey(exception.getMessageKey(),
                                                exception.getMessageParameters(),
                                                exception.getResourceBundleName()
        ).expandMessage();
    }

    private static String getStackTraceFrom(Exception exception) {
        StringWriter stringWriter = new StringWriter();

        exception.printStackTrace(new PrintWriter(stringWriter));

        return stringWriter.toString();
    }

    private static int getSearchDelimiterFor(Exception exception, String stackTrace) {
        // The first line of the printed trace is the exception's own text; when getMessage is
        // non-null, the standard text has a colon before the message, so the search skips to the
        // next colon, expected inside a frame such as "(Foo.java:42)".
        int searchDelimiter = stackTrace.indexOf(':');

        if (exception.getMessage() != null) {
            searchDelimiter = stackTrace.indexOf(':', searchDelimiter + 1);
        }

        return searchDelimiter;
    }

    private static String retrieveFileName(Exception throwable, String stackTrace) {
        String fileName = "";

        // Any parsing failure, such as a missing colon or parenthesis, is swallowed and leaves the
        // empty file name.
        try {
            int endPosition = getSearchDelimiterFor(throwable, stackTrace);
            int startPosition = stackTrace.indexOf(')', endPosition);

            startPosition = stackTrace.lastIndexOf('(', endPosition);
            // For "(Foo.java:42)" this takes the text between the last '(' before the colon and
            // the colon, giving "Foo.java".
            fileName = stackTrace.substring(startPosition + 1, endPosition);
        }
        catch (Exception e) {}

        return fileName;
    }

    private static int retrieveLineNumber(Exception throwable, String stackTrace) {
        int lineNumber = 0;

        try {
            int startPosition = getSearchDelimiterFor(throwable, stackTrace);
            int endPosition = stackTrace.indexOf(')', startPosition);

            // For "(Foo.java:42)" the text between the colon and the following ')' is "42"; a
            // failed parse leaves 0.
            lineNumber = Integer.parseInt(stackTrace.substring(startPosition + 1, endPosition));
        }
        catch (Exception e) {}

        return lineNumber;
    }
}
