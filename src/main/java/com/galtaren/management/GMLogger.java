/*
 * Reports a failed login as an alert message on the management JMS topic. sendLoginFailedAlert
 * fills an alert object from the user, the user's organization, the current time and the given
 * reason, serializes it to a string and publishes that string through the HiPerfJMSManager
 * singleton. Every exception, including one from a null user or organization, is caught and logged
 * without its details, so callers never see a send failure.
 */
package com.galtaren.management;

import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.alert.AlertManagementObject;
import com.galtaren.management.alert.AlertManagementObjectC;
import com.galtaren.user.User;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * GM Logger
 */

public class GMLogger
{
    private static final Log log = LogFactory.getLog(GMLogger.class.getName());

    public static final String MANAGEMENT_JMS_TOPIC   = "TOPIC.MANAGEMENT";


    public static void sendLoginFailedAlert(User user, String failureReason)
    {
        try
        {
            log.warn("Sending login failure message to GM");

            AlertManagementObject amo = new AlertManagementObjectC();
            amo.setUser(user.getShortName());
            amo.setUserOrganization(user.getOrganization().getShortName());
            amo.setTime(new Timestamp(new Date().getTime()));
            amo.setReason(failureReason);
            String msg = amo.serialize();
            String className = amo.getClass().getName();
            Map properties = new HashMap();
            // Receivers can tell the payload type from the ObjectType property, which carries the
            // alert's concrete class name.
            properties.put("ObjectType", className);
            HiPerfJMSManager.getInstance().sendMessage(MANAGEMENT_JMS_TOPIC, msg, properties,
                                                       -1,
                                                       -1,
                                                       10000L);
        }
        catch (Exception ex)
        {
            log.error("Exception in sending message to GridMonitor for login failure ");
        }
    }
}
