/*
 * Identifies a subscription by value date, customer, provider and currency pair. equals and
 * hashCode cover all four fields and treat two nulls as equal, so keys built from equal parts find
 * each other in hash-based collections. The setters change fields that feed hashCode, so changing
 * a key while it sits in a hash map or set leaves it filed under its old hash.
 */
package com.galtaren.priceprovision;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.time.IdcDate;

public class PriceProvisionSubscriptionKey {

    IdcDate idcDate;
    LegalEntity customerLe;
    LegalEntity providerLe;
    CurrencyPair cp;


    public PriceProvisionSubscriptionKey(IdcDate date, LegalEntity customerLe, LegalEntity providerLe, CurrencyPair cp) {
        this.idcDate = date;
        this.customerLe = customerLe;
        this.providerLe = providerLe;
        this.cp = cp;
    }

    public IdcDate getIdcDate() {
        return idcDate;
    }

    public void setIdcDate(IdcDate idcDate) {
        this.idcDate = idcDate;
    }

    public LegalEntity getCustomerLe() {
        return customerLe;
    }

    public void setCustomerLe(LegalEntity customerLe) {
        this.customerLe = customerLe;
    }

    public LegalEntity getProviderLe() {
        return providerLe;
    }

    public void setProviderLe(LegalEntity providerLe) {
        this.providerLe = providerLe;
    }

    public CurrencyPair getCp() {
        return cp;
    }

    public void setCp(CurrencyPair cp) {
        this.cp = cp;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Using getClass instead of instanceof means an instance of a subclass never equals a
        // plain key, even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;

        final PriceProvisionSubscriptionKey that = (PriceProvisionSubscriptionKey) o;

        if (cp != null ? !cp.equals(that.cp) : that.cp != null) return false;
        if (customerLe != null ? !customerLe.equals(that.customerLe) : that.customerLe != null) return false;
        if (idcDate != null ? !idcDate.equals(that.idcDate) : that.idcDate != null) return false;
        if (providerLe != null ? !providerLe.equals(that.providerLe) : that.providerLe != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the order date, customer, provider, pair with multiplier 31. Null
        // fields count as 0, so a key whose fields are all null hashes to 0.
        int result = idcDate != null ? idcDate.hashCode() : 0;
        result = 31 * result + (customerLe != null ? customerLe.hashCode() : 0);
        result = 31 * result + (providerLe != null ? providerLe.hashCode() : 0);
        result = 31 * result + (cp != null ? cp.hashCode() : 0);
        return result;
    }
}
