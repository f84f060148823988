/*
 * Holds shared constants for building FpML documents: scheme URIs that qualify trade, message,
 * party, issuer, product and other identifiers, version strings, and fixed regulatory reporting
 * values. Three nested enums name party roles, internal party codes and event kinds. Nothing here
 * holds state; callers read the static values directly.
 */
package com.galtaren.finance.trade.calculator.fpml;

/**
 * This class contains constants that are common to FPML
 * document generation.
 * */

public class FPMLConstants {
	
	/**
	 * String constants for ScheIds defined in FPML
	 */
	
    public static final String usiTradeIdScheme = "http://www.fpml.org/coding-scheme/external/unique-transaction-identifier";
    /**
     * The trade, acknowledgement and message ID schemes share one base path and differ only in
     * their last segment.
     */
    public static final String tradeIdScheme = "http://www.vendor.example/tradeSubmission/trade_Referenceid";
    public static final String ackIdScheme = "http://www.vendor.example/tradeSubmission/ack_Referenceid";
    public static final String messageIdScheme = "http://www.vendor.example/tradeSubmission/msg_id";
    public static final String messageAddressScheme = "http://www.fpml.org/coding-scheme/party-id";
    /**
     * The ISO 17442 issuer scheme is the same URI as partyIdScheme; the following issuer schemes
     * are alternative URIs for the same kind of identifier.
     */
    public static final String issuerIdScheme = "http://www.fpml.org/coding-scheme/external/iso17442";
    public static final String issuerIdSchemeNoLei =  "http://www.fpml.org/coding-scheme/participant-internal-identifier";
    public static final String cftcIssuerIdScheme = "http://www.fpml.org/coding-scheme/external/cftc/issuer-identifier";
    public static final String issuerIdSchemeInterim =  "http://www.fpml.org/coding-scheme/external/cftc/interim-compliant-identifier";

    /**
     * The implementation version is paired with its scheme URI, while fpmlVersion is kept
     * separately in hyphenated form.
     */
    public static final String implementationSpecificationVersionScheme = "http://www.vendor.example/fpml_version";
    public static final String implementationSpecificationVersion = "V1.0";
    public static final String fpmlVersion = "5-3";
    public static final String correlationIdScheme = "http://www.vendor.example/tradeSubmission/correlationId";
    public static final String partyIdScheme = "http://www.fpml.org/coding-scheme/external/iso17442";
    public static final String clearingHousePartyIdScheme = "http:://www.fpml.org/ext/CH_AccountID";
    public static final String sdrPartyIdScheme = "http:://www.fpml.org/ext/SDR_AccountID";
    public static final String productIdScheme = "http://www.fpml.org/coding-scheme-external/product-id";
    public static final String partyRoleScheme = "http://www.fpml.org/coding-scheme/party-role";
    public static final String rateSourcePageScheme = "";
    public static final String informationProviderScheme = "";
    public static final String businessCenterScheme = "http://www.fpml.org/coding-scheme/business-center";
    public static final String countryCodeScheme = "http://www.fpml.org/coding-scheme/external/iso3166";
    public static final String reportingRoleScheme = "http://www.fpml.org/coding-scheme/reporting-role";
	
	/**
	 * Each constant's value string matches its constant name exactly, so value() returns the same
	 * text as name().
	 */
	public enum PartyRoleEnum {
		
		ArrangingBroker("ArrangingBroker"),
		VoluntaryParty("VoluntaryParty"),
		PrimeBroker("PrimeBroker"),
		ClearingBroker("ClearingBroker"),
		Clearer("Clearer"),
		SettlementAgent("SettlementAgent"),
		AdditionalRepository("AdditionalRepository"),
		ExecutionAgent("ExecutionAgent"),
		ExecutingBroker("ExecutingBroker"),
		ClearingFirm("ClearingFirm"),
		ClearingOrganization("ClearingOrganization"),
		Counterparty("Counterparty"),
		TradeSource("TradeSource"),
		ExecutionFacility("ExecutionFacility"),
		TradeRepository("TradeRepository"),
		ReportingParty("ReportingParty"),
		ClearingExceptionParty("ClearingExceptionParty");

	    public String value;
    
	    PartyRoleEnum(String v) {
	        value = v;
	    }

	    public String value() {
	        return value;
	    }
	}
	
	public enum InternalRolesEnum { //This represents a code which is used to internally represent parties
		//Party roles are currently defined by PartyRoleEnum and standard FpML values 
		//No way to convey INFX as a role in FpML.
		CPTYA,CPTYB,CPTYA_CM,CPTYB_CM,CH,INFX,SDR,CPTYA_SD,CPTYB_SD;
	}
	
	/**
	 * These fixed strings fill regulatory reporting fields; INFX repeats the name of the
	 * InternalRolesEnum constant of the same name, which has no FpML party role.
	 */
	public static final String assetClass = "FOREIGNEXCHANGE";
	public static final String reportingRegimeName = "DoddFrank";
	public static final String supervisoryBody = "CFTC";
	public static final String INFX = "INFX";
	public static final String reportingPurpose = "RT-PET-CONFIRM";
	public static final String PRE_ALLOCATION = "PreAllocation";
	
	/**
	 * The kinds of event a document can report: a new trade, an amendment or a cancellation.
	 */
	public enum EventType {
		TRADE,AMENDMENT,CANCEL
	}
}
