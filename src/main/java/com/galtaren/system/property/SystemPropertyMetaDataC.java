/*
 * Holds descriptive metadata for a system property as plain strings: server type, restart flag,
 * valid values, default value, validation info, example and availability text. Each field has a
 * direct getter and setter with no parsing or validation. SystemPropertyC reaches one of these
 * records through a lazy value holder.
 */
package com.galtaren.system.property;

import com.galtaren.persistence.NamedEntityC;

/**
 * Meta data entity of a system property.
 * <br>The Meta data provides information of system property.
 */
public class SystemPropertyMetaDataC extends NamedEntityC {

    /**
     * Four fields start as an explicit null, which matches the Java default the other three fields
     * get, so every field is null until set.
     */
    private String serverType = null;
    /**
     * Kept as a String rather than a boolean, so callers interpret its text themselves.
     */
    private String requiresRestart = null;
    private String validValues = null;
    private String defaultValue;
    private String validationInfo = null;
    private String example;
    private String availableSince;

    /**
     * @return String
     */
    public String getServerType() {
        return serverType;
    }

    /**
     * @param serverType
     */
    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    /**
     * @return String
     */
    public String getRequiresRestart() {
        return requiresRestart;
    }

    /**
     * @param requiresRestart
     */
    public void setRequiresRestart(String requiresRestart) {
        this.requiresRestart = requiresRestart;
    }

    /**
     * @return String
     */
    public String getValidValues() {
        return validValues;
    }

    /**
     * @param validValues
     */
    public void setValidValues(String validValues) {
        this.validValues = validValues;
    }

    /** to get/set the validationInfo of the system property */

    public String getValidationInfo() {
        return validationInfo;
    }

    /**
     * @param defaultValue
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * @return String
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * @param validationInfo
     */
    public void setValidationInfo(String validationInfo) {
        this.validationInfo = validationInfo;
    }

    /**
     * Assigns the inherited shortName field directly.
     */
    @Override
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }


    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getAvailableSince() {
        return availableSince;
    }

    public void setAvailableSince(String availableSince) {
        this.availableSince = availableSince;
    }

}
