package com.galtaren.finance.marketData;

import com.galtaren.persistence.CustomField;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.Factory;

import java.util.Comparator;

/**
 * A factory for creating market data abstractions.
 */
public class MarketDataFactory extends Factory {
    /**
     * All static methods delegate to this instance, so a subclass put here changes what every
     * static method creates.
     */
    protected static MarketDataFactory current = new MarketDataFactory();
    /**
     * Created on first use and never replaced, so callers share one repository per factory
     * instance. The null check is not synchronized.
     */
    private MarketDataSourceRepository marketDataRepositorySingleton;

    /**
     * a new instance of MarketDataElementClassification.
     */
    protected MarketDataElementClassification _newMarketDataElementClassification() {
        return new MarketDataElementClassificationC();
    }

    /**
     * New instance of MarketDataElementMaskComparator.
     */
    protected Comparator _newMarketDataElementMaskComparator() {
        return new MarketDataElementMaskComparatorC();
    }

    /**
     * Returns this factory's MarketDataSourceRepository, creating it on first use.
     */
    public MarketDataSourceRepository _newMarketDataRepository() {
        // Despite the "new" in the name, this returns the same repository after the first call.
        if (marketDataRepositorySingleton == null)
            marketDataRepositorySingleton = new MarketDataSourceRepositoryC();
        return marketDataRepositorySingleton;
    }

    /**
     * a new instance of MarketDataSession restored from the given memento.
     */
    protected MarketDataSession _newMarketDataSession(MarketDataSessionMemento memento) {
        MarketDataSession session = new MarketDataSessionC();

        // The memento carries no source policy, so a session restored here has none until one is
        // set.
        session.setMarketDataSet(memento.getMarketDataSet());
        session.setAncestorLevel(memento.getAncestorLevel());
        session.setEarliestDate(memento.getEarliestDate());
        session.setLatestDate(memento.getLatestDate());
        session.setShouldBeUnique(memento.getShouldBeUnique());

        return session;
    }

    /**
     * Return a fresh instance of MarketDataSession.
     */
    protected MarketDataSession _newMarketDataSession(MarketDataSet aMarketDataSet) {
        MarketDataSession session = new MarketDataSessionC();

        session.setMarketDataSet(aMarketDataSet);

        // a new session will always use the shared policy
        session.setMarketDataSourcePolicy(_newSharedMarketDataSourcePolicy());

        return session;
    }

    /**
     * Return a new MarketDataSessionMemento from the session that may have since changed.
     */
    protected MarketDataSessionMemento _newMarketDataSessionMemento(MarketDataSession session) {
        MarketDataSessionMemento memento = new MarketDataSessionMementoC();

        memento.setMarketDataSet(session.getMarketDataSet());
        memento.setAncestorLevel(session.getAncestorLevel());

        IdcDateTime aDate;

        // A null date in the session is not copied, so the memento keeps its own default for that
        // date.
        if ((aDate = session.getEarliestDate()) != null) {
            memento.setEarliestDate(aDate);
        }

        if ((aDate = session.getLatestDate()) != null) {
            memento.setLatestDate(aDate);
        }

        memento.setShouldBeUnique(session.getShouldBeUnique());

        return memento;
    }

    /**
     * Return a fresh instance of MarketDataSet matching the subclass of this factory.
     */
    protected MarketDataSet _newMarketDataSet() {
        // this factory returns instances of MarketDataSetC,
        // but concrete subclasses of MarketDataFactory will
        // return a related subclass of MarketDataSetC

        return new MarketDataSetC();
    }

    /**
     * hand most of the work off to the session's policy abstraction.
     */
    public MarketDataSource _newMarketDataSource(MarketDataSession aMarketDataSession) {
        // The session must already have a policy; the policy decides which source comes back.
        return aMarketDataSession.getMarketDataSourcePolicy().getMarketDataSource(
                aMarketDataSession);
    }

    /**
     * Return a fresh instance of MarketDataSource.
     */
    public MarketDataSource _newPrivateMarketDataSource() {
        return new PrivateMarketDataSourceC();
    }

    /**
     * new instance of the private market data source policy.
     */
    protected MarketDataSourcePolicy _newPrivateMarketDataSourcePolicy(String databaseSessionHandle) {
        return new PrivateMarketDataSourcePolicyC(databaseSessionHandle);
    }

    /**
     * Return a fresh instance of the shared MarketDataSource.
     */
    public MarketDataSource _newSharedMarketDataSource() {
        return new SharedMarketDataSourceC();
    }

    /**
     * new instance of the shared market data source policy.
     */
    protected MarketDataSourcePolicy _newSharedMarketDataSourcePolicy() {
        return new SharedMarketDataSourcePolicyC();
    }

    /**
     * Answer a fresh instance of MarketDataElementClassification.
     */
    public static MarketDataElementClassification newMarketDataElementClassification() {
        return current._newMarketDataElementClassification();
    }

    /**
     * Answer a fresh instance of MarketDataElementMaskComparator.
     */
    public static Comparator newMarketDataElementMaskComparator() {
        return current._newMarketDataElementMaskComparator();
    }

    /**
     * Answer the MarketDataSourceRepository of the current factory.
     */
    public static MarketDataSourceRepository newMarketDataRepository() {
        return current._newMarketDataRepository();
    }

    /**
     * Answer a fresh instance the particular MarketDataSession.
     */
    public static MarketDataSession newMarketDataSession(MarketDataSessionMemento memento) {
        return current._newMarketDataSession(memento);
    }

    /**
     * Answer a fresh instance of MarketDataSession.
     */
    public static MarketDataSession newMarketDataSession(MarketDataSet aMarketDataSet) {
        return current._newMarketDataSession(aMarketDataSet);
    }

    /**
     * Answer a fresh instance of the particular MarketDataSessionMemento
     */
    public static MarketDataSessionMemento newMarketDataSessionMemento(MarketDataSession session) {
        return current._newMarketDataSessionMemento(session);
    }

    /**
     * Answer a fresh instance of MarketDataSet
     */
    public static MarketDataSet newMarketDataSet() {
        return current._newMarketDataSet();
    }

    /**
     * A static message to the current instance of MarketDataFactory.
     */
    public static MarketDataSource newMarketDataSource(MarketDataSession aMarketDataSession) {
        return current._newMarketDataSource(aMarketDataSession);
    }

    /**
     * a new instance of MarketDataSource that is private
     */
    public static MarketDataSource newPrivateMarketDataSource() {
        return current._newPrivateMarketDataSource();
    }

    /**
     * new instance of MarketDataSourcePolicy that is private
     */
    public static MarketDataSourcePolicy newPrivateMarketDataSourcePolicy(
            String databaseSessionHandle) {
        return current._newPrivateMarketDataSourcePolicy(databaseSessionHandle);
    }

    /**
     * a new instance of MarketDataSource that is shared
     */
    public static MarketDataSource newSharedMarketDataSource() {
        return current._newSharedMarketDataSource();
    }

    /**
     * new instance of MarketDataSourcePolicy that is shared
     */
    public static MarketDataSourcePolicy newSharedMarketDataSourcePolicy() {
        return current._newSharedMarketDataSourcePolicy();
    }

    /**
     * Return a fresh instance of MarketDataSetCustomField.
     */
    protected CustomField _newMarketDataSetCustomField() {
        return new MarketDataSetCustomFieldC();
    }

    /**
     * Answer a fresh instance of MarketDataSetCustomField.
     */
    public static CustomField newMarketDataCustomField() {
        return current._newMarketDataSetCustomField();
    }

    /**
     * Return a fresh instance of MarketDataSetCustomField.
     */
    protected CustomField _newMarketDataSetCustomField(String aKey, Object aValue) {
        return new MarketDataSetCustomFieldC(aKey, aValue);
    }

    /**
     * Answer a fresh instance of MarketDataSetCustomField.
     */
    public static CustomField newMarketDataSetCustomField(String aKey, Object aValue) {
        return current._newMarketDataSetCustomField(aKey, aValue);
    }
}
