package com.galtaren.broker.model;

/**
 * When a customer order must be filled in full: always, or under the configuration's custom
 * condition for full fill.
 */
public enum FullFillConditionType {

    Always,

    Custom
}
