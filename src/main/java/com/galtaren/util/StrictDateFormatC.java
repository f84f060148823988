package com.galtaren.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date format that accepts only text that matches its pattern in full: no lenient roll-over of
 * fields (such as month 13) and no trailing characters.
 */
public class StrictDateFormatC extends SimpleDateFormat {
    private static final long serialVersionUID = 1L;

    public StrictDateFormatC(String pattern) {
        super(pattern);
        setLenient(false);
    }

    public Date parse(String text) throws ParseException {
        ParsePosition pos = new ParsePosition(0);
        Date date = parse(text, pos);
        // parse(text, pos) stops at the first unparsed character without failing; comparing the
        // index with the length rejects trailing text.
        if (date == null || pos.getIndex() != text.length()) {
            throw new ParseException("Unparseable date: \"" + text + "\" for pattern " + toPattern(),
                    pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());
        }
        return date;
    }
}
