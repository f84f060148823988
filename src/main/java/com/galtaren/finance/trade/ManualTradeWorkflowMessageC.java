/*
 * Holds the values of a manual trade request as a mutable workflow message, adding to
 * WorkflowMessageC one field for each accessor of ManualTradeWorkflowMessage. Most accessors store
 * and return values as given, but three groups keep fields in step: the currency setters and
 * setCurrencyPair keep the cached pair and its two currencies consistent, getCurrencyPair builds
 * the pair lazily, and setSalesDealer copies the dealer's default dealing entity and organization
 * into read-only fields. toString renders a one-line summary whose far-leg part depends on the
 * trade type.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.message.WorkflowMessageC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

/**
 * This workflow message implements ManualTradeWorkflowMessage interface.
 */
public class ManualTradeWorkflowMessageC extends WorkflowMessageC implements ManualTradeWorkflowMessage {

    private IdcDate tradeDate;
    private IdcDate valueDate;
    /**
     * Far-leg date; every far field is written only through its own setter and is never derived
     * from the near leg.
     */
    private IdcDate farValueDate;
    private Currency baseCurrency;
    private Currency variableCurrency;
    private Currency dealtCurrency;
    /**
     * Cached pair for baseCurrency and variableCurrency; cleared whenever either currency is set
     * and rebuilt lazily in getCurrencyPair.
     */
    private CurrencyPair currencyPair;
    private String tradeType;
    private Organization takerOrganization;
    private Organization makerOrganization;
    private LegalEntity takerLegalEntity;
    private LegalEntity makerLegalEntity;
    private User takerUser;
    private User makerUser;
    private String takerRefId;
    private String makerRefId;
    /**
     * Amounts on each leg are stored independently; setting the base amount never changes the
     * variable amount, whatever the rate.
     */
    private double baseAmount;
    private double farBaseAmount;
    private double variableAmount;
    private double farVariableAmount;
    /**
     * Spot rate, forward points and rate are three separate inputs, with no arithmetic between
     * them in this class.
     */
    private double spotRate;
    private double farSpotRate;
    private double forwardPoints;
    private double farForwardPoints;
    private double rate;
    private double farRate;
    private String channel;
    private String coveredTradeId;
    private String coverTradeIds;
    private String state;
    private boolean STPEnabled;
    private boolean buyingDealt;
    private String portfolioId;
    private String tenor;
    private String farTenor;
    /**
     * Setting the dealer also fills sdLegalEntity and sdOrganization from that user.
     */
    private User salesDealer;
    private LegalEntity sdLegalEntity;
    private Organization sdOrganization;
    private String fXRateConvention;
    private String USI;
    private String externalRequestId;
    private boolean allocation;
    /**
     * Kept as an opaque string that nothing in this class parses.
     */
    private String marketSnapshot;

    /**
     * Sets nothing, so every field keeps its Java default (null, 0.0 or false) until a setter
     * runs.
     */
    public ManualTradeWorkflowMessageC() {
    }

    /**
     * @see ManualTradeWorkflowMessage#getTradeDate()
     */
    public IdcDate getTradeDate() {
        return tradeDate;
    }

    /**
     * @see ManualTradeWorkflowMessage#setTradeDate(com.galtaren.time.IdcDate)
     */
    public void setTradeDate(IdcDate date) {
        // Trade date and value date are independent; nothing here checks their order.
        this.tradeDate = date;
    }

    /**
     * @see ManualTradeWorkflowMessage#getValueDate()
     */
    public IdcDate getValueDate() {
        return valueDate;
    }

    /**
     * @see ManualTradeWorkflowMessage#setValueDate(com.galtaren.time.IdcDate)
     */
    public void setValueDate(IdcDate date) {
        this.valueDate = date;
    }

    /**
     * @see ManualTradeWorkflowMessage#getBaseCurrency()
     */
    public Currency getBaseCurrency() {
        return baseCurrency;
    }

    /**
     * @see ManualTradeWorkflowMessage#setBaseCurrency(com.galtaren.finance.currency.Currency)
     */
    public void setBaseCurrency(Currency base) {
        this.baseCurrency = base;
        // Dropping the pair keeps it from going stale: after setBaseCurrency(GBP), a pair built
        // for EUR/USD is cleared and the next getCurrencyPair builds GBP/USD.
        this.currencyPair = null;
    }

    /**
     * @see ManualTradeWorkflowMessage#getVariableCurrency()
     */
    public Currency getVariableCurrency() {
        return variableCurrency;
    }

    /**
     * @see ManualTradeWorkflowMessage#setVariableCurrency(com.galtaren.finance.currency.Currency)
     */
    public void setVariableCurrency(Currency var) {
        this.variableCurrency = var;
        // Same invalidation as for the base currency.
        this.currencyPair = null;
    }

    /**
     * @see ManualTradeWorkflowMessage#getCurrencyPair()
     */
    public CurrencyPair getCurrencyPair() {
        // A pair is built only when none is stored and both currencies are set; with one currency
        // missing it returns null and a later call tries again.
        if (this.currencyPair == null) {
            if((this.baseCurrency != null) && (this.variableCurrency != null)){
                // The built pair is stored, so CurrencyFactory is called again only after a
                // currency setter clears it.
                this.currencyPair = CurrencyFactory.getCurrencyPair(this.baseCurrency, this.variableCurrency);
            }
        }
        return currencyPair;
    }

    /**
     * @see ManualTradeWorkflowMessage#setCurrencyPair(com.galtaren.finance.currency.CurrencyPair)
     */
    public void setCurrencyPair(CurrencyPair ccyPair) {
        // Keeps pair and currencies consistent in the other direction: a non-null pair supplies
        // both currencies, and a null pair clears both.
        this.currencyPair = ccyPair;
        if (ccyPair != null) {
            this.baseCurrency = ccyPair.getBaseCurrency();
            this.variableCurrency = ccyPair.getVariableCurrency();
        } else {
            this.baseCurrency = null;
            this.variableCurrency = null;
        }
    }

    /**
     * @see ManualTradeWorkflowMessage#getTradeType()
     */
    public String getTradeType() {
        return tradeType;
    }

    /**
     * @see ManualTradeWorkflowMessage#setTradeType(String)
     */
    public void setTradeType(String tradeClsf) {
        // toString compares this value exactly, case included, against FXSpotFwd and FXFwdFwd to
        // decide whether to print the far leg.
        this.tradeType = tradeClsf;
    }

    /**
     * @see ManualTradeWorkflowMessage#getDealtCurrency()
     */
    public Currency getDealtCurrency() {
        return dealtCurrency;
    }

    /**
     * @see ManualTradeWorkflowMessage#setDealtCurrency(com.galtaren.finance.currency.Currency)
     */
    public void setDealtCurrency(Currency ccy) {
        // Stored on its own; nothing checks that it is the base or the variable currency.
        this.dealtCurrency = ccy;
    }

    /**
     * @see ManualTradeWorkflowMessage#isBuyingDealt()
     */
    public boolean isBuyingDealt() {
        return this.buyingDealt;
    }

    /**
     * @see ManualTradeWorkflowMessage#setBuyingDealt(boolean)
     */
    public void setBuyingDealt(boolean isBuyDealt) {
        this.buyingDealt = isBuyDealt;
    }

    /**
     * @see ManualTradeWorkflowMessage#getBaseAmount()
     */
    public double getBaseAmount() {
        return baseAmount;
    }

    /**
     * @see ManualTradeWorkflowMessage#setBaseAmount(double)
     */
    public void setBaseAmount(double amt) {
        this.baseAmount = amt;
    }

    /**
     * @see ManualTradeWorkflowMessage#getVariableAmount()
     */
    public double getVariableAmount() {
        return variableAmount;
    }

    /**
     * @see ManualTradeWorkflowMessage#setVariableAmount(double)
     */
    public void setVariableAmount(double amt) {
        this.variableAmount = amt;
    }

    /**
     * @see ManualTradeWorkflowMessage#getSpotRate()
     */
    public double getSpotRate() {
        return spotRate;
    }

    /**
     * @see ManualTradeWorkflowMessage#setSpotRate(double)
     */
    public void setSpotRate(double rate) {
        this.spotRate = rate;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getForwardPoints()
     */
    public double getForwardPoints() {
        return forwardPoints;
    }

    /**
     * @see ManualTradeWorkflowMessage#setForwardPoints(double)
     */
    public void setForwardPoints(double points) {
        this.forwardPoints = points;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getRate()
     */
    public double getRate() {
        return rate;
    }

    /**
     * @see ManualTradeWorkflowMessage#setRate(double)
     */
    public void setRate(double aRate) {
        this.rate = aRate;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getTakerOrganization()
     */
    public Organization getTakerOrganization() {
         return takerOrganization;
    }

    /**
     * @see ManualTradeWorkflowMessage#setTakerOrganization(com.galtaren.user.Organization)
     */
    public void setTakerOrganization(Organization org) {
         // The taker and maker organization, legal entity and user are six independent fields;
         // unlike setSalesDealer, setting a user fills neither its organization nor its entity.
         this.takerOrganization = org;
    }

    /**
     * @see ManualTradeWorkflowMessage#getMakerOrganization()
     */
    public Organization getMakerOrganization() {
         return makerOrganization;
    }

    /**
     * @see ManualTradeWorkflowMessage#setMakerOrganization(com.galtaren.user.Organization)
     */
    public void setMakerOrganization(Organization org) {
         this.makerOrganization = org;
    }

    /**
     * @see ManualTradeWorkflowMessage#getTakerLegalEntity()
     */
    public LegalEntity getTakerLegalEntity() {
         return takerLegalEntity;
    }

    /**
     * @see ManualTradeWorkflowMessage#setTakerLegalEntity(com.galtaren.finance.counterparty.LegalEntity)
     */
    public void setTakerLegalEntity(LegalEntity le) {
         this.takerLegalEntity = le;
    }

    /**
     * @see ManualTradeWorkflowMessage#getMakerLegalEntity()
     */
    public LegalEntity getMakerLegalEntity() {
         return makerLegalEntity;
    }

    /**
     * @see ManualTradeWorkflowMessage#setMakerLegalEntity(com.galtaren.finance.counterparty.LegalEntity)
     */
    public void setMakerLegalEntity(LegalEntity le) {
         this.makerLegalEntity = le;
    }

    /**
     * @see ManualTradeWorkflowMessage#getTakerUser()
     */
    public User getTakerUser() {
         return takerUser;
    }

    /**
     * @see ManualTradeWorkflowMessage#setTakerUser(com.galtaren.user.User)
     */
    public void setTakerUser(User user) {
         this.takerUser = user;
    }

    /**
     * @see ManualTradeWorkflowMessage#getMakerUser()
     */
    public User getMakerUser() {
         return makerUser;
    }

    /**
     * @see ManualTradeWorkflowMessage#setMakerUser(com.galtaren.user.User)
     */
    public void setMakerUser(User user) {
         this.makerUser = user;
    }

    /**
     * @see ManualTradeWorkflowMessage#getTakerRefId()
     */
    public String getTakerRefId() {
         return takerRefId;
    }

    /**
     * @see ManualTradeWorkflowMessage#setTakerRefId(String)
     */
    public void setTakerRefId(String refId) {
         // Taker and maker reference ids are free-form strings stored as given.
         this.takerRefId = refId;
    }

    /**
     * @see ManualTradeWorkflowMessage#getMakerRefId()
     */
    public String getMakerRefId() {
         return makerRefId;
    }

    /**
     * @see ManualTradeWorkflowMessage#setMakerRefId(String)
     */
    public void setMakerRefId(String refId) {
         this.makerRefId = refId;
    }

    /**
     * @see ManualTradeWorkflowMessage#getChannel()
     */
    public String getChannel() {
        return channel;
    }

    /**
     * @see ManualTradeWorkflowMessage#setChannel(String)
     */
    public void setChannel(String chnl) {
        this.channel = chnl;
    }

    /**
     * @see ManualTradeWorkflowMessage#getCoveredTradeId()
     */
    public String getCoveredTradeId() {
        return coveredTradeId;
    }

    /**
     * @see ManualTradeWorkflowMessage#setCoveredTradeId(String)
     */
    public void setCoveredTradeId(String tid) {
        this.coveredTradeId = tid;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getCoverTradeIds()
     */
    public String getCoverTradeIds() {
        return coverTradeIds;
    }

    /**
     * @see ManualTradeWorkflowMessage#setCoverTradeIds(String)
     */
    public void setCoverTradeIds(String tids) {
        this.coverTradeIds = tids;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#isSTPEnabled()
     */
    public boolean isSTPEnabled() {
         return STPEnabled;
    }

    /**
     * @see ManualTradeWorkflowMessage#setSTPEnabled(boolean)
     */
    public void setSTPEnabled(boolean stp) {
         // False unless setSTPEnabled(true) has run.
         this.STPEnabled = stp;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getState()
     */
    public String getState() {
    	     return state;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#setState(String)
     */
    public void setState(String aState) {
         // State is a plain string with no validation here.
         this.state = aState;
    }

	/**
     * @see ManualTradeWorkflowMessage#getFarBaseAmount()
     */
	public double getFarBaseAmount() {
		return farBaseAmount;
	}

	/**
     * @see ManualTradeWorkflowMessage#setFarBaseAmount(double)
     */
	public void setFarBaseAmount(double farBaseAmount) {
		// Far amounts, like near ones, are independent inputs.
		this.farBaseAmount = farBaseAmount;
	}

	/**
     * @see ManualTradeWorkflowMessage#getFarVariableAmount()
     */
	public double getFarVariableAmount() {
		return farVariableAmount;
	}

	/**
     * @see ManualTradeWorkflowMessage#setFarVariableAmount(double)
     */
	public void setFarVariableAmount(double farVariableAmount) {
		this.farVariableAmount = farVariableAmount;
	}
    
    /**
     * @see ManualTradeWorkflowMessage#getFarSpotRate()
     */
    public double getFarSpotRate() {
        return farSpotRate;
    }

    /**
     * @see ManualTradeWorkflowMessage#getFarRate()
     */
    public double getFarRate() {
        return farRate;
    }

    /**
     * @see ManualTradeWorkflowMessage#setFarRate(double)
     */
    public void setFarRate(double aRate) {
        this.farRate = aRate;
    }

	/**
     * @see ManualTradeWorkflowMessage#setFarSpotRate(double)
     */
	public void setFarSpotRate(double farSpotRate) {
		this.farSpotRate = farSpotRate;
	}

	/**
     * @see ManualTradeWorkflowMessage#getFarValueDate()
     */
	public IdcDate getFarValueDate() {
		return farValueDate;
	}

	/**
     * @see ManualTradeWorkflowMessage#setFarValueDate(IdcDate)
     */
	public void setFarValueDate(IdcDate farValueDate) {
		this.farValueDate = farValueDate;
	}

	/**
     * @see ManualTradeWorkflowMessage#getFarForwardPoints()
     */
	public double getFarForwardPoints() {
		return farForwardPoints;
	}

	/**
     * @see ManualTradeWorkflowMessage#setFarForwardPoints(double)
     */
	public void setFarForwardPoints(double farForwardPoints) {
		this.farForwardPoints = farForwardPoints;
	}

	/**
     * @see ManualTradeWorkflowMessage#getPortfolioId()
     */
	public String getPortfolioId() {
		return portfolioId;
	}

	/**
     * @see ManualTradeWorkflowMessage#setPortfolioId(String)
     */
	public void setPortfolioId(String portfolioId) {
		this.portfolioId = portfolioId;
	}

	/**
     * @see ManualTradeWorkflowMessage#getTenor()
     */
    public String getTenor() {
        return tenor;
    }

    /**
     * @see ManualTradeWorkflowMessage#setTenor(String)
     */
    public void setTenor(String tnr) {
        // Tenors are stored apart from the value dates; setting one never changes the other.
        tenor = tnr;
    }

    /**
     * @see ManualTradeWorkflowMessage#getFarTenor()
     */
    public String getFarTenor() {
        return farTenor;
    }

    /**
     * @see ManualTradeWorkflowMessage#setFarTenor(String)
     */
    public void setFarTenor(String tnr) {
        farTenor = tnr;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getSalesDealer()
     */
    public User getSalesDealer() {
        return salesDealer;
    }

    /**
     * @see ManualTradeWorkflowMessage#setSalesDealer(User)
     */
    public void setSalesDealer(User sdUser) {
        // A null dealer sets only this field; the dealer's legal entity and organization keep
        // whatever they last held.
        salesDealer = sdUser;
        if (null != salesDealer) {
        	// Both are captured from the user at this call, so later changes to the user's default
        	// dealing entity show up only after the dealer is set again.
        	sdLegalEntity = salesDealer.getDefaultDealingEntity();
        	sdOrganization = salesDealer.getOrganization();
        }
        
    }

    /**
     * @see ManualTradeWorkflowMessage#getSalesDealerLegalEntity()
     */
    public LegalEntity getSalesDealerLegalEntity() {
    	return sdLegalEntity;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getSalesDealerOrganization()
     */
    public Organization getSalesDealerOrganization() {
    	return sdOrganization;
    }

	/**
	 * Leaves out trade date, tenors, parties, reference ids, channel, state, USI, allocation and
	 * market snapshot.
	 */
	public String toString() {
		// Portfolio, near-leg currencies and amounts are appended back to back, then rates as
		// spot/points/rate, the value date, Buy or Sell, and the dealt currency; 300 only presizes
		// the buffer.
		StringBuilder text = new StringBuilder(300)
			.append("{portfolioId=").append(portfolioId)
            .append(baseCurrency).append(baseAmount)
            .append(variableCurrency).append(variableAmount)
            .append(",rates=").append(spotRate).append('/').append(forwardPoints).append('/').append(rate)
            .append(valueDate.getFormattedDate(2)).append(buyingDealt?"Buy":"Sell").append(dealtCurrency);
		
		// Any other trade type, null included, skips the far leg, because equals is called on the
		// literal.
		if("FXSpotFwd".equals(tradeType) || "FXFwdFwd".equals(tradeType)) {
			// For FXSpotFwd, for example, the text gains both far amounts, far rates as
			// spot/points/rate, then the far value date.
			text.append(",farBaseAmt=").append(farBaseAmount).append(",farTermAmt=").append(farVariableAmount)
				.append(",farRates=").append(farSpotRate).append('/').append(farForwardPoints).append('/').append(farRate).append(farValueDate.getFormattedDate(2));
		}
		// This block reads the organization and legal entity that setSalesDealer stored.
		if (null != salesDealer) {
			text.append(",SalesDealer=").append(salesDealer.getShortName())
					.append(", SalesDealer Organization=").append(sdOrganization.getShortName());
			text.append(",SalesDealerLE=").append(sdLegalEntity.getShortName());
		}
		// The rate convention appears only once it has been set to a non-null value.
		if (fXRateConvention != null) {
			text.append(",RateConvention=").append(fXRateConvention);
		}
		
		// Closes the brace opened before portfolioId.
		text.append('}');
            
        return text.toString();
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getFXRateConvention()
     */
    public String getFXRateConvention() {
		return fXRateConvention;
	}
    
    /**
     * @see ManualTradeWorkflowMessage#setFXRateConvention(String)
     */
    public void setFXRateConvention(String fXRateConvention) {
		this.fXRateConvention = fXRateConvention;
	}
    
    /**
     * @see ManualTradeWorkflowMessage#getUSI()
     */
    public String getUSI() {
		return USI;
	}
    
    /**
     * @see ManualTradeWorkflowMessage#setUSI(String)
     */
    public void setUSI(String uSI) {
		USI = uSI;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#setExternalRequestId(String)
     */
    public void setExternalRequestId(String id) {
        externalRequestId = id;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getExternalRequestId()
     */
    public String getExternalRequestId() {
        return externalRequestId;
    }
    
	/**
	 * @see ManualTradeWorkflowMessage#setAllocation(boolean)
	 */
	public void setAllocation(boolean isAlloc) {
		this.allocation = isAlloc;
	}
	
    /**
     * @see ManualTradeWorkflowMessage#isAllocation()
     */
    public boolean isAllocation() {
        return this.allocation;
    }
    
    /**
     * @see ManualTradeWorkflowMessage#getMarketSnapshot()
     */
	public String getMarketSnapshot() {
		// Not part of toString.
		return marketSnapshot;
	}

	/**
	 * @see ManualTradeWorkflowMessage#setMarketSnapshot(String)
	 */
	public void setMarketSnapshot(String marketSnapshot) {
		this.marketSnapshot = marketSnapshot;
	}
}
