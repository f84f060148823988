/*
 * Value object for one netting bucket: a NettingSignature that says which trades belong together,
 * the trade count, two amounts, a rate, an owning counterparty reference character and the IDs of
 * the trades added. It can be built from a ready signature or from the signature's fields.
 * compareTo orders positions by trade count alone, from most trades to fewest.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;

public class NettingPosition implements Comparable {
	
	int noOfTrades;
	
	double amount1;

	double amount2;

	double rate;
	
	char owningCptyRef;
	
	NettingSignature nettingSignature;
	
	/**
	 * Starts empty and is returned by reference, so callers that change the returned list change
	 * this position.
	 */
	List<String> tidList = new ArrayList<String>();
	
	public List<String> getTidList() {
		return tidList;
	}

	public NettingPosition(NettingSignature netSig, int noOfTrades, double amount1, double amount2, double rate, char owningCptyRef) {
		super();
		this.nettingSignature = netSig;
		this.noOfTrades = noOfTrades;
		this.amount1 = amount1;
		this.amount2 = amount2;
		this.rate = rate;
		this.owningCptyRef = owningCptyRef;
	}

	public NettingPosition(String tradeType, String ccy1, String ccy2, 
			IdcDate tradeDate, IdcDate valueDate, boolean buy,
			LegalEntity le, String tenor, TradingParty tp, 
			int noOfTrades, double amount1, double amount2, double rate, char owningCptyRef) {
		super();
		this.nettingSignature = new NettingSignature(tradeType, ccy1, ccy2, 
				tradeDate, valueDate, buy,
				le, tenor, tp);
		this.noOfTrades = noOfTrades;
		this.amount1 = amount1;
		this.amount2 = amount2;
		this.rate = rate;
		this.owningCptyRef = owningCptyRef;
	}
	
	public int getNoOfTrades() {
		return noOfTrades;
	}

	/**
	 * Joins the signature's two currencies with a slash, for example "EUR" and "USD" give
	 * "EUR/USD"; it throws NullPointerException when there is no signature.
	 */
	public String getCurrencyPair() {
		return this.nettingSignature.getCcy1() + '/' + this.nettingSignature.getCcy2();
	}
	
	public void setNoOfTrades(int noOfTrades) {
		this.noOfTrades = noOfTrades;
	}

	public double getAmount1() {
		return amount1;
	}

	public void setAmount1(double amount1) {
		this.amount1 = amount1;
	}

	public double getAmount2() {
		return amount2;
	}

	public void setAmount2(double amount2) {
		this.amount2 = amount2;
	}

	public double getRate() {
		return rate;
	}

	public char getOwningCptyRef() {
		return owningCptyRef;
	}

	public void setOwningCptyRef(char owningCptyRef) {
		this.owningCptyRef = owningCptyRef;
	}


	public NettingPosition() {
		super();
	}


	public NettingSignature getNettingSignature() {
		return nettingSignature;
	}


	public void setNettingSignature(NettingSignature nettingSignature) {
		this.nettingSignature = nettingSignature;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}


	/**
	 * Descending by trade count: with this at 3 trades and the other at 5 the result is 1, so this
	 * sorts after the other, and equal counts give 0.
	 */
	@Override
	public int compareTo(Object o) {
		if(((NettingPosition)o).getNoOfTrades() == 
				this.noOfTrades)
			return 0;
		else if(((NettingPosition)o).getNoOfTrades() > 
		this.getNoOfTrades())
			return 1;
		else
			return -1;
	}
	
	public void addTradeId(String tid) {
		// Null IDs are skipped; duplicates are kept.
		if(tid != null)
			this.tidList.add(tid);
	}
}
