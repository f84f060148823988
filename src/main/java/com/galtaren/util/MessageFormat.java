package com.galtaren.util;

/**
 * Message formatting of the audit descriptions: java.text.MessageFormat, whose static format
 * this class hands on; a null argument shows as an empty text.
 */
public class MessageFormat extends java.text.MessageFormat {
    private static final long serialVersionUID = 1L;

    public MessageFormat(String pattern) {
        super(pattern);
    }

    public static String format(String pattern, Object... arguments) {
        // Nulls are replaced in a copy, so the caller's array keeps its null elements; a null
        // array formats as if no arguments were given.
        Object[] args = arguments == null ? new Object[0] : arguments.clone();
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                args[i] = "";
            }
        }
        return java.text.MessageFormat.format(pattern, args);
    }
}
