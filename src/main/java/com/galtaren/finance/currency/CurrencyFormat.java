/*
 * Converts Currency objects to and from text using a PatternParser that CurrencyFactory builds
 * from a pattern string. The default pattern is "%id". Formatting and parsing both delegate to
 * that parser and report failure by returning null instead of throwing. applyPattern changes the
 * stored pattern and the parser together, so they stay in step.
 */
package com.galtaren.finance.currency;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.util.PatternParser;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

public class CurrencyFormat extends Format { 

    public static final ParsePosition DEFAULT_PARSE_POSITION = new ParsePosition(0);
    public static final FieldPosition DEFAULT_FIELD_POSITION = new FieldPosition(0);
    public static final String DEFAULT_PATTERN = "%id";
    
    private Class entityClass = Currency.class;
    
    private String pattern;
    
    protected PatternParser parser;    

    public CurrencyFormat() {
        this(DEFAULT_PATTERN);
    }

    public CurrencyFormat(String aPattern) {
        this.pattern = aPattern;
        this.parser = CurrencyFactory.newCurrencyPatternParser(aPattern);
    }

    public void applyPattern(String aPattern) {
        pattern = aPattern;
        parser.applyPattern(aPattern);
    }

    /**
     * Returns null for anything that is not a Currency, instead of throwing as Format usually
     * does. A null buffer is replaced by a new one, and the field position is not used.
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj instanceof Currency) {
            if (toAppendTo == null) {
                toAppendTo = new StringBuffer();
            }
            return toAppendTo.append(format((Currency) obj));
        } else
            return null;
    }

    /**
     * Returns null when the parser throws ParseException.
     */
    public String format(Currency obj) {
        try {
            return parser.format(obj);
        } catch (ParseException pe) {
            return null;
        }
    }

    /**
     * The whole source string is parsed; on success the position is advanced to the end of the
     * source.
     */
    public Object parseObject(String source, ParsePosition pos) {
        // Parsing ignores the starting index in pos. On failure pos is left unchanged, and no
        // error index is set.
        Object result = parse(source);
        if (result != null && pos != null) {
            pos.setIndex(source.length());
        }
        return result;
    }

    public Object parse(String aSource) {
        try {
            // ParseException and IdcNoSuchObjectException both end in null, so a caller cannot
            // tell the two failures apart.
            return parser.parseObject(Currency.class, aSource);
        } catch (ParseException pe) {
            return null;
        } catch (IdcNoSuchObjectException nsoe) {
            return null;
        }
    }

}
