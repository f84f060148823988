package com.galtaren.model;

/**
 * Mark FI type organization
 * 
 */
public class FIOrg extends BaseModel {
}
