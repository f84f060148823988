/*
 * Holds one condition of an execution rule. It combines matching criteria (amount and net amount
 * bounds, tenor bounds, a time window, a trade type, and currency, currency pair or pair group
 * scope) with the execution settings to apply: pricing strategy, execution method, fill, inflate,
 * ranges and parameter objects. Relationships to other entities sit in EclipseLink value holders,
 * while the currency pair is a transient cache built from the base and variable holders and
 * cleared by resetTransients. Enum-valued settings are stored as their constant names and parsed
 * on each read. persistableCopy builds a fresh instance through ModelFactory, equals compares the
 * settings, and compareTo orders conditions by sort order.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.counterparty.UserCounterpartyGroup;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import java.sql.Time;
import java.util.Objects;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of Execution rule condition
 */
public class ExecutionRuleConditionC extends EntityC implements ExecutionRuleCondition {

	/**
	 * Position of this condition among its siblings; lower values come first in compareTo. The
	 * constructor sets 10 and setSortOrder rejects negatives.
	 */
	private int sortOrder;

	private boolean fullFillEnabled;

	private double fullFill;

	private boolean inflateEnabled;

	private double inflateValue;

	/**
	 * Holds a PricingStrategy constant name; getPricingStrategy parses it and yields null, with an
	 * error log, when the name matches no constant.
	 */
	private String pricingStrategy;

	/**
	 * Holds an ExecutionMethod constant name, parsed the same way by getExecutionMethod.
	 */
	private String executionMethod;

	private double lowAmount;

	private double highAmount;

    /**
     * Net amount bounds, kept separate from the gross amount bounds and sharing their -1 default.
     */
    private double lowNetAmount;

    private double highNetAmount;

	/**
	 * Start and stop of the time window as java.sql.Time values without a date; both are null
	 * after construction.
	 */
	private Time startTime;

	private Time stopTime;

	/**
	 * Time zone string; equals calls equals on it directly, so it must be non-null when conditions
	 * are compared.
	 */
	private String timeZone;

	/**
	 * Tenor bounds, null by default; equals compares them null-safely with Objects.equals.
	 */
	private Tenor minTenor;

	private Tenor maxTenor;

	/**
	 * Free-text trade type; like timeZone, equals dereferences it, so it must not be null at
	 * comparison time.
	 */
	private String tradeType;

	/**
	 * Relationships are kept in EclipseLink ValueHolderInterface fields so the persistence layer
	 * can supply lazily loaded holders; each accessor casts getValue() to the expected type.
	 */
	private ValueHolderInterface salesDealerGroup;

	/**
	 * Back-reference to the owning rule, filled by setOwner or setExecutionRule and returned by
	 * getOwner.
	 */
	private ValueHolderInterface executionRule;

	/**
	 * Base and variable currencies; getCurrencyPair combines the two into the cached ccyPair.
	 */
	private ValueHolderInterface baseCurrency;

	private ValueHolderInterface variableCurrency;

	// this is aggregate of baseCurrency and variableCurrency; does not affect ORM
	private transient CurrencyPair ccyPair;

	/**
	 * Single-currency criterion, held separately from the two pair currencies.
	 */
	private ValueHolderInterface ccy;

	private ValueHolderInterface currencyPairGroup;

	private boolean autoCoverEnabled;
	
	private long timeInForceInterval;
	
	private double limitRange;
	
	/**
	 * Top Of Book Range
	 * Default value is -1.0d
	 */
	private double tobRange = -1.0d;
    
    /**
     * Condition type valid values are of enumeration  ExecutionRuleConditionType
     */
    private String conditionType;
    
    /**
     * Additional parameters for execution method
     */
    private ExecutionMethodParameters executionMethodParameters;

    /**
     * Additional parameters for the pricing strategy
     */
    private ExecutionPricingParameters executionPricingParameters;

    /**
     * Pips deviation
     */
    private double pipsDeviation;
    
	/**
	 * Default constructor to create empty object
	 */
	public ExecutionRuleConditionC() {
		sortOrder = 10; // default is 10
		startTime = stopTime = null;
		// Non-null default, which equals relies on because it calls timeZone.equals.
		timeZone = "GMT";
		minTenor = maxTenor = null;
		// Constant names are stored, not enum values; the defaults are the RFS pricing strategy
		// and the LimitIOC execution method.
		pricingStrategy = PricingStrategy.RFS.name();
		executionMethod = ExecutionMethod.LimitIOC.name();
		// Empty rather than null, so equals can call tradeType.equals on a freshly built
		// condition.
		tradeType = "";
		lowAmount = highAmount = -1; // by default not set
		lowNetAmount = highNetAmount = -1;
		limitRange = 0;
		// Each holder starts as a plain ValueHolder with no value, so the relationship getters
		// return null until a value is set.
		salesDealerGroup = new ValueHolder();
		executionRule = new ValueHolder(); // Will be owning object
		baseCurrency = new ValueHolder();
		variableCurrency = new ValueHolder();
		// The pair cache starts empty; getCurrencyPair builds it once both currencies are present.
		ccyPair = null;
		ccy = new ValueHolder();
		currencyPairGroup = new ValueHolder();
		timeInForceInterval = 0;
		autoCoverEnabled = false;
		// tobRange and pipsDeviation both start at -1.
		tobRange = -1;
		pipsDeviation = -1;
		// Stores the Default constant's name, so getConditionType returns Default until a type is
		// set.
		conditionType = ExecutionRuleConditionType.Default.name();
	}

	@ Override
	public void resetTransients() {
		// Lets the base entity clear its own transient state before this class clears its own.
		super.resetTransients();
		// Only parameter objects that already exist are reset; unlike the lazy getters, this path
		// never creates them.
		if (executionMethodParameters != null) {
			executionMethodParameters.resetTransients();	
		}
		if (executionPricingParameters != null) {
			executionPricingParameters.resetTransients();	
		}
		// Drops the cached pair so the next getCurrencyPair rebuilds it from the current currency
		// holders.
		ccyPair = null;
	}
	
	/**
	 * Get sort order
	 * 
	 * @return
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Set sort order
	 * 
	 * @param order
	 */
	public void setSortOrder(int order) {
		// Negative orders are ignored: setSortOrder(-3) leaves the default 10 in place, while
		// setSortOrder(0) is accepted.
		if (order >= 0) {
			sortOrder = order;
		}
	}

	public void setBaseCurrency(Currency aCurrency) {
		baseCurrency.setValue(aCurrency);
		// the pair only exists once both currencies are set
		CurrencyPair pair = getCurrencyPair();
		// A cached pair is updated in place to stay in step with the holder; while the variable
		// currency is still missing, getCurrencyPair returns null and only the holder changes.
		if (pair != null) {
			pair.setBaseCurrency(aCurrency);
		}
	}

	public Currency getBaseCurrency() {
		return (Currency) baseCurrency.getValue();
	}

	public void setVariableCurrency(Currency aCurrency) {
		variableCurrency.setValue(aCurrency);
		// Example: with USD already set as base, setVariableCurrency(JPY) stores JPY,
		// getCurrencyPair builds a USD/JPY pair from both holders, and the next line writes JPY
		// into it again.
		CurrencyPair pair = getCurrencyPair();
		if (pair != null) {
			pair.setVariableCurrency(aCurrency);
		}
	}

	/**
	 * Variable Currency
	 */
	public Currency getVariableCurrency() {
		return (Currency) variableCurrency.getValue();
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#isFullFillEnabled()
	 */
	public boolean isFullFillEnabled() {
		return fullFillEnabled;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setFullFillEnabled(boolean)
	 */
	public void setFullFillEnabled(boolean fullFillEnabled) {
		this.fullFillEnabled = fullFillEnabled;
	}

	public CurrencyPair getCurrencyPair() {
		// The pair is built lazily and cached, and it stays null while either currency is missing.
		// After it is built, only the currency setters change it and only resetTransients clears
		// it.
		if (ccyPair == null && getBaseCurrency() != null && getVariableCurrency() != null) {
			ccyPair = CurrencyFactory.newCurrencyPair();
			ccyPair.setBaseCurrency(getBaseCurrency());
			ccyPair.setVariableCurrency(getVariableCurrency());
		}

		return ccyPair;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getCurrencyPairGroup()
	 */
	public CurrencyPairGroup getCurrencyPairGroup() {
		return (CurrencyPairGroup) currencyPairGroup.getValue();
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setCurrencyPairGroup(com.galtaren.finance.currency.CurrencyPairGroup)
	 */
	public void setCurrencyPairGroup(CurrencyPairGroup currencyPairGroup) {
		this.currencyPairGroup.setValue(currencyPairGroup);
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getExecutionMethodName()
	 */
	public String getExecutionMethodName() {
		return executionMethod;
	}

	public ExecutionMethod getExecutionMethod() {
		// valueOf throws for a null or unknown name. The catch logs an error that includes this
		// condition's string form and returns null, so callers must handle null.
		try {
			return ExecutionMethod.valueOf(executionMethod);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this).append(" unable to get  execution method ").append(executionMethod);
			log.error(sb.toString(), e);
			return null;
		}
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setExecutionMethod(com.galtaren.broker.model.ExecutionMethod)
	 */
	public void setExecutionMethod(ExecutionMethod execMethod) {
		// Stores the constant's name; a null argument throws NullPointerException.
		executionMethod = execMethod.name();
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getLowAmount()
	 */
	public double getLowAmount() {
		return lowAmount;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setLowAmount(double)
	 */
	public void setLowAmount(double lowAmount) {
		this.lowAmount = lowAmount;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getHighAmount()
	 */
	public double getHighAmount() {
		return highAmount;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setHighAmount(double)
	 */
	public void setHighAmount(double highAmount) {
		this.highAmount = highAmount;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getCcy()
	 */
	public Currency getCcy() {
		return (Currency) ccy.getValue();
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setCcy(com.galtaren.finance.currency.Currency)
	 */
	public void setCcy(Currency ccy) {
		this.ccy.setValue(ccy);
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getStartTime()
	 */
	public Time getStartTime() {
		return startTime;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setStartTime(java.sql.Time)
	 */
	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getStopTime()
	 */
	public Time getStopTime() {
		return stopTime;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setStopTime(java.sql.Time)
	 */
	public void setStopTime(Time stopTime) {
		this.stopTime = stopTime;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getTimeZone()
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setTimeZone(java.lang.String)
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getMinTenor()
	 */
	public Tenor getMinTenor() {
		return minTenor;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setMinTenor(com.galtaren.finance.trade.Tenor)
	 */
	public void setMinTenor(Tenor minTenor) {
		this.minTenor = minTenor;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getMaxTenor()
	 */
	public Tenor getMaxTenor() {
		return maxTenor;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setMaxTenor(com.galtaren.finance.trade.Tenor)
	 */
	public void setMaxTenor(Tenor maxTenor) {
		this.maxTenor = maxTenor;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getTradeType()
	 */
	public String getTradeType() {
		return tradeType;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setTradeType(java.lang.String)
	 */
	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getPricingStrategyName()
	 */
	public String getPricingStrategyName() {
		return pricingStrategy;
	}

	
	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#isAutoCoverEnabled()
	 */
	public boolean isAutoCoverEnabled() {
		return autoCoverEnabled;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setAutoCoverEnabled(boolean)
	 */
	public void setAutoCoverEnabled(boolean autoCoverEnabled) {
		this.autoCoverEnabled = autoCoverEnabled;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getPricingStrategy()
	 */
	public PricingStrategy getPricingStrategy() {
		try {
			// Same pattern as getExecutionMethod: a name matching no constant is logged as an
			// error and yields null.
			return PricingStrategy.valueOf(this.pricingStrategy);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this).append(" unable to get  pricing strategy  ").append(pricingStrategy);
			log.error(sb.toString(), e);
			return null;
		}

	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setPricingStrategy(com.galtaren.broker.model.PricingStrategy)
	 */
	public void setPricingStrategy(PricingStrategy pricing) {
		// Stores pricing.name(), so a null argument throws NullPointerException.
		pricingStrategy = pricing.name();
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getExecutionRule()
	 */
	public ExecutionRule getExecutionRule() {
		return (ExecutionRule) executionRule.getValue();
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setExecutionRule(com.galtaren.broker.model.ExecutionRule)
	 */
	public void setExecutionRule(ExecutionRule rule) {
		executionRule.setValue(rule);
	}

	public UserCounterpartyGroup getSalesDealerGroup() {
		return (UserCounterpartyGroup) salesDealerGroup.getValue();
	}

	public void setSalesDealerGroup(UserCounterpartyGroup salesDealerGroup) {
		this.salesDealerGroup.setValue(salesDealerGroup);
	}

	public void setOwner(Entity e) {
		// After the base class records the owner, an owner that is an ExecutionRule is also stored
		// in the executionRule holder. An owner of any other type reaches only the superclass.
		super.setOwner(e);
		if (e instanceof ExecutionRule) {
			setExecutionRule((ExecutionRule) e);
		}
	}

	public Entity getOwner() {
		// Returns the rule from the holder rather than the superclass owner, so an owner that is
		// not an ExecutionRule is not returned here.
		return getExecutionRule();
	}

	/**
	 * orders by sort order, ties broken by hash code
	 */
	public int compareTo(ExecutionRuleCondition other) {
		if (getSortOrder() == other.getSortOrder()) {
			// Equal sort orders fall back to the difference of hash codes, so distinct conditions
			// with the same order can still compare as non-zero.
			return this.hashCode() - other.hashCode();
		} else {
			// Example: sort order 5 against 10 gives -5, placing the first condition earlier.
			return getSortOrder() - other.getSortOrder();
		}
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getFullFill()
	 */
	public double getFullFill() {
		return fullFill;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setFullFill(double)
	 */
	public void setFullFill(double fullFill) {
		this.fullFill = fullFill;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#isInflateEnabled()
	 */
	public boolean isInflateEnabled() {
		return inflateEnabled;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setInflateEnabled(boolean)
	 */
	public void setInflateEnabled(boolean inflateEnabled) {
		this.inflateEnabled = inflateEnabled;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getInflateValue()
	 */
	public double getInflateValue() {
		return inflateValue;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setInflateValue(double)
	 */
	public void setInflateValue(double inflateValue) {
		this.inflateValue = inflateValue;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getTimeInForceInterval()
	 */
	public long getTimeInForceInterval() {
		return timeInForceInterval;
	}
	
	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setTimeInForceInterval(long)
	 */
	public void setTimeInForceInterval(long interval) {
		timeInForceInterval = interval;
	}
	
	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getLimitRange()
	 */
	public double getLimitRange() {
		return limitRange;
	}
	
	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setLimitRange(double)
	 */
	public void setLimitRange(double range) {
		limitRange = range;	
	}
	
	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getTobRange()
	 */
	public double getTobRange() {
		return tobRange;
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setTobRange(double)
	 */
	public void setTobRange(double range) {
		tobRange = range;	
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getConditionTypeName()
	 */
	public String getConditionTypeName() {
		return conditionType;
	}
	
	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getConditionType()
	 */
	public ExecutionRuleConditionType getConditionType() {
		try {
			// A null name maps to Default. An unknown name logs a warning, not an error as in the
			// other parsers, and also yields Default, so this getter never returns null.
			return conditionType == null ? 
					ExecutionRuleConditionType.Default : 
					ExecutionRuleConditionType.valueOf(this.conditionType);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this).append(" unable to get  execution condition type ").append(conditionType);
			log.warn(sb.toString(), e);
			return ExecutionRuleConditionType.Default;
		}

	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setConditionType(com.galtaren.broker.model.ExecutionRuleConditionType)
	 */
	public void setConditionType(ExecutionRuleConditionType type) {
		// Stores type.name(), so a null argument throws NullPointerException.
		conditionType = type.name();
	}

	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#getExecutionMethodParameters()
	 */
	public ExecutionMethodParameters getExecutionMethodParameters() {
		if (executionMethodParameters == null) {
			// The parameters object is created through ModelFactory on first read, so this getter
			// never returns null. Reading it from equals or persistableCopy also creates one when
			// none was set.
			executionMethodParameters = ModelFactory.getInstance().newExecutionMethodParameters();
		}
		return executionMethodParameters;
	}
	
	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setExecutionMethodParameters(com.galtaren.broker.model.ExecutionMethodParameters)
	 */	
	public void setExecutionMethodParameters(ExecutionMethodParameters params) {
		this.executionMethodParameters = params;
	}

	@Override
	public ExecutionPricingParameters getExecutionPricingParameters() {
		if (executionPricingParameters == null) {
			// Same lazy creation as getExecutionMethodParameters, here for the pricing parameters.
			executionPricingParameters = ModelFactory.getInstance().newExecutionPricingParameters();
		}
		return executionPricingParameters;
	}
	
	/**
	 * @see com.galtaren.broker.model.ExecutionRuleCondition#setExecutionPricingParameters(com.galtaren.broker.model.ExecutionPricingParameters)
	 */	
	public void setExecutionPricingParameters(ExecutionPricingParameters params) {
		this.executionPricingParameters = params;
	}

	
    /**
     * @see com.galtaren.broker.model.ExecutionRuleCondition#getLowNetAmount()
     */	
    public double getLowNetAmount() {
        return lowNetAmount;
    }

    /**
     * @see com.galtaren.broker.model.ExecutionRuleCondition#setLowNetAmount(double)
     */  
    public void setLowNetAmount(double amount) {
        lowNetAmount = amount;
    }

    /**
     * @see com.galtaren.broker.model.ExecutionRuleCondition#getHighNetAmount()
     */  
    public double getHighNetAmount() {
        return highNetAmount;
    }

    /**
     * @see com.galtaren.broker.model.ExecutionRuleCondition#setHighNetAmount(double)
     */     
    public void setHighNetAmount(double amount) {
        highNetAmount = amount;
    }
    
    /**
     * @see com.galtaren.broker.model.ExecutionRuleCondition#getPipsDeviation()
     */
    public double getPipsDeviation() {
        return pipsDeviation;
    }

    /**
     * @see com.galtaren.broker.model.ExecutionRuleCondition#setPipsDeviation(double)
     */    
    public void setPipsDeviation(double dev) {
        pipsDeviation = dev;
    }
    
	/**
	 * Create persistable copy from transient copy
	 */
	public ExecutionRuleCondition persistableCopy() {
		// Starts from a new instance built by ModelFactory, so the copy carries the constructor
		// defaults until each setting below overwrites them.
		ExecutionRuleCondition e = ModelFactory.getInstance().newExecutionRuleCondition();
		e.setSortOrder(this.getSortOrder());
		e.setFullFillEnabled(this.isFullFillEnabled());
		e.setAutoCoverEnabled(this.isAutoCoverEnabled());
		e.setFullFill(this.getFullFill());
		e.setInflateEnabled(this.isInflateEnabled());
		e.setInflateValue(this.getInflateValue());
		e.setStartTime(this.getStartTime());
		e.setStopTime(this.getStopTime());
		// Pricing strategy, execution method and condition type pass through their parsed enum
		// forms and are stored again as names.
		e.setPricingStrategy(this.getPricingStrategy());
		e.setExecutionMethod(this.getExecutionMethod());
		e.setLowAmount(this.getLowAmount());
		e.setHighAmount(this.getHighAmount());
		e.setMinTenor(this.getMinTenor());
		e.setMaxTenor(this.getMaxTenor());
		e.setTradeType(this.getTradeType());
		e.setTimeZone(this.getTimeZone());
		e.setTimeInForceInterval(this.getTimeInForceInterval());
		e.setLimitRange(this.getLimitRange());
		e.setTobRange(this.getTobRange());
		// getConditionType maps a null or unknown name to Default, so the copy always holds a
		// valid condition type name.
		e.setConditionType(this.getConditionType());
		// The parameter copies come from each object's own persistableCopy, after the lazy getters
		// create any that are missing.
		e.setExecutionMethodParameters(getExecutionMethodParameters().persistableCopy());
		e.setExecutionPricingParameters(getExecutionPricingParameters().persistableCopy());
		e.setLowNetAmount(this.getLowNetAmount());
        e.setHighNetAmount(this.getHighNetAmount());
        e.setPipsDeviation(this.getPipsDeviation());
        // The copy keeps this namespace. Currencies, ccy, currency pair group, sales dealer group
        // and owning rule are not set, so they stay as the empty holders from the constructor.
        e.setNamespace(this.getNamespace());
		return e;
	}

	/**
	 * compares the condition settings with another condition
	 * 
	 * @param other
	 * @return
	 */
	public boolean equals(ExecutionRuleCondition other) {
		// Compares settings only; relationships such as currencies, groups and the owning rule,
		// and the namespace, are left out. Doubles compare with ==, times and tenors with
		// Objects.equals, and enum settings as parsed constants by identity. Parameter objects
		// compare through their own equals after the lazy getters, which may create them on either
		// side.
		return (null != other
				&& this.getSortOrder() == other.getSortOrder()
				&& this.isFullFillEnabled() == other.isFullFillEnabled()
				&& this.isAutoCoverEnabled() == other.isAutoCoverEnabled()
				&& this.getFullFill() == other.getFullFill()
				&& this.isInflateEnabled() == other.isInflateEnabled()
				&& this.getInflateValue() == other.getInflateValue()
				&& Objects.equals(this.getStartTime(), other.getStartTime()) 				
				&& Objects.equals(this.getStopTime(), other.getStopTime())
				&& this.getPricingStrategy() == other.getPricingStrategy() 				
				&& this.getExecutionMethod() == other.getExecutionMethod()
				&& this.getLowAmount() == other.getLowAmount()
				&& this.getHighAmount() == other.getHighAmount()
				&& Objects.equals(this.getMinTenor(), other.getMinTenor()) 				
				&& Objects.equals(this.getMaxTenor(), other.getMaxTenor())
				&& this.getTradeType().equals(other.getTradeType())
				&& this.getTimeZone().equals(other.getTimeZone())
				&& this.getTimeInForceInterval() == other.getTimeInForceInterval()
				&& this.getLimitRange() == other.getLimitRange()
				&& this.getTobRange() == other.getTobRange()
				&& this.getConditionType() == other.getConditionType()
				&& this.getExecutionMethodParameters().equals(other.getExecutionMethodParameters())
				&& this.getExecutionPricingParameters().equals(other.getExecutionPricingParameters())
				&& this.getLowNetAmount() == other.getLowNetAmount()
				&& this.getHighNetAmount() == other.getHighNetAmount()
				&& this.getPipsDeviation() == other.getPipsDeviation()
				);		
	}
}
