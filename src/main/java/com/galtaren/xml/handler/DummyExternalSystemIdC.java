package com.galtaren.xml.handler;

/**
 * A dummy ExternalSystemId class used in the marshalling of the ExternalSystem
 * object.
 */

public class DummyExternalSystemIdC {

    /**
     * Dafult constructor.
     */
    public DummyExternalSystemIdC() {

    }

    /**
     * Constructor a new object with name and extSys attributes.
     */
    public DummyExternalSystemIdC(String extSys, String name) {
        // The arguments come in the order extSys, name, the reverse of the field order.
        this.name = name;
        this.extSys = extSys;
    }

    /**
     * Gets the value of name;
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets a String value for extSys;
     */
    public String getExtSys() {
        return this.extSys;
    }

    /**
     * Sets the value of name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the value of extSys
     */
    public void setExtSys(String extSys) {
        this.extSys = extSys;
    }

    /**
     * The name of the external system id.
     */
    public String name;

    /**
     * The external system id String.
     */
    public String extSys;

}
