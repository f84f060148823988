package com.galtaren.finance.counterparty;

import com.galtaren.finance.currency.Currency;

/**
 * A counterparty carrying settlement details: an account code, a currency and a reference or
 * custom bank, with the custom bank taking precedence.
 */
public interface SettlementParty extends Counterparty
{
    /**
     * Get the account number that FX orders should be settled to for the given instrument.
     * 
     * @return The account number that FX ordes should be settled to.
     */
    public abstract String getAccountCode();

    /**
     * Set the account number that FX orders should be settled to.
     */
    public abstract void setAccountCode(String code);

    /**
     * Get the counterparty's default bank account. 
     * 
     * @return the counterparty's default bank account
     */
    public abstract LegalEntity getReferenceBank();

    /**
     * Set the counterparty's default bank account.
     */
    public abstract void setReferenceBank(LegalEntity le);

    /**
     * Get the counterparty's custom bank account. 
     * This account is used instead of reference bank 
     * if both are set for a given counterparty.
     * 
     * @return the counterparty's <i>custom</i> bank account
     */
    public abstract LegalEntity getCustomBank();

    /**
     * Set the counterparty's <i>custom</i> bank account.
     */
    public abstract void setCustomBank(LegalEntity customBank);

    /**
     * Gets the bank used settling FX orders.
     * The custom bank is used instead of reference bank 
     * if both are set for a given counterparty.
     * 
     * @return the bank used settling FX orders
     */
    public abstract LegalEntity getBank();

    /**
     * Get the account's currency. 
     * 
     * @return the account's currency
     */
    public abstract Currency getCurrency();

    /**
     * Set the account's currency.
     */
    public abstract void setCurrency(Currency ccy);
}
