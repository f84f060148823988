/*
 * Implements the counterparty reference by storing the identifiers as plain strings beside the
 * referenced entity. setCounterparty goes through setEntity, which also copies the counterparty's
 * LEI. As a result, the LEI field holds the last entity's value unless setLEI is called
 * afterwards.
 */
package com.galtaren.message.dealing;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.persistence.Entity;

public class CounterpartyABCDC extends EntityReferenceC implements CounterpartyABCD {
    private String LEI;
    private String LEINamespace;

    private String clearingHouseAccountId;
    private String SDRAccountId;

    private String reportingPartyType;

    public Counterparty getCounterparty() {
        return (Counterparty) getEntity();
    }

    public void setCounterparty(Counterparty c) {
        setEntity(c);
    }

    /**
     * Requires a non-null Counterparty: another type fails the cast, and null fails at getLEI. The
     * namespace, account ids and reporting-party type are left unchanged.
     */
    public void setEntity(Entity e) {
        super.setEntity(e);
        Counterparty c = (Counterparty) e;
        LEI = c.getLEI();
    }

    public String getLEI() {
        return LEI;
    }

    public void setLEI(String anLEI) {
        LEI = anLEI;
    }

    public String getLEINamespace() {
        return LEINamespace;
    }

    public void setLEINamespace(String anLEINamespace) {
        LEINamespace = anLEINamespace;
    }

    public String getClearingHouseAccountId() {
        return clearingHouseAccountId;
    }

    public void setClearingHouseAccountId(String aClearingHouseAccountId) {
        this.clearingHouseAccountId = aClearingHouseAccountId;
    }

    public String getSDRAccountId() {
        return SDRAccountId;
    }

    public void setSDRAccountId(String aSDRAccountId) {
        this.SDRAccountId = aSDRAccountId;
    }

    public String getReportingPartyType() {
        return reportingPartyType;
    }

    public void setReportingPartyType(String reportingPartyType) {
        this.reportingPartyType = reportingPartyType;
    }

}
