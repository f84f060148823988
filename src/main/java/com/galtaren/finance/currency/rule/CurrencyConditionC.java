/*
 * Rule condition that matches a subject's currency property against an explicit currency list and
 * an optional currency group, both held in persistence value holders. isPropertyMatch tests the
 * list first and then the group, while getAllCurrencies merges both into a new list.
 */
package com.galtaren.finance.currency.rule;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyGroup;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.rule.PropertyConditionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of the CurrencyCondition interface.
 *
 * @see CurrencyCondition
 */
public class CurrencyConditionC extends PropertyConditionC implements CurrencyCondition {

  private ValueHolderInterface currencyGroup;
  private ValueHolderInterface currencies;

  /**
   * Transient wrapper over the held list. It is built on the first getCurrencies call and dropped
   * by resetTransients, so the next call rebuilds it over the current list.
   */
  private transient OwnedEntityCollectionC oCurrencies = null;


  public CurrencyConditionC() {

    currencyGroup = new ValueHolder();
    currencies = new ValueHolder(new ArrayList());
  }


  public void resetTransients() {

    super.resetTransients();
    oCurrencies = null;
  }


  public CurrencyGroup getCurrencyGroup() {

    return (CurrencyGroup) currencyGroup.getValue();
  }


  public void setCurrencyGroup(CurrencyGroup ccyGroup) {

    currencyGroup.setValue(ccyGroup);
  }


  public Collection getCurrencies() {

    if (oCurrencies == null) {
      // Changes made through the wrapper reach the list inside the value holder; the constructor
      // seeds that holder with an ArrayList so this cast holds.
      oCurrencies = new OwnedEntityCollectionC(this, (ArrayList) currencies.getValue(), false);
    }

    return oCurrencies;
  }


  public void setCurrencies(Collection ccys) {

    getCurrencies().clear();

    if (ccys != null) {
      getCurrencies().addAll(ccys);
    }
  }


  public Collection getAllCurrencies() {

    // A currency in both the list and the group appears twice in the result.
    Collection result = new ArrayList(8);

    result.addAll(getCurrencies());

    if (getCurrencyGroup() != null) {
      result.addAll(getCurrencyGroup().getCurrencies());
    }

    return result;
  }


  protected boolean isPropertyMatch(Object subject) {

    Currency ccy = (Currency) getObjectProperty(subject);

    // An empty list with no group matches any subject, whatever its currency.
    if (getCurrencies().isEmpty() && (getCurrencyGroup() == null)) {
      return true;
    }

    if (getCurrencies().contains(ccy)) {
      return true;
    }

    if ((getCurrencyGroup() != null) && getCurrencyGroup().contains(ccy)) {
      return true;
    }

    return false;
  }
}
