package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML party trade information: the related parties, reporting regimes and the execution and
 * clearing details of one party.
 */
@XmlType(name = "PartyTradeInformation", propOrder = {"partyReference", "relatedParty", "reportingRegime", "executionDateTime", "timestamps", "intentToAllocate", "allocationStatus", "intentToClear", "endUserException", "collateralizationType", "largeSizeTrade", "executionVenueType", "verificationMethod", "confirmationMethod", "nonStandardTerms", "offMarketPrice"})
public class PartyTradeInformation {

    // The propOrder above fixes the element order, and the schema-validating unmarshaller in the
    // tests rejects any other order.
    protected PartyReference partyReference;
    protected List<RelatedParty> relatedParty;
    protected List<ReportingRegime> reportingRegime;
    protected ExecutionDateTime executionDateTime;
    protected TradeProcessingTimestamps timestamps;
    // The flags are Boolean, not boolean, so a flag that is never set stays null and its element
    // is left out instead of being written as false.
    protected Boolean intentToAllocate;
    protected AllocationReportingStatus allocationStatus;
    protected Boolean intentToClear;
    protected Boolean endUserException;
    protected CollateralizationType collateralizationType;
    protected Boolean largeSizeTrade;
    protected ExecutionVenueType executionVenueType;
    protected VerificationMethod verificationMethod;
    protected ConfirmationMethod confirmationMethod;
    protected Boolean nonStandardTerms;
    protected Boolean offMarketPrice;

    public void setPartyReference(PartyReference value) {
        this.partyReference = value;
    }

    // Created on the first call, so callers never get null and can add to the returned list
    // directly.
    public List<RelatedParty> getRelatedParty() {
        if (relatedParty == null) {
            relatedParty = new ArrayList<RelatedParty>();
        }
        return relatedParty;
    }

    // Created on the first call, like getRelatedParty.
    public List<ReportingRegime> getReportingRegime() {
        if (reportingRegime == null) {
            reportingRegime = new ArrayList<ReportingRegime>();
        }
        return reportingRegime;
    }

    // A null value here or in any other setter leaves that element out of the output.
    public void setExecutionDateTime(ExecutionDateTime value) {
        this.executionDateTime = value;
    }

    public void setTimestamps(TradeProcessingTimestamps value) {
        this.timestamps = value;
    }

    public void setIntentToAllocate(Boolean value) {
        this.intentToAllocate = value;
    }

    public void setAllocationStatus(AllocationReportingStatus value) {
        this.allocationStatus = value;
    }

    public void setIntentToClear(Boolean value) {
        this.intentToClear = value;
    }

    public void setEndUserException(Boolean value) {
        this.endUserException = value;
    }

    public void setCollateralizationType(CollateralizationType value) {
        this.collateralizationType = value;
    }

    public void setLargeSizeTrade(Boolean value) {
        this.largeSizeTrade = value;
    }

    public void setExecutionVenueType(ExecutionVenueType value) {
        this.executionVenueType = value;
    }

    public void setVerificationMethod(VerificationMethod value) {
        this.verificationMethod = value;
    }

    public void setConfirmationMethod(ConfirmationMethod value) {
        this.confirmationMethod = value;
    }

    public void setNonStandardTerms(Boolean value) {
        this.nonStandardTerms = value;
    }

    public void setOffMarketPrice(Boolean value) {
        this.offMarketPrice = value;
    }
}
