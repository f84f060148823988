/*
 * Holds the settlement account details of a counterparty: account code, currency, a reference bank
 * and an optional custom bank. getBank resolves which of the two banks applies. The owner is
 * stored twice, in the superclass and in a local holder kept only for Counterparty owners.
 * getOwner prefers the superclass value and falls back to that holder.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * @see SettlementParty
 */
public class SettlementPartyC extends CounterpartyC implements SettlementParty
{
    private String accountCode;
    private ValueHolderInterface referenceBank = new ValueHolder();
    /**
     * Allocated in the constructor rather than at declaration, but like the other holders it is
     * non-null once an instance exists.
     */
    private ValueHolderInterface customBank;
    private ValueHolderInterface currency = new ValueHolder();
    private ValueHolderInterface ownerCpty = new ValueHolder();

    public SettlementPartyC()
    {
        customBank = new ValueHolder();
    }

    /**
     * @see SettlementParty#getAccountCode
     */
    public String getAccountCode()
    {
        return accountCode;
    }

    /**
     * @see SettlementParty#setAccountCode(String)
     */
    public void setAccountCode(String code)
    {
        accountCode = code;
    }

    /**
     * @see SettlementParty#getReferenceBank()
     */
    public LegalEntity getReferenceBank()
    {
        return (LegalEntity) referenceBank.getValue();
    }

    /**
     * @see SettlementParty#setReferenceBank(LegalEntity)
     */
    public void setReferenceBank(LegalEntity le)
    {
        referenceBank.setValue(le);
    }

    /**
     * @see SettlementParty#getCustomBank()
     */
    public LegalEntity getCustomBank()
    {
        return (LegalEntity) customBank.getValue();
    }

    /**
     * @see SettlementParty#setCustomBank(LegalEntity)
     */
    public void setCustomBank(LegalEntity le)
    {
        customBank.setValue(le);
    }

    /**
     * @see SettlementParty#getBank()
     */
    public LegalEntity getBank()
    {
        // The custom bank wins whenever it is set. For example, custom C with reference B yields
        // C, custom unset with reference B yields B, and both unset yields null.
        if (this.getCustomBank() == null)
        {
            return this.getReferenceBank();
        }
        
        return this.getCustomBank();
    }

    /**
     * @see SettlementParty#getCurrency()
     */
    public Currency getCurrency()
    {
        return (Currency) currency.getValue();
    }

    /**
     * @see SettlementParty#setCurrency
     */
    public void setCurrency(Currency ccy)
    {
        currency.setValue(ccy);
    }

    /**
     * @see com.galtaren.persistence.Entity#setOwner
     */
    public void setOwner(Entity e)
    {
        super.setOwner(e);
        // Only Counterparty owners reach this holder; a null or non-Counterparty owner goes to the
        // superclass only and leaves any earlier stored counterparty in place.
        if (e instanceof Counterparty)
            this.ownerCpty.setValue(e);
    }

    /**
     * @see com.galtaren.persistence.Entity#getOwner
     */
    public Entity getOwner()
    {
        // Example: when the superclass returns null but an earlier setOwner stored counterparty P
        // here, P is returned; otherwise the superclass owner is returned.
        if (super.getOwner() == null)
        {
            return (Entity)ownerCpty.getValue();
        }
        return super.getOwner();
    }
}
