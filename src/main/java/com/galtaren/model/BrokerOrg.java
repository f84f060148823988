package com.galtaren.model;

/**
 * Mark broker type organization
 */
public class BrokerOrg extends BaseModel {
}
