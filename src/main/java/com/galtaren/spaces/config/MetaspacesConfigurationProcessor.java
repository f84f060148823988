/*
 * Declares two callbacks: one takes notification properties, one takes any number of strings.
 */
package com.galtaren.spaces.config;

import java.util.Properties;

/**
 * MetaspacesConfigurationProcessor
 */
public interface MetaspacesConfigurationProcessor {

    void processNotificationConfig(Properties propertiesWithPrefix);

    void processMetaspaceConfig(String... strings);
}
