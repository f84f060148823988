/*
 * Shared tokens; NULL_STR is the text that stands for a null string.
 */
package com.galtaren.serialize;

public class SerializerConstants {


    public static final String PROPERTY_MAP_TOKEN = "pMap";
    public static final String NULL_STR = "__NULL__";

}
