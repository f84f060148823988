package com.galtaren.model;

/**
 * Mark provider type organization
 */
public class ProviderOrg extends BaseModel {
}
