package com.galtaren.model;

/**
 * Marks an anonymous organization, which stands for a real organization whose streams it
 * mirrors.
 */
public class AnonymousOrg extends BaseModel {

    /**
     * Set once at construction and never checked for null.
     */
    final Organization realOrg;

    public AnonymousOrg(Organization realOrg) {
        this.realOrg = realOrg;
    }
}
