/*
 * Holds one currency pair's FX rate conventions: currency factors, pips factors and the precisions
 * for spot, forward points and their inverses, plus the settlement-date rule set, cross currency,
 * NDF flag and business calendars. A settlement rule for a tenor is found by running a RuleSet
 * over a workflow message and is cached by tenor name. That rule then computes value and fixing
 * dates, which are cached per trade date under a "tenor~rule" key. Calendars and the combined
 * holiday calendar are built lazily and kept in transient fields. resetTransients and
 * resetTradeDateCache clear these caches, initTransients warms them, and clone gives a copy fresh,
 * empty caches.
 */
package com.galtaren.finance.fx;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.config.FinanceMBean;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.HolidayCalendarCollection;
import com.galtaren.finance.instrument.InstrumentClassification;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.rule.RuleSet;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.time.IdcDate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Specifies how to apply an amount in the variable currency to calculate a spot or
 * forward piont.
 *
 */
@ClassSerializer(name="fxratebas")
public class FXRateBasisC extends AbstractFXRateBasisC implements FXRateBasis {
    /**
     * Both currency factors default to 1.0 and are only stored and returned here; no calculation
     * in this class reads them.
     */
    private double baseCurrencyFactor = 1.0;
    private double variableCurrencyFactor = 1.0;
    /**
     * Default pips factor 10000 gives a log10 of 4, which the forward rate precision can use in
     * place of spotPrecision.
     */
    private double pipsFactor = 10000.0;
    private int spotPrecision = 4;
    private int forwardPointsPrecision = 2;
    private int spotForwardPointsPrecision = 2;
    private int inverseSpotPrecision = 4;
    private int inverseForwardPointsPrecision = 2;
    private double inversePipsFactor = 10000.0;
    private int inverseSpotPointsPrecision = 2;
    /**
     * Lazily created by the rule-set setters; while it is null, both rule-set getters return null
     * and rule lookup falls back to the rate convention's rule set.
     */
    private ValueHolderInterface
            settlementDateRuleSet;
    private boolean allowInverse;
    /**
     * Created in the constructor so that getCrossCurrency and setCrossCurrency can dereference it
     * without a null check.
     */
    private ValueHolderInterface
            crossCurrency;
    private FXBusinessCalendar fxBusinessCalendar;
    private int roundingType = 4;

    /**
     * Settlement rules keyed by tenor name; it is created on first use and set to null by
     * resetTransients and by clone.
     */
    private transient Map<String, FXSettlementDateRule>
            fxSettlementDateRuleMap;
    /**
     * Settlement calendars built by getBusinessCalendars; the fixing list may be a copy of them.
     */
    private transient ArrayList bcals;
    private transient ArrayList fixingBCals;
    /**
     * Combined holiday calendars built from the lists above, each cached until resetTransients.
     */
    private transient HolidayCalendar hc;
    private transient HolidayCalendar fixingHc;

    /**
     * Outer key is the trade date (NZD-adjusted unless ignoreCurrentTime); the inner key is the
     * tenor text, '~', then the rule's short name.
     */
    private transient Map<IdcDate, Map<String, IdcDate>>
            tradeDateToValueDateMap = new ConcurrentHashMap<IdcDate, Map<String, IdcDate>>();
    /**
     * Filled only by getFixingDate(IdcDate), keyed by value date with no tenor.
     */
    private transient Map<IdcDate, IdcDate>
            valueDateToFixingDateMap = new ConcurrentHashMap<IdcDate, IdcDate>();
    /**
     * Same shape and keys as the value-date cache, but it holds fixing dates.
     */
    private transient Map<IdcDate, Map<String, IdcDate>>
            tradeDateToFixingDateMap = new ConcurrentHashMap<IdcDate, Map<String, IdcDate>>();

    private FinanceMBean financeMBean;
    /**
     * Cached SPOT rule, so that spot and business-date checks skip the rule-map lookup.
     */
    private FXSettlementDateRule spotSettlementRule;
    /**
     * Null means not yet computed; the getters fill these fields on first call.
     */
    private transient Integer log10PipsFactor = null, log10InversePipsFactor = null;
    
    //NDF
    private boolean NDF;
    private FXBusinessCalendar fixingBusinessCalendar;


    /**
     * Monitor taken while fetching the finance MBean.
     */
    private final Object LOCK = new Object();

    //Constructors
    public FXRateBasisC() {
        // settlementDateRuleSet is left null here; only the cross currency holder is needed from
        // the start.
        crossCurrency = new ValueHolder();
        allowInverse = true;
        NDF = false;
        fxBusinessCalendar = null;
        fixingBusinessCalendar = null;
    }

    /**
     * Drops every derived cache so that it is rebuilt from the current fields on next use, and
     * clears the business calendars' own transients.
     */
    public void resetTransients() {
        super.resetTransients();
        fxSettlementDateRuleMap = null;
        spotSettlementRule = null;
        bcals = null;
        hc = null;
        fixingBCals = null;
        fixingHc = null;
        // Clears all three date caches, since a changed rule or calendar would make the stored
        // dates wrong.
        resetTradeDateCache();
        if (fxBusinessCalendar != null) {
            fxBusinessCalendar.resetTransients();
        }
        if (fixingBusinessCalendar != null) {
            fixingBusinessCalendar.resetTransients();
        }
        // The log10 values are recomputed rather than set to null, and the int cast truncates:
        // pips factor 10000 gives 4, and 500 gives log10 2.69, stored as 2.
        log10PipsFactor   = (int) Math.log10(getPipsFactor());
        log10InversePipsFactor = (int) Math.log10(getInversePipsFactor());

    }
    
    public boolean isNDF() {
    	return NDF;
    }
    
    public void setNDF(boolean NDF) {
    	this.NDF = NDF;
    }
    
    /**
     * Caches the fixing date by value date alone, always using the SPOT rule. The key carries no
     * tenor or rule, so every caller gets the first result stored for that value date. A null
     * result is returned without being cached.
     */
    public IdcDate getFixingDate(IdcDate valueDate) {
    	IdcDate fixingDate = valueDateToFixingDateMap.get(valueDate);
    	if(null == fixingDate) {
    		fixingDate = getFXSettlementDateRule(Tenor.SPOT_TENOR).getFixingDate(this, valueDate);
    		if (null != fixingDate) valueDateToFixingDateMap.put(valueDate, fixingDate);
    	}
    	return fixingDate;
    }
    
    public FXBusinessCalendar getFixingBusinessCalendar() {
        return fixingBusinessCalendar;
    }
    
    public void setFixingBusinessCalendar(FXBusinessCalendar fixingBusinessCalendar) {
        this.fixingBusinessCalendar = fixingBusinessCalendar;
    }


    /**
     * Reads the field into a local once, so the null check and the returned value refer to the
     * same value. setPipsFactor does not touch this cache, so a new factor is only reflected after
     * resetTransients.
     */
    public int getLog10PipFactor() {
        Integer temp = log10PipsFactor;
        if (null == temp) {
            temp = (int) Math.log10(getPipsFactor());
            log10PipsFactor = temp;
        }
        return temp;
    }



    public int getLog10InversePipFactor() {
        Integer temp = log10InversePipsFactor;
        if (null == temp) {
            temp = (int) Math.log10(getInversePipsFactor());
            log10InversePipsFactor = temp;
        }
        return temp;
    }


    /**
     * Created lazily because the field is transient and may be null after resetTransients; the
     * initial capacity is 4.
     */
    private Map<String, FXSettlementDateRule> getFXSettlementDateRuleMap() {
        if (fxSettlementDateRuleMap == null) fxSettlementDateRuleMap = new ConcurrentHashMap<String, FXSettlementDateRule>(4);
        return fxSettlementDateRuleMap;
    }

    //Implement FXRateBasis
    public double getBaseCurrencyFactor() {
        return baseCurrencyFactor;
    }

    public double getPipsFactor() {
        return pipsFactor;
    }

    public int getSpotPrecision() {
        return spotPrecision;
    }

    public int getForwardPointsPrecision() {
        return forwardPointsPrecision;
    }


    public int getSpotPointsPrecision() {
        return spotForwardPointsPrecision;
    }

    public int getInverseSpotPrecision() {
        return inverseSpotPrecision;
    }

    public int getInverseForwardPointsPrecision() {
        return inverseForwardPointsPrecision;
    }

    public int getInverseSpotPointsPrecision() {
        return inverseSpotPointsPrecision;
    }

    public double getVariableCurrencyFactor() {
        return variableCurrencyFactor;
    }

    public void setBaseCurrencyFactor(double aFactor) {
        baseCurrencyFactor = aFactor;
    }

    public void setPipsFactor(double aFactor) {
        this.pipsFactor = aFactor;
    }

    public void setSpotPrecision(int aPrecision) {
        this.spotPrecision = aPrecision;
    }

    public void setForwardPointsPrecision(int aPrecision) {
        this.forwardPointsPrecision = aPrecision;
    }
    
    /**
     * Returns the precision for forward rate calculation
     */
    public int getForwardRatePrecision() {
        // When the MBean switch is on, precision is log10(pips factor) plus forward points
        // precision, otherwise spot precision plus forward points precision. With spotPrecision 5,
        // pips factor 10000 and forward points precision 2, the first gives 4+2=6 and the second
        // 5+2=7.
        if (getFinanceMBean().isForwardRatePrecisionCalculationUsingPipsFactorEnabled()) {
            return ((getLog10PipFactor()) + (forwardPointsPrecision));
        }
        return (spotPrecision + forwardPointsPrecision);
    }

    /**
     * Returns the precision for inverse forward rate calculation
     */
    public int getInverseForwardRatePrecision() {
        // Same choice for the inverse side, using the inverse pips factor and inverse precisions;
        // the defaults give 4+2=6 either way.
        if (getFinanceMBean().isForwardRatePrecisionCalculationUsingPipsFactorEnabled()) {
            return ((getLog10InversePipFactor()) + inverseForwardPointsPrecision );
        }
        return (inverseSpotPrecision + inverseForwardPointsPrecision );
    }


    public void setSpotPointsPrecision(int anOffset) {
        spotForwardPointsPrecision = anOffset;
    }

    public void setInverseSpotPrecision(int aPrecision) {
        inverseSpotPrecision = aPrecision;
    }

    public void setInverseForwardPointsPrecision(int aPrecision) {
        inverseForwardPointsPrecision = aPrecision;
    }

    public void setInverseSpotPointsPrecision(int anOffset) {
        inverseSpotPointsPrecision = anOffset;
    }

    public void setVariableCurrencyFactor(double aFactor) {
        variableCurrencyFactor = aFactor;
    }

    public boolean isAllowInverse() {
        return allowInverse;
    }

    public Currency getCrossCurrency() {
        return (Currency) crossCurrency.getValue();
    }

    //Accessors
    public void setAllowInverse(boolean newAllowInverse) {
        allowInverse = newAllowInverse;
    }

    public void setCrossCurrency(Currency newCrossCurrency) {
        crossCurrency.setValue(newCrossCurrency);
    }


    public double getInversePipsFactor() {
        return inversePipsFactor;
    }

    public void setInversePipsFactor(double aFactor) {
        inversePipsFactor = aFactor;
    }


    public FXBusinessCalendar getFXBusinessCalendar() {
        return fxBusinessCalendar;
    }

    public void setFXBusinessCalendar(FXBusinessCalendar calendar) {
        fxBusinessCalendar = calendar;
    }

    public int getRoundingType() {
        return roundingType;
    }

    public void setRoundingType(int type) {
        roundingType = type;
    }

    /**
     * Both this getter and getFXSettlementDateRuleSet read the same holder, and both setters write
     * it.
     */
    public RuleSet getSettlementDateRuleSet() {
        return settlementDateRuleSet != null ? (RuleSet) settlementDateRuleSet.getValue() : null;
    }

    public RuleSet getFXSettlementDateRuleSet() {
        return settlementDateRuleSet != null ? (RuleSet) settlementDateRuleSet.getValue() : null;
    }

    public void setSettlementDateRuleSet(RuleSet ruleSet) {
        if (settlementDateRuleSet == null) settlementDateRuleSet = new ValueHolder();
        settlementDateRuleSet.setValue(ruleSet);
    }

    public void setFXSettlementDateRuleSet(RuleSet ruleSet) {
        if (settlementDateRuleSet == null) settlementDateRuleSet = new ValueHolder();
        settlementDateRuleSet.setValue(ruleSet);
    }

    public FXSettlementDateRule getSettlementDateRule(String tenor) {
        return getFXSettlementDateRule(new Tenor(tenor));
    }

    public FXSettlementDateRule getFXSettlementDateRule(String tenor) {
        return getFXSettlementDateRule(new Tenor(tenor));
    }

    public FXSettlementDateRule getSettlementDateRule(Tenor tenor) {
        return getFXSettlementDateRule(tenor);
    }

    /**
     * A cache hit by tenor name returns at once. Otherwise the tenor is put on a new message, this
     * basis's own rule set is run (or the rate convention's when none is set), and the rule is
     * read from the "settlementDateRule" property. A null rule is not cached, so the rule set runs
     * again on the next call. Any exception, including a null-pointer failure when both rule sets
     * are missing, is logged and rethrown as IdcRuntimeException.
     */
    public FXSettlementDateRule getFXSettlementDateRule(Tenor tenor) {
        FXSettlementDateRule rule;
        if ((rule = getFXSettlementDateRuleMap().get(tenor.getName())) != null)
        	return rule;
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setProperty("tenor", tenor);
        try {
        	if (log.isDebugEnabled())
        		log.debug(MessageFormat.format("Get settlement date rule for {0}", tenor));
            RuleSet rs = getSettlementDateRuleSet();
            if(rs == null) {
                rs = getFXRateConvention().getSettlementDateRuleSet();
            }
            rs.execute(msg);
        } catch (Exception e) {
            log.error("FXRateBasis", e);
            throw new IdcRuntimeException(e);
        }
        rule = (FXSettlementDateRule) msg.getProperty("settlementDateRule");
        if (rule != null) getFXSettlementDateRuleMap().put(tenor.getName(), rule);
        return rule;
    }

    /**
     * Returns the SPOT value date.
     *
     * @param tradeDate the trade date
     */
    public IdcDate getSpotDate(IdcDate tradeDate) {
        // Uses the cached SPOT rule directly, but the result still goes through the shared
        // trade-date cache under the SPOT tenor key.
        return getValueDateFromCache(tradeDate, Tenor.SPOT_TENOR, getSpotSettlementRule(), false);
    }


    public IdcDate getSpotDate(IdcDate tradeDate, boolean ignoreCurrentTime) {
        return getValueDateFromCache(tradeDate, Tenor.SPOT_TENOR, getSpotSettlementRule(), ignoreCurrentTime);
    }

    public IdcDate getValueDate(IdcDate tradeDate, Tenor tenor) {
        return getValueDateFromCache(tradeDate, tenor, false);
    }

    public IdcDate getValueDate(IdcDate tradeDate, Tenor tenor, boolean ignoreCurrentTime) {
        return getValueDateFromCache(tradeDate, tenor, ignoreCurrentTime);
    }

    public IdcDate getFixingDate(IdcDate tradeDate, Tenor tenor) {
        return getFixingDateFromCache(tradeDate, tenor, false);
    }

    public IdcDate getFixingDate(IdcDate tradeDate, Tenor tenor, boolean ignoreCurrentTime) {
        return getFixingDateFromCache(tradeDate, tenor, ignoreCurrentTime);
    }

    /**
     * A date counts as a business date when the SPOT rule accepts it as a value date for this
     * basis; fixing dates are checked the same way below.
     */
    public boolean isBusinessDate(IdcDate aDate) {
        return getSpotSettlementRule().isValueDate(aDate, this);
    }

	@Override
	public boolean isFixingBusinessDate(IdcDate aDate) {
        return getSpotSettlementRule().isFixingDate(aDate, this);
	}
    
    /**
     * An explicit FX business calendar replaces the currency calendars. Otherwise the cross
     * currency's calendar (when present), then the variable and base currency calendars, are
     * listed in that order. The list is cached, so a later setFXBusinessCalendar takes effect only
     * after resetTransients.
     */
    public List getBusinessCalendars() {
        if (bcals != null) return bcals;
        ArrayList<BusinessCalendar> tempBusCals = new ArrayList<BusinessCalendar>(4);
        BusinessCalendar cal = getFXBusinessCalendar();
        if (cal != null) {
            tempBusCals.add(cal);
        } else {
            if (getCrossCurrency() != null) tempBusCals.add(getCrossCurrency().getBusinessCalendar());
            tempBusCals.add(getVariableCurrency().getBusinessCalendar());
            tempBusCals.add(getBaseCurrency().getBusinessCalendar());
        }
        bcals = tempBusCals;
        return bcals;
    }

	/**
	 * The fixing calendar is used only when it has at least one holiday calendar; otherwise the
	 * fixing list copies the settlement calendars.
	 */
	public List getFixingBusinessCalendars() {
        if (fixingBCals != null) return fixingBCals;
        ArrayList<BusinessCalendar> tempBusCals = new ArrayList<BusinessCalendar>(4);
        BusinessCalendar cal = getFixingBusinessCalendar();
        if (cal != null && cal.getHolidayCalendars() != null && !cal.getHolidayCalendars().isEmpty()) {
            tempBusCals.add(cal);
        } else {
            tempBusCals.addAll(getBusinessCalendars());
        }
        fixingBCals = tempBusCals;
        return fixingBCals;
    }    

    /**
     * Adds each settlement calendar's holiday calendar collection into one new collection and
     * caches it in hc.
     */
    public HolidayCalendar getHolidayCalendar() {
        if (hc != null) return hc;
        HolidayCalendarCollection hcc = DateGenerationFactory.
                newHolidayCalendarCollection();
        List cals = getBusinessCalendars();
        for (int i = 0; i < cals.size(); i++) {
            BusinessCalendar cal = (BusinessCalendar) cals.get(i);
            hcc.getHolidayCalendars().add(cal.getHolidayCalendarCollection());
        }
        hc = hcc;
        return hc;
    }

    /**
     * Built the same way from the fixing calendars and cached separately in fixingHc.
     */
    public HolidayCalendar getFixingHolidayCalendar() {
        if (fixingHc != null) return fixingHc;
        HolidayCalendarCollection hcc = DateGenerationFactory.
                newHolidayCalendarCollection();
        List cals = getFixingBusinessCalendars();
        for (int i = 0; i < cals.size(); i++) {
            BusinessCalendar cal = (BusinessCalendar) cals.get(i);
            hcc.getHolidayCalendars().add(cal.getHolidayCalendarCollection());
        }
        fixingHc = hcc;
        return fixingHc;
    }

    /**
     * Classification comes from the base currency and is null when there is none; setType below
     * ignores its argument.
     */
    public InstrumentClassification getType() {
        return getBaseCurrency() != null ? getBaseCurrency().getInstrumentClassification() : null;
    }

    public void setType(InstrumentClassification type) { }
    //clone

    public Object clone() throws CloneNotSupportedException {
    	// The ValueHolders are recreated, so setting the rule set or cross currency on the copy
    	// does not change the original. Every cache is nulled or replaced with a new empty map, so
    	// the copy computes its own rules, calendars and dates.
    	FXRateBasisC copy = (FXRateBasisC) super.clone();
        copy.baseCurrencyFactor = this.baseCurrencyFactor;
        copy.variableCurrencyFactor = this.variableCurrencyFactor;
        copy.pipsFactor = this.pipsFactor;
        copy.spotPrecision = this.spotPrecision;
        copy.forwardPointsPrecision = this.forwardPointsPrecision;
        copy.spotForwardPointsPrecision = this.spotForwardPointsPrecision;
        copy.inverseSpotPrecision = this.inverseSpotPrecision;
        copy.inverseForwardPointsPrecision = this.inverseForwardPointsPrecision;
        copy.inversePipsFactor = this.inversePipsFactor;
        copy.inverseSpotPointsPrecision = this.inverseSpotPointsPrecision;
        copy.settlementDateRuleSet = new ValueHolder();
        copy.setSettlementDateRuleSet(this.getSettlementDateRuleSet());
        copy.allowInverse = this.allowInverse;
        copy.crossCurrency = new ValueHolder();
        copy.setCrossCurrency(this.getCrossCurrency());
        copy.setFXBusinessCalendar(this.getFXBusinessCalendar());
        copy.roundingType = this.roundingType;
        copy.fxSettlementDateRuleMap = null;
        copy.spotSettlementRule = null;
        copy.bcals = null;
        copy.fixingBCals = null;
        copy.hc = null;
        copy.fixingHc = null;
        copy.tradeDateToValueDateMap = new ConcurrentHashMap<IdcDate, Map<String, IdcDate>>();
        copy.valueDateToFixingDateMap = new ConcurrentHashMap<IdcDate, IdcDate>();
        copy.tradeDateToFixingDateMap = new ConcurrentHashMap<IdcDate, Map<String, IdcDate>>();
        return copy;
    }

    /**
     * A null SPOT rule is not stored, so the lookup is repeated on each call until a rule is
     * found.
     */
    private FXSettlementDateRule getSpotSettlementRule() {
        FXSettlementDateRule rule = spotSettlementRule;
        if (rule == null) {
            rule = getFXSettlementDateRule(Tenor.SPOT_TENOR);
            spotSettlementRule = rule;
        }
        return rule;
    }

    /**
     * Resolves the rule for the tenor (cached by tenor name) before the date cache lookup.
     */
    private IdcDate getValueDateFromCache(IdcDate tradeDate, Tenor tenor, boolean ignoreCurrentTime) {
        FXSettlementDateRule rule = getSettlementDateRule(tenor);
        return getValueDateFromCache(tradeDate, tenor, rule, ignoreCurrentTime);
    }

    private IdcDate getFixingDateFromCache(IdcDate tradeDate, Tenor tenor, boolean ignoreCurrentTime) {
        FXSettlementDateRule rule = getSettlementDateRule(tenor);
        return getFixingDateFromCache(tradeDate, tenor, rule, ignoreCurrentTime);
    }

    /**
     * Unless ignoreCurrentTime is set, an NZD pair's trade date is first replaced by the MBean's
     * current NZD trade date, so the cache is keyed by the adjusted date.
     */
    private IdcDate getValueDateFromCache(IdcDate tradeDate, Tenor tenor, FXSettlementDateRule rule, boolean ignoreCurrentTime) {


        if(!ignoreCurrentTime){
            tradeDate = getNZDTradeDate(tradeDate);
        }

        String key = new StringBuilder(50)
                .append(tenor.toString())
                .append('~')
                .append(rule.getShortName()).toString();

        Map<String, IdcDate> valueDates = tradeDateToValueDateMap.get(tradeDate);
        IdcDate val;
        // A new inner map is stored only when the first computed date is non-null. A null result
        // is logged and leaves no entry, so the next call computes again.
        if (valueDates == null) {
            valueDates = new ConcurrentHashMap<String, IdcDate>();
            val = computeValueDate(tradeDate, tenor, rule, ignoreCurrentTime);
            if (null != val) {
                valueDates.put(key, val);
                tradeDateToValueDateMap.put(tradeDate, valueDates);
            }else{
            	log.error(new StringBuilder(200)
                .append("FXRateBasisC.getValueDateFromCache.ERROR : Value date calculated as null for ")
                .append(this)
                .append(",conv=")
                .append(getFXRateConvention())
                .toString());
            }
        } else {
            // A known trade date with a missing tenor/rule key computes the date and adds it to
            // the existing inner map; null is logged and not stored.
            val = valueDates.get(key);
            if (val == null) {
                val = computeValueDate(tradeDate, tenor, rule, ignoreCurrentTime);
                if (null != val)valueDates.put(key, val);
	            else{
	            	log.error(new StringBuilder(200)
	                .append("FXRateBasisC.getValueDateFromCache.ERROR : Value date retrieved and calculated as null for ")
	                .append(this)
	                .append(",conv=")
	                .append(getFXRateConvention())
	                .toString());
	            }
            }
        }
        return val;
    }

    /**
     * Mirrors the value-date cache step for step, with computeFixingDate and
     * tradeDateToFixingDateMap in place of the value-date calls.
     */
    private IdcDate getFixingDateFromCache(IdcDate tradeDate, Tenor tenor, FXSettlementDateRule rule, boolean ignoreCurrentTime) {
        if(!ignoreCurrentTime){
            tradeDate = getNZDTradeDate(tradeDate);
        }
        String key = new StringBuilder(50)
                .append(tenor.toString())
                .append('~')
                .append(rule.getShortName()).toString();

        Map<String, IdcDate> fixingDates = tradeDateToFixingDateMap.get(tradeDate);
        IdcDate val;
        if (fixingDates == null) {
            fixingDates = new ConcurrentHashMap<String, IdcDate>();
            val = computeFixingDate(tradeDate, tenor, rule, ignoreCurrentTime);
            if (null != val) {
                fixingDates.put(key, val);
                tradeDateToFixingDateMap.put(tradeDate, fixingDates);
            }else{
            	log.error(new StringBuilder(200)
                .append("FXRateBasisC.getFixingDateFromCache.ERROR : Fixing date calculated as null for ")
                .append(this)
                .append(",conv=")
                .append(getFXRateConvention())
                .toString());
            }

        } else {
            val = fixingDates.get(key);
            if (val == null) {
                val = computeFixingDate(tradeDate, tenor, rule, ignoreCurrentTime);
                if (null != val) fixingDates.put(key, val);
	            else{
	            	log.error(new StringBuilder(200)
	                .append("FXRateBasisC.getFixingDateFromCache.ERROR : Fixing date retrieved and calculated as null for ")
	                .append(this)
	                .append(",conv=")
	                .append(getFXRateConvention())
	                .toString());
	            }
                
            }
        }
        return val;
    }    
    
    /**
     * The three cache views below are read-only wrappers over the live maps, so they show later
     * additions and clears.
     */
    public Map<IdcDate, Map<String, IdcDate>> getValueDatesCache(){
        return Collections.unmodifiableMap(tradeDateToValueDateMap);
    }

    public Map<IdcDate, Map<String, IdcDate>> getTradeDateToFixingDateCache(){
        return Collections.unmodifiableMap(tradeDateToFixingDateMap);
    }

    public Map<IdcDate, IdcDate> getValueDateToFixingDateCache(){
        return Collections.unmodifiableMap(valueDateToFixingDateMap);
    }    


    /**
     * True when either the base or the variable currency's short name is "NZD".
     */
    private boolean isNZDCurrencyPair() {
        return !(getBaseCurrency().getShortName().equals("NZD") || getVariableCurrency().getShortName().equals("NZD")) ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * For NZD pairs the MBean supplies the trade date to use; every other pair gets the input date
     * back unchanged.
     */
    public IdcDate getNZDTradeDate(IdcDate tradeDate){
        return isNZDCurrencyPair() ? getFinanceMBean().getCurrentNZDTradeDate(tradeDate) : tradeDate;
    }

    /**
     * Both compute methods pass this basis to the rule, which reads its calendars and settings.
     */
    private IdcDate computeValueDate(IdcDate tradeDate, Tenor tenor, FXSettlementDateRule rule, boolean ignoreCurrentTime) {

        return rule.getValueDate(this, tradeDate, tenor, ignoreCurrentTime);
    }

    private IdcDate computeFixingDate(IdcDate tradeDate, Tenor tenor, FXSettlementDateRule rule, boolean ignoreCurrentTime) {

        return rule.getFixingDate(this, tradeDate, tenor, ignoreCurrentTime);
    }


    /**
     * Clear cache used to store value/fixing dates
     */
    public synchronized void resetTradeDateCache() {
        tradeDateToValueDateMap.clear();
        tradeDateToFixingDateMap.clear();
        valueDateToFixingDateMap.clear();
    }

    /**
     * Fetched from the factory on first call and kept; the null check is outside the lock, so
     * several threads may each fetch before the field is set.
     */
    public FinanceMBean getFinanceMBean(){
        if(financeMBean == null){
            synchronized(LOCK){
                financeMBean = FinanceConfigurationFactory.getFinanceMBean();
            }
        }
        return  financeMBean;
    }

    /**
     * Warms the caches up front: the log10 values, the settlement calendars before the holiday
     * calendar built from them, the rule set and cross currency from their holders, the pair, and
     * finally the SPOT rule, which runs the rule set.
     */
    public void initTransients() {
        super.initTransients();
        //initialize all caches
        getLog10PipFactor();
        getLog10InversePipFactor();
        getBusinessCalendars();
        getHolidayCalendar();
        getSettlementDateRuleSet();
        getCrossCurrency();
        getCurrencyPair();
        getSpotSettlementRule();
    }
}
