/*
 * Holds one process-wide set of notification objects, reached through getInstance. The static
 * current instance is created when the class loads, and the private constructor prevents other
 * instances outside the class. The five typed notifiers are built on their first getter call, and
 * the same object is returned afterward. The remote notification and the handler are created
 * eagerly along with the factory.
 */
package com.galtaren.broker.notify;

import com.galtaren.util.Factory;

public class NotificationFactory extends Factory {
    protected static NotificationFactory current = new NotificationFactory();
    private OrganizationNotification organizationNotification;
    private StreamNotification streamNotification;
    private ConfigurationNotification configurationNotification;
    private TierNotification tierNotification;
    private ProductNotification productNotification;
    private final NotificationObserver remoteNotification = new RemoteNotificationC();
    private final NotificationHandler notificationHandler = new NotificationHandlerC();

    private NotificationFactory() {
        super();
    }

    public static NotificationFactory getInstance() {
        return current;
    }

    public OrganizationNotification getOrganizationNotification() {
        if (organizationNotification == null) {
          organizationNotification = new OrganizationNotificationC();
        }
        return organizationNotification;
    }

    public StreamNotification getStreamNotification() {
        if (streamNotification == null) {
          streamNotification = new StreamNotificationC();
        }
        return streamNotification;
    }

    /**
     * The returned notifier keeps its observers in a static list, so observers registered through
     * it are shared with any other instance of that class.
     */
    public ConfigurationNotification getConfigurationNotification() {
        if (configurationNotification == null) {
          configurationNotification = new ConfigurationNotificationC();
        }
        return configurationNotification;
    }

    public TierNotification getTierNotification() {
        if (tierNotification == null) {
            tierNotification = new TierNotificationC();
        }
        return tierNotification;
    }

    public ProductNotification getProductNotification() {
        if (productNotification == null) {
            productNotification = new ProductNotificationC();
        }
        return productNotification;
    }

    public NotificationObserver getRemoteNotification() {
        return remoteNotification;
    }

    public NotificationHandler getNotificationHandler() {
        return notificationHandler;
    }
}
