/*
 * Identity of a netting bucket, made of the trade type, both currencies, trade and value dates,
 * buy flag, tenor, legal entity, trading party, both organizations and an optional order ID.
 * getSignature writes it as one comma-separated string, with " " for each missing date, entity or
 * order ID. The string constructor reads that layout back, parsing dates with dateFormatString and
 * resolving entity object IDs through ReferenceDataCacheC.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

public class NettingSignature {
	
	/**
	 * Pattern the string constructor uses to parse the trade date and value date tokens.
	 */
	public static final String dateFormatString = "yyyy-MM-dd";
	
	String tradeType;
	
	String ccy1;
	
	String ccy2;
	
	IdcDate tradeDate;
	
	IdcDate valueDate;
	
	boolean buy;
	
	LegalEntity le;
	
	String tenor;
	
	TradingParty tp;
	
	String orderId;
	
	Organization tpOrg;
	
	Organization org;
	public NettingSignature(String tradeType, String ccy1, String ccy2,
			IdcDate tradeDate, IdcDate valueDate, boolean buy, LegalEntity le,
			String tenor, TradingParty tp) {
		super();
		this.tradeType = tradeType;
		this.ccy1 = ccy1;
		this.ccy2 = ccy2;
		this.tradeDate = tradeDate;
		this.valueDate = valueDate;
		this.buy = buy;
		this.le = le;
		this.tenor = tenor;
		this.tp = tp;
	}

	public NettingSignature() {
		super();
	}
	
	/**
	 * Reads tokens by position: type, ccy1, ccy2, trade date, value date, buy flag, legal entity
	 * ID, tenor, trading party ID, org ID, trading party org ID, then an optional order ID.
	 */
	public NettingSignature(String signature) {
		super();
		
		try{
			String tokens[] = signature.split(",");
			this.tradeType = tokens[0];
			this.ccy1 = tokens[1];
			this.ccy2 = tokens[2];
			// A blank token such as " " gives a null date; any other text must parse with
			// dateFormatString.
			this.tradeDate = tokens[3].trim().length() > 0 ? DateTimeFactory.newDate(tokens[3], dateFormatString) : null;
			this.valueDate = tokens[4].trim().length() > 0 ? DateTimeFactory.newDate(tokens[4], dateFormatString) : null;
			// Only the exact text "true" sets buy; anything else, including "TRUE", leaves it
			// false.
			this.buy = "true".equals(tokens[5]);
			String nvpValue = tokens[6];
			// A non-blank token must be a long object ID, and the cache lookup for that ID fills
			// the field; a blank token leaves it null.
			if(nvpValue.trim().length() > 0) {
				this.le = (LegalEntity)ReferenceDataCacheC.getInstance()
						.getEntityByObjectId(Long.parseLong(nvpValue), LegalEntityC.class);
			}
			this.tenor = tokens[7];
			nvpValue = tokens[8];
			if(nvpValue.trim().length() > 0) {
				this.tp = (TradingParty)ReferenceDataCacheC.getInstance()
						.getEntityByObjectId(Long.parseLong(nvpValue), TradingPartyC.class);
			}
			nvpValue = tokens[9];
			if(nvpValue.trim().length() > 0) {
				this.org = (Organization)ReferenceDataCacheC.getInstance()
						.getEntityByObjectId(Long.parseLong(nvpValue), OrganizationC.class);
			}
			nvpValue = tokens[10];
			if(nvpValue.trim().length() > 0) {
				this.tpOrg = (Organization)ReferenceDataCacheC.getInstance()
						.getEntityByObjectId(Long.parseLong(nvpValue), OrganizationC.class);
			}
			// The order ID token may be missing, which lets ten-comma signatures without one still
			// load.
			if(tokens.length > 11) {
				nvpValue = tokens[11];
				if(nvpValue.trim().length() > 0) {
					this.orderId = tokens[11];
				}
			}
		} catch(Exception e) {
			// Any failure, such as a short token array, a bad number or a bad date, is only
			// printed. Fields set before the failure are kept and the rest stay null or false.
			e.printStackTrace();
		}
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getCcy1() {
		return ccy1;
	}

	public void setCcy1(String ccy1) {
		this.ccy1 = ccy1;
	}

	public String getCcy2() {
		return ccy2;
	}

	public void setCcy2(String ccy2) {
		this.ccy2 = ccy2;
	}

	public IdcDate getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(IdcDate tradeDate) {
		this.tradeDate = tradeDate;
	}

	public IdcDate getValueDate() {
		return valueDate;
	}

	public void setValueDate(IdcDate valueDate) {
		this.valueDate = valueDate;
	}

	public boolean isBuy() {
		return buy;
	}

	public void setBuy(boolean buy) {
		this.buy = buy;
	}

	public String getTenor() {
		return tenor;
	}

	public void setTenor(String tenor) {
		this.tenor = tenor;
	}

	public LegalEntity getLe() {
		return le;
	}

	public void setLe(LegalEntity le) {
		this.le = le;
	}

	public TradingParty getTp() {
		return tp;
	}

	public void setTp(TradingParty tp) {
		this.tp = tp;
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Organization getTpOrg() {
		return tpOrg;
	}

	public void setTpOrg(Organization tpOrg) {
		this.tpOrg = tpOrg;
	}

	public Organization getOrg() {
		return org;
	}

	public void setOrg(Organization org) {
		this.org = org;
	}

	/**
	 * Writes fields in the order the string constructor reads them. Null dates, entities and
	 * organizations become " ", while a null type, currency or tenor is written as "null".
	 */
	public String getSignature() {
		StringBuilder sigb = new StringBuilder(256);
		sigb.append(this.getTradeType()).append(',');
		sigb.append(this.getCcy1()).append(',');
		sigb.append(this.getCcy2()).append(',');
		sigb.append(this.getTradeDate() == null ? " " : this.getTradeDate().getFormattedDate(10)).append(',');
		sigb.append(this.getValueDate() == null ? " " : this.getValueDate().getFormattedDate(10)).append(',');
		sigb.append(this.isBuy()).append(',');
		sigb.append(this.getLe() == null ? " " : this.getLe().getObjectID()).append(',');
		sigb.append(this.getTenor()).append(',');
		sigb.append(this.getTp() == null ? " " : this.getTp().getObjectID()).append(',');
		sigb.append(this.getOrg() == null ? " " : this.getOrg().getObjectID()).append(',');
		sigb.append(this.getTpOrg() == null ? " " : this.getTpOrg().getObjectID()).append(',');
		// A null or blank order ID is written as " ", so the signature always ends with a twelfth
		// token.
		sigb.append(this.orderId == null || this.orderId.trim().length() <= 0 ? " " : this.orderId);
		return sigb.toString();
	}
	
    public String toString() {
    	return this.getSignature();
    }
}
