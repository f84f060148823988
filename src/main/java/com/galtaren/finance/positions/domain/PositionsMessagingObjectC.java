/*
 * Holds one position change as a serializable value object: the constructor receives every field
 * at once and the class only exposes getters, so its own methods never change an instance after
 * construction. Public string constants give short, distinct keys for message fields, and toString
 * renders the fields as one compact line. toString has two passes: a detailed one using short
 * names, and a fallback that runs when a referenced party or user is null.
 */
package com.galtaren.finance.positions.domain;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.io.Serializable;

/**
 * This class is used as the data object for encapsulation of data
 * sent over messages 
 */
public class PositionsMessagingObjectC implements Serializable {
    /**
     * Each key is a distinct short string; several (buying-base flag, cover rate, legs, net flag,
     * sdUser) name data that has no matching field in this class.
     */
    public static final String ccy1AmtStr = "c1am";
    public static final String ccy2AmtStr = "c2am";
    public static final String isBuyingBaseStr = "ibb";
    public static final String fxCoverRateStr = "covRa";
    public static final String orgIndexStr = "org";
    public static final String tpOrgIndexStr = "torg";
    public static final String leObjIdStr = "le";
    public static final String tpObjIdStr = "tp";
    public static final String tpUserIdStr = "tpusr";
    public static final String userIdStr = "usr";
    public static final String ccy1IndexStr = "c1";
    public static final String ccy2IndexStr = "c2";
    public static final String baseCcyIndexStr = "bc";
    public static final String termCcyIndexStr = "tc";
    public static final String settlementDateStr = "sd";
    public static final String tradeDateStr = "td";
    public static final String eventStr = "evt";
    public static final String oldCptyOnTradeObjIdStr = "oldCp";
    public static final String isCptyAModifiedStr = "isA";
    public static final String tidStr = "tid";
    public static final String sdUserStr = "sdUserStr";
    public static final String legsStr = "legs";
    public static final String isNetTrade = "isNet";
    
    /**
     * Receivable and payable amounts are stored exactly as passed; nothing here checks their sign
     * or whether principal and settlement agree.
     */
    private double principalReceivable, principalPayable,
            settlementReceivable, settlementPayable;
    private Organization org, tpOrg;
    private LegalEntity le, tradingPartyLE;
    private User usr, tpUsr;
    private IdcDate settlementDate, tradeDate;

    private Instrument baseCcy, termCcy;
    /**
     * These four fields have package visibility rather than private, so other classes in this
     * package can read or assign them directly, bypassing the constructor.
     */
    String event;
    Counterparty oldCptyOnTradeObjId;
    boolean cptyAModified;
    String tid;
    
    /**
     * Being static, the logger is not part of the serialized state, and toString's fallback path
     * can still log after deserialization.
     */
    private static Log log = LogFactory.getLog(PositionsMessagingObjectC.class);

    /**
     * Every argument is stored as given, with no null checks; a null legal entity or user is
     * accepted here and only matters once toString is called.
     */
    public PositionsMessagingObjectC(Instrument baseCcy, Instrument termCcy,
            double principalReceivable, double principalPayable, double settlementReceivable,
            double settlementPayable, Organization org, Organization tpOrg, LegalEntity le,
            LegalEntity tradingPartyLE, User usr, User tpUsr, IdcDate settlementDate,
            IdcDate tradeDate, String event, Counterparty oldCptyOnTradeObjId, boolean cptyAModified,String tid) {
        this.baseCcy = baseCcy;
        this.termCcy = termCcy;
        this.principalReceivable = principalReceivable;
        this.principalPayable = principalPayable;
        this.settlementReceivable = settlementReceivable;
        this.settlementPayable = settlementPayable;
        this.org = org;
        this.tpOrg = tpOrg;
        this.le = le;
        this.tradingPartyLE = tradingPartyLE;
        this.usr = usr;
        this.tpUsr = tpUsr;
        this.settlementDate = settlementDate;
        this.tradeDate = tradeDate;
        this.event = event;
        this.oldCptyOnTradeObjId = oldCptyOnTradeObjId;
        this.cptyAModified = cptyAModified;
        this.tid = tid;
    }

    public Instrument getBaseCcy() {
        return baseCcy;
    }

    public Instrument getTermCcy() {
        return termCcy;
    }

    public double getPrincipalReceivable() {
        return principalReceivable;
    }

    public double getPrincipalPayable() {
        return principalPayable;
    }

    public double getSettlementReceivable() {
        return settlementReceivable;
    }

    public double getSettlementPayable() {
        return settlementPayable;
    }

    public Organization getOrg() {
        return org;
    }

    public Organization getTpOrg() {
        return tpOrg;
    }

    public LegalEntity getLe() {
        return le;
    }

    public LegalEntity getTradingPartyLE() {
        return tradingPartyLE;
    }

    public User getUsr() {
        return usr;
    }

    public User getTpUsr() {
        return tpUsr;
    }

    public IdcDate getSettlementDate() {
        return settlementDate;
    }

    public IdcDate getTradeDate() {
        return tradeDate;
    }

    public String getEvent() {
        return event;
    }

    public Counterparty getOldCptyOnTradeObjId() {
        return oldCptyOnTradeObjId;
    }

    public boolean isCptyAModified() {
        return cptyAModified;
    }
    
    

    public String getTid() {
		return tid;
	}

	/**
	 * The first pass calls getShortName on le, tradingPartyLE, usr and tpUsr, so a null in any of
	 * them throws NullPointerException, which the catch below handles. Fields are joined without
	 * separators, so base and term currency print back to back. Dates get an explicit "None" for
	 * null in both passes, and getFormattedDate is called with format 0.
	 */
	public String toString() {
        try {
            return new StringBuilder(200)
                    .append(this.baseCcy)
                    .append(this.termCcy)
                    .append("pr=")
                    .append(this.principalReceivable)
                    .append("pp=")
                    .append(this.principalPayable)
                    .append("sr=")
                    .append(this.settlementReceivable)
                    .append("sp=")
                    .append(this.settlementPayable)
                    .append("le=")
                    .append(this.le.getShortName())
                    .append("tpLE=")
                    .append(this.tradingPartyLE.getShortName())
                    .append("usr=")
                    .append(this.usr.getShortName())
                    .append("tpUsr=")
                    .append(this.tpUsr.getShortName())
                    .append("tradeDate=")
                    .append((this.tradeDate == null ? "None" : this.tradeDate
                            .getFormattedDate(0)))
                    .append("setDate=")
                    .append((this.settlementDate == null ? "None"
                            : this.settlementDate.getFormattedDate(0)))
                    .append("event=")
                    .append(this.event)
                    .append("tid=")
                    .append(this.tid)
                    .toString();
        }
        catch (NullPointerException e) {
            // This pass appends the four references themselves, and StringBuilder prints a null
            // reference as "null", so it does not fail where the first pass did. Example: with usr
            // null, the first pass throws at usr.getShortName(), and this pass yields
            // "...usr=nulltpUsr=..." for the log.
            String obj = new StringBuilder(200)
            .append(this.baseCcy)
            .append(this.termCcy)
            .append("pr=")
            .append(this.principalReceivable)
            .append("pp=")
            .append(this.principalPayable)
            .append("sr=")
            .append(this.settlementReceivable)
            .append("sp=")
            .append(this.settlementPayable)
            .append("le=")
            .append(this.le)
            .append("tpLE=")
            .append(this.tradingPartyLE)
            .append("usr=")
            .append(this.usr)
            .append("tpUsr=")
            .append(this.tpUsr)
            .append("tradeDate=")
            .append((this.tradeDate == null ? "None" : this.tradeDate
                    .getFormattedDate(0)))
            .append("setDate=")
            .append((this.settlementDate == null ? "None"
                    : this.settlementDate.getFormattedDate(0)))
            .append("event=")
            .append(this.event)
            .append("tid=")
            .append(this.tid)
            .toString();
            log.error("PositionsMessagingObjectC.Null"+obj);
            // Callers get an empty string whenever any of the four references is null; the full
            // text appears only in the error log entry written just above.
            return "";
        }
    }
    
    
}
