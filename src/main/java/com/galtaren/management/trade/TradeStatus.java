/*
 * Defines trade states as String constants, which an interface makes implicitly public, static and
 * final. Callers compare them with equals, as TradeManager does for SUBMITTED. Underscores in
 * names become hyphens in values, and PRESUBMIT's value is "PRE-SUBMIT".
 */
package com.galtaren.management.trade;

public interface TradeStatus {

    static final String SUBMITTED = "SUBMITTED";
    
    static final String VERIFIED = "VERIFIED";
    
    static final String REJECTED = "REJECTED";

    static final String PRESUBMIT = "PRE-SUBMIT";
    
    static final String SUBMIT_FAILED = "SUBMIT-FAILED";
    
    static final String PENDING = "PENDING";
    
    static final String REJECTED_BY_INTEGRAL = "REJECTED-BY-INTEGRAL";
    
    static final String REJECTED_BY_INTEGRAL_VERIFIED = "REJECTED-BY-INTEGRAL-VERIFIED";
    
    static final String REJECTED_BY_INTEGRAL_REJECTED = "REJECTED-BY-INTEGRAL-REJECTED";
    
    static final String PENDING_VERIFIED = "PENDING-VERIFIED";
    
    static final String PENDING_REJECTED = "PENDING-REJECTED";
    
}
