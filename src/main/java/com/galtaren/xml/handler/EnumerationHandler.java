/*
 * Translates field values to and from enumeration names listed in the mapping param. initialize
 * splits the param on commas and hands each name:type:value token to cacheEnumValue, which fills
 * two per-instance maps: getValueMap, from stored value to name, which getValue uses when
 * marshalling, and setValueMap, from name to stored value, which setValue uses when unmarshalling.
 * Type char/character stores a Character, int/integer an Integer, and any other type the raw
 * string.
 */
package com.galtaren.xml.handler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;

/**
 * A custom field handler which stores a map storing the getValue & setValue.
 * This handler likely does not work well when xml mapping files are shared.
 * Invoke this handler from the mapping file.
 */

public class EnumerationHandler extends ExternalFieldHandlerImpl {
    private HashMap getValueMap;

    private HashMap setValueMap;

    // A reference to the log object
    protected Log log = LogFactory.getLog(getClass());

    public EnumerationHandler() {
        getValueMap = new HashMap();
        setValueMap = new HashMap();

    }

    // Override the initialized method
    @Override
    public void initialize(Class fieldBelongsToClass, FieldHandler handler,
            Class returnTypeClass, String param) throws MappingException {

        log.debug("EnumerationHandler.initialize() using StringTokenizer");
        super.initialize(fieldBelongsToClass, handler, returnTypeClass, param);

        StringTokenizer tokenizer = new StringTokenizer(param, ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // Five characters is the shortest token that can hold a one-character name, type and
            // value with two colons, e.g. "Y:c:y".
            if (token.length() < 5) {
                log.error("Error in enumeration - " + token
                        + ". Enum:type:value token must be at least 5 char long");
                continue;
            }
            cacheEnumValue(token);
        }
    }

    public Object getValue(Object object) throws IllegalStateException {
        Object retVal = _defaultHandler.getValue(object);

        // Values with no configured name pass through unchanged, so marshalling never rejects a
        // value.
        if (getValueMap.containsKey(retVal)) {
            return getValueMap.get(retVal);
        } else {
            return retVal;
        }
    }

    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {

        // Unmarshalling is strict: only configured names are accepted and anything else throws
        // IllegalArgumentException.
        if (setValueMap.containsKey(value)) {
            Object setVal = setValueMap.get(value);
            _defaultHandler.setValue(object, setVal);
        } else {
            throw new IllegalArgumentException(((String) value)
                    + " is not a valid value.");
        }
    }

    private void cacheEnumValue(String entry) {
        int idx1 = entry.indexOf(':');
        // idx1 <= 0 covers both a missing colon and an empty name such as ":int:1".
        if (idx1 <= 0) {
            log.error("Enum name is null. Error string is " + entry);
            return;
        }
        String enumName = entry.substring(0, idx1);
        int idx2 = entry.indexOf(':', idx1 + 1);

        // An empty type, as in "A::xy", passes here and falls through to the string branch.
        if (idx2 < 0) {
            log.error("Enum type is null. Error string is " + entry);
            return;
        }
        String enumType = entry.substring(idx1 + 1, idx2);

        // A trailing colon, as in "A:int:", leaves no value and is rejected.
        if (idx2 == entry.length() - 1) {
            log.error("Enum value is null. Error string is " + entry);
            return;
        }
        String enumValue = entry.substring(idx2 + 1);

        // If the type is a Character, use a character as the key in the HashMap
        if ((0 == "char".compareToIgnoreCase(enumType))
                || (0 == "character".compareToIgnoreCase(enumType))) {
            // Only the first character of the value is kept, so "Yes:char:yes" maps 'y' to "Yes"
            // and back.
            getValueMap.put(new Character(enumValue.charAt(0)), enumName);
            setValueMap.put(enumName, new Character(enumValue.charAt(0)));

            // If the type is integer, use the integer value
        } else if ((0 == "int".compareToIgnoreCase(enumType))
                || (0 == "integer".compareToIgnoreCase(enumType))) {
            // A non-numeric value such as "A:int:x" logs an error and adds nothing to either map.
            try {
                Integer enumIntValue = new Integer(enumValue);
                getValueMap.put(enumIntValue, enumName);
                setValueMap.put(enumName, enumIntValue);
            } catch (NumberFormatException nfe) {
                log.error("Exception while converting enum value "
                        + "to integer. Enum value is " + enumValue);
                return;
            }
        }
        // String as the default
        else {
            // If a name or value is repeated, the later token overwrites the earlier entry in the
            // corresponding map.
            getValueMap.put(enumValue, enumName);
            setValueMap.put(enumName, enumValue);
        }
        if (log.isDebugEnabled()) {
            log.debug("Adding enum value string. Name is " + enumName
                    + ", type is " + enumType + ", value is " + enumValue);
        }
    }
}
