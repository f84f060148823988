/*
 * Gives the four peg-type char codes and maps each to a readable label through a static lookup.
 * The map is filled once in the static initializer and only read afterwards.
 */
package com.galtaren.finance.dealing;

import java.util.HashMap;
import java.util.Map;

public class PegTypes {
    public final static char PRIMARY = '1';
    public final static char MARKET = '2';
    public final static char MID = '3';
    public final static char PRIMARY_TO_MARKET = '4';

    /**
     * Keyed by Character, so the char constants are autoboxed when put and when looked up.
     */
    private static Map<Character, String> descriptions = new HashMap(4);
    static {
        descriptions.put(PRIMARY, "Primary");
        descriptions.put(MARKET, "Market");
        descriptions.put(MID, "Mid");
        descriptions.put(PRIMARY_TO_MARKET, "Transition");
    }

    /**
     * The private constructor blocks instantiation; all members are static.
     */
    private PegTypes() {

    }

    /**
     * Returns the label for a known code, e.g. PRIMARY_TO_MARKET ('4') gives "Transition". Any
     * other char, such as '5', is not in the map and returns null.
     */
    public static String getDescription(char pegTypeCode) {
        return descriptions.get(pegTypeCode);
    }

}
