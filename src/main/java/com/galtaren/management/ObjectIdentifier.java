/*
 * Identifies an object by a name and a domain name, shown as name@domain. The ANY_NAME and
 * ANY_DOMAIN values act as wildcards when equals compares identifiers.
 */
package com.galtaren.management;

import java.io.Serializable;

/**
 * Used to identify an object within a Domain
 */
public class ObjectIdentifier implements Serializable {
    private String name;

    private String domainName;

    public static final String ANY_NAME = "ANY_NAME";

    public static final String ANY_DOMAIN = "ANY_DOMAIN";

    /**
     * Public constructor
     */
    public ObjectIdentifier() {
    }

    /**
     * Both parts are required, and a null for either is rejected at once, so hashCode, equals and
     * toString can dereference them without checks.
     */
    public ObjectIdentifier(String name, String domainName) {
        if (name == null || domainName == null)
            throw new IllegalArgumentException(
                    "Name or Domain name cannot be null.");
        this.name = name;
        this.domainName = domainName;
    }

    public String getName() {
        return this.name;
    }

    public String getDomainName() {
        return this.domainName;

    }

    public int hashCode() {
        return this.name.hashCode() + this.domainName.hashCode();
    }

    public boolean equals(Object anObject) {
        if (this == anObject)
            return true;

        if (anObject instanceof ObjectIdentifier) {
            ObjectIdentifier anotherName = (ObjectIdentifier) anObject;
            if ((anotherName.getName().equals(this.name) || anotherName
                    .getName().equals(ANY_NAME))
                    && (anotherName.getDomainName().equals(this.domainName) || anotherName
                            .getDomainName().equals(ANY_DOMAIN)))
                return true;
        }
        return false;
    }

    public String toString() {
        return name + '@' + domainName;
    }
}
