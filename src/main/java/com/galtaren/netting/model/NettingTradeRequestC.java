/*
 * Models one row of a netting portfolio: a trade request on a currency pair, with its amounts,
 * currencies, value date, fund and give-up counterparty, plus runtime pricing and credit state.
 * Persistent references sit in EclipseLink value holders, which the no-arg constructor creates
 * empty. The convenience constructor derives the base and term amounts, the settled currency and
 * the buy direction from the dealt currency. Fields marked transient carry rates, credit results,
 * the currency pair list and the date object. Trade legs live in a holder and are exposed through
 * a cached owned-collection view that is dropped whenever the underlying collection is replaced or
 * transients are reset.
 */
package com.galtaren.netting.model;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of a {@link NettingTradeRequest}
 */
public class NettingTradeRequestC extends EntityC implements NettingTradeRequest
{
	/**
	 * Index within the portfolio. 
	 */
	int sequenceId; 
	/**
	 * Identifier for this row within the current netting portfolio. 
	 */
	String sequenceNumber; 
	/**
	 * Base and term sides of the pair, read by the amount setters for rounding and by the
	 * constructor to decide which side the dealt currency is on.
	 */
	ValueHolderInterface baseCcy;
	ValueHolderInterface termCcy;
	/**
	 * Dealt ccy of the trade/request  
	 */
	ValueHolderInterface dealtCcy;
	/**
	 * Settlement currency of the trade
	 */
	ValueHolderInterface settledCcy;
	/**
	 * Vehicle currency of the trade. 
	 * For a cross transaction, we need a Vehicle pair to net out. 
	 */
	ValueHolderInterface vehicleCcy;
	/**
	 * Separate from getCreditCounterparty, which is read from the netting portfolio instead of
	 * being stored here.
	 */
	ValueHolderInterface giveUpCreditCounterparty; 
    /**
     * May be left empty; getReportingCurrency then falls back to USD.
     */
    ValueHolderInterface reportingCurrency; 
	/**
	 * Fund counterparty; its short name is cached in fundName by setFund and getFundName.
	 */
	ValueHolderInterface fund; 
	/**
	 * Only the dealt side is filled by the convenience constructor, so the other amount stays 0.0
	 * until set.
	 */
	double baseAmt; 
	double termAmt; 
	/**
	 * Epoch milliseconds, kept in step with valueDateObj by both date setters; 0 when the
	 * constructor is given no date.
	 */
	long valueDate;
	private boolean excluded; 
	ValueHolderInterface nettingPortfolio;
	/**
	 * Direction on the base currency; it differs from buyingDealt when the dealt currency is the
	 * term currency.
	 */
	boolean buyingBase; 
	boolean buyingDealt;
    /**
     * The request id associated with the trade
     */
	private String externalRequestId; 
	/**
	 * getValueDateObj returns this field as it stands and never rebuilds it from valueDate, so it
	 * is null unless a constructor or setter filled it.
	 */
	transient IdcDate valueDateObj;
	transient String fundName;
    transient CurrencyPair ccyPair;
    /**
     * Null means the limit is unknown, and getAvailableCreditLimitFormattedAmount then shows
     * "N/A".
     */
    transient Double availableCreditLimit; 
    /**
     * Starts true in both constructors, so a row counts as having credit until a check sets it
     * false.
     */
    transient boolean creditAvailable;
    transient double executionRate; 
    transient double nettedRate; 
    transient double tradeRate; 
    transient double spotRate; 
    transient FXPrice fxPrice;
    transient boolean rateAvailable;
    /**
     * Holds the request's own pair once the convenience constructor has run; addCurrencyPair
     * appends more pairs without checking for duplicates.
     */
    transient List<CurrencyPair> ccyPairs = new ArrayList<CurrencyPair>(3); 
    /** Trade legs associated with the trade */
	private ValueHolderInterface tradeLegs = null;
	/**
	 * Cached owned view over the legs collection; it is cleared by resetTransients and
	 * setTradeLegs so it never wraps a stale collection.
	 */
	private transient OwnedEntityCollectionC oTradeLegs = null;
    private ValueHolderInterface tradeClassification; 
    private String tradeId; 
    private int sourceType;

	/**
	 * Every reference holder is created empty so its getter returns null instead of failing;
	 * tradeLegs is left null and built lazily.
	 */
	public NettingTradeRequestC() 
	{
	    giveUpCreditCounterparty = new ValueHolder();
		baseCcy = new ValueHolder();
		termCcy = new ValueHolder();
		dealtCcy = new ValueHolder();
		settledCcy = new ValueHolder();
		vehicleCcy = new ValueHolder();
		reportingCurrency = new ValueHolder(); 
		fund = new ValueHolder();
		nettingPortfolio = new ValueHolder();
		tradeClassification = new ValueHolder(); 
		creditAvailable = true;
	}

	/**
	 * Worked example with EUR/USD, dealt USD 1,000,000, dealtBuy true: baseAmt 0.0, termAmt
	 * 1,000,000 after USD rounding, settled currency EUR, buyingBase false. ccyPair and dealtCcy
	 * must be non-null.
	 */
	public NettingTradeRequestC(int seqId, String sequenceNumber, String fundName, boolean dealtBuy, CurrencyPair ccyPair, Currency dealtCcy, 
			double dealtAmt, Currency vehicleCcy, IdcDate valDate, Currency reportingCcy) 
	{
		this();
		this.sequenceId = seqId; 
		this.sequenceNumber = sequenceNumber; 
		this.fundName = fundName;
		this.ccyPair = ccyPair;
		this.baseCcy.setValue(ccyPair.getBaseCurrency());
		this.termCcy.setValue(ccyPair.getVariableCurrency());
		this.baseAmt = dealtCcy.isSameAs(getBaseCcy()) ? dealtCcy.round(dealtAmt) : 0.0;
		this.termAmt = dealtCcy.isSameAs(getTermCcy()) ? dealtCcy.round(dealtAmt) : 0.0;
		this.vehicleCcy.setValue(vehicleCcy);
		this.valueDateObj = valDate; 
		this.valueDate = valueDateObj!=null ? valueDateObj.asJdkDate().getTime() :0; 
		this.reportingCurrency.setValue(reportingCcy);
		this.dealtCcy.setValue(dealtCcy);
		// The settled currency is always the side of the pair that is not dealt.
		this.settledCcy.setValue(dealtCcy.isSameAs(getBaseCcy()) ? termCcy.getValue() : baseCcy.getValue());			
		this.buyingDealt = dealtBuy;
		// Buying a dealt term currency means selling base, hence the negation.
		this.buyingBase = getBaseCcy().isSameAs(dealtCcy) ? buyingDealt : !buyingDealt;
		ccyPairs.add(ccyPair); 
		creditAvailable=true; 	
	}

	@Override
	public void resetTransients() {
		// Dropping the cached view forces getTradeLegs to rebuild it over whatever collection the
		// holder holds at that time.
		super.resetTransients();
		oTradeLegs=null;
	}

	@Override public int getSequenceId() { return sequenceId; }

	@Override public String getSequenceNumber() { return sequenceNumber; }

	@Override 
	public void setSequenceNumber(String sequenceNumber) { this.sequenceNumber = sequenceNumber; }

	@Override
	public NettingPortfolio getNettingPortfolio() { return (NettingPortfolio)nettingPortfolio.getValue(); }

	@Override
	public void setNettingPortfolio(NettingPortfolio portfolio) {	nettingPortfolio.setValue(portfolio);	}

	@Override
	public String getFundName() {	
		// Fills the cache from the fund's short name on first use; it stays null while both the
		// cache and the fund holder are empty.
		fundName = (fundName==null) ? (fund.getValue()==null) ? null : ((Counterparty)fund.getValue()).getShortName() : fundName;
		return fundName;  
	}
	
	@Override
	public Counterparty getFund() {	return (Counterparty) fund.getValue();  }

	@Override
	public void setFund(Counterparty fundLe) { 
		// Keeps the cached name in step with the fund, including clearing it when the fund is
		// null.
		this.fundName = (fundLe==null) ? null : fundLe.getShortName();
		fund.setValue(fundLe); }

	@Override 
	public double getBaseAmt() { return baseAmt; }
	
	@Override 
	public void setBaseAmt(double baseAmt) { this.baseAmt = (baseAmt==0.0) ? 0.0 : getBaseCcy().round(baseAmt); }
	
	@Override 
	public double getTermAmt() { return termAmt; }

	@Override 
	public void setTermAmt(double termAmt) { this.termAmt = (termAmt==0.0) ? 0.0 : getTermCcy().round(termAmt); }

	@Override 
	public Currency getBaseCurrency() {	return(Currency) baseCcy.getValue(); }

	@Override
	public void setBaseCurrency(Currency base) { baseCcy.setValue(base); }

	@Override 
	public Currency getTermCurrency() { return(Currency) termCcy.getValue(); }

	@Override 
	public void setTermCurrency(Currency term) { termCcy.setValue(term); }
	
	@Override
	public CurrencyPair getCcyPair() { return ccyPair; } 

	@Override 
	public void setCcyPair(CurrencyPair ccyPair) { this.ccyPair = ccyPair; }
	
	@Override
	public Currency getVehicleCcy() { return (Currency)vehicleCcy.getValue(); }

	@Override 
	public Currency getDealtCurrency() { return (Currency)dealtCcy.getValue(); }
	
	@Override 
	public void setDealtCurrency(Currency dltCcy) { dealtCcy.setValue(dltCcy); }
	
	@Override 
	public Currency getSettledCurrency() { return (Currency)settledCcy.getValue(); }
	
	@Override 
	public void setSettledCurrency(Currency settled) { settledCcy.setValue(settled); }
	
	@Override
	public boolean isBuyingDealt() { return buyingDealt; }

	@Override
	public boolean isBuyingBase() { return buyingBase; }

	@Override
	public void setVehicleCcy(Currency crossCcy) { this.vehicleCcy.setValue(crossCcy); }

	
	/**
	 * Formats with the transient ccyPair's currencies, not the base/term holders, so ccyPair must
	 * be set; the pattern comes from the portfolio user or "0.00".
	 */
	@Override
	public String getBaseAmount() { return getCcyPair().getBaseCurrency().getDecimalFormat( getUserDecimalFormatPattern()).format(baseAmt); }
		
	@Override
	public String getTermAmount() { return getCcyPair().getVariableCurrency().getDecimalFormat(getUserDecimalFormatPattern()).format(termAmt); }
	
	@Override
	public long getValueDate() { return valueDate; }

	@Override 
	public void setValueDate(long valDate) { this.valueDate=valDate; this.valueDateObj = DateTimeFactory.newDate(new Date(valDate)); }

	@Override 
	public IdcDate getValueDateObj() { return valueDateObj; }
	@Override 
	public void setValueDateObj(IdcDate valDate) { this.valueDateObj = valDate; this.valueDate = valueDateObj.asJdkDate().getTime();} 
	
	/**
	 * Requires a netting portfolio to be set, since the counterparty is read from it.
	 */
	@Override
	public Organization getCreditCounterparty() { return getNettingPortfolio().getCreditCounterparty(); }
	
	@Override
	public Organization getGiveUpCreditCounterparty() { return (Organization)giveUpCreditCounterparty.getValue(); }
	
	@Override
	public void setGiveUpCreditCounterparty(Organization org1) { giveUpCreditCounterparty.setValue(org1); }
	
	@Override
	public Double getAvailableCreditLimit() { return availableCreditLimit; }
	
	@Override
	public void setAvailableCreditLimit(Double availableLimit) { this.availableCreditLimit = availableLimit; }
	
	@Override
	public String getAvailableCreditLimitFormattedAmount() { return (availableCreditLimit != null) ? getReportingCurrency().getDecimalFormat( getUserDecimalFormatPattern()).format(availableCreditLimit) : "N/A";  }

	@Override
	public boolean isCreditAvailable() { return creditAvailable; }

	@Override
	public void setCreditAvailable(boolean available) { this.creditAvailable = available; }

	@Override
	public double getExecutionRate() { return executionRate; }

	@Override
	public void setExecutionRate(double rate) { this.executionRate = rate; }

	/**
	 * Uses the plain double text rather than the user's decimal pattern; the two formatted rate
	 * getters below do the same.
	 */
	@Override
	public String getFormattedExecutedRate() { return String.valueOf(this.executionRate); }
	
	@Override
	public double getNettedRate() {	return nettedRate;  }
	
	@Override
	public void setNettedRate(double rate) { this.nettedRate = rate;  }
	
	@Override
	public String getFormattedNettedRate() { return String.valueOf(this.nettedRate); }

	@Override
	public double getTradeRate() { return tradeRate; }

	@Override
	public void setTradeRate(double rate) { this.tradeRate = rate; }

	@Override
	public String getFormattedTradeRate() { return String.valueOf(this.tradeRate); }


    @Override public Currency getReportingCurrency() { return (reportingCurrency.getValue()==null)?  CurrencyFactory.getCurrency("USD") :(Currency)reportingCurrency.getValue(); }

    @Override public void setReportingCurrency(Currency ccy) { reportingCurrency.setValue(ccy); 	}

	@Override
	public boolean isExcluded() { return excluded; }
	
	@Override
	public void setExcluded(boolean exclude) { excluded=exclude; }

	/**
	 * Null when no portfolio is attached, which makes formatting fall back to the default pattern.
	 */
	private User getUser() { return (getNettingPortfolio()!=null) ? getNettingPortfolio().getUser() : null;  }

    private String getUserDecimalFormatPattern() { return (getUser()!=null) ? getUser().getDisplayPreference().getDecimalFormatPattern() : "0.00"; }

	@Override
	public boolean isRateAvailable() { return rateAvailable; }

	@Override
	public void setRateAvailable(boolean rateAvailable) { this.rateAvailable = rateAvailable; }
	
	@Override
	public void addCurrencyPair(CurrencyPair ccyPair) {	ccyPairs.add(ccyPair); }
	
	@Override
	public List<CurrencyPair> getCurrencyPairs() { return ccyPairs; }

	// getters and setter; for Persistence support

	public Currency getBaseCcy() { return(Currency) baseCcy.getValue(); }

	public void setBaseCcy(Currency baseCcy) { 	this.baseCcy.setValue(baseCcy);	}																												

	public Currency getTermCcy() { return(Currency) termCcy.getValue(); }

	public void setTermCcy(Currency termCcy) { 	this.termCcy.setValue(termCcy);	}

	public Currency getDealtCcy() { return(Currency) dealtCcy.getValue(); }

	public void setDealtCcy(Currency dealtCcy) { 	this.dealtCcy.setValue(dealtCcy);	}

	public Currency getSettledCcy() { return(Currency) settledCcy.getValue(); }

	public void setSettledCcy(Currency settledCcy) { 	this.settledCcy.setValue(settledCcy);	}

	@Override
	public void setBuyingBase(boolean buyingBase) {
		this.buyingBase = buyingBase;
		
	}
	
	@Override
	public void setBuyingDealt(boolean buyingDealt) {
		this.buyingDealt = buyingDealt;
		
	}

	@Override
	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}
	
	/**
	 * The currency fields are appended as their value holders, not as the currencies they hold.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(200); 
		sb.append("NTR["); 
		sb.append("sqn=").append(sequenceNumber);
		sb.append(",sqId=").append(sequenceId);
		sb.append(",ccyPair=").append(ccyPair);
		sb.append(",buyBase=").append(buyingBase ? 'T' : 'F');
		sb.append(",buyDealt=").append(buyingDealt ? 'T' : 'F');
		sb.append(",bAmt=").append(baseAmt);
		sb.append(",tAmt=").append(termAmt);
		sb.append(",vDate=").append(valueDate);
		sb.append(",fund=").append(fundName);
		sb.append(",dCcy=").append(dealtCcy);
		sb.append(",vCcy=").append(vehicleCcy);
		sb.append(",rCcy=").append(reportingCurrency);
		sb.append(",excluded=").append(excluded ? 'T' : 'F');
		sb.append(",cLimit=").append(availableCreditLimit);
		sb.append(",hasCredit=").append(creditAvailable ? 'T' : 'F');
		sb.append(",hasRate=").append(rateAvailable ? 'T' : 'F');
		sb.append(",eRate=").append(executionRate);
		sb.append(",nRate=").append(nettedRate);
		sb.append(",tRate=").append(tradeRate);
		sb.append(",ccyPairs=").append(ccyPairs);
		sb.append(']'); 
		return sb.toString();
	}
	
    /**
     *{@inheritDoc}
     */
    @Override
    public String getExternalRequestId()
    {
    	return this.externalRequestId;
    }
    
    /**
     *{@inheritDoc}
     */
    @Override
    public void setExternalRequestId(String externalRequestId)
    {
    	this.externalRequestId = externalRequestId;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addTradeLeg(final TradeRequestLeg tradeLeg)
	{
		// A leg added before any other leg call starts a new list, then the leg is linked back to
		// this request.
		if (tradeLegs == null)
		{
			this.tradeLegs = new ValueHolder(new ArrayList<TradeRequestLeg>());
		}
		((Collection<TradeRequestLeg>) this.tradeLegs.getValue()).add(tradeLeg);
		tradeLeg.setTradeRequest(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTradeLegs(final Collection<TradeRequestLeg> tradeLeg)
	{
		if (tradeLegs == null)
		{
			this.tradeLegs = new ValueHolder(new ArrayList<TradeRequestLeg>());
		}
		// The given collection replaces the holder's contents, so an empty list made just above is
		// discarded. The cached owned view from getTradeLegs is dropped and rebuilt on the new
		// collection.
		this.tradeLegs.setValue(tradeLeg);
		oTradeLegs = null;
		// Each incoming leg gets this request as its owner; the collection must be non-null
		// because it is iterated.
		for (TradeRequestLeg tradeRequestLeg : tradeLeg)
		{
			tradeRequestLeg.setTradeRequest(this);
		}
	}

	@Override
	public Collection<TradeRequestLeg> getTradeLegs()
	{
        // The view is built once and reused until resetTransients or setTradeLegs clears it.
        if (oTradeLegs == null)
        {
        	if(this.tradeLegs == null)
        	{
    			this.tradeLegs = new ValueHolder(new ArrayList<TradeRequestLeg>());
        	}
        	
        	// The holder can exist with no value, so an empty list is put in before wrapping it.
        	if(this.tradeLegs.getValue() == null)
        	{
        		tradeLegs.setValue(new ArrayList<TradeRequestLeg>());
        	}
            oTradeLegs = new OwnedEntityCollectionC(this, (Collection) this.tradeLegs.getValue());
        }
        return oTradeLegs;
	}

	
	@Override
	public TradeRequestLeg getTradeLegs(String legID)
	{
		// Linear scan that returns the first leg whose id matches, or null; each leg's id must be
		// non-null because equals is called on it.
		Collection<TradeRequestLeg> trdLegs = getTradeLegs();
		for (TradeRequestLeg tradeRequestLeg : trdLegs)
		{
			if(tradeRequestLeg.getLegId().equals(legID))
			{
				return tradeRequestLeg;
			}			
		}
		return null;
	}


	@Override
	public TradeClassification getTradeClassification() {
		return (TradeClassification) this.tradeClassification.getValue(); 
	}


	@Override
	public void setTradeClassification(TradeClassification clsf) {
		this.tradeClassification.setValue(clsf); 
		
	}


	@Override
	public String getTradeId() {
		return tradeId;
	}


	@Override
	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
		
	}


	/**
	 * Spot rate is transient runtime state, separate from the trade, netted and execution rates.
	 */
	@Override
	public double getSpotRate() {
		return spotRate;
	}


	@Override
	public void setSpotRate(double spotRate) {
		this.spotRate = spotRate;
		
	}


	/**
	 * @return the sourceType
	 */
	@Override
	public int getSourceType ()
	{
		return this.sourceType;
	}


	/**
	 * @param sourceType
	 */
	@Override
	public void setSourceType (int sourceType)
	{
		this.sourceType = sourceType;
		
	}
	
	}
