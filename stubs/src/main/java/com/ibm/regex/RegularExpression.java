/*
 * Stand-in for an outside regular expression class that can't be had. It hands on to the same
 * kind of engine that Xerces serves, org.apache.xerces.impl.xpath.regex.RegularExpression.
 */
package com.ibm.regex;

public class RegularExpression
{
    private final org.apache.xerces.impl.xpath.regex.RegularExpression regex;

    /**
     * @throws org.apache.xerces.impl.xpath.regex.ParseException when the pattern is malformed
     */
    public RegularExpression(String pattern)
    {
        regex = new org.apache.xerces.impl.xpath.regex.RegularExpression(pattern);
    }

    /**
     * @param options option letters, for example "i" to ignore case
     * @throws org.apache.xerces.impl.xpath.regex.ParseException when the pattern is malformed
     */
    public RegularExpression(String pattern, String options)
    {
        regex = new org.apache.xerces.impl.xpath.regex.RegularExpression(pattern, options);
    }

    /**
     * @return whether the pattern matches somewhere in the text (use ^ and $ to anchor it)
     */
    public boolean matches(String text)
    {
        return regex.matches(text);
    }
}
