/*
 * String constants for STP: the event key, two queue or session change event names, keys for old
 * and new queue and session values, entity type codes, and a remote functor class name.
 */
package com.galtaren.stp;

public class STPConstatnts
{
    public static String EVENT_KEY = "event";
    public static String EVENT_TP_QUEUE_SESSION_CHANGE = "TP_Q_SESSION";
    public static String EVENT_ORG_QUEUE_SESSION_CHANGE = "ORG_Q_SESSION";

    public static String OLD_TP_QUEUE = "OLD_TP_QUEUE";
    public static String OLD_TP_SESSION = "OLD_TP_SESSION";
    public static String OLD_ORG_QUEUE = "OLD_ORG_QUEUE";
    public static String OLD_ORG_SESSION = "OLD_ORG_SESSION";
    public static String NEW_ORG_QUEUE = "NEW_ORG_QUEUE";

    //Entity Types
    public static String TP = "TP";
    public static String ORG = "ORG";

    public static String REMOTE_FUNCTOR = "com.galtaren.stp.STPDownloadRemoteFunctorC";
}
