package com.galtaren.collections;

import com.ibm.regex.RegularExpression;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.Predicate;

/**
 * Checks whether the object's property value matches the regular expression which
 * is constructed by treating the supplied object as wild card. The '*' is treated
 * as a wild card sequence in regular expression, and any other character is treated
 * as itself. The match and pattern default string matchings can be altered by using
 * regular expression options.
 *
 */
public class WildCardPropertyEqualsC implements Predicate {
	// Implementation: one sided wild card test implementation uses regular expression matching.
	// we precompute the regular expression once for the filter object (rather than evaluating
	// it once for every object), so we can speed up.

	final static String MATCH_ALL_REGEX = "^.*$";

	// Regular expression meta characters that are escaped in the wild card string.
	final static String META_STR_REGEX = ".+?{[()|\\^$";
	final static char ESC_CHAR_REGEX = '\\';

	public static final String MATCH_IGNORE_CASE = "i";

	protected String property;
	protected String wildCardString;
	protected RegularExpression regEx;
	protected boolean isMatchProperty = false;

	private String regExStr;
	private String regExOptions;


	/**
	 * @param propertyName name of the property. used to extract the value soon to be matched.
	 * @param wildCardString '*' is treated as wild card sequence and other characters are literal characters.
	 */
	public WildCardPropertyEqualsC(String propertyName, String wildCardString){
		this( propertyName, wildCardString, null );
	}

	/**
	 * @param propertyName name of the property. used to extract the value soon to be matched.
	 * @param wildCardString '*' is treated as wild card sequence and other characters are literal characters.
	 * @param regExOptions regular expression options to change default behavior of pattern match evaluation.
	 *           currently only documented option is 'i' for ignoring case.
	 *           See com.ibm.regex.RegularExpression for more information.
	 */
	public WildCardPropertyEqualsC(String propertyName, String wildCardString, String regExOptions){

		property = propertyName;
		this.wildCardString = wildCardString;
		this.regExOptions = regExOptions;

		// A null wildcard leaves regEx null, so evaluate always returns false; an empty or blank
		// one matches everything.
		if ( wildCardString != null ) {
			regExStr = convertToRegExpStr( wildCardString );

			if ( regExOptions == null || regExOptions.trim().length() == 0 )
				regEx = new RegularExpression( regExStr );
			else
				regEx = new RegularExpression( regExStr, regExOptions );
		}

		// A blank property name means the object itself is matched rather than one of its
		// properties.
		if( propertyName != null && propertyName.trim().length() != 0)
			isMatchProperty = true;

	}


	public boolean evaluate(Object object) {
		try {
			Object valueStr = null;
			if( isMatchProperty ) {
				valueStr = PropertyUtils.getProperty(object, property);
			}
			else
				valueStr = object;

			// Null values never match, even against the match-all pattern.
			if( valueStr == null || regEx == null)
				return false;

			// Non-string values are matched by their toString form.
			return regEx.matches( valueStr.toString() );
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * Example: "a.b*" becomes "^a\.b.*$". The '*' is not in the meta list, so it is never escaped
	 * and becomes ".*".
	 */
	static String convertToRegExpStr(String source) {
		// A blank source is treated like "*" and matches any value.
		if( source == null || source.trim().length() == 0 )
			return MATCH_ALL_REGEX;

		StringBuilder retStr = new StringBuilder( 30 );

		char[] srcArray = source.toCharArray();

		// Anchor the pattern with ^ and $.
		retStr.append( '^' );
		int len = source.length();

		for(int i = 0; i < len; i++) {
			//Note: this code needs to be changed if the meta string changes.
			if( META_STR_REGEX.indexOf( srcArray[i] ) > -1 )
				retStr.append( ESC_CHAR_REGEX );

			// if '*' in input, convert it to '.*' for regex matching.
			if( srcArray[i] == '*')
				retStr.append( '.' );

			retStr.append( srcArray[i] );
		}

		retStr.append( '$' );

		return retStr.toString();
	}

	public String toString(){
		StringBuilder outPut = new StringBuilder( 50 );
		outPut.append( "WildCardPropertyEqualsC : (property = " );
		outPut.append( property );
		outPut.append( ", contains = " );
		outPut.append( wildCardString );
		outPut.append( ", regExStr = " );
		outPut.append( regExStr );
		outPut.append( ", regExOpts = " );
		outPut.append( regExOptions );
		outPut.append( ')' );
		return outPut.toString();
	}

}
