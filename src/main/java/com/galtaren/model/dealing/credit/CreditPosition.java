/*
 * Records one credit position as plain serializable data. It holds the currency and buy/sell side,
 * references to the trading party, its organization and the legal entity, trade and settlement
 * dates, and principal and price amounts, each paired with a currency string. Nothing is computed
 * or checked here; every setter stores its argument as given, including null for the reference and
 * string fields. The class has no reset, so a reused instance keeps earlier values until each one
 * is overwritten.
 */
package com.galtaren.model.dealing.credit;

import com.galtaren.model.dealing.LegalEntityRef;
import com.galtaren.model.dealing.OrganizationRef;
import com.galtaren.model.dealing.TradingPartyRef;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

@ClassSerializer(name = "creditp")
public class CreditPosition {

    /**
     * Kept apart from principalCurrency and priceCurrency below; nothing in this class relates the
     * three currency fields.
     */
    @FieldSerializer(shortName = "cp", serializeUsing = StringSerializer.class)
    private String currency;

    /**
     * Held as a free string; this class enforces no allowed values.
     */
    @FieldSerializer(shortName = "bs", serializeUsing = StringSerializer.class)
    private String buySell;

    /**
     * The three party fields are Ref types serialized through ObjectSerializer, whereas the
     * workflow and descriptor classes in this package hold full entities through
     * NamedEntitySerializer.
     */
    @FieldSerializer(shortName = "tp", serializeUsing = ObjectSerializer.class)
    private TradingPartyRef tradingParty;

    @FieldSerializer(shortName = "tpo", serializeUsing = ObjectSerializer.class)
    private OrganizationRef tradingPartyOrganization;

    @FieldSerializer(shortName = "le", serializeUsing = ObjectSerializer.class)
    private LegalEntityRef legalEntity;

    /**
     * From here on the fields are protected rather than private, so subclasses and other classes
     * in this package can read and write them without the accessors; both dates are longs that
     * stay 0 until set.
     */
    @FieldSerializer(shortName = "sd", serializeUsing = NumberSerializer.class)
    protected long settlementDate;

    @FieldSerializer(shortName = "td", serializeUsing = NumberSerializer.class)
    protected long tradeDate;

    /**
     * Each amount has its own currency string: principal goes with principalCurrency and price
     * with priceCurrency, and both amounts read 0.0 until set.
     */
    @FieldSerializer(shortName = "prn", serializeUsing = NumberSerializer.class)
    protected double principal;

    @FieldSerializer(shortName = "prnc", serializeUsing = StringSerializer.class)
    protected String principalCurrency;

    @FieldSerializer(shortName = "pr", serializeUsing = NumberSerializer.class)
    protected double price;

    @FieldSerializer(shortName = "prc", serializeUsing = StringSerializer.class)
    protected String priceCurrency;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBuySell() {
        return buySell;
    }

    public void setBuySell(String buySell) {
        this.buySell = buySell;
    }

    public TradingPartyRef getTradingParty() {
        return tradingParty;
    }

    public void setTradingParty(TradingPartyRef tradingParty) {
        this.tradingParty = tradingParty;
    }

    public OrganizationRef getTradingPartyOrganization() {
        return tradingPartyOrganization;
    }

    public void setTradingPartyOrganization(OrganizationRef tradingPartyOrganization) {
        this.tradingPartyOrganization = tradingPartyOrganization;
    }

    public LegalEntityRef getLegalEntity() {
        return legalEntity;
    }

    public void setLegalEntity(LegalEntityRef legalEntity) {
        this.legalEntity = legalEntity;
    }

    public long getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(long settlementDate) {
        this.settlementDate = settlementDate;
    }

    public long getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(long tradeDate) {
        this.tradeDate = tradeDate;
    }

    public double getPrincipal() {
        return principal;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getPrincipalCurrency() {
        return principalCurrency;
    }

    public void setPrincipalCurrency(String principalCurrency) {
        this.principalCurrency = principalCurrency;
    }

}
