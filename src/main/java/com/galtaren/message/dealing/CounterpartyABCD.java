/*
 * Declares a reference to a Counterparty entity that also carries reporting identifiers: an LEI
 * and its namespace, a clearing-house account id, an SDR account id and a reporting-party type.
 */
package com.galtaren.message.dealing;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.message.EntityReference;

public interface CounterpartyABCD extends EntityReference {
    public String getLEI();

    public void setLEI(String LEI);

    public String getLEINamespace();

    public void setLEINamespace(String LEINamespace);

    public String getClearingHouseAccountId();

    public void setClearingHouseAccountId(String clearingHouseAccountId);

    public String getSDRAccountId();

    public void setSDRAccountId(String SDRAccountId);

    public Counterparty getCounterparty();

    public void setCounterparty(Counterparty c);

    public String getReportingPartyType();

    public void setReportingPartyType(String reportingPartyType);
}
