/*
 * Rule condition that matches a subject's currency pair property against either a currency pair
 * group or a single pair built from base and variable currencies, optionally accepting the
 * inverted pair. The group and both sides sit in value holders. The pair is a plain cached field:
 * getCurrencyPair derives it from the two sides, and the side setters clear it to keep it in step.
 * isPropertyMatch prefers the group, falls back to the pair, and matches everything when neither
 * is available.
 */
package com.galtaren.finance.currency.rule;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.rule.PropertyConditionC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CurrencyPairConditionC extends PropertyConditionC implements CurrencyPairCondition {
  private ValueHolderInterface currencyPairGroup;
  private ValueHolderInterface baseCurrency;
  private ValueHolderInterface variableCurrency;
  /**
   * Plain field rather than a value holder; null means it has not been derived yet or was reset by
   * a side setter.
   */
  private CurrencyPair currencyPair;
  private boolean matchInverted = false;

  /**
   * Constructor.
   */
  public CurrencyPairConditionC() {
    this.currencyPairGroup = new ValueHolder();
    this.baseCurrency = new ValueHolder();
    this.variableCurrency = new ValueHolder();
  }

  /**
   * @see CurrencyPairCondition#getCurrencyPairGroup()
   */
  public CurrencyPairGroup getCurrencyPairGroup() {
    return ((CurrencyPairGroup)this.currencyPairGroup.getValue());
  }

  /**
   * @see CurrencyPairCondition#setCurrencyPairGroup(CurrencyPairGroup)
   */
  public void setCurrencyPairGroup(CurrencyPairGroup ccyPairGroup) {
    this.currencyPairGroup.setValue(ccyPairGroup);
  }

  /**
   * @see CurrencyPairCondition#getCurrencyPair()
   */
  public CurrencyPair getCurrencyPair() {
    // The pair is derived only once both sides are set. With only a base currency such as EUR and
    // no pair set explicitly, this returns null, so isPropertyMatch falls through to match
    // everything.
    if ((this.currencyPair == null) &&
        (getBaseCurrency() != null) &&
        (getVariableCurrency() != null)) {
      this.currencyPair = CurrencyFactory.getCurrencyPair
          (getBaseCurrency(), getVariableCurrency());
    }

    return this.currencyPair;
  }

  /**
   * @see CurrencyPairCondition#setCurrencyPair(CurrencyPair)
   */
  public void setCurrencyPair(CurrencyPair currencyPair) {
    // The pair and both holders are written together, so getCurrencyPair returns this same
    // instance until a side setter clears it; passing null clears both sides.
    this.currencyPair = currencyPair;
    this.baseCurrency.setValue((currencyPair != null) ?
        currencyPair.getBaseCurrency() : null);
    this.variableCurrency.setValue((currencyPair != null) ?
        currencyPair.getVariableCurrency() : null);
  }

  /**
   * @see CurrencyPairCondition#isMatchInverted()
   */
  public boolean isMatchInverted() {
    return this.matchInverted;
  }

  /**
   * @see CurrencyPairCondition#setMatchInverted(boolean)
   */
  public void setMatchInverted(boolean flag) {
    this.matchInverted = flag;
  }

  /**
   * @see CurrencyPairCondition#getBaseCurrency()
   */
  public Currency getBaseCurrency() {
    return ((Currency)this.baseCurrency.getValue());
  }

  /**
   * @see CurrencyPairCondition#setBaseCurrency(Currency)
   */
  public void setBaseCurrency(Currency base) {
    this.baseCurrency.setValue(base);
    // Clearing the cache makes the next getCurrencyPair rebuild the pair from the new sides.
    this.currencyPair = null;
  }

  /**
   * @see CurrencyPairCondition#getVariableCurrency()
   */
  public Currency getVariableCurrency() {
    return ((Currency)this.variableCurrency.getValue());
  }

  /**
   * @see CurrencyPairCondition#setVariableCurrency(Currency)
   */
  public void setVariableCurrency(Currency var) {
    this.variableCurrency.setValue(var);
    this.currencyPair = null;
  }

  /**
   * @see com.galtaren.rule.PropertyConditionC#isPropertyMatch(Object)
   */
  protected boolean isPropertyMatch(Object subject) {
    // The subject's property is taken as a CurrencyPair; a value of another type fails the cast.
    CurrencyPair ccyPair = (CurrencyPair)getObjectProperty(subject);

    // A set group decides the match on its own, even when a pair or its sides are also set.
    if (getCurrencyPairGroup() != null) {
      if (isMatchInverted())
        return (getCurrencyPairGroup().containsEither(ccyPair)); // flip side matches too
      return (getCurrencyPairGroup().contains(ccyPair));
    } else if (getCurrencyPair() != null) {
      // A null side in the condition's pair acts as a wildcard. For example, a condition of
      // EUR/USD with inversion matches both EUR/USD and USD/EUR. In the flipped branch, each null
      // check guards the call on that same side's currency.
      if (isMatchInverted()) // also match the flipped pair
        return (((getCurrencyPair().getVariableCurrency() == null) ||
            getCurrencyPair().getVariableCurrency().isSameAs(ccyPair.getVariableCurrency())) &&
            ((getCurrencyPair().getBaseCurrency() == null) ||
            getCurrencyPair().getBaseCurrency().isSameAs(ccyPair.getBaseCurrency())))
            ||
            (((getCurrencyPair().getBaseCurrency() == null) ||
            getCurrencyPair().getBaseCurrency().isSameAs(ccyPair.getVariableCurrency())) &&
            ((getCurrencyPair().getVariableCurrency() == null) ||
            getCurrencyPair().getVariableCurrency().isSameAs(ccyPair.getBaseCurrency())));
      else
        return (((getCurrencyPair().getVariableCurrency() == null) ||
            getCurrencyPair().getVariableCurrency().isSameAs(ccyPair.getVariableCurrency())) &&
            ((getCurrencyPair().getBaseCurrency() == null) ||
            getCurrencyPair().getBaseCurrency().isSameAs(ccyPair.getBaseCurrency())));
    } else {
      // With no group and no derivable pair, every subject matches.
      return (true);
    }
  }
}
