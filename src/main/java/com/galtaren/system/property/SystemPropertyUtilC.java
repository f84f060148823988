/*
 * Packs a batch of changed system properties into one string map and registers it for remote
 * config notification. The map goes either on the caller's unit of work or on the current session
 * transaction. When config notification is enabled, the chosen unit of work is also flagged to
 * send a config message.
 */
package com.galtaren.system.property;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.util.RemoteFunctorUtilC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.configuration.ConfigRemoteNotificationFunctorC;
import com.galtaren.system.configuration.Property2DBSyncHandler;
import com.galtaren.system.notification.configuration.NotificationConfigurationFactory;

import java.util.HashMap;
import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;

public class SystemPropertyUtilC {

    public static void addRemoteFunctor(String event, List<SystemPropertyC> col, UnitOfWork uow) {
        if (col.size() == 0)
            return;

        StringBuilder shortNames = new StringBuilder(30);
        StringBuilder scopes = new StringBuilder(30);
        StringBuilder values = new StringBuilder(30);
        StringBuilder serverNames = new StringBuilder(30);

        for (SystemPropertyC sysProp : col) {
            shortNames.append(sysProp.getShortName()).append("XX@@@@XX");

            values.append(sysProp.getValue());
            // An empty value is written as one space, so its segment is never empty.
            if (((String) sysProp.getValue()).length() == 0)
                values.append(' ');
            values.append("XX@@@@XX");
            scopes.append(sysProp.getScope()).append("XX@@@@XX");

            // A scope outside the three constants adds only the separator to serverNames, which
            // keeps the slots aligned with the other strings.
            if (sysProp.getScope().equals(SystemPropertyC.SCOPE_TYPE_LOCAL))
                serverNames.append(sysProp.getVirtualServer().getShortName());
            if (sysProp.getScope().equals(SystemPropertyC.SCOPE_TYPE_GROUP))
                serverNames.append(sysProp.getServerGroup());
            if (sysProp.getScope().equals(SystemPropertyC.SCOPE_TYPE_GLOBAL))
                serverNames.append(SystemPropertyC.SCOPE_TYPE_GLOBAL);

            serverNames.append("XX@@@@XX");
        }

        HashMap<String, Object> propertiesMap = new HashMap<>(4);

        propertiesMap.put("event", event);
        propertiesMap.put("shortName", shortNames.toString());
        propertiesMap.put("values", values.toString());
        propertiesMap.put("scope", scopes.toString());
        propertiesMap.put("serverNames", serverNames.toString());

        // With a unit of work supplied by the caller, only the remote functor is registered,
        // through RemoteFunctorUtilC. The Property2DBSyncHandler is added only on the transaction
        // path.
        if (uow == null) {
            // No unit of work given: attach the functor and DB sync handler to the current transaction
            IdcSessionManager.getInstance().getTransaction().addRemoteFunctor(
                    ConfigRemoteNotificationFunctorC.class.getName(), propertiesMap);
            IdcSessionManager.getInstance().getTransaction().addCommitHandler(
                    new Property2DBSyncHandler(propertiesMap));
        } else
            RemoteFunctorUtilC.addRemoteFunctor(ConfigRemoteNotificationFunctorC.class.getName(),
                    propertiesMap, uow);

        if (NotificationConfigurationFactory.getNotificationConfigurationMBean()
                .isConfigNotificationEnabled()) {
            try {
                // The flag goes on the same unit of work the functor was attached to. If the
                // transaction has none, IdcNoSuchObjectException is logged and the method still
                // returns normally.
                UnitOfWork uow1 = (uow == null) ? IdcSessionManager.getInstance().getTransaction().getUOW()
                        : uow;
                uow1.setProperty("IDC_SEND_CONFIG_MSG", Boolean.TRUE);
            } catch (IdcNoSuchObjectException ex) {
                Log helperLog = LogFactory.getLog(SystemPropertyUtilC.class);
                helperLog.error("failed to set IDC_SEND_CONFIG_MSG property on uow.", ex);
            }
        }
    }

}
