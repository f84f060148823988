package com.galtaren.finance.currency;

import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.runtime.RuntimeFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

/**
 * Implements a generic currency pair group. This is defined by one or a
 * combination of the following <ul> <li>2 currency groups
 * {@link #setBaseCurrencyGroup(CurrencyGroup) base} and {@link
 * #setVariableCurrencyGroup(CurrencyGroup) variable}.</li>
 * <li>an {@link #setFXRateConvention(FXRateConvention) FXRateConvention},
 * which defines the FXRateBasis that are available for matching currency
 * pairs.</li>
 * <li>an explicitly defined collection of {@link CurrencyPairGroup}.</li>
 * <li>an explicitly defined collection of {@link FXRateBasis} that are
 * valid for the currency pair group.</li>
 * </ul>
 */
public class CurrencyPairGroupC extends NamedEntityC
    implements com.galtaren.finance.currency.CurrencyPairGroup
{

    /**
     * Each relation sits in its own value holder so it can be loaded lazily; getters read through
     * getValue(), and persistableCopy gives a copy fresh holders so it shares none of them with
     * this object.
     */
    private ValueHolderInterface baseCurrencyGroup;
    private ValueHolderInterface variableCurrencyGroup;
    private ValueHolderInterface currencyPairGroups;
    private ValueHolderInterface fxRateConvention;
    private ValueHolderInterface includedFXRateBasis;
    private ValueHolderInterface excludedFXRateBasis;
    private int sortOrder;

    /**
     * Cached, unmodifiable result of getCurrencyPairs(); null means it must be rebuilt. Any setter
     * that changes what feeds the result has to null it.
     */
    private transient Set<CurrencyPair>       currencyPairs;
    private transient Collection              customPairs;
    /**
     * Wrappers built on demand around the lists held by currencyPairGroups and
     * excludedFXRateBasis; resetTransients drops them so they are rebuilt from the holders.
     */
    private transient OwnedEntityCollectionC  oCurrencyPairGroups;
    private boolean privatelyOwned = true;
    private transient OwnedEntityCollectionC oExcludedFXRateBasis;

    /**
     * Constructor for CurrencyPairGroupC.
     */
    public CurrencyPairGroupC() {
        super();

        baseCurrencyGroup       = new ValueHolder();
        variableCurrencyGroup   = new ValueHolder();
        // These holders start with an empty ArrayList because getCurrencyPairGroups and
        // getExcludedFXRateBasis cast the held value to ArrayList.
        currencyPairGroups      = new ValueHolder(new ArrayList());
        oCurrencyPairGroups     = null;

        includedFXRateBasis     = new ValueHolder(new ArrayList());
        excludedFXRateBasis     = new ValueHolder(new ArrayList());
        fxRateConvention        = new ValueHolder();
        oExcludedFXRateBasis    = null;
    }

    @Override
    public void resetTransients() {
        super.resetTransients();

        // Clearing the pair cache and both collection wrappers makes the next read rebuild from
        // persisted state; the remote commit callback relies on this.
        customPairs     = null;
        currencyPairs   = null;
        oCurrencyPairGroups = null;

        oExcludedFXRateBasis = null;

    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.currency.CurrencyPairGroup#isPrivatelyOwned()
     */
    public boolean isPrivatelyOwned() {
        return privatelyOwned;
    }

    /**
     * Sets whether this is a privatly owned currency pair group or not.
     * @param privatelyOwned <code>true</code> if owned, otherwise
     * <code>false</code>.
     */
    public void setPrivatelyOwned(boolean privatelyOwned) {
        this.privatelyOwned = privatelyOwned;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.currency.CurrencyPairGroup#getBaseCurrencyGroup()
     */
    public CurrencyGroup getBaseCurrencyGroup() {
        return (CurrencyGroup) baseCurrencyGroup.getValue();
    }

    /**
     * The basecurrencygroup property.
     */
    public void setBaseCurrencyGroup(CurrencyGroup ccyGroup) {
        baseCurrencyGroup.setValue(ccyGroup);

        // need to reset currency pairs
        currencyPairs = null;
        customPairs = null;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.currency.CurrencyPairGroup#getBaseCurrencies()
     */
    public Collection getBaseCurrencies() {

        // Reading the base currencies creates an empty base group when none exists, so a plain
        // read also clears the cached pairs through setBaseCurrencyGroup.
        CurrencyGroup cg = getBaseCurrencyGroup();
        if (cg == null) {
            cg = CurrencyFactory.newCurrencyGroup();
            setBaseCurrencyGroup(cg);
        }

        return cg.getIncludedCurrencies();
    }

    /**
     * The baseCurrencies property
     */
    public void setBaseCurrencies(Collection ccys) {
        CurrencyGroup cg = getBaseCurrencyGroup();
        if (cg == null) {
            cg = CurrencyFactory.newCurrencyGroup();
            setBaseCurrencyGroup(cg);
        }
        // This edits the group in place, so the pair cache is reset here.
        cg.setIncluded(ccys);
        currencyPairs = null;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.currency.CurrencyPairGroup#getVariableCurrencyGroup()
     */
    public CurrencyGroup getVariableCurrencyGroup() {
        return (CurrencyGroup) variableCurrencyGroup.getValue();
    }

    /**
     * The variablecurrencygroup property
     */
    public void setVariableCurrencyGroup(CurrencyGroup ccyGroup) {
        variableCurrencyGroup.setValue(ccyGroup);

        // need to reset currency pairs
        currencyPairs = null;
        customPairs = null;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.currency.CurrencyPairGroup#getVariableCurrencies()
     */
    public Collection getVariableCurrencies() {
        CurrencyGroup cg = getVariableCurrencyGroup();
        if (cg == null) {
            cg = CurrencyFactory.newCurrencyGroup();
            setVariableCurrencyGroup(cg);
        }

        return cg.getIncludedCurrencies();
    }

    /**
     * The variableCurrencies property
     */
    public void setVariableCurrencies(Collection ccys) {
        CurrencyGroup cg = getVariableCurrencyGroup();

        if (cg == null) {
            cg = CurrencyFactory.newCurrencyGroup();
            setVariableCurrencyGroup(cg);
        }

        // As with base currencies, the group is edited in place and the pair cache is reset.
        cg.setIncluded(ccys);
        currencyPairs = null;

    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.currency.CurrencyPairGroup#getCurrencyPairGroups()
     */
    public Collection getCurrencyPairGroups() {

        if (oCurrencyPairGroups == null) {
            oCurrencyPairGroups =
                new OwnedEntityCollectionC(
                    this,
                    (ArrayList) currencyPairGroups.getValue(),
                    false);
        }
        return oCurrencyPairGroups;
    }

    /**
     * @see #getCurrencyPairGroups()
     */
    public void setCurrencyPairGroups(Collection ccyPairGroups) {
        // Clearing and refilling the owned wrapper keeps the same backing list in the value
        // holder. Passing null only empties the collection.
        getCurrencyPairGroups().clear();
        if (ccyPairGroups != null) {
            getCurrencyPairGroups().addAll(ccyPairGroups);
        }

        // reset cache of currency pairs
        currencyPairs = null;
    }

    /**
     * Gets an immutable collection of all the {@link CurrencyPair}s aggregated
     * from what is defined through the matrix, the included FXRateBasis and
     * child CurrencyPairGroups, and also taking into account what FXRateBasis
     * and currency pairs are explicitly excluded from this group.
     */
    public synchronized Collection getCurrencyPairs() {

        // The method is synchronized, so at most one thread builds the cache at a time; reads
        // after that return the same unmodifiable set.
        Set<CurrencyPair> ccyPairs = this.currencyPairs;
        if (ccyPairs != null)
            return ccyPairs;

        ccyPairs = new HashSet<CurrencyPair>(16);

        // add any custom currency pairs defined
        ccyPairs.addAll(getCustomCurrencyPairs());

        // add included fxrate basis
        for (Iterator it = getFXRateBasisReferences().iterator(); it.hasNext();) {
            FXRateBasis frb = (FXRateBasis) it.next();

            // check if excluded
            if (getExcludedFXRateBasis().contains(frb))
                continue;

            ccyPairs.add(frb.getCurrencyPair());
        }

        // add currency pairs of all included active currency pair groups
        // here we specifically check that the fxrate conventions match.  If it
        // do not, we copy
        // only the currencypairs found in our basis into our collection.
        if (getCurrencyPairGroups() != null) {
            for (Iterator it = getCurrencyPairGroups().iterator(); it.hasNext();) {
                CurrencyPairGroup grp = (CurrencyPairGroup) it.next();
                // Only child groups with status 'A' add pairs; any other status is skipped.
                if (grp.getStatus() != 'A')
                    continue;

                // protect against self references
                // that would result in a StackOverFlowError.
                if (grp.isSameAs(this)) {
                    log.warn(
                        "CPG.getCurrencyPairs : invalid configuration of referencing itself as a child. this="
                            + this
                            + ",childGrp="
                            + grp);
                    continue;
                }

                Collection<CurrencyPair> ccyPairList = grp.getCurrencyPairs();
                // copy just what is found in our fxrate conventions into
                // our collection.
                if (this.getFXRateConvention() != null
                    && !this.getFXRateConvention().equals(grp.getFXRateConvention())) {
                    Iterator fxRateBasis = getFXRateConvention().getEffectiveFXRateBasis().iterator();
                    while (fxRateBasis.hasNext()) {
                        FXRateBasis rb = (FXRateBasis) fxRateBasis.next();
                        if (!getExcludedFXRateBasis().contains(rb) && ccyPairList.contains(rb.getCurrencyPair())) {
                            ccyPairs.add(rb.getCurrencyPair());
                        }
                    }

                } else {
                    ccyPairs.addAll(ccyPairList);
                }
            }
        }

        // remove excluded fxrate basis currency pairs
        Collection<FXRateBasis> exclusion = getExcludedFXRateBasis();

        // Each excluded basis removes at most one matching pair (break). isMatch compares
        // currencies by reference, so pairs built from different Currency instances are not
        // removed.
        for (Iterator<FXRateBasis> it = exclusion.iterator(); it.hasNext();) {
            // remove the currency pair of this excluded basis
            FXRateBasis fx = it.next();
            Iterator<CurrencyPair> fitr = ccyPairs.iterator();
            while (fitr.hasNext()) {
                CurrencyPair cp = fitr.next();
                if (cp.isMatch(fx.getCurrencyPair())) {
                    fitr.remove();
                    break;
                }
            }
        }

        // Wrapping the set stops callers from changing the cached result they share.
        ccyPairs = Collections.unmodifiableSet(ccyPairs);
        this.currencyPairs = ccyPairs;

        return ccyPairs;
    }

    /**
     * if only one is defined, then the other is assumed to be *.
     */
    private Collection getCustomCurrencyPairs() {

        ArrayList<CurrencyPair> ccyPairs = new ArrayList<CurrencyPair>(16);

        if (getBaseCurrencyGroup() == null && getVariableCurrencyGroup() == null)
            return ccyPairs;

        // A group that is still null counts as an empty one, that is as *.
        if ((getBaseCurrencyGroup() == null || getBaseCurrencyGroup().getCurrencies().isEmpty())
            && (getVariableCurrencyGroup() == null || getVariableCurrencyGroup().getCurrencies().isEmpty()))
            return ccyPairs;

        Collection<Currency> baseCurrencies = getBaseCurrencyGroup() == null
            ? Collections.<Currency>emptyList() : getBaseCurrencyGroup().getCurrencies();
        Collection<Currency> varCurrencies = getVariableCurrencyGroup() == null
            ? Collections.<Currency>emptyList() : getVariableCurrencyGroup().getCurrencies();

        // let's deal with edge cases where base  or var currencies does not exist
        // we will filter according to the fxrateconvention currencypairs.
        if (baseCurrencies.isEmpty()) {
            if (getFXRateConvention() == null)
                return ccyPairs;
            Iterator fxRateBasis = getFXRateConvention().getEffectiveFXRateBasis().iterator();
            while (fxRateBasis.hasNext()) {
                FXRateBasis rb = (FXRateBasis) fxRateBasis.next();
                if (varCurrencies.contains(rb.getVariableCurrency())) {
                    ccyPairs.add(rb.getCurrencyPair());
                }
            }
            return ccyPairs;

        } else if (varCurrencies.isEmpty()) {
            if (getFXRateConvention() == null)
                return ccyPairs;
            Iterator fxRateBasis = getFXRateConvention().getEffectiveFXRateBasis().iterator();
            while (fxRateBasis.hasNext()) {
                FXRateBasis rb = (FXRateBasis) fxRateBasis.next();
                if (baseCurrencies.contains(rb.getBaseCurrency())) {
                    ccyPairs.add(rb.getCurrencyPair());
                }
            }
            return ccyPairs;
        }

        // If an fxrateconvention is defined, use it to derive the currency
        // pairs
        if (getFXRateConvention() != null) {
            Iterator fxRateBasis = getFXRateConvention().getEffectiveFXRateBasis().iterator();
            while (fxRateBasis.hasNext()) {
                FXRateBasis rb = (FXRateBasis) fxRateBasis.next();
                if (baseCurrencies.contains(rb.getBaseCurrency())
                    && varCurrencies.contains(rb.getVariableCurrency())) {
                    ccyPairs.add(rb.getCurrencyPair());
                }
            }

            return ccyPairs;
        }

        // creates basic CurrencyPairs by combining the two groups
        Set baseSet = new HashSet(8);
        Iterator baseCcys = getBaseCurrencyGroup().getCurrencies().iterator();
        while (baseCcys.hasNext()) {
            Currency base = (Currency) baseCcys.next();
            if (baseSet.contains(base))
                continue;
            baseSet.add(base);

            Set varSet = new HashSet(8);

            Iterator variableCcys = getVariableCurrencyGroup().getCurrencies().iterator();
            while (variableCcys.hasNext()) {
                Currency var = (Currency) variableCcys.next();
                // Skips a currency paired with itself. varSet is never filled, so a currency
                // listed twice in the variable group yields duplicate pairs.
                if (varSet.contains(var) || base == var)
                    continue;

                CurrencyPair cp = CurrencyFactory.newCurrencyPair();
                cp.setBaseCurrency(base);
                cp.setVariableCurrency(var);
                ccyPairs.add(cp);
            }
        }

        return ccyPairs;
    }

    /**
     * Returns true if the currencypair is in the specific order defined by the currencies, false otherwise.
     */
    protected boolean contains(Collection ccyPairs, Currency base, Currency var) {
        Iterator it = ccyPairs.iterator();
        while (it.hasNext()) {
            CurrencyPair ccyPair = (CurrencyPair) it.next();
            // Currencies are compared by reference, so this relies on Currency instances being
            // shared, for example from the reference cache.
            if (ccyPair.getBaseCurrency() == base && ccyPair.getVariableCurrency() == var)
                return true;
        }

        return false;
    }

    /**
     * Returns true if the currencypair is in the specific order defined by the currencies, false otherwise.
     *
     * <p> This compares by name rather than reference.
     */
    protected boolean containsByName(Collection ccyPairs, Currency base, Currency var) {
        Iterator it = ccyPairs.iterator();
        while (it.hasNext()) {
            CurrencyPair ccyPair = (CurrencyPair) it.next();
            if (ccyPair.getBaseCurrency().getName().equals(base.getName())
                && ccyPair.getVariableCurrency().getName().equals(var.getName()))
                return true;
        }

        return false;
    }

    /**
     * Returns true if either of the ccy pair is defined in either order of the currencies passed in.
     */
    protected boolean containsEither(Collection ccyPairs, Currency base, Currency var) {
        Iterator it = ccyPairs.iterator();
        while (it.hasNext()) {
            CurrencyPair ccyPair = (CurrencyPair) it.next();
            if ((ccyPair.getBaseCurrency() == base && ccyPair.getVariableCurrency() == var)
                || ((ccyPair.getVariableCurrency() == base && ccyPair.getBaseCurrency() == var)))
                return true;
        }

        return false;
    }

    /**
     * Returns true if the currencypair is in the specific order defined by the currencies, false otherwise.
     */
    protected boolean contains(Collection ccyPairs, CurrencyPair ccyPair) {
        return contains(ccyPairs, ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency());
    }

    /**
     * Checks if the CurrencyPair exists in the list of currency
     * pairs in this configuration. This is in the same order as defined in the
     * confiugration.
     */
    public boolean contains(CurrencyPair ccyPair) {
        Collection ccyPairs = getCurrencyPairs();
        // This uses CurrencyPairObjectC.equals, which compares hash codes of the names, so it
        // matches by name string and not by reference.
        return ccyPairs.contains(ccyPair);
    }

    /**
     * This is similar to {@link  #contains(CurrencyPair) }
     *  except that it compares the currencypair
     * NAMES rather than the reference.
     */
    public boolean containsByName(CurrencyPair ccyPair) {
        return containsByName(getCurrencyPairs(), ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency());
    }

    /**
     * Checks if the CurrencyPair exists in an inverted order in this
     * configuration.
     * @param ccyPair the ccypair to check
     * @return <code>true</code> in the inverted order exists,
     * <code>false</code> otherwise.
     */
    public boolean containsInverted(CurrencyPair ccyPair) {
        return contains(getCurrencyPairs(), ccyPair.getVariableCurrency(), ccyPair.getBaseCurrency());
    }

    /**
     * Checks if either the ccyPair or its inverted counterpart exist in this
     * configuration
     * @param ccyPair the ccypair to check
     * @return <code>true</code> if it exists but ignoring order,
     * <code>false</code> otherwise.
     */
    public boolean containsEither(CurrencyPair ccyPair) {
        return containsEither(getCurrencyPairs(), ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency());
    }

    /**
     * Gets the recognized FXRateConvention for this currency pair
     * group. Optional.
     */
    public FXRateConvention getFXRateConvention() {
        return (FXRateConvention)fxRateConvention.getValue();
    }

    /**
     * The fxrateConvention property
     */
    public void setFXRateConvention(FXRateConvention fxRateConvention) {
        this.fxRateConvention.setValue(fxRateConvention);

        // need to reset currency pairs
        currencyPairs = null;
        customPairs = null;
    }

    /**
     * Gets the included FXRateBasis.
     */
    public Collection getFXRateBasisReferences() {
        return (Collection)includedFXRateBasis.getValue();
    }

    /**
     * Returns the included fxrate basis. Same as calling {@link #getFXRateBasisReferences()}
     */
    public Collection getIncludedFXRateBasis() {
        return getFXRateBasisReferences();
    }

    /**
     * Gets the FXRateBasis that are explicitly excluded from this currency
     * pair group.
     */
    public Collection getExcludedFXRateBasis() {
        // The wrapper is built once and kept until resetTransients; the direct query runs only
        // while it is null.
        OwnedEntityCollectionC excludedPairs = oExcludedFXRateBasis;
        if (excludedPairs == null) {
            // query the excluded currencypairs directly if enabled in the server runtime configuration

            if (RuntimeFactory.getServerRuntimeMBean().isCurrencyPairGroupExcludedCurrencyPairsDirectQueryEnabled()
                && getObjectID() > 0) {
                String sql =
                    "SELECT /*+ index(t1 IDCQOTCRNCPAIR_PK) */  t1.id FROM IDCCRNCPAIRFXRATEBASISEXRT t0, IDCQOTCRNCPAIR t1 WHERE (((t0.sourceId = "
                        + getObjectID() + ") AND (t1.id = t0.targetId)) AND (t1.type = 'IdcFXRtBsC' ))";
                try {
                    List<FXRateBasis> fxRateBases = new ArrayList<FXRateBasis>();
                    Session session = PersistenceFactory.newSession();
                    Vector<Record> properties = (Vector<Record>) session.executeSQL(sql);

                    if (log.isDebugEnabled()) {
                        log.debug(
                            "CPG.getExcludedFXRateBasis : excluded fxrate basis query retrieved=" + properties + ",this="
                                + this);
                    }

                    for (Record r : properties) {
                        // the id column is returned as a big decimal
                        BigDecimal id = (BigDecimal) r.get("ID");
                        // skip rows without an id
                        if (id != null) {
                            long rbId = id.longValue();
                            FXRateBasis rb =
                                (FXRateBasis) ReferenceDataCacheC.getInstance().getEntityByObjectId(
                                    rbId,
                                    FXRateBasis.class);
                            // Ids not found in the reference cache are logged and dropped, so the
                            // result can be shorter than the query rows.
                            if (rb != null) {
                                fxRateBases.add(rb);
                            } else {
                                log.warn(
                                    "CPG.getExcludedFXRateBasis : No FXRateBasis found for id=" + rbId + ",this="
                                        + this);
                            }
                        }
                    }
                    // An empty query result keeps the mapped value instead of replacing it, so an
                    // empty result never clears the persisted exclusions.
                    if (!fxRateBases.isEmpty()) {
                        excludedFXRateBasis.setValue(fxRateBases);
                    }
                } catch (Exception e) {
                    log
                        .error("CPG.getExcludedFXRateBasis : exception while retrieving excluded currency pairs. this="
                            + this, e);
                }
            }
            excludedPairs = new OwnedEntityCollectionC(this, (ArrayList) excludedFXRateBasis.getValue(), false);
            oExcludedFXRateBasis = excludedPairs;
        }
        return excludedPairs;
    }

    /**
     * Legacy. See {@link #setIncludedFXRateBasis(Collection)}.
     */
    @Deprecated
    public void setFXRateBasisReferences(Collection refs) {
        // The identity check stops clear() from emptying the source when the caller passes back
        // the same collection.
        if (refs != getFXRateBasisReferences()) {
            getFXRateBasisReferences().clear();
            if (refs != null) {
                getFXRateBasisReferences().addAll(refs);
            }
        }

        // reset cache of currency pairs
        currencyPairs = null;
    }

    /**
     * Sets the included fxrate basis
     * @see #getIncludedFXRateBasis()
     */
    public void setIncludedFXRateBasis(Collection refs) {
        setFXRateBasisReferences(refs);
    }

    /**
     * sets the excluded fxrate basis
     * @see #getExcludedFXRateBasis()
     */
    public void setExcludedFXRateBasis(Collection refs) {
        // Same guard as for included bases: the wrapper returned by the getter is never cleared
        // into itself.
        if (refs != getExcludedFXRateBasis()) {
            getExcludedFXRateBasis().clear();
            if (refs != null) {
                getExcludedFXRateBasis().addAll(refs);
            }
        }

        // reset cache of currency pairs
        currencyPairs = null;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Sets the sort order property.
     */
    public void setSortOrder(int sort) {
        sortOrder = sort;
    }

    @Override
    public void initTransients() {
        super.initTransients();

        // Warms the pair cache after loading, so later reads skip the rebuild.
        getCurrencyPairs();

    }

    /**
     * Returns a persistable copy with its transient data reset.
     */
    public CurrencyPairGroupC persistableCopy() throws CloneNotSupportedException {

        // The shallow clone still shares this object's holders and transients, which is why every
        // holder is replaced below.
        CurrencyPairGroupC c = (CurrencyPairGroupC) super.clone();

        // set all the relations to empty values
        c.baseCurrencyGroup = new ValueHolder();
        c.variableCurrencyGroup = new ValueHolder();
        c.currencyPairGroups = new ValueHolder(new ArrayList());
        // The convention is the one reference shared with the original; other relations are copied
        // or refilled.
        c.fxRateConvention = new ValueHolder(this.getFXRateConvention());
        c.includedFXRateBasis = new ValueHolder(new ArrayList());

        // we need to reset transients to ensure there is no reference to persisted
        // references
        c.resetTransients();

        // copy the base and variable currency groups
        CurrencyGroupC bcg = (CurrencyGroupC) this.baseCurrencyGroup.getValue();
        if (bcg != null) {
            c.baseCurrencyGroup = new ValueHolder(bcg.persistableCopy());
        }

        CurrencyGroupC vcg = (CurrencyGroupC) this.variableCurrencyGroup.getValue();
        if (vcg != null) {
            c.variableCurrencyGroup = new ValueHolder(vcg.persistableCopy());
        }

        for (Iterator cpgi = getCurrencyPairGroups().iterator(); cpgi.hasNext();) {
            CurrencyPairGroup cpg = (CurrencyPairGroup) cpgi.next();
            c.getCurrencyPairGroups().add(cpg);
        }

        // add included fxrate basis
        c.includedFXRateBasis = new ValueHolder(new ArrayList());
        for (Iterator rbri = getIncludedFXRateBasis().iterator(); rbri.hasNext();) {
            FXRateBasis frb = (FXRateBasis) rbri.next();
            c.getIncludedFXRateBasis().add(frb);
        }

        // excluded fxrate basis
        c.excludedFXRateBasis = new ValueHolder(new ArrayList());
        // Reading the excluded bases may run the direct SQL query on this object first.
        for (Iterator rbri = getExcludedFXRateBasis().iterator(); rbri.hasNext();) {
            FXRateBasis frb = (FXRateBasis) rbri.next();
            c.getExcludedFXRateBasis().add(frb);
        }

        return c;

    }

}
