/*
 * Defines the string keys that name the generic slots of an audit event. These are numbered entity
 * references, each with an ID or short-name companion, and numbered string, integer, double and
 * date-time arguments, plus format tags and a delimiter. Facades such as FXLegAuditEventFacadeC
 * register these keys with per-slot formats and map domain parameter names onto them. The slot
 * number a key names must therefore match the accessor the facade uses for it.
 */
package com.galtaren.finance.dealing.audit;

public interface AuditEventParameters {
    public static final String USERSHORTNAME = "userShortName";
    public static final String LOGDATETIME = "dateTime";
    /**
     * Entity slots come in pairs: the entity key names the stored object and the ID or ShortName
     * key names its companion value. Slots 1-3 and 8 pair with an ID, and slots 4-7, 9 and 10 pair
     * with a short name. FXLegAuditEventFacadeC registers ENTITY8ID, ENTITY9SHORTNAME and
     * ENTITY10SHORTNAME as properties while mapping its parameters to ENTITY8, ENTITY9 and
     * ENTITY10.
     */
    public static final String ENTITY1 = "entity1";
    public static final String ENTITY1ID = "entity1ID";
    public static final String ENTITY2 = "entity2";
    public static final String ENTITY2ID = "entity2ID";
    public static final String ENTITY3 = "entity3";
    public static final String ENTITY3ID = "entity3ID";
    public static final String ENTITY4 = "entity4";
    public static final String ENTITY4SHORTNAME = "entity4ShortName";
    public static final String ENTITY5 = "entity5";
    public static final String ENTITY5SHORTNAME = "entity5ShortName";
    public static final String ENTITY6 = "entity6";
    public static final String ENTITY6SHORTNAME = "entity6ShortName";
    public static final String ENTITY7 = "entity7";
    public static final String ENTITY7SHORTNAME = "entity7ShortName";    
    public static final String ENTITY8 = "entity8";
    public static final String ENTITY8ID = "entity8ID";
    public static final String ENTITY9 = "entity9";
    public static final String ENTITY9SHORTNAME = "entity9ShortName";    
    public static final String ENTITY10 = "entity10";
    public static final String ENTITY10SHORTNAME = "entity10ShortName";    
    /**
     * String slot keys. FXLegAuditEventFacadeC stores the leg classification short name under
     * STRING2.
     */
    public static final String STRING1 = "stringArg1";
    public static final String STRING2 = "stringArg2";
    public static final String STRING3 = "stringArg3";
    public static final String STRING4 = "stringArg4";
    public static final String STRING5 = "stringArg5";
    public static final String STRING6 = "stringArg6";
    public static final String STRING7 = "stringArg7";
    public static final String STRING8 = "stringArg8";
    public static final String STRING9 = "stringArg9";
    public static final String STRING10 = "stringArg10";
    public static final String STRING11 = "stringArg11";
    public static final String STRING12 = "stringArg12";
    public static final String STRING13 = "stringArg13";
    public static final String STRING14 = "stringArg14";
    public static final String STRING15 = "stringArg15";
    public static final String STRING16 = "stringArg16";
    public static final String STRING18 = "stringArg18";
    public static final String STRING20 = "stringArg20";
    public static final String INTEGER1 = "integerArg1";
    public static final String INTEGER2 = "integerArg2";
    public static final String INTEGER3 = "integerArg3";
    public static final String INTEGER4 = "integerArg4";
    public static final String INTEGER5 = "integerArg5";
    /**
     * Double slot keys. FXLegAuditEventFacadeC fills DOUBLE1 to DOUBLE12 with notionals and rates
     * and tags each one with DECIMAL_FORMAT.
     */
    public static final String DOUBLE1 = "doubleArg1";
    public static final String DOUBLE2 = "doubleArg2";
    public static final String DOUBLE3 = "doubleArg3";
    public static final String DOUBLE4 = "doubleArg4";
    public static final String DOUBLE5 = "doubleArg5";
    public static final String DOUBLE6 = "doubleArg6";
    public static final String DOUBLE7 = "doubleArg7";
    public static final String DOUBLE8 = "doubleArg8";
    public static final String DOUBLE9 = "doubleArg9";
    public static final String DOUBLE10 = "doubleArg10";
    public static final String DOUBLE11 = "doubleArg11";
    public static final String DOUBLE12 = "doubleArg12";
    public static final String DOUBLE13 = "doubleArg13";
    public static final String DOUBLE14 = "doubleArg14";
    public static final String DOUBLE15 = "doubleArg15";
    public static final String DOUBLE16 = "doubleArg16";
    public static final String DOUBLE17 = "doubleArg17";
    public static final String DOUBLE18 = "doubleArg18";
    public static final String DOUBLE19 = "doubleArg19";
    /**
     * Date-time slot keys. FXLegAuditEventFacadeC stores the leg value date under DATETIME2 with
     * DATE_FORMAT.
     */
    public static final String DATETIME1 = "dateTimeArg1";
    public static final String DATETIME2 = "dateTimeArg2";
    public static final String DATETIME3 = "dateTimeArg3";
    public static final String DATETIME4 = "dateTimeArg4";
    /**
     * Format tags go into a facade's formats list at the same position as the property they
     * describe. The FX leg facade puts null there for its entity and string slots.
     */
    public static final String DATE_FORMAT = "date";
    public static final String DECIMAL_FORMAT = "decimal";
    /**
     * Joins the parts of a composed event type. Trade classification name A, this delimiter and
     * leg classification B give A_B.
     */
    public static final String TYPE_DELIMITER = "_";

}
