/*
 * Declares parsing text into an object and formatting an object as text under a pattern that
 * applyPattern can replace; ESCAPE_CHAR marks where fields begin.
 */
package com.galtaren.util;

import com.galtaren.exception.IdcNoSuchObjectException;

import java.text.ParseException;
import java.util.Collection;

public interface PatternParser
{
    public static final char ESCAPE_CHAR='%';

    public Object parseObject(Class aClass, String aSource) throws ParseException, IdcNoSuchObjectException;

    public String format(Object anObject) throws ParseException;

    public Collection getParserTokens();

    public void applyPattern(String aPattern);

}
