/*
 * Records one FX trade leg on an audit event. setFXLeg copies the leg's currencies, notionals,
 * rates, side rates, value date and classification into numbered generic slots, and the getters
 * read those slots back. The static block registers the slot keys with parallel format tags and
 * maps dealing parameter names onto the same slots. Registration, mapping and accessor must
 * therefore agree on each slot number. The individual setters are protected and skip nulls, and
 * setType composes an event type only when none is set yet.
 */
package com.galtaren.finance.dealing.audit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.time.IdcDateTime;

public class FXLegAuditEventFacadeC extends TradeAuditEventFacadeC implements FXLegAuditEventFacade {
    
    static {
        // Appends to the inherited static properties, formats and fieldMappings once, when the
        // class is initialized. Properties and formats are kept as parallel lists, 17 entries each
        // here and matched by position, so every new property needs its format added at the same
        // position.
        properties.add(ENTITY8ID);
        properties.add(ENTITY9SHORTNAME);
        properties.add(ENTITY10SHORTNAME);
        properties.add(DOUBLE1);
        properties.add(DOUBLE2);
        properties.add(DOUBLE3);
        properties.add(DOUBLE4);
        properties.add(DOUBLE5);
        properties.add(DOUBLE6);
        properties.add(DOUBLE7);
        properties.add(DOUBLE8);
        properties.add(DOUBLE9);
        properties.add(DOUBLE10);
        properties.add(DOUBLE11);
        properties.add(DOUBLE12);
        properties.add(DATETIME2);
        properties.add(STRING2);
        
        // Three null formats for the entity properties ENTITY8ID, ENTITY9SHORTNAME and
        // ENTITY10SHORTNAME.
        for(int i=0;i<3;i++) {
            formats.add(null);
        }
        // Twelve decimal formats, one for each of DOUBLE1 to DOUBLE12.
        for(int i=0;i<12;i++) {
            formats.add(DECIMAL_FORMAT);
        }
        // DATE_FORMAT pairs with DATETIME2, and the closing null pairs with STRING2.
        formats.add(DATE_FORMAT);
        formats.add(null);
        
        // Each mapping targets the slot its accessor below uses; for example, BASE_NOTIONAL to
        // DOUBLE1 matches getBaseNotional reading doubleArg1. Changing one without the other would
        // make reads and writes use different slots.
        fieldMappings.put(DealingAuditParameters.TRADE_LEG, ENTITY8);
        fieldMappings.put(DealingAuditParameters.BASE_CURRENCY, ENTITY9);
        fieldMappings.put(DealingAuditParameters.VARIABLE_CURRENCY, ENTITY10);
        fieldMappings.put(DealingAuditParameters.BASE_NOTIONAL, DOUBLE1);
        fieldMappings.put(DealingAuditParameters.VARIABLE_NOTIONAL, DOUBLE2);
        fieldMappings.put(DealingAuditParameters.SPOT_RATE, DOUBLE3);
        fieldMappings.put(DealingAuditParameters.RATE, DOUBLE4);
        fieldMappings.put(DealingAuditParameters.FORWARD_POINTS, DOUBLE5);
        fieldMappings.put(DealingAuditParameters.COVER_RATE, DOUBLE6);
        fieldMappings.put(DealingAuditParameters.BASE_CURRENCY_SPOT_RATE, DOUBLE7);
        fieldMappings.put(DealingAuditParameters.BASE_CURRENCY_RATE, DOUBLE8);
        fieldMappings.put(DealingAuditParameters.BASE_CURRENCY_FORWARD_POINTS, DOUBLE9);
        fieldMappings.put(DealingAuditParameters.VARIABLE_CURRENCY_SPOT_RATE, DOUBLE10);
        fieldMappings.put(DealingAuditParameters.VARIABLE_CURRENCY_RATE, DOUBLE11);
        fieldMappings.put(DealingAuditParameters.VARIABLE_CURRENCY_FORWARD_POINTS, DOUBLE12);
        fieldMappings.put(DealingAuditParameters.VALUE_DATE, DATETIME2);
        fieldMappings.put(DealingAuditParameters.LEG_CLASSIFICATION, STRING2);
    }
    
    public FXLegAuditEventFacadeC() {
    }
    
    /**
     * Reads entity8, the slot the TRADE_LEG mapping points at.
     */
    public FXLeg getFXLeg() {
        // The cast throws ClassCastException if entity8 holds anything other than an FXLeg.
        return (FXLeg)getAuditEvent().getEntity8();
    }
    
    public void setFXLeg(FXLeg fxLeg) {
        // A null leg is ignored entirely: no slot is written and no event type is set.
        if(fxLeg!=null) {
            // The leg must carry a payment with an FX rate, a cover rate and side rates. A null
            // link in these getter chains throws NullPointerException part way through, after the
            // earlier slots are already written.
            getAuditEvent().setEntity8(fxLeg);
            setBaseCurrency(fxLeg.getFXPayment().getFXRate().getBaseCurrency());
            setVariableCurrency(fxLeg.getFXPayment().getFXRate().getVariableCurrency());
            setBaseNotional(new Double(fxLeg.getFXPayment().getBaseCurrencyAmount()));
            setVariableNotional(new Double(fxLeg.getFXPayment().getVariableCurrencyAmount()));
            setSpotRate(new Double(fxLeg.getFXPayment().getFXRate().getSpotRate()));
            setRate(new Double(fxLeg.getFXPayment().getFXRate().getRate()));
            setForwardPoints(new Double(fxLeg.getFXPayment().getFXRate().getForwardPoints()));
            // The cover rate is read from the payment's FXCoverRate rather than from the FXRate,
            // whose rate is stored separately under RATE.
            setCoverRate(new Double(fxLeg.getFXPayment().getFXCoverRate().getFXRate().getRate()));
            setBaseCurrencySpotRate(new Double(fxLeg.getFXPayment().getFXRate().getSideRates().getBaseCurrencySideRate().getSpotRate()));
            setBaseCurrencyRate(new Double(fxLeg.getFXPayment().getFXRate().getSideRates().getBaseCurrencySideRate().getRate()));
            setBaseCurrencyForwardPoints(new Double(fxLeg.getFXPayment().getFXRate().getSideRates().getBaseCurrencySideRate().getForwardPoints()));
            setVariableCurrencySpotRate(new Double(fxLeg.getFXPayment().getFXRate().getSideRates().getVariableCurrencySideRate().getSpotRate()));
            setVariableCurrencyRate(new Double(fxLeg.getFXPayment().getFXRate().getSideRates().getVariableCurrencySideRate().getRate()));
            setVariableCurrencyForwardPoints(new Double(fxLeg.getFXPayment().getFXRate().getSideRates().getVariableCurrencySideRate().getForwardPoints()));
            // The payment value date is converted with toIdcDateTime because the DATETIME2 slot
            // holds an IdcDateTime.
            setValueDate(fxLeg.getFXPayment().getValueDate().toIdcDateTime());
            setLegClassification(fxLeg.getTradeLegClassification().getShortName());
            // Runs last, so any derived type comes from the same leg just stored.
            setType(fxLeg);
        }
    }
    
    public Currency getBaseCurrency() {
        // Returns the registered currency object that setBaseCurrency stored in entity9.
        return (Currency)getAuditEvent().getEntity9();
    }
    
    /**
     * Stores the currency's registered object rather than the argument itself. Like every
     * protected setter here, it leaves the slot unchanged on null.
     */
    protected void setBaseCurrency(Currency baseCurrency) {
        if(baseCurrency!=null) {
            getAuditEvent().setEntity9(baseCurrency.getRegisteredObject());
        }
    }
    
    public Currency getVariableCurrency() {
        return (Currency)getAuditEvent().getEntity10();
    }
    
    protected void setVariableCurrency(Currency variableCurrency) {
        if(variableCurrency!=null) {
            getAuditEvent().setEntity10(variableCurrency.getRegisteredObject());
        }
    }
    
    public Double getBaseNotional() {
        return getAuditEvent().getDoubleArg1();
    }
    
    protected void setBaseNotional(Double baseNotional) {
        if(baseNotional!=null) {
            getAuditEvent().setDoubleArg1(baseNotional);
        }
    }
    
    public Double getVariableNotional() {
        return getAuditEvent().getDoubleArg2();
    }
    
    protected void setVariableNotional(Double variableNotional) {
        if(variableNotional!=null) {
            getAuditEvent().setDoubleArg2(variableNotional);
        }
    }
    
    public Double getSpotRate() {
        return getAuditEvent().getDoubleArg3();
    }
    
    protected void setSpotRate(Double spotRate) {
        if(spotRate!=null) {
            getAuditEvent().setDoubleArg3(spotRate);
        }
    }
    
    public Double getRate() {
        return getAuditEvent().getDoubleArg4();
    }
    
    protected void setRate(Double rate) {
        if(rate!=null) {
            getAuditEvent().setDoubleArg4(rate);
        }
    }
    
    public Double getForwardPoints() {
        return getAuditEvent().getDoubleArg5();
    }
    
    protected void setForwardPoints(Double forwardPoints) {
        if(forwardPoints!=null) {
            getAuditEvent().setDoubleArg5(forwardPoints);
        }
    }
    
    public Double getCoverRate() {
        return getAuditEvent().getDoubleArg6();
    }
    
    protected void setCoverRate(Double coverRate) {
        if(coverRate!=null) {
            getAuditEvent().setDoubleArg6(coverRate);
        }
    }
    
    public Double getBaseCurrencySpotRate() {
        return getAuditEvent().getDoubleArg7();
    }
    
    protected void setBaseCurrencySpotRate(Double spotRate) {
        if(spotRate!=null) {
            getAuditEvent().setDoubleArg7(spotRate);
        }
    }
    
    public Double getBaseCurrencyRate() {
        return getAuditEvent().getDoubleArg8();
    }
    
    protected void setBaseCurrencyRate(Double rate) {
        if(rate!=null) {
            getAuditEvent().setDoubleArg8(rate);
        }
    }
    
    public Double getBaseCurrencyForwardPoints() {
        return getAuditEvent().getDoubleArg9();
    }
    
    protected void setBaseCurrencyForwardPoints(Double forwardPoints) {
        if(forwardPoints!=null) {
            getAuditEvent().setDoubleArg9(forwardPoints);
        }
    }
    
    public Double getVariableCurrencySpotRate() {
        return getAuditEvent().getDoubleArg10();
    }
    
    protected void setVariableCurrencySpotRate(Double spotRate) {
        if(spotRate!=null) {
            getAuditEvent().setDoubleArg10(spotRate);
        }
    }
    
    public Double getVariableCurrencyRate() {
        return getAuditEvent().getDoubleArg11();
    }
    
    protected void setVariableCurrencyRate(Double rate) {
        if(rate!=null) {
            getAuditEvent().setDoubleArg11(rate);
        }
    }
    
    public Double getVariableCurrencyForwardPoints() {
        return getAuditEvent().getDoubleArg12();
    }
    
    protected void setVariableCurrencyForwardPoints(Double forwardPoints) {
        if(forwardPoints!=null) {
            getAuditEvent().setDoubleArg12(forwardPoints);
        }
    }
    
    public IdcDateTime getValueDate() {
        return getAuditEvent().getDateTimeArg2();
    }
    
    protected void setValueDate(IdcDateTime valueDate) {
        if(valueDate!=null) {
            getAuditEvent().setDateTimeArg2(valueDate);
        }
    }
    
    public String getLegClassification() {
        return getAuditEvent().getStringArg2();
    }
    
    protected void setLegClassification(String legClassification) {
        if(legClassification!=null) {
            getAuditEvent().setStringArg2(legClassification);
        }
    }
    
    protected void setType(FXLeg fxLeg) {
        
        // A type already present is kept, so this leg-derived type applies only to events without
        // one.
        String eventType = getType();
        
        if(eventType==null) {
            StringBuilder newEventType = new StringBuilder(50);
            // Builds the trade classification name, the underscore and the leg classification. The
            // classification object is appended through its toString, whereas the leg
            // classification slot holds its getShortName.
            newEventType.append(getTradeClassificationName(fxLeg.getTrade()));
            newEventType.append(TYPE_DELIMITER);
            newEventType.append(fxLeg.getTradeLegClassification());
            eventType = newEventType.toString();
            // Checking isDebugEnabled first avoids building the message when debug logging is off.
            if (log.isDebugEnabled()) {
                log.debug(getFacadeType() + " :Event Type :" + eventType);
            }
            // Passes the composed string to the String overload of setType.
            setType(eventType);
        }
    }

}
