package com.galtaren.spaces.notification;

import java.util.Properties;

/**
 * The notification settings of the metaspaces (the "notification.*" properties).
 */
public class NotificationConfiguration {
    private static final NotificationConfiguration instance = new NotificationConfiguration();

    private final Properties properties = new Properties();

    private NotificationConfiguration() {
    }

    public static NotificationConfiguration getInstance() {
        return instance;
    }

    /**
     * Takes the "notification.*" properties among the given ones.
     */
    public void initializeProps(Properties props) {
        // stringPropertyNames also covers the defaults of props and leaves out non-string keys or
        // values.
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("notification.")) {
                properties.setProperty(key, props.getProperty(key));
            }
        }
    }
}
