/*
 * Builds the ObjectCondition filters for financial events, payments and entities. Each protected
 * _new method constructs one concrete condition class, and each public static method forwards to
 * the same method on the shared current instance. Since every static call goes through current,
 * assigning a subclass instance to current (possible from subclasses or this package) changes what
 * all the static methods return.
 */
package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.financialEvent.FinancialEventClassification;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDate;
import com.galtaren.util.Factory;

/**
 * Factory for objects of class ObjectCondition, see (ObjectCondition).
 */
public class ConditionFactory extends Factory {
    /**
     * Shared instance that every public static factory method delegates to; it must stay non-null
     * or each static call fails with a NullPointerException.
     */
    protected static ConditionFactory current = new ConditionFactory();

    /**
     * The returned condition is true when aDate.compare(begin date) is zero or positive and
     * aDate.compare(end date) is negative; a null date matches only a null object.
     */
    protected ObjectCondition _newFinancialEventBeginsOnOrAfterAndEndsBeforeDate(IdcDate aDate) {
        return new FinancialEventBeginsOnOrAfterAndEndsBeforeDateC(aDate);
    }
    protected ObjectCondition _newFinancialEventClassificationIs(FinancialEventClassification c) {
        return new FinancialEventClassificationIsC(c);
    }
    protected ObjectCondition _newFinancialEventClassificationIsInstanceOf(Class c) {
        return new FinancialEventClassificationIsInstanceOfC(c);
    }
    /**
     * Null objects fail this condition and its negated counterpart alike, so the two together do
     * not cover every input.
     */
    protected ObjectCondition _newFinancialEventIsBuiltFromParameters() {
        return new FinancialEventIsBuiltFromParametersC();
    }
    protected ObjectCondition _newFinancialEventIsNotBuiltFromParameters() {
        return new FinancialEventIsNotBuiltFromParametersC();
    }
    /**
     * Ownership is tested with isSameAs on the event's containing trade leg; a null leg matches
     * only events with no containing leg.
     */
    protected ObjectCondition _newFinancialEventIsOwnedByTradeLeg(TradeLeg leg) {
        return new FinancialEventBelongsToTradeLegC(leg);
    }
    /**
     * Objects that are not PaymentEvent instances never match, and a null counterparty matches
     * only a null object.
     */
    protected ObjectCondition _newFinancialEventIsPaidBy(Counterparty c) {
        return new FinancialEventPaidByConditionC(c);
    }
    protected ObjectCondition _newFinancialEventIsReceivedBy(Counterparty c) {
        return new FinancialEventReceivedByConditionC(c);
    }
    /**
     * A null class yields a condition that is false for every object, including null.
     */
    protected ObjectCondition _newIsInstanceOf(Class c) {
        return new ObjectInstanceOfConditionC(c);
    }
    protected ObjectCondition _newIsSameAsCondition(Entity e) {
        return new IsSameAsConditionC(e);
    }
    protected ObjectCondition _newIsTopLevelFinancialEvent() {
        return new IsTopLevelFinancialEventC();
    }
    /**
     * The condition casts its input to PaymentEvent without checking, so only payment events may
     * be tested unless the date is null.
     */
    protected ObjectCondition _newPaymentEventPaymentDateEquals(IdcDate aDate) {
        return new PaymentEventPaymentDateEqualsC(aDate);
    }
    protected ObjectCondition _newPaymentEventPaymentDateLessThanOrEqual(IdcDate aDate) {
        return new PaymentEventPaymentDateLessThanOrEqualC(aDate);
    }
    /**
     * Matching compares the getShortName values with equals; objects that are not NamedEntity
     * instances fail, and a null entity matches only null.
     */
    protected ObjectCondition _newShortNameEqual(NamedEntity ne) {
        return new ShortNameEqualC(ne);
    }

    /**
     * Static entry points: callers use these rather than the protected methods so that replacing
     * current takes effect everywhere.
     */
    public static ObjectCondition newFinancialEventBeginsOnOrAfterAndEndsBeforeDate(IdcDate aDate) {
        return current._newFinancialEventBeginsOnOrAfterAndEndsBeforeDate(aDate);
    }
    public static ObjectCondition newFinancialEventClassificationIs(FinancialEventClassification c) {
        return current._newFinancialEventClassificationIs(c);
    }
    public static ObjectCondition newFinancialEventClassificationIsInstanceOf(Class c) {
        return current._newFinancialEventClassificationIsInstanceOf(c);
    }
    public static ObjectCondition newFinancialEventIsBuiltFromParameters() {
        return current._newFinancialEventIsBuiltFromParameters();
    }
    public static ObjectCondition newFinancialEventIsNotBuiltFromParameters() {
        return current._newFinancialEventIsNotBuiltFromParameters();
    }
    public static ObjectCondition newFinancialEventIsOwnedByTradeLeg(TradeLeg leg) {
        return current._newFinancialEventIsOwnedByTradeLeg(leg);
    }
    public static ObjectCondition newFinancialEventIsPaidBy(Counterparty c) {
        return current._newFinancialEventIsPaidBy(c);
    }
    public static ObjectCondition newFinancialEventIsReceivedBy(Counterparty c) {
        return current._newFinancialEventIsReceivedBy(c);
    }
    public static ObjectCondition newIsInstanceOf(Class c) {
        return current._newIsInstanceOf(c);
    }
    public static ObjectCondition newIsSameAsCondition(Entity e) {
        return current._newIsSameAsCondition(e);
    }
    public static ObjectCondition newIsTopLevelFinancialEvent() {
        return current._newIsTopLevelFinancialEvent();
    }
    public static ObjectCondition newPaymentEventPaymentDateEquals(IdcDate aDate) {
        return current._newPaymentEventPaymentDateEquals(aDate);
    }
    public static ObjectCondition newPaymentEventPaymentDateLessThanOrEqual(IdcDate aDate) {
        return current._newPaymentEventPaymentDateLessThanOrEqual(aDate);
    }
    public static ObjectCondition newShortNameEqual(NamedEntity ne) {
        return current._newShortNameEqual(ne);
    }
}
