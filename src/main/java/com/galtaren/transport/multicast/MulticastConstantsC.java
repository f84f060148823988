package com.galtaren.transport.multicast;

import org.apache.log4j.Logger;

public class MulticastConstantsC {
    private static Logger log = Logger.getLogger(MulticastConstantsC.class);

    /**
     * Mutable global flag, read elsewhere.
     */
    public static boolean DO_SERIALIZATION = false;

    public static final int MULTICAST_PORTS_BASE = 6000;
    public static final String HEADER_DELIMITER = "</HEADERS>|";
    public static byte DELIMITER = '|';
    public static final int TIMESTAMP_LEN = 13;
    public static final int DELIMITER_LEN = 1;
    /**
     * Header layout is a 13-character timestamp, then '|', so the encoded address starts at 13 + 1
     * = 14.
     */
    public static final int ENCODED_ADDR_OFFSET = TIMESTAMP_LEN + DELIMITER_LEN;
    public static final int ENCODED_ADDR_LEN = 4; //ipv4 4 bytes
    /**
     * The 14-byte prefix, a 4-byte IPv4 address and another '|' give a message start of 13 + 1 + 4
     * + 1 = 19.
     */
    public static final int MESSAGE_OFFSET = TIMESTAMP_LEN + DELIMITER_LEN + ENCODED_ADDR_LEN + DELIMITER_LEN;
    public static final String MULTICAST_PERMISSION = "MULTICASTWRITEPERMISSION";

    public static final String MULTICAST_REMOTE_NOTIFICATION_EVENT = "MULTICAST_REMOTE_NOTIFICATION_EVENT";
    public static final String ENABLED_FROM_ADMIN = "MULTICAST_ENABLED_VIA_ADMIN";
    public static final String DISABLED_FROM_ADMIN = "MULTICAST_DISABLED_VIA_ADMIN";

    /**
     * Property keys for a group's object id and its organization id in remote notifications.
     */
    public static final String McastGroupObjId = "MULTICAST_OBJ_ID";
    public static final String McastGroupOrganizationId = "MULTICAST_GRP_ORGANIZATION_ID";


    /**
     * Denotes a new virtual server has been enabled/added, or one of its constituent objects is mutated that the
     * at-large property "enabled" is changed to true. If Multicast is not already enabled on the sytem it is
     * running, it will be enabled
     */
    public static final String VIRTUAL_SERVER_MULTICAST_ENABLED = "VIRTUAL_SERVER_MULTICAST_ENABLED";

    /**
     * Denotes a virtual server has been disabled, or one of its constituent objects is mutated that the at-large
     * property "enabled" is changed to false. If this is the last virtual server to be disabled in the admin,
     * the multicast will be disabled. This is to permit
     * clients to still be able to log in and get their list of multicast addresses in order to re-enable those addresses
     * in the future.
     */
    public static final String VIRTUAL_SERVER_MULTICAST_DISABLED = "VIRTUAL_SERVER_MULTICAST_DISABLED";

    /**
     * Same key as the IMTP and LPAutoDeploy VIRTUAL_SERVER_NAME constants.
     */
    public static final String VIRTUAL_SERVER_NAME = "VIRTUAL_SERVER_NAME";

    public static final String OLD_PORT = "OLD_PORT";
}
