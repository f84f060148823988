/*
 * Captures a pricing session's settings as a persistent entity that can be built from a session or
 * filled through setters. The five object references sit in EclipseLink ValueHolder indirection
 * fields, and each getter unwraps and casts the held value. Dates, flags and amounts are plain
 * fields. The market data session is never held directly. Each write converts it to a memento
 * through MarketDataFactory, and each read rebuilds a session from that memento.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.marketData.MarketDataFactory;
import com.galtaren.finance.marketData.MarketDataSession;
import com.galtaren.finance.marketData.MarketDataSessionMemento;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The Class PricingSessionMementoC.
 */
public class PricingSessionMementoC extends EntityC implements PricingSessionMemento {

	/**
	 * Holds a MarketDataSessionMemento, not a session; getMarketDataSession and
	 * setMarketDataSession convert through MarketDataFactory on every access.
	 */
	protected ValueHolderInterface marketDataSessionMemento;
	/**
	 * Each holder's getter casts getValue() to its declared type, so only values of that type may
	 * be stored through setValue.
	 */
	private ValueHolderInterface overridePricingDataMap;
	private ValueHolderInterface pricingDataMapResolver;
	private ValueHolderInterface pricingModelResolver;
	private ValueHolderInterface pricingSessionClassification;

	private IdcDate valuationDate;
	private IdcDateTime valuationTimestamp;
	/**
	 * Defaults apply to the no-argument constructor; the session-copying constructor overwrites
	 * every flag and amount.
	 */
	private boolean useOverridePricingDataMap = false;
	private boolean usePricingDataMapResolver = false;
	private boolean usePricingModelResolver = false;
	private boolean useSpreadCurve = false;
	private double spreadAmount = 0.0;
	private boolean useRateAdjustment = false;
	private double rateAdjustment = 0.0;

	/**
	 * Every holder must be created here, since all getters and setters dereference them without a
	 * null check.
	 */
	public PricingSessionMementoC() {
		
		// Initialise variables as ValueHolder instances
		super();
		this.marketDataSessionMemento = new ValueHolder();
		this.overridePricingDataMap = new ValueHolder();
		this.pricingDataMapResolver = new ValueHolder();
		this.pricingModelResolver = new ValueHolder();
		this.pricingSessionClassification = new ValueHolder();
	}
	/**
	 * Constructor
	 */
	public PricingSessionMementoC(
		PricingSession aPricingSession) {
		
		// Initialise variables as ValueHolder instances
		super();
		// Holders are created before the setValue calls below, which would otherwise dereference
		// null fields.
		this.marketDataSessionMemento = new ValueHolder();
		this.overridePricingDataMap = new ValueHolder();
		this.pricingDataMapResolver = new ValueHolder();
		this.pricingModelResolver = new ValueHolder();
		this.pricingSessionClassification = new ValueHolder();
		
		this.pricingSessionClassification.setValue(aPricingSession.getPricingSessionClassification());
		// The session's market data is turned into a memento at capture time; later reads rebuild
		// a session from it.
		this.marketDataSessionMemento.setValue(MarketDataFactory.newMarketDataSessionMemento(
			aPricingSession.getMarketDataSession()));
		this.valuationDate = aPricingSession.getValuationDate();
		this.valuationTimestamp = aPricingSession.getValuationTimestamp();
		this.pricingModelResolver.setValue(aPricingSession.getPricingModelResolver());
		this.pricingDataMapResolver.setValue(aPricingSession.getPricingDataMapResolver());
		this.overridePricingDataMap.setValue(aPricingSession.getOverridePricingDataMap());
		// Each use flag records whether the session reported the value as set, apart from the
		// value itself; e.g. a spread amount of 0.0 with useSpreadCurve true is kept as an
		// explicit zero.
		this.useOverridePricingDataMap = aPricingSession.isOverridePricingDataMapSet();
		this.usePricingDataMapResolver = aPricingSession.isPricingDataMapResolverSet();
		this.usePricingModelResolver = aPricingSession.isPricingModelResolverSet();
		this.useSpreadCurve = aPricingSession.isSpreadCurveSet();
		this.spreadAmount = aPricingSession.getSpreadAmount();
		this.useRateAdjustment = aPricingSession.isRateAdjustmentSet();
		this.rateAdjustment = aPricingSession.getRateAdjustment();
		// Only this constructor defaults the timestamp to the current time; the no-argument
		// constructor and setValuationTimestamp leave it null if never given.
		if (this.valuationTimestamp == null) {
			this.valuationTimestamp = DateTimeFactory.timeNowTime();
		}
	}
	
	/**
	 * Builds a session from the stored memento through MarketDataFactory on each call, rather than
	 * returning a held session object.
	 */
	public MarketDataSession getMarketDataSession() {
		return MarketDataFactory.newMarketDataSession(getMarketDataSessionMemento());
	}
	public MarketDataSessionMemento getMarketDataSessionMemento() {
		return (MarketDataSessionMemento) marketDataSessionMemento.getValue();
	}
	public PricingDataMap getOverridePricingDataMap() {
		return (PricingDataMap) overridePricingDataMap.getValue() ;
	}
	public PricingDataMapResolver getPricingDataMapResolver() {
		return (PricingDataMapResolver) pricingDataMapResolver.getValue();
	}
	public PricingModelResolver getPricingModelResolver() {
		return (PricingModelResolver) pricingModelResolver.getValue();
	}
	public PricingSessionClassification getPricingSessionClassification() {
		return (PricingSessionClassification) pricingSessionClassification.getValue() ;
	}
	public double getRateAdjustment() {
		return this.rateAdjustment;
	}
	public double getSpreadAmount() {
		return this.spreadAmount;
	}
	public boolean getUseOverridePricingDataMap() {
		return this.useOverridePricingDataMap;
	}
	public boolean getUsePricingDataMapResolver() {
		return this.usePricingDataMapResolver;
	}
	public boolean getUsePricingModelResolver() {
		return this.usePricingModelResolver;
	}
	public boolean getUseRateAdjustment() {
		return this.useRateAdjustment;
	}
	public boolean getUseSpreadCurve() {
		return this.useSpreadCurve;
	}
	public IdcDate getValuationDate() {
		return valuationDate;
	}
	public IdcDateTime getValuationTimestamp() {
		return valuationTimestamp;
	}
	/**
	 * Stores the factory-made memento, so this and setMarketDataSessionMemento write the same
	 * holder and the later call wins.
	 */
	public void setMarketDataSession(
		MarketDataSession newValue) {
		marketDataSessionMemento.setValue(MarketDataFactory.newMarketDataSessionMemento(
			newValue));
	}
	public void setMarketDataSessionMemento(
		MarketDataSessionMemento aMemento) {
		this.marketDataSessionMemento.setValue(aMemento);
	}
	public void setOverridePricingDataMap(
		PricingDataMap pdmOverride) {
		overridePricingDataMap.setValue(pdmOverride);
	}
	public void setPricingDataMapResolver(
		PricingDataMapResolver newValue) {
		pricingDataMapResolver.setValue(newValue) ;
	}
	public void setPricingModelResolver(
		PricingModelResolver newValue) {
		pricingModelResolver.setValue(newValue) ;
	}
	public void setPricingSessionClassification(
		PricingSessionClassification newValue) {
		pricingSessionClassification.setValue(newValue) ;
	}
	/**
	 * Does not change useRateAdjustment; callers set that flag on its own, likewise for the spread
	 * amount.
	 */
	public void setRateAdjustment(
		double amount) {
		this.rateAdjustment = amount;
	}
	public void setSpreadAmount(
		double amount) {
		this.spreadAmount = amount;
	}
	public void setUseOverridePricingDataMap(
		boolean newValue) {
		this.useOverridePricingDataMap = newValue ;
	}
	public void setUsePricingDataMapResolver(
		boolean aBoolean) {
		this.usePricingDataMapResolver = aBoolean;
	}
	public void setUsePricingModelResolver(
		boolean aBoolean) {
		this.usePricingModelResolver = aBoolean;
	}
	public void setUseRateAdjustment(
		boolean aBoolean) {
		this.useRateAdjustment = aBoolean;
	}
	public void setUseSpreadCurve(
		boolean aBoolean) {
		this.useSpreadCurve = aBoolean;
	}
	public void setValuationDate(
		IdcDate newValue) {
		valuationDate = newValue ;
	}
	public void setValuationTimestamp(
		IdcDateTime newValue) {
		valuationTimestamp = newValue;
	}

}
