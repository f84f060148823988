/*
 * Administers broker pricing configurations: creating and removing them under a stream, and
 * changing their currency pairs, quote aggregator, tiers, spreads, providers, execution rules and
 * single settings. Most mutators share one shape: validate on the caller's object, detect a
 * change, open a transaction, switch to the registered working copy, write, optionally resync
 * products, send a remote update notification, write a price-making change log entry, then commit.
 * If anything fails after the transaction opens, the exception is logged, the transaction released
 * and nothing is rethrown. Single-property changes go through the setValue chain, which reads and
 * writes bean properties by name through PropertyUtils.
 */
package com.galtaren.broker.admin;

import com.galtaren.broker.aggregate.MultiTierQuoteAggregator;
import com.galtaren.broker.aggregate.ProxyQuoteAggregatorC;
import com.galtaren.broker.aggregate.QuoteAggregator;
import com.galtaren.broker.aggregate.SingleTierQuoteAggregator;
import com.galtaren.broker.filter.ProxyQuoteFilterC;
import com.galtaren.broker.filter.QuoteFilter;
import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.CalculationBasis;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.CoverExecutionMethod;
import com.galtaren.broker.model.CustomConditionForFullFill;
import com.galtaren.broker.model.Described;
import com.galtaren.broker.model.ExecutionMethod;
import com.galtaren.broker.model.ExecutionPricingType;
import com.galtaren.broker.model.ExecutionRangeType;
import com.galtaren.broker.model.ExecutionRule;
import com.galtaren.broker.model.ExecutionRuleCondition;
import com.galtaren.broker.model.ExecutionRuleConditionType;
import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadBias;
import com.galtaren.broker.model.SpreadPriority;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.model.Stream;
import com.galtaren.broker.model.TenorSpread;
import com.galtaren.broker.model.Tier;
import com.galtaren.broker.notify.Action;
import com.galtaren.broker.notify.NotificationFactory;
import com.galtaren.broker.notify.NotificationObserver;
import com.galtaren.broker.notify.UpdateNotificationC;
import com.galtaren.broker.sort.PriceSorter;
import com.galtaren.broker.sort.ProxyPriceSorterC;
import com.galtaren.broker.util.ESPSpreadStringValueFunction;
import com.galtaren.broker.util.ObjectToStringTranslator;
import com.galtaren.broker.util.PriceMakingChangeC;
import com.galtaren.broker.util.PriceMakingChangeLogger;
import com.galtaren.broker.util.RFSSpreadStringValueFunction;
import com.galtaren.broker.util.TenorSpreadsStringValueFunction;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyGroupC;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import com.galtaren.util.CollectionUtil;
import com.galtaren.util.EqualityCheck;
import com.galtaren.util.EqualityCheckFactory;
import com.galtaren.util.StringValueFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Validation failures throw before any transaction opens, so callers see them. Failures inside a
 * transaction are only logged, so a caller cannot tell a rolled-back change from a committed one,
 * except through removeConfiguration's return value. The service keeps no per-configuration state.
 * Its shared fields are the read-only class list, the equality checks and the string translators
 * the setters pass down.
 */
public class ConfigurationServiceC implements ConfigurationService
{
	/**
	 * Obtained for the runtime class, so a subclass logs under its own name.
	 */
	protected Log                  log;
        /**
         * Passed to TransactionService.start by the three setCurrencyPairs variants and by no
         * other method. It is built once in the constructor and only read after that.
         */
        private final Vector<Class> readOnlyClasses;

	protected ConfigurationServiceC()
	{
		super();
		this.log = LogFactory.getLog(this.getClass());
                this.readOnlyClasses = getReadOnlyClasses();
	}
        /**
         * Holds five classes. The initial capacity of 16 only sizes the Vector and has no other
         * effect.
         */
        private Vector<Class> getReadOnlyClasses()
        {
            Vector<Class> v = new Vector<Class>(16);
            v.add(NamespaceGroupC.class);
            v.add(CurrencyC.class);
            v.add(CurrencyGroupC.class);
            v.add(FXRateConventionC.class);
            v.add(FXRateBasisC.class);
            return v;
        }

	/**
	 * Fetches every persisted instance of clazz through the query service. A missing-object
	 * exception and a null result both become Collections.emptyList(), so callers can iterate
	 * without a null check but cannot add to the result. The unchecked cast relies on the caller's
	 * type argument. Some lookups below pass an interface class and others a concrete proxy class.
	 */
	private <T> Collection<T> findAll(Class clazz)
	{
		Collection<T> results = null;
		try { results = (Collection<T>) QueryFactory.getQueryService().findAll(clazz); }
		catch(IdcNoSuchObjectException e) { }
		if(results != null) return results;
		return Collections.emptyList();
	}

	/**
	 * Supplies the rate conventions that both four- and five-argument setCurrencyPairs check the
	 * new convention against by isSameAs.
	 */
	public Collection<FXRateConvention> getRateConventions()
	{
		return findAll(FXRateConvention.class);
	}

	/**
	 * Supplies the currency pair groups that setCurrencyPairs checks each requested group against.
	 */
	public Collection<CurrencyPairGroup> getCurrencyPairGroups()
	{
		return findAll(CurrencyPairGroup.class);
	}

	/**
	 * Copies the convention's rate bases into a new ArrayList, so callers can change the result
	 * without touching the convention's own collection. A null convention gives an immutable empty
	 * list.
	 */
	public Collection<FXRateBasis> getFXRateBases(FXRateConvention rateConvention)
	{
	    if(rateConvention == null) return Collections.emptyList();
	    return new ArrayList<FXRateBasis>(rateConvention.getFXRateBasis());
	}

    /**
     * Same copying as getFXRateBases, but over the effective bases. These are what
     * setCurrencyPairs validates included and excluded bases against, and what getTierCurrencies
     * draws currencies from.
     */
    public Collection<FXRateBasis> getEffectiveFXRateBases(FXRateConvention rateConvention)
    {
        if (rateConvention == null) return Collections.emptyList();
        return new ArrayList<FXRateBasis>(rateConvention.getEffectiveFXRateBasis());
    }

	/**
	 * Looked up by the proxy aggregator class. Both aggregator setters reject any aggregator not
	 * found here by isSameAs.
	 */
	public Collection<QuoteAggregator> getQuoteAggregators()
	{
		return findAll(ProxyQuoteAggregatorC.class);
	}

    /**
     * This getter and the ones that follow return the fixed choices for each setting straight from
     * the model types, without filtering by configuration.
     */
    public CustomConditionForFullFill[] getCustomConditionsForFullFill()
    {
        return CustomConditionForFullFill.values();
    }

	public ExecutionMethod[] getEspExecutionMethods()
	{
		return ExecutionMethod.espValues();
	}

    public CoverExecutionMethod[] getESPCoverExecutionMethods()
    {
        return CoverExecutionMethod.espValues();
    }

    public CoverExecutionMethod[] getRFSCoverExecutionMethods()
    {
        return CoverExecutionMethod.rfsValues();
    }

    public ExecutionRangeType[] getExecutionRangeType()
    {
        return ExecutionRangeType.values();
    }

    public ExecutionPricingType[] getExecutionPricingTypes()
    {
        return ExecutionPricingType.values();
    }

	/**
	 * Applies guiConfig's ESP and RFS spread limits to config in a transaction of its own.
	 * forSingle is true, so the ESP minimum and maximum values are copied as well. Notifications
	 * and change logs are first collected by the overload and then sent only once every assignment
	 * has succeeded, still before commit. A validation exception from the overload is caught here
	 * and logged, not rethrown.
	 */
	public void setNonTierSpreadsDetails(Configuration config, Configuration guiConfig)
	{
	    boolean forSingle = true;
	    if(log.isDebugEnabled()){
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setNonTierSpreadsDetails ");
			s.append("{ config = ").append(config);
			s.append('}');
			log.debug(s.toString());
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction     tx        = txService.start();
		try
		{
			txService.get().getUOW();
			// From here on config is the transaction's registered copy, so the overload's
			// assignments land on it and not on the caller's object.
			config     = (Configuration) config.getRegisteredObject();

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();

			// Collect notifications and change logs first, then dispatch them
			Collection<UpdateNotificationC> notes = new ArrayList<UpdateNotificationC>();
			Collection<PriceMakingChangeC>  logs  = new ArrayList<PriceMakingChangeC>();

            // Writes nothing outside config. Everything it detects is appended to notes and logs
            // for this method to dispatch.
            setNonTierSpreadsDetails(forSingle,  config, guiConfig, notes, logs);

			// Notes go out in the order the overload appended them. If one notify throws, the
			// later notes, all change logs and the commit are skipped, and the catch releases the
			// transaction.
			for(UpdateNotificationC note : notes)
			    note.notify(remote);

			for(PriceMakingChangeC change :logs)
			    change.log();

            // Committed only after notifications and logs have gone out, so a failed dispatch
            // rolls back the spread changes too.
            txService.commit(tx);
		}
		catch(Exception e)
		{
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setSingleTierQuoteAggregator ");
			s.append("{ config = ").append(config);
			s.append('}');
			log.error(s.toString(), e);
			// The transaction is released, not committed, and the exception is swallowed after
			// logging.
			txService.release(tx);
		}
	}

	public ExecutionMethod[] getRfsExecutionMethods()
	{
		return ExecutionMethod.rfsValues();
	}

	public ExecutionMethod[] getAutoCoverExecutionMethods()
	{
		return ExecutionMethod.autoCoverValues();
	}

	public ExecutionRuleConditionType[] getAutoCoverExecutionRuleConditionTypes()
	{
		return ExecutionRuleConditionType.autoCoverValues();
	}

	public Collection<PriceSorter> getPriceSorters()
	{
		return findAll(ProxyPriceSorterC.class);
	}

	public Collection<QuoteFilter> getQuoteFilters()
	{
		return findAll(ProxyQuoteFilterC.class);
	}

	/**
	 * Builds the allowed provider list from the organization's "FI_to_LP" related organizations
	 * plus the organization itself. For example, a broker related to two liquidity providers
	 * yields three entries, the broker last. setPriceProviders and setOrderProviders validate
	 * against this list.
	 */
	public Collection<Organization> getProviders(Organization org)
	{
		Collection<Organization> providers = new ArrayList<Organization>(org.getRelatedOrganizations("FI_to_LP"));
		providers.add(org);
		if(log.isDebugEnabled())
		{
	        StringBuilder sb = new StringBuilder(100);
	        sb.append(this).append(".getProviders ");
	        sb.append("{ org = ").append(org);
	        sb.append(", providers = ").append(providers);
	        sb.append('}');
	        log.debug(sb.toString());
		}
		return providers;
	}

	/**
	 * Collects every base and variable currency from the convention's effective bases into a
	 * HashSet, which removes repeats. For example, bases EUR/USD and USD/JPY yield EUR, USD and
	 * JPY. A null convention yields an empty set.
	 */
	public Collection<Currency> getTierCurrencies(FXRateConvention rateConvention)
	{
		Set<Currency> currencies = new HashSet<Currency>();
		for(FXRateBasis basis : getEffectiveFXRateBases(rateConvention))
		{
			currencies.add(basis.getBaseCurrency());
			currencies.add(basis.getVariableCurrency());
		}
		if(log.isDebugEnabled())
		{
	        StringBuilder sb = new StringBuilder(100);
	        sb.append(this).append(".getTierCurrencies ");
	        sb.append("{ rateConvention = ").append(rateConvention);
	        sb.append(", currencies = ").append(currencies);
	        sb.append('}');
	        log.debug(sb.toString());
		}
		return currencies;
	}

	public SpreadBias[] getSpreadBiases()
	{
	    return SpreadBias.values();
	}

    /**
     * Creates a configuration under the stream together with its own currency pair group, both
     * carrying the given name. It places the configuration after the stream's existing ones, syncs
     * products, notifies and logs the addition. A blank name throws before any transaction starts.
     * Other failures are logged and the method still returns.
     */
    public Configuration addConfiguration(Stream stream, String name)
    {
        if(log.isDebugEnabled())
        {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".addConfiguration ");
            s.append("{ stream = ").append(stream);
            s.append(", name = ").append(name);
            s.append('}');
            log.debug(s.toString());
        }

        // Trimming means a name of only spaces is rejected in the same way as null or an empty
        // string.
        if(name == null || name.trim().length() == 0)
            throw new IdcNullArgumentException(String.class);

        TransactionService txService = AdminFactory.getInstance().getTransactionService();
        IdcTransaction     tx        = txService.start();
        Configuration cacheConfig = null;
        try
        {
            // The method returns this unregistered instance. Only the registered clone below is
            // configured and attached to the stream.
            cacheConfig = ModelFactory.getInstance().newConfiguration();
            Configuration cloneConfig = (Configuration) cacheConfig.getRegisteredObject();
            cloneConfig.setShortName(name);
            // A new pair group is created for each configuration, registered and given the
            // configuration's name. It takes its namespace from the stream it will sit under.
            CurrencyPairGroup ccyPairGroup = CurrencyFactory.newCurrencyPairGroup();
            ccyPairGroup = (CurrencyPairGroup) ccyPairGroup.getRegisteredObject();
            ccyPairGroup.setShortName(name);
            // The group takes the registered stream's namespace, so the stream must be non-null here.
            stream = (Stream) stream.getRegisteredObject();
            ccyPairGroup.setNamespace(stream.getNamespace());
            cloneConfig.setCurrencyPairGroup(ccyPairGroup);
            Collection<Configuration> configs = stream.getConfigurations();
            // Starts at 0 and takes the largest existing sort order, then adds 10. For example,
            // existing orders 10, 30 and 20 give 40. An empty stream gives 10, and a stream whose
            // orders are all negative also gives 10.
            int sortOrder = 0;
            for(Configuration config : configs)
            {
                sortOrder = Math.max(sortOrder, config.getSortOrder());
            }
            cloneConfig.setSortOrder(sortOrder + 10);
            // Adding to the registered stream's live collection is what attaches the configuration
            // to the stream.
            configs.add(cloneConfig);
            // Product sync runs after the configuration is attached and its pair group is set.
            callProductService(cloneConfig);
            NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
            remote.notifyAdd(cloneConfig);
            // The change is logged against the stream as an addition with no old value and the new
            // short name.
            PriceMakingChangeLogger.logChange("A", stream, Action.CONFIGURATION, null, cloneConfig.getShortName());
            txService.commit(tx);
        }
        catch(Exception e)
        {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".addConfiguration ");
            s.append("{ stream = ").append(stream);
            s.append(", name = ").append(name);
            s.append('}');
            log.error(s.toString(), e);
            txService.release(tx);
        }
        // Returns the unregistered instance even when the transaction failed. The result is null
        // only if newConfiguration itself threw.
        return cacheConfig;
    }

    /**
     * Detaches the configuration from its stream, calls the product service with the true flag,
     * deletes it through the unit of work, notifies removal by class and object id, and logs
     * against the stream. Returns false if the configuration was not in the stream's list or if
     * anything failed. A null argument throws before any transaction.
     */
    public boolean removeConfiguration(Configuration config)
    {
    	boolean isRemoved;
        if(log.isDebugEnabled())
        {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".removeConfiguration ");
            s.append("{ config = ").append(config);
            s.append('}');
            log.debug(s.toString());
        }

        if(config == null)
            throw new IdcNullArgumentException(Configuration.class);

        TransactionService txService = AdminFactory.getInstance().getTransactionService();
        IdcTransaction     tx        = txService.start();
        try
        {
            config = (Configuration) config.getRegisteredObject();
            Stream stream = config.getStream();
            stream = (Stream) stream.getRegisteredObject();
            Collection<Configuration> configs = stream.getConfigurations();
            // A false result here does not stop the method: the product call, the delete and the
            // notification still run.
            isRemoved = configs.remove(config);
            ProductService productService = AdminFactory.getInstance().getProductService();
            // The product service is called with true here, while callProductService always passes
            // false.
            productService.setProducts(config, true);
            UnitOfWork uow = txService.get().getUOW();
            uow.deleteObject(config);

            NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
            // The notification carries only the class and object id, which are read from the
            // deleted object.
            remote.notifyRemove(config.getClass(), config.getObjectId());
            PriceMakingChangeLogger.logChange("R", stream, Action.CONFIGURATION, config.getShortName(), null);
            txService.commit(tx);
        }
        catch(Exception e)
        {
        	// Any failure reports false, even if the list removal above had already succeeded
        	// before the transaction was released.
        	isRemoved = false;
            log.error(this + ".removeConfiguration: " + config, e);
            txService.release(tx);
        }

        return isRemoved;
    }

    /**
     * Treats two empty collections as the same, where CollectionUtil.isEmpty decides emptiness, so
     * null and an empty list match. Otherwise both must be non-null and equal element by element
     * in the same order. So [A, B] against [B, A] counts as changed.
     */
    private boolean isSame(Collection c1, Collection c2)
    {
        return CollectionUtil.isEmpty(c1) && CollectionUtil.isEmpty(c2) ||
                c1 != null && c2 != null && isEqual(c1, c2);
    }

    /**
     * Linear scan that stops at the first element isSameAs the candidate. Identity is judged by
     * isSameAs, not equals, so a detached copy of a stored entity still matches.
     */
    private <E extends Entity> boolean contains(Collection<E> container, Entity candidate)
    {
        boolean contains = false;
        for(Entity entity : container)
        {
            if(candidate.isSameAs(entity))
            {
                contains = true;
                break;
            }
        }
        return contains;

    }

    /**
     * Returns true for an empty candidate collection. An empty provider or filter list therefore
     * passes validation.
     */
    private <E extends Entity> boolean containsAll(Collection<E> container, Collection<E> candidates)
    {
        boolean containsAll = true;
        for(Entity candidate : candidates)
        {
            if(!contains(container, candidate))
            {
                containsAll = false;
                break;
            }
        }
        return containsAll;
    }

    /**
     * Maps each entity to its registered copy in the current transaction and keeps the order. A
     * null input returns null, so a setter passing null still writes null.
     */
    private <E extends Entity> List<E> register(Collection<E> originals)
    {
        if(originals == null) return null;
        List<E> clones = new ArrayList<E>(originals.size());
        for(Entity entity : originals)
        {
            E clone = (E) entity.getRegisteredObject();
            clones.add(clone);
        }
        return clones;

    }

	/**
	 * The char is autoboxed to a Character and compared with equals. SYNCH makes a status change
	 * resync products.
	 */
	public void setStatus(Configuration config, char status)
	{
		setValue(config, "status", status, SYNCH, equals, Action.CONFIGURATION_STATUS);
	}

	/**
	 * Compares the primitive sort order first. An unchanged value opens no transaction and
	 * produces no notification or log. The change is logged against the stream, with the old and
	 * new orders rendered by the default translator.
	 */
	public void setSortOrder(Configuration config, int sortOrder)
	{
		if(log.isDebugEnabled()){
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setSortOrder ");
			s.append("{ config = ").append(config);
			s.append(", old sortOrder = ").append(config.getSortOrder());
			s.append(", new sortOrder = ").append(sortOrder);
			s.append('}');
			log.debug(s.toString());
		}

		if(sortOrder != config.getSortOrder())
		{
            String oldValue = ObjectToStringTranslator.defaultTranslator(config.getSortOrder());
            String newValue = ObjectToStringTranslator.defaultTranslator(sortOrder);
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction     tx        = txService.start();
			try
			{
				config           = (Configuration) config.getRegisteredObject();
				config.setSortOrder(sortOrder);

				// Replace the stream's configuration list with a copy.
				Stream stream = config.getStream();
                stream = (Stream) stream.getRegisteredObject();
				// The new list holds the same members. Only the collection instance given to the
				// stream changes.
				Collection<Configuration> configs = new ArrayList<Configuration>(stream.getConfigurations());
				stream.setConfigurations(configs);

                // Products are resynced after the new order is stored on the registered copy.
                callProductService(config);

                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyUpdate(config);
				PriceMakingChangeLogger.logChange("U", stream, Action.CONFIGURATION_SORT_ORDER, oldValue, newValue);
                txService.commit(tx);
			}
			catch(Exception e)
			{
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setSortOrder ");
				s.append("{ config = ").append(config);
				s.append(", sortOrder = ").append(sortOrder);
				s.append('}');
				log.error(s.toString(), e);
                txService.release(tx);
			}
		}
	}

    /**
     * The flags are SYNCH|NOSET, which is 1|4 = 5. setValue therefore reads and compares
     * currencyPairGroup but does not write it. It then resyncs products, notifies and logs with
     * short-name strings.
     */
    public void setCurrencyPairs1(Configuration config, CurrencyPairGroup ccyPairGroup)
    {
        setValue(config, "currencyPairGroup", ccyPairGroup, SYNCH | NOSET, EqualityCheckFactory.getEqualityCheckFalse(), shortName, Action.CONFIGURATION_CURRENCY_PAIRS_GROUP_DEFINITION);
    }

    /**
     * Does not write ccyPairGroup to the configuration. It opens a transaction with the read-only
     * classes, resyncs products for the registered configuration, notifies, and logs the group's
     * short name as both the old and the new value.
     */
    public void setCurrencyPairs(Configuration config, CurrencyPairGroup ccyPairGroup)
	{
		if(log.isDebugEnabled()){
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setCurrencyPairs ");
			s.append("{ config = ").append(config);
			s.append(", ccy pair group changed = ").append(ccyPairGroup);
			s.append('}');
			log.debug(s.toString());
		}
        TransactionService txService = AdminFactory.getInstance().getTransactionService();
        IdcTransaction     tx        = txService.start(readOnlyClasses);
        try
        {
            config        = (Configuration) config.getRegisteredObject();
            callProductService(config);

            NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
            remote.notifyUpdate(config);
            PriceMakingChangeLogger.logChange("U", config,  Action.CONFIGURATION_CURRENCY_PAIRS_GROUP_DEFINITION, ccyPairGroup.getShortName(), ccyPairGroup.getShortName());
            txService.commit(tx);
        }
        catch(Exception e)
        {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setCurrencyPairs ");
            s.append("{ config = ").append(config);
            s.append(", ccyPairGroup = ").append(ccyPairGroup);
            s.append('}');
            log.error(s.toString(), e);
            txService.release(tx);
        }
	}

	/**
	 * Replaces the configuration pair group's convention, member groups and rate-basis references.
	 * It checks first that the convention is known, that every group is known and that every basis
	 * is effective for the new convention. Either the groups or the bases must be non-empty. The
	 * transaction opens only if at least one of the three aspects differs.
	 */
	public void setCurrencyPairs(Configuration config, FXRateConvention rateConvention,
    		                     Collection<CurrencyPairGroup> ccyPairGroups, Collection<FXRateBasis> rateBases)
	{
        CurrencyPairGroup ccyPairGroup = config.getCurrencyPairGroup();

		if(log.isDebugEnabled()){
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setCurrencyPairs ");
			s.append("{ config = ").append(config);
			s.append(", ccyPairGroup = ").append(ccyPairGroup);
			s.append(", old rate convention = ").append(ccyPairGroup.getFXRateConvention());
			s.append(", new rate convention = ").append(rateConvention);
			s.append(", old ccy pair groups = ").append(new ArrayList(ccyPairGroup.getCurrencyPairGroups()));
			s.append(", new ccy pair groups = ").append(ccyPairGroups);
			s.append(", old rate bases = ").append(ccyPairGroup.getFXRateBasisReferences());
			s.append(", new rate bases = ").append(rateBases);
			s.append('}');
			log.debug(s.toString());
		}

		if(!contains(getRateConventions(), rateConvention))
		    throw new IdcIllegalArgumentException("Invalid rate convention " + rateConvention + " for configuration " + config);
		// An empty or null group list skips the membership check. The at-least-one rule below then
		// decides whether the call is allowed.
		if(!CollectionUtil.isEmpty(ccyPairGroups) &&
		        !containsAll(getCurrencyPairGroups(), ccyPairGroups)  )
		    throw new IdcIllegalArgumentException("Invalid currency pair groups " + ccyPairGroups + " for configuration "+ config);
		// Bases are checked against the new convention, not the current one. For example,
		// switching conventions and keeping a basis that only the old one offers is rejected.
		if(!CollectionUtil.isEmpty(rateBases) &&
		        !containsAll(getEffectiveFXRateBases(rateConvention), rateBases)  )
		    throw new IdcIllegalArgumentException("Invalid rate bases " + rateBases + " for configuration "+ config);

		// For example, no groups and one basis EUR/USD passes, while no groups and no bases
		// throws.
		if(CollectionUtil.isEmpty(ccyPairGroups) && CollectionUtil.isEmpty(rateBases))
		    throw new IdcIllegalArgumentException("Must define at least one currency pair for configuration " + config);


        // Each flag drives its own change log entry below. The convention is compared with
        // isSameAs and the collections with the order-sensitive isSame.
        boolean isRateConventionChanged =  !rateConvention.isSameAs(ccyPairGroup.getFXRateConvention());
        boolean isCurrencyPairGroupChanged = !isSame(ccyPairGroups, ccyPairGroup.getCurrencyPairGroups());
        boolean isRateBasesChanged         = !isSame(rateBases, ccyPairGroup.getFXRateBasisReferences());

        if(isRateConventionChanged ||
		   isCurrencyPairGroupChanged || isRateBasesChanged)
		{
        	// Old and new strings are rendered from the caller's objects before the transaction
        	// starts, so the logs record the values as they were before the change.
        	String oldValue = ObjectToStringTranslator.translateCurrencyPairGroups(ccyPairGroup.getCurrencyPairGroups());
            String newValue = ObjectToStringTranslator.translateCurrencyPairGroups(ccyPairGroups);

            String oldValue1 = ObjectToStringTranslator.translateRateConvention(ccyPairGroup.getFXRateConvention());
            String newValue1 = ObjectToStringTranslator.translateRateConvention(rateConvention);

            String oldValue2 = ObjectToStringTranslator.translateRateBasis(ccyPairGroup.getFXRateBasisReferences());
            String newValue2 = ObjectToStringTranslator.translateRateBasis(rateBases);

            TransactionService txService = AdminFactory.getInstance().getTransactionService();
	        IdcTransaction     tx        = txService.start(readOnlyClasses);
			try
			{
                // The pair group is re-read from the registered configuration, so the writes go to
                // the transaction's copy of the group.
                config        = (Configuration) config.getRegisteredObject();
                ccyPairGroup  = (CurrencyPairGroup) config.getCurrencyPairGroup().getRegisteredObject();
                rateConvention      = (FXRateConvention) rateConvention.getRegisteredObject();
                ccyPairGroup.setFXRateConvention(rateConvention);
                // register returns null for null input, so a null group or basis list is stored as
                // null.
                ccyPairGroups = register(ccyPairGroups);
                ccyPairGroup.setCurrencyPairGroups(ccyPairGroups);
                rateBases = register(rateBases);
                ccyPairGroup.setFXRateBasisReferences(rateBases);

                callProductService(config);

                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(config);
                // One notification covers every change, but each changed aspect gets its own log
                // entry. Unchanged aspects write no entry.
                if (isCurrencyPairGroupChanged)
                {
                    PriceMakingChangeLogger.logChange("U", config,  Action.CONFIGURATION_CURRENCY_PAIRS_GROUP, oldValue, newValue);
                }
                if (isRateConventionChanged)
                {
                    PriceMakingChangeLogger.logChange("U", config,  Action.CONFIGURATION_FXRATE_CONVENTION, oldValue1, newValue1);
                }
                if (isRateBasesChanged)
                {
                    PriceMakingChangeLogger.logChange("U", config,  Action.CONFIGURATION_RATE_BASIS, oldValue2, newValue2);
                }
                txService.commit(tx);
			}
            catch(Exception e)
            {
            	StringBuilder s = new StringBuilder(200);
            	s.append(this).append(".setCurrencyPairs ");
            	s.append("{ config = ").append(config);
            	s.append(", rateConvention = ").append(rateConvention);
            	s.append(", ccyPairGroups = ").append(ccyPairGroups);
            	s.append(", rateBases = ").append(rateBases);
            	s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
		}
	}

	/**
	 * Same flow as the three-collection variant, but bases are split into included and excluded
	 * lists. Both lists are validated against the new convention's effective bases. At least one
	 * group or included basis is required. Excluded bases alone do not satisfy that rule.
	 */
	public void setCurrencyPairs(Configuration config, FXRateConvention rateConvention,
                                 Collection<CurrencyPairGroup> ccyPairGroups,
                                 Collection<FXRateBasis> rateBasesIncluded,
                                 Collection<FXRateBasis> rateBasesExcluded)
	{
        CurrencyPairGroup ccyPairGroup = config.getCurrencyPairGroup();

        if(log.isDebugEnabled())
        {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setCurrencyPairs ");
            s.append("{ config = ").append(config);
            s.append(", ccyPairGroup = ").append(ccyPairGroup);
            s.append(", old rate convention = ").append(ccyPairGroup.getFXRateConvention());
            s.append(", new rate convention = ").append(rateConvention);
            s.append(", old ccy pair groups = ").append(new ArrayList(ccyPairGroup.getCurrencyPairGroups()));
            s.append(", new ccy pair groups = ").append(ccyPairGroups);
            s.append(", old included rate bases = ").append(ccyPairGroup.getIncludedFXRateBasis());
            s.append(", new included rate bases = ").append(rateBasesIncluded);
            s.append(", old excluded rate bases = ").append(ccyPairGroup.getExcludedFXRateBasis());
            s.append(", new excluded rate bases = ").append(rateBasesExcluded);
            s.append('}');
            log.debug(s.toString());
        }

        if(!contains(getRateConventions(), rateConvention))
            throw new IdcIllegalArgumentException("Invalid rate convention " + rateConvention + " for configuration " + config);
        if(!CollectionUtil.isEmpty(ccyPairGroups) &&
                !containsAll(getCurrencyPairGroups(), ccyPairGroups)  )
            throw new IdcIllegalArgumentException("Invalid currency pair groups " + ccyPairGroups + " for configuration "+ config);

        if(!CollectionUtil.isEmpty(rateBasesIncluded) &&
                !containsAll(getEffectiveFXRateBases(rateConvention), rateBasesIncluded)  )
            throw new IdcIllegalArgumentException("Invalid rate bases " + rateBasesIncluded + " for configuration "+ config);

        if(!CollectionUtil.isEmpty(rateBasesExcluded) &&
                !containsAll(getEffectiveFXRateBases(rateConvention), rateBasesExcluded)  )
            throw new IdcIllegalArgumentException("Invalid rate bases " + rateBasesExcluded + " for configuration "+ config);

        if(CollectionUtil.isEmpty(ccyPairGroups) && CollectionUtil.isEmpty(rateBasesIncluded))
            throw new IdcIllegalArgumentException("Must define at least one currency pair for configuration " + config);


        boolean isRateConventionChanged =  !rateConvention.isSameAs(ccyPairGroup.getFXRateConvention());
        boolean isCurrencyPairGroupChanged = !isSame(ccyPairGroups, ccyPairGroup.getCurrencyPairGroups());
        boolean isRateBasesChanged         = !isSame(rateBasesIncluded, ccyPairGroup.getFXRateBasisReferences());
        // A change to the excluded list alone is enough to open the transaction and write its own
        // log entry.
        boolean isRateBasesExcludedChanged = !isSame(rateBasesExcluded, ccyPairGroup.getExcludedFXRateBasis());

        if(isRateConventionChanged ||
                isCurrencyPairGroupChanged || isRateBasesChanged|| isRateBasesExcludedChanged)
        {

            String oldValue = ObjectToStringTranslator.translateCurrencyPairGroups(ccyPairGroup.getCurrencyPairGroups());
            String newValue = ObjectToStringTranslator.translateCurrencyPairGroups(ccyPairGroups);

            String oldValue1 = ObjectToStringTranslator.translateRateConvention(ccyPairGroup.getFXRateConvention());
            String newValue1 = ObjectToStringTranslator.translateRateConvention(rateConvention);

            String oldValue2 = ObjectToStringTranslator.translateRateBasis(ccyPairGroup.getIncludedFXRateBasis());
            String newValue2 = ObjectToStringTranslator.translateRateBasis(rateBasesIncluded);

            String oldValue3 = ObjectToStringTranslator.translateRateBasis(ccyPairGroup.getExcludedFXRateBasis());
            String newValue3 = ObjectToStringTranslator.translateRateBasis(rateBasesExcluded);

            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction     tx        = txService.start(readOnlyClasses);
            try
            {
                config = (Configuration) config.getRegisteredObject();
                ccyPairGroup  = (CurrencyPairGroup) config.getCurrencyPairGroup().getRegisteredObject();
                rateConvention= (FXRateConvention) rateConvention.getRegisteredObject();
                ccyPairGroup.setFXRateConvention(rateConvention);
                ccyPairGroups = register(ccyPairGroups);
                ccyPairGroup.setCurrencyPairGroups(ccyPairGroups);
                // The excluded list is registered and written before the included list.
                rateBasesExcluded = register(rateBasesExcluded);
                ccyPairGroup.setExcludedFXRateBasis(rateBasesExcluded);
                rateBasesIncluded = register(rateBasesIncluded);
                ccyPairGroup.setIncludedFXRateBasis(rateBasesIncluded);

                callProductService(config);

                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(config);
                if (isCurrencyPairGroupChanged)
                {
                    PriceMakingChangeLogger.logChange("U", config,  Action.CONFIGURATION_CURRENCY_PAIRS_GROUP, oldValue, newValue);
                }
                if (isRateConventionChanged)
                {
                    PriceMakingChangeLogger.logChange("U", config,  Action.CONFIGURATION_FXRATE_CONVENTION, oldValue1, newValue1);
                }
                if (isRateBasesChanged)
                {
                    PriceMakingChangeLogger.logChange("U", config,  Action.CONFIGURATION_RATE_BASIS, oldValue2, newValue2);
                }
                if (isRateBasesExcludedChanged)
                {
                    PriceMakingChangeLogger.logChange("U", config, Action.CONFIGURATION_RATE_BASIS_EXCLUDED, oldValue3, newValue3);
                }
                txService.commit(tx);
            }
            catch(Exception e)
            {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setCurrencyPairs ");
                s.append("{ config = ").append(config);
                s.append(", rateConvention = ").append(rateConvention);
                s.append(", ccyPairGroups = ").append(ccyPairGroups);
                s.append(", included rateBases = ").append(rateBasesIncluded);
                s.append(", excluded rateBases = ").append(rateBasesExcluded);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
        }
	}

	// Runs inside the caller's transaction; changes are collected into notes and logs.
	public void setNonTierSpreadsDetails(boolean forSingle, Configuration config, Configuration guiConfig,
	        Collection<UpdateNotificationC> notes, Collection<PriceMakingChangeC> logs)
	{
        // Compares each guiConfig field with config. Where they differ, it copies the value and
        // appends one notification and one change log entry, sending nothing itself. config should
        // already be a registered copy, because the writes go straight to it. Both aggregator
        // setters and the public overload call it inside their open transaction.
        if(log.isDebugEnabled())
        {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setNonTierSpreadsDetails ");
            s.append("{ config = ").append(config);
            s.append(", old isSpreadMinimumEnabled = ").append(config.isSpreadMinimumEnabled());
            s.append(", new isSpreadMinimumEnabled = ").append(guiConfig.isSpreadMinimumEnabled());
            s.append(", old spreadMinimum = ").append(config.getSpreadMinimum());
            s.append(", new spreadMinimum = ").append(guiConfig.getSpreadMinimum());
            s.append(", old spreadMinimumBias = ").append(config.getSpreadBias());
            s.append(", new spreadMinimumBias = ").append(guiConfig.getSpreadBias());
            s.append(", old isSpreadMaximumEnabled = ").append(config.isSpreadMaximumEnabled());
            s.append(", new isSpreadMaximumEnabled = ").append(guiConfig.isSpreadMaximumEnabled());            
            s.append(", old spreadMaximum = ").append(config.getSpreadMaximum());
            s.append(", new spreadMaximum = ").append(guiConfig.getSpreadMaximum());
            s.append(", old spreadMaximumBias = ").append(config.getSpreadMaximumBias());
            s.append(", new spreadMaximumBias = ").append(guiConfig.getSpreadMaximumBias());
            s.append(", old isRFSSpreadMinimumEnabled = ").append(config.isRFSSpreadMinimumEnabled());
            s.append(", new isRFSSpreadMinimumEnabled = ").append(guiConfig.isRFSSpreadMinimumEnabled());
            s.append(", old rfsSpreadMinimum = ").append(config.getRFSSpreadMinimum());
            s.append(", new rfsSpreadMinimum = ").append(guiConfig.getRFSSpreadMinimum());
            s.append(", old rfsSpreadMinimumBias = ").append(config.getRFSSpreadMinimumBias());
            s.append(", new rfsSpreadMinimumBias = ").append(guiConfig.getRFSSpreadMinimumBias());
            s.append(", old isRFSSpreadMaximumEnabled = ").append(config.isRFSSpreadMaximumEnabled());
            s.append(", new isRFSSpreadMaximumEnabled = ").append(guiConfig.isRFSSpreadMaximumEnabled());
            s.append(", old rfsSpreadMaximum = ").append(config.getRFSSpreadMaximum());
            s.append(", new rfsSpreadMaximum = ").append(guiConfig.getRFSSpreadMaximum());
            s.append(", old rfsSpreadMaximumBias = ").append(config.getRFSSpreadMaximumBias());
            s.append(", new rfsSpreadMaximumBias = ").append(guiConfig.getRFSSpreadMaximumBias());
            s.append('}');
            log.debug(s.toString());
        }

		// All four spread values must be zero or more, and zero is accepted. The four biases must
		// be non-null. Every check runs before any assignment, so a rejected call leaves config
		// untouched by this method.
		if(guiConfig.getSpreadMinimum() < 0)
		    throw new IdcIllegalArgumentException("Invalid spread minimum " + guiConfig.getSpreadMinimum() + " for configuration " + config);
		if(guiConfig.getSpreadMinimumBias() == null) throw new IdcNullArgumentException(SpreadBias.class);

		if(guiConfig.getSpreadMaximum() < 0)
                    throw new IdcIllegalArgumentException("Invalid spread maximum " + guiConfig.getSpreadMaximum() + " for configuration " + config);
		if(guiConfig.getSpreadMaximumBias() == null) throw new IdcNullArgumentException(SpreadBias.class);

		if(guiConfig.getRFSSpreadMinimum() < 0)
                    throw new IdcIllegalArgumentException("Invalid RFS spread minimum " + guiConfig.getRFSSpreadMinimum() + " for configuration " + config);
        if(guiConfig.getRFSSpreadMinimumBias() == null) throw new IdcNullArgumentException(SpreadBias.class);

        if(guiConfig.getRFSSpreadMaximum() < 0)
                    throw new IdcIllegalArgumentException("Invalid RFS spread maximum " + guiConfig.getRFSSpreadMaximum() + " for configuration " + config);
        if(guiConfig.getRFSSpreadMaximumBias() == null) throw new IdcNullArgumentException(SpreadBias.class);

        // assignments

        if (guiConfig.isSpreadMinimumEnabled() != config.isSpreadMinimumEnabled())
        {
            // The old value is rendered before the setter runs. Otherwise the log would show the
            // new value on both sides.
            String oldMinSpreadValue = ObjectToStringTranslator.defaultTranslator(config.isSpreadMinimumEnabled());
            String newMinSpreadValue = ObjectToStringTranslator.defaultTranslator(guiConfig.isSpreadMinimumEnabled()); 	              
            config.setSpreadMinimumEnabled(guiConfig.isSpreadMinimumEnabled());
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_MIN_SPREAD));
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_MIN_SPREAD, oldMinSpreadValue, newMinSpreadValue));
        }     
        if (guiConfig.isSpreadMaximumEnabled() !=config.isSpreadMaximumEnabled())
        {
            String oldMaxSpreadValue = ObjectToStringTranslator.defaultTranslator(config.isSpreadMaximumEnabled());
            String newMaxSpreadValue = ObjectToStringTranslator.defaultTranslator(guiConfig.isSpreadMaximumEnabled());
            config.setSpreadMaximumEnabled(guiConfig.isSpreadMaximumEnabled());
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_MAX_SPREAD));
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_MAX_SPREAD, oldMaxSpreadValue, newMaxSpreadValue));
        }
        
        // Handled for both single- and multi-tier callers, like the enabled flags above.
        if (guiConfig.getUseOrderAmountToDerivePostTradeSpread() !=config.getUseOrderAmountToDerivePostTradeSpread())
        {
            String oldValue = ObjectToStringTranslator.defaultTranslator(config.getUseOrderAmountToDerivePostTradeSpread());
            String newValue = ObjectToStringTranslator.defaultTranslator(guiConfig.getUseOrderAmountToDerivePostTradeSpread());

            config.setUseOrderAmountToDerivePostTradeSpread(guiConfig.getUseOrderAmountToDerivePostTradeSpread());
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_USE_ORDER_AMOUNT));
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_USE_ORDER_AMOUNT, oldValue, newValue));            
        }

        // forSingle gates only the ESP minimum and maximum values. For example, with a config
        // minimum of 0.5 and a GUI minimum of 0.7, forSingle true stores 0.7 and logs the old and
        // new values, while the multi-tier caller passes false and leaves 0.5 in place.
        if (forSingle && guiConfig.getSpreadMinimum() != config.getSpreadMinimum())
        {
            String oldv = ObjectToStringTranslator.defaultTranslator(config.getSpreadMinimum());
            String newv = ObjectToStringTranslator.defaultTranslator(guiConfig.getSpreadMinimum());
            config.setSpreadMinimum(guiConfig.getSpreadMinimum());
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_SINGLE_TIER_MIN_SPREAD, oldv, newv));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_MIN_SPREAD_MODIFIED));
        }
        if (forSingle && guiConfig.getSpreadMaximum() != config.getSpreadMaximum())
        {
            String oldv = ObjectToStringTranslator.defaultTranslator(config.getSpreadMaximum());
            String newv = ObjectToStringTranslator.defaultTranslator(guiConfig.getSpreadMaximum());
            config.setSpreadMaximum(guiConfig.getSpreadMaximum());
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_SINGLE_TIER_MAX_SPREAD, oldv, newv));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_MAX_SPREAD_MODIFIED));
        }
        // A bias change appends the same notification action as a minimum value change. A call
        // that changes both therefore adds MIN_SPREAD_MODIFIED twice, and both are sent.
        if (!guiConfig.getSpreadBias().equals(config.getSpreadBias()))
        {
            String oldValue = ObjectToStringTranslator.translateSpreadBias(config.getSpreadBias());
            String newValue = ObjectToStringTranslator.translateSpreadBias(guiConfig.getSpreadBias());
            config.setSpreadBias(guiConfig.getSpreadBias());
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_SINGLE_TIER_SPREAD_BIAS, oldValue, newValue));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_MIN_SPREAD_MODIFIED));
        }
        if (!guiConfig.getSpreadMaximumBias().equals(config.getSpreadMaximumBias()))
        {
            String oldValue = ObjectToStringTranslator.translateSpreadBias(config.getSpreadMaximumBias());
            String newValue = ObjectToStringTranslator.translateSpreadBias(guiConfig.getSpreadMaximumBias());
            config.setSpreadMaximumBias(guiConfig.getSpreadMaximumBias());
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_SINGLE_TIER_SPREAD_MAX_BIAS, oldValue, newValue));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_MAX_SPREAD_MODIFIED));
        }
        // The RFS enabled flags, values and biases are compared and copied whatever forSingle is.
        if (guiConfig.isRFSSpreadMinimumEnabled() != config.isRFSSpreadMinimumEnabled())
        {
            String oldv = ObjectToStringTranslator.defaultTranslator(config.isRFSSpreadMinimumEnabled());
            String newv = ObjectToStringTranslator.defaultTranslator(guiConfig.isRFSSpreadMinimumEnabled());  
            config.setRFSSpreadMinimumEnabled(guiConfig.isRFSSpreadMinimumEnabled());
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_RFS_SPREAD_MIN_ENABLED, oldv, newv));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_RFS_MIN_SPREAD_MODIFIED));
        }
        if (guiConfig.isRFSSpreadMaximumEnabled() != config.isRFSSpreadMaximumEnabled())
        {
            String oldv = ObjectToStringTranslator.defaultTranslator(config.isRFSSpreadMaximumEnabled());
            String newv = ObjectToStringTranslator.defaultTranslator(guiConfig.isRFSSpreadMaximumEnabled());  
            config.setRFSSpreadMaximumEnabled(guiConfig.isRFSSpreadMaximumEnabled());        
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_RFS_SPREAD_MAX_ENABLED, oldv, newv));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_RFS_MAX_SPREAD_MODIFIED));
        }        
        // The comparison is exact, so any difference in the value, however small, counts as a
        // change and writes a log entry.
        if (guiConfig.getRFSSpreadMinimum() != config.getRFSSpreadMinimum())
        {
            String oldv = ObjectToStringTranslator.defaultTranslator(config.getRFSSpreadMinimum());
            String newv = ObjectToStringTranslator.defaultTranslator(guiConfig.getRFSSpreadMinimum());  
            config.setRFSSpreadMinimum(guiConfig.getRFSSpreadMinimum());
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_RFS_SPREAD_MIN_SPREAD, oldv, newv));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_RFS_MIN_SPREAD_MODIFIED));
        }

        if (guiConfig.getRFSSpreadMaximum() != config.getRFSSpreadMaximum())
        {
            String oldv = ObjectToStringTranslator.defaultTranslator(config.getRFSSpreadMaximum());
            String newv = ObjectToStringTranslator.defaultTranslator(guiConfig.getRFSSpreadMaximum());  
            config.setRFSSpreadMaximum(guiConfig.getRFSSpreadMaximum());
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_RFS_SPREAD_MAX_SPREAD, oldv, newv));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_RFS_MAX_SPREAD_MODIFIED));
        }

        // Biases are compared with equals on the GUI value, so a null GUI bias would fail here.
        // The null check above guards this for the RFS biases.
        if (!guiConfig.getRFSSpreadMinimumBias().equals(config.getRFSSpreadMinimumBias()))
        {
            String oldv = ObjectToStringTranslator.translateSpreadBias(config.getRFSSpreadMinimumBias());
            String newv = ObjectToStringTranslator.translateSpreadBias(guiConfig.getRFSSpreadMinimumBias());                        
            config.setRFSSpreadMinimumBias(guiConfig.getRFSSpreadMinimumBias());
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_RFS_SPREAD_MIN_SPREAD_BIAS, oldv, newv));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_RFS_MIN_SPREAD_MODIFIED));
        }
        
        if (!guiConfig.getRFSSpreadMaximumBias().equals(config.getRFSSpreadMaximumBias()))
        {
            String oldv = ObjectToStringTranslator.translateSpreadBias(config.getRFSSpreadMaximumBias());
            String newv = ObjectToStringTranslator.translateSpreadBias(guiConfig.getRFSSpreadMaximumBias());                  
            config.setRFSSpreadMaximumBias(guiConfig.getRFSSpreadMaximumBias());
            logs.add(new PriceMakingChangeC("U", config, Action.CONFIGURATION_RFS_SPREAD_MAX_SPREAD_BIAS, oldv, newv));
            notes.add(new UpdateNotificationC(config, Action.CONFIGURATION_RFS_MAX_SPREAD_MODIFIED));
        }                
	}

	/**
	 * Convenience form: builds a fresh configuration carrying only the given minimum spread and
	 * its bias, and passes it on as the GUI source. The other GUI fields keep whatever
	 * newConfiguration gives them.
	 */
	public void setSingleTierQuoteAggregator(Configuration config,
                                             SingleTierQuoteAggregator aggregator,
                                             double spread, SpreadBias bias)
    {
        Configuration guiConfig = ModelFactory.getInstance().newConfiguration();
        guiConfig.setSpreadMinimum (spread);
        guiConfig.setSpreadMinimumBias (bias);
        setSingleTierQuoteAggregator (config, aggregator, guiConfig);
    }

	/**
	 * Sets the single-tier aggregator if it differs, then applies the non-tier spread details with
	 * forSingle true, all in one transaction. The aggregator must be among the known aggregators.
	 * An unknown one throws before the transaction starts.
	 */
	public void setSingleTierQuoteAggregator(Configuration config,
                                             SingleTierQuoteAggregator aggregator,
                                             Configuration guiConfig)
	{
        if(log.isDebugEnabled()){
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setSingleTierQuoteAggregator ");
			s.append("{ config = ").append(config);
			s.append(", old aggregator = ").append(config.getQuoteAggregator());
			s.append(", new aggregator = ").append(aggregator);
			s.append('}');
			log.debug(s.toString());
		}

		if(!contains(getQuoteAggregators(), aggregator))
		    throw new IdcIllegalArgumentException("Invalid quote aggregator " + aggregator + " for configuration "+ config);

		// Validation uses isSameAs, but change detection uses equals on the aggregator.
		boolean isAggregatorModified = !aggregator.equals(config.getQuoteAggregator());

		// Because this flag is fixed at true, the transaction below opens on every call, even when
		// the aggregator is unchanged.
		boolean isNonTierSpreadsDetailsModified = true;

        if(isNonTierSpreadsDetailsModified || isAggregatorModified)
		{
	        // "Null" stands in for a configuration that has no aggregator yet. Both strings are
	        // taken before the configuration is switched to its registered copy.
	        String oldValue = config.getQuoteAggregator() == null ? "Null" : config.getQuoteAggregator().getLongName();
	        String newValue = aggregator.getLongName();

            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction     tx        = txService.start();
            try
            {
				UnitOfWork uow      = txService.get().getUOW();
                config     = (Configuration) config.getRegisteredObject();
                if (isAggregatorModified)
                {
                	// The UnitOfWork's registerObject returns the transaction's clone. That clone,
                	// not the caller's aggregator, is what the registered configuration must
                	// reference.
                	aggregator = (SingleTierQuoteAggregator) uow.registerObject(aggregator);
                	config.setQuoteAggregator(aggregator);
                }


                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();

                // The aggregator notification and log are sent at once. The spread notes and logs
                // collected below follow after them in the same transaction.
                if (isAggregatorModified)
                    remote.notifyUpdate(config);
                if (isAggregatorModified)
                {
                    PriceMakingChangeLogger.logChange("U", config, Action.CONFIGURATION_QUOTE_AGGREGATOR, oldValue, newValue);
                }


                Collection<UpdateNotificationC> notes = new ArrayList<UpdateNotificationC>();
                Collection<PriceMakingChangeC>  logs  = new ArrayList<PriceMakingChangeC>();

                setNonTierSpreadsDetails(true, config, guiConfig, notes, logs);

                for(UpdateNotificationC note : notes)
                    note.notify(remote);

                for(PriceMakingChangeC change :logs)
                    change.log();

                txService.commit(tx);
            }
            catch(Exception e)
            {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setSingleTierQuoteAggregator ");
                s.append("{ config = ").append(config);
                s.append(", aggregator = ").append(aggregator);
				s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
			}
		}
	}

	/**
	 * Convenience form: passes a fresh configuration as the GUI source, so the spread flags and
	 * ESP spread type come from newConfiguration's defaults.
	 */
	public void setMultiTierQuoteAggregator(Configuration config, MultiTierQuoteAggregator aggregator,
			                                Currency ccy,  Collection<Tier> tiers)
	{
	            Configuration guiConfig = ModelFactory.getInstance().newConfiguration();
	            setMultiTierQuoteAggregator(config, aggregator, ccy, tiers, guiConfig);
	        }

	    /**
	     * Sets the multi-tier aggregator, tier currency and tiers, then applies non-tier spread
	     * details with forSingle false, all in one transaction. A null currency is allowed and is
	     * logged as "Base Currency". Any other currency must come from the currencies of the
	     * configuration's current rate convention.
	     */
	    public void setMultiTierQuoteAggregator(Configuration config, MultiTierQuoteAggregator aggregator,
	                                            Currency ccy,  Collection<Tier> tiers, Configuration guiConfig)
		{
        if(log.isDebugEnabled()){
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMultiTierQuoteAggregator ");
			s.append("{ config = ").append(config);
			s.append(", old aggregator = ").append(config.getQuoteAggregator());
			s.append(", new aggregator = ").append(aggregator);
			s.append(", old ccy = ").append(config.getTierCurrency());
			s.append(", new ccy = ").append(ccy);
			s.append(", old tiers = ").append(config.getTiers());
			s.append(", new tiers = ").append(tiers);
			s.append('}');
			log.debug(s.toString());
		}

		if(!contains(getQuoteAggregators(), aggregator))
		    throw new IdcIllegalArgumentException("Invalid quote aggregator " + aggregator + " for configuration "+ config);
		if(ccy != null && !contains(getTierCurrencies(config.getCurrencyPairGroup().getFXRateConvention()), ccy))
		    throw new IdcIllegalArgumentException("Invalid tier currency " + ccy + " for configuration "+ config);

		boolean isQuoteAggregatorModified = !aggregator.equals(config.getQuoteAggregator());
		boolean isTierCurrencyModified = !EntityC.isEntitiesMatch(ccy, config.getTierCurrency());
		// Tier spreads count as enabled in the GUI when the minimum or the maximum is enabled, or
		// when the ESP spread type is anything other than DISABLED.
		boolean isGUITierSpreadsEnabled = (guiConfig.isSpreadMinimumEnabled() || guiConfig.isSpreadMaximumEnabled() || guiConfig.getESPSpread().getType() != SpreadType.DISABLED);
		// sortTiers changes the sort order on the caller's tier objects themselves, before any
		// transaction and even if the call later fails.
		tiers = sortTiers(tiers);

		// The tiers count as modified when CollectionUtil.containsAll, called with true, does not
		// match the sorted new tiers against the stored ones.
		boolean isTiersModified = !CollectionUtil.containsAll(tiers, config.getTiers(), true);

		if(log.isDebugEnabled())
			log.debug(this + ".setMultiTierQuoteAggregator aggregator.getName() = " + aggregator.getName());


		// The market quote aggregator skips tier validation unless tier spreads are enabled
		if (isTiersModified && (!aggregator.getName().equals("MultiTierMarketQuoteAggregator") || isGUITierSpreadsEnabled))
		    validateTiers(tiers);

		// Accumulated with |=, so any one difference sets it: the minimum flag, the maximum flag,
		// or the ESP spread type. A configuration with no ESP spread at all always counts as
		// modified.
		boolean isTierSpreadsEnabledModified = false;
		isTierSpreadsEnabledModified |= config.isSpreadMinimumEnabled() != guiConfig.isSpreadMinimumEnabled();
        isTierSpreadsEnabledModified |= config.isSpreadMaximumEnabled() != guiConfig.isSpreadMaximumEnabled();
        isTierSpreadsEnabledModified |= config.getESPSpread()== null || config.getESPSpread().getType() != guiConfig.getESPSpread().getType();
        // Fixed at true, so the transaction below opens on every call whatever the other flags
        // say.
        boolean isRFSSpreadChanges = true;

		if (isQuoteAggregatorModified || isTierCurrencyModified || isTiersModified || isTierSpreadsEnabledModified || isRFSSpreadChanges)
		{
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction     tx        = txService.start();
			try
			{
                config     = (Configuration) config.getRegisteredObject();
				UnitOfWork uow      = txService.get().getUOW();

                // These three change logs are written immediately, unlike the spread logs, which
                // are collected and written after the overload returns.
                if (isQuoteAggregatorModified)
                {
                    String oldQuoteAggValue = config.getQuoteAggregator() == null ? "Null" : config.getQuoteAggregator().getLongName();
                    String newQuoteAggValue = aggregator.getLongName();
                    aggregator = (MultiTierQuoteAggregator) uow.registerObject(aggregator);
                    config.setQuoteAggregator(aggregator);
                    PriceMakingChangeLogger.logChange("U", config, Action.CONFIGURATION_MULTI_TIER_QUOTE_AGGREGATOR, oldQuoteAggValue, newQuoteAggValue);
                }

                	if (isTierCurrencyModified)
	                {
	                        // A null currency on either side is shown as "Base Currency" in the
	                        // log.
	                        String oldValue1 = config.getTierCurrency() == null ? "Base Currency" : config.getTierCurrency().getName();
	                        String newValue1 = ccy == null ? "Base Currency" : ccy.getName();
	                        ccy = (Currency) uow.registerObject(ccy);
	                        config.setTierCurrency(ccy);

	                        PriceMakingChangeLogger.logChange("U", config, Action.CONFIGURATION_MULTI_TIER_CURRENCY, oldValue1, newValue1);
	                }
                	if (isTiersModified)
                	{
						// The old tiers are rendered against the stored configuration and the new
						// tiers against guiConfig.
						String oldValue2 = ObjectToStringTranslator.translateTiers(config.getTiers(), config);
						String newValue2 = ObjectToStringTranslator.translateTiers(tiers, guiConfig);
                	    // Each tier is replaced by its registered copy before the list is stored.
                	    tiers = (Collection<Tier>) register(tiers);
                        config.setTiers(tiers);

                        PriceMakingChangeLogger.logChange("U", config, Action.CONFIGURATION_MULTI_TIER_TIERS, oldValue2, newValue2);

                	}

                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                Collection<UpdateNotificationC> notes = new ArrayList<UpdateNotificationC>();
                Collection<PriceMakingChangeC>  logs  = new ArrayList<PriceMakingChangeC>();
                // forSingle false keeps the single-tier ESP minimum and maximum values untouched.
                // Bias, enabled-flag and RFS changes still apply.
                setNonTierSpreadsDetails(false, config, guiConfig, notes, logs);

                for(UpdateNotificationC note : notes)
                    note.notify(remote);

                for(PriceMakingChangeC change :logs)
                    change.log();

				// An aggregator or currency change sends a plain update. A change to the tiers
				// only sends an update tagged MIN_SPREAD_MODIFIED. Otherwise only the notes from
				// the overload went out.
				if (isQuoteAggregatorModified || isTierCurrencyModified)
				    remote.notifyUpdate(config);
				else if (isTiersModified)
					remote.notifyUpdate(config, Action.CONFIGURATION_MIN_SPREAD_MODIFIED);
                txService.commit(tx);
			}
            catch(Exception e)
			{
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setMultiTierQuoteAggregator ");
                s.append("{ config = ").append(config);
                s.append(", aggregator = ").append(aggregator);
                s.append(", ccy = ").append(ccy);
                s.append(", tiers = ").append(tiers);
				s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
		}
	}

	/**
	 * Requires at least one tier. Bid and offer limits, taken separately, must rise strictly from
	 * tier to tier, and a null limit may appear only where no later tier has a non-null one. For
	 * example, bids 1e6, 5e6, null pass. Bids 5e6, 1e6 fail, and so do null, 2e6.
	 */
	private void validateTiers(Collection<Tier> tiers)
	{
		if(CollectionUtil.isEmpty(tiers))
			throw new IdcIllegalArgumentException("Must have at least 1 tier.");

		// Starting from 0 means the first non-null limit must be above zero. A first bid of 0
		// fails the check.
		Double previousBid = 0d;
		Double previousOffer = 0d;

		for(Tier tier : tiers)
		{
			//All tiers except the last tier must have a non-null quote limit
			Double nextBid = tier.getBidLimit();
			// Once a null limit has been seen, any later non-null limit throws.
			if(previousBid == null && nextBid != null)
				throw new IdcIllegalArgumentException("Only the bid price on the last tier may be null.");

			//If the tier does not have a null quote limit, then it must be greater than the
			//one preceeding it.
			if(previousBid != null && nextBid != null && previousBid >= nextBid)
				throw new IdcIllegalArgumentException("Bid limit " + nextBid +
						" must be greater than the previous bid limit "+ previousBid);

			// The previous limit is updated even to null, which is what lets the check above catch
			// a value after a null.
			previousBid = nextBid;

            //All tiers except the last tier must have a non-null quote limit
            Double nextOffer = tier.getOfferLimit();
            if(previousOffer == null && nextOffer != null)
                throw new IdcIllegalArgumentException("Only the offer price on the last tier may be null.");

            //If the tier does not have a null quote limit, then it must be greater than the
            //one preceeding it.
            if(previousOffer != null && nextOffer != null && previousOffer >= nextOffer)
                throw new IdcIllegalArgumentException("Offer limit " + nextOffer +
                        " must be greater than the previous offer limit "+ previousOffer);

            previousOffer = nextOffer;

		}
	}

    /**
     * Sorts a copy by Tier's natural order, then numbers the tiers 0, 1, 2 and so on in that
     * order. For example, three tiers come back in sorted order with sort orders 0 to 2. The
     * returned list holds the same Tier objects, whose sort orders have now been changed.
     */
    private Collection<Tier> sortTiers(Collection<Tier> tiers)
    {
        List<Tier> sorted = new ArrayList<Tier>(tiers);
        Collections.sort(sorted);
        // set new order and for return
        Collection<Tier> sortTiers = new ArrayList<Tier>(tiers.size());
        int i = 0;
        for (Tier tier:sorted)
        {
            tier.setSortOrder(i++);
            sortTiers.add(tier);
        }
        return sortTiers;
    }

	/**
	 * A null method is rejected. NOP means no product resync, and the log shows each method's
	 * description.
	 */
	public void setEspExecutionMethod(Configuration config, ExecutionMethod method)
	{
		 if (method == null)
	            throw new IdcNullArgumentException(ExecutionMethod.class);
		 setValue(config, "espExecutionMethod", method, NOP, equals, description, Action.CONFIGURATION_ESP_EXECUTION_METHOD);
	}

    /**
     * Boolean flag compared with equals. SYNCH resyncs products when the flag changes.
     */
    public void setMarketRangeEnabledForEspExecution(Configuration config, boolean marketRangeEnabledForEspExecution)
    {
        setValue(config, "marketRangeEnabledForEspExecution", marketRangeEnabledForEspExecution, SYNCH, equals, Action.CONFIGURATION_MARKET_RANGE_ENABLED_FOR_ESP_EXECUTION);
    }

    /**
     * The double is boxed and compared with compareTo. SYNCH resyncs products on change.
     */
    public void setMarketRangeForEspExecution(Configuration config, double marketRangeForEspExecution)
    {
        setValue(config, "marketRangeForEspExecution", marketRangeForEspExecution, SYNCH, compareTo, Action.CONFIGURATION_MARKET_RANGE_FOR_ESP_EXECUTION);
    }
    
    /**
     * RFS counterpart of the ESP market range flag, with the same SYNCH behaviour.
     */
    public void setMarketRangeEnabledForRfsExecution(Configuration config, boolean marketRangeEnabledForRfsExecution)
    {
        setValue(config, "marketRangeEnabledForRfsExecution", marketRangeEnabledForRfsExecution, SYNCH, equals, Action.CONFIGURATION_MARKET_RANGE_ENABLED_FOR_RFS_EXECUTION);
    }
    
    /**
     * RFS counterpart of the ESP market range value, also compared with compareTo.
     */
    public void setMarketRangeForRfsExecution(Configuration config, double marketRangeForRfsExecution)
    {
        setValue(config, "marketRangeForRfsExecution", marketRangeForRfsExecution, SYNCH, compareTo, Action.CONFIGURATION_MARKET_RANGE_FOR_RFS_EXECUTION);
    }    

	/**
	 * A null method is rejected before setValue. The log uses descriptions, and products are not
	 * resynced.
	 */
	public void setRfsExecutionMethod(Configuration config, ExecutionMethod method)
	{
		if (method == null)
			throw new IdcNullArgumentException(ExecutionMethod.class);
		setValue(config, "rfsExecutionMethod", method, NOP, equals, description, Action.CONFIGURATION_RFS_EXECUTION_METHOD);
	}

	/**
	 * The sorter must be one of the known proxy sorters by isSameAs. The log shows short names.
	 */
	public void setPriceSorter(Configuration config, PriceSorter sorter)
	{
		if(!contains(getPriceSorters(), sorter))
		    throw new IdcIllegalArgumentException("Invalid price sorter " + sorter +" for configuration "+ config);
		setValue(config, "priceSorter", sorter, NOP, equals, shortName, Action.CONFIGURATION_PRICE_SORTER);
	}
	
    /**
     * Goes through the short setValue form: NOP flags and the default translator.
     */
    public void setApplyFixedSpreadsLast(Configuration config, boolean b)
    {
        setValue(config, "applyFixedSpreadsLast", b, equals, Action.CONFIGURATION_SPREAD_PRIORITY);
    }
    
    /**
     * Logged with the spread priority's description under its own action, separate from the
     * fixed-spreads flag.
     */
    public void setSpreadPriority(Configuration config, SpreadPriority sp)
    {
        setValue(config, "spreadPriority", sp, NOP, equals, description, Action.CONFIGURATION_SPREAD_PRIORITY2);
    }

	/**
	 * A changed pricing source string resyncs products.
	 */
	public void setPricingSource(Configuration config, String ps)
	{
        setValue(config, "pricingSource", ps, SYNCH, equals, Action.CONFIGURATION_PRICING_SOURCE);
	}

	/**
	 * Every filter must be a known proxy filter. An empty list passes, since containsAll accepts
	 * no candidates. The list is stored as given, without registering its elements.
	 */
	public void setQuoteFilters(Configuration config, List<QuoteFilter> filters)
	{
		if(!containsAll(getQuoteFilters(), filters))
		    throw new IdcIllegalArgumentException("Invalid quote filters " + filters + " for configuration " + config);

        StringValueFunction translator = new StringValueFunction()
        {
            public String getString(Object o)
            {
                // Renders the filter list for the change log.
                return ObjectToStringTranslator.translateQuoteFilters((List<QuoteFilter>)o);
            }
        };

        setValue(config, "quoteFilters", filters, NOP, equals, translator, Action.CONFIGURATION_QUOTE_FILTERS);
	}

	/**
	 * Zero is accepted and negative values are rejected. compareTo decides whether the value
	 * changed.
	 */
	public void setStalenessInterval(Configuration config, long interval)
	{
		if(interval < 0) throw new IdcIllegalArgumentException("Invalid staleness interval " + interval + " for configuration " + config );
        setValue(config, "stalenessInterval", interval, compareTo, Action.CONFIGURATION_STALENESS_INTERVAL);
	}

	/**
	 * Checks every provider against the owning organization's allowed providers, then delegates.
	 * One unknown provider rejects the whole list before any transaction.
	 */
	public void setPriceProviders(Configuration config, List<Organization> providers)
	{
		if(log.isDebugEnabled()){
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setPriceProviders ");
			s.append("{ config = ").append(config);
			s.append(", old providers = ").append(new ArrayList(config.getPriceProviders()));
			s.append(", new providers = ").append(providers);
			s.append('}');
			log.debug(s.toString());
		}
		Organization org = getOrganization(config);
		Collection<Organization> allowedProviders =  getProviders(org);
		if(!containsAll(allowedProviders, providers))
		{
		    throw new IdcIllegalArgumentException("Invalid price providers " + providers + " for configuration " + config +
		    		". allowed providers " + allowedProviders);
		}
		setPriceProvidersWithoutValidation(config, providers);
           }

	/**
	 * REGISTER replaces each organization with its registered copy before storing. The change
	 * check comes from getSetEqualsEqualityCheck, while order providers are compared with equals.
	 */
	public void setPriceProvidersWithoutValidation(Configuration config, List<Organization> providers)
	{
        StringValueFunction translator = new StringValueFunction()
        {
            public String getString(Object o)
            {
                return ObjectToStringTranslator.translateOrganization((Collection<Organization>)o);
            }
        };
        setValue(config, "priceProviders", providers, REGISTER, EqualityCheckFactory.getSetEqualsEqualityCheck(), translator, Action.CONFIGURATION_PRICE_PROVIDERS_LIST);
	}

	/**
	 * Same validation as price providers, against the same allowed list.
	 */
	public void setOrderProviders(Configuration config, List<Organization> providers)
	{
        if(log.isDebugEnabled()){
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOrderProviders ");
			s.append("{ config = ").append(config);
			s.append(", old providers = ").append(new ArrayList(config.getOrderProviders()));
			s.append(", new providers = ").append(providers);
			s.append('}');
			log.debug(s.toString());
		}

		Organization org  = getOrganization(config);
		Collection<Organization> allowedProviders =  getProviders(org);
		if(!containsAll(allowedProviders, providers))
		{
            throw new IdcIllegalArgumentException("Invalid order providers " + providers + " for configuration " + config +
                    ". allowed providers " + allowedProviders);
		}
		setOrderProvidersWithoutValidation(config, providers);
	}

	/**
	 * Same storage path as price providers, but the change check is plain equals on the lists.
	 */
	public void setOrderProvidersWithoutValidation(Configuration config, List<Organization> providers)
	{
        StringValueFunction translator = new StringValueFunction()
        {
            public String getString(Object o)
            {
                return ObjectToStringTranslator.translateOrganization((Collection<Organization>)o);
            }
        };
        setValue(config, "orderProviders", providers, REGISTER, equals, translator, Action.CONFIGURATION_ORDER_PROVIDERS_LIST);
	}

    /**
     * Follows the configuration to its stream, then to the stream's broker organization function,
     * then to its organization. A configuration without a stream fails here.
     */
    private Organization getOrganization(Configuration config)
    {
        Stream stream = config.getStream();
        BrokerOrganizationFunction function = stream.getBrokerOrganizationFunction();
        return function.getOrganization();
    }

    public void setSpreadMinimumEnabled(Configuration config, boolean isSpreadMinimumEnabled)
    {
    	// The property name "spreadMinimumEnabled" must match a bean property for PropertyUtils.
    	// Otherwise the read yields null and the write fails inside the transaction.
    	setValue(config, "spreadMinimumEnabled", isSpreadMinimumEnabled, equals, Action.CONFIGURATION_MIN_SPREAD);
    }

	/**
	 * The channel override flag and the two channel flags below all resync products when they
	 * change.
	 */
	public void setChannelOverrideEnabled(Configuration config, boolean overrideChannels)
	{
		setValue(config, "channelOverrideEnabled", overrideChannels, SYNCH, equals, Action.CONFIGURATION_OVERRIDE_CHANNEL);
	}

	public void setRFSEnabled(Configuration config, boolean rfsEnabled)
	{
	    setValue(config, "RFSEnabled", rfsEnabled, SYNCH, equals, Action.CONFIGURATION_RFS_CHANNEL);
	}

	public void setESPEnabled(Configuration config, boolean espEnabled)
	{
		setValue(config, "ESPEnabled", espEnabled, SYNCH, equals, Action.CONFIGURATION_ESP_CHANNEL);
	}

	/**
	 * Every caller in this class that resyncs products comes through here with false.
	 * removeConfiguration calls the product service directly with true.
	 */
	private void callProductService(Configuration config)
	{
        ProductService productService = AdminFactory.getInstance().getProductService();
        productService.setProducts(config, false);
	}

	/**
	 * Zero is accepted and negative values are rejected before any transaction.
	 */
	public void setRequestExpiry(Configuration config, long requestExpiry)
	{
	    if(requestExpiry < 0)
	        throw new IdcIllegalArgumentException("Invalid request expiration " + requestExpiry + " for config " + config);

	    setValue(config, "requestExpiry", requestExpiry, compareTo, Action.CONFIGURATION_REQUEST_EXPIRY);
	}

	/**
	 * Tenors are compared with compareTo and logged with the default translator.
	 */
	public void setMaximumTenor(Configuration config, Tenor maximumTenor)
	{
        setValue(config, "maximumTenor", maximumTenor, compareTo, Action.CONFIGURATION_MAX_TENOR);
	}

	/**
	 * A null spread is allowed. Otherwise the bid, offer and mid spreads must each be zero or
	 * more. The change check is isSameAs, and the log text comes from the ESP spread translator
	 * built for this configuration.
	 */
	public void setESPSpread(Configuration config, Spread espSpread)
	{
		if (espSpread != null && (espSpread.getBidSpread() < 0 || espSpread.getOfferSpread() < 0
		        || espSpread.getMidSpread() < 0))
		    throw new IdcIllegalArgumentException("Invalid ESP Spread for configuration " + config);
        ESPSpreadStringValueFunction spread = new ESPSpreadStringValueFunction(config);
        setValue(config, "ESPSpread", espSpread, NOP, isSameAs, spread, Action.CONFIGURATION_ESP_SPREAD);
	}

	/**
	 * Compared with isSameAs, without product resync. The log text comes from the RFS spread
	 * translator.
	 */
	public void setSpotSpread(Configuration config, Spread spotSpread)
    {
        StringValueFunction rfsspread = new RFSSpreadStringValueFunction(config);
        setValue(config, "spotSpread", spotSpread, NOP, isSameAs, rfsspread, Action.CONFIGURATION_SPOT_SPREAD);
    }

    /**
     * Same handling as the spot spread, for the swap spread.
     */
    public void setSwapSpread(Configuration config, Spread swapSpread)
    {
        StringValueFunction rfsspread = new RFSSpreadStringValueFunction(config);
        setValue(config, "swapSpread", swapSpread, NOP, isSameAs, rfsspread, Action.CONFIGURATION_SWAP_SPREAD);
    }

	public void setRFSSpreadPreserved(Configuration config, boolean isRFSSpreadPreserved)
    {
        // Goes through the short setValue form, with no resync.
        setValue(config, "RFSSpreadPreserved", isRFSSpreadPreserved, equals, Action.CONFIGURATION_RFS_SPREAD_PRESERVED);
    }

	/**
	 * The log text uses the configuration's current pre- and post-trade outright bases. REGISTER
	 * stores registered copies of the tenor spreads, and the change check is the order-sensitive
	 * tenor comparison.
	 */
	public void setOutrightTenorSpreads(Configuration config, Collection<TenorSpread> outrightTenorSpreads)
	{
		String postTradeSpreadBasis = config.getPostCalculationBasisTenorOTR().toString();
		String preTradeSpreadBasis = config.getCalculationBasisTenorOTR().toString();
        setValue(config, "outrightTenorSpreads", outrightTenorSpreads, REGISTER, getTenorSpreadCollectionEqualityCheck(), new TenorSpreadsStringValueFunction(config,true,preTradeSpreadBasis,postTradeSpreadBasis), Action.CONFIGURATION_OUTRIGHT_TENOR_SPREAD);
	}
	
    /**
     * The new bases are used only to render the log text. They are not stored on the
     * configuration.
     */
    public void setOutrightTenorSpreads(Configuration config, Collection<TenorSpread> outrightTenorSpreads, CalculationBasis newPreBasis, CalculationBasis newPostBasis)
   {
	   String preTradeSpreadBasis = newPreBasis.toString();
       String postTradeSpreadBasis = newPostBasis.toString();
       setValue(config, "outrightTenorSpreads", outrightTenorSpreads, REGISTER, getTenorSpreadCollectionEqualityCheck(), new TenorSpreadsStringValueFunction(config,true,preTradeSpreadBasis,postTradeSpreadBasis), Action.CONFIGURATION_OUTRIGHT_TENOR_SPREAD);
   }


	/**
	 * Like the outright form, but it reads the swap bases and passes false to the translator.
	 */
	public void setSwapTenorSpreads(Configuration config, Collection<TenorSpread> swapTenorSpreads)
	{
		String postTradeSpreadBasis = config.getPostCalculationBasisTenorSwap().toString();
		String preTradeSpreadBasis = config.getCalculationBasisTenorSwap().toString();		
        setValue(config, "swapTenorSpreads", swapTenorSpreads, REGISTER, getTenorSpreadCollectionEqualityCheck(), new TenorSpreadsStringValueFunction(config,false,preTradeSpreadBasis,postTradeSpreadBasis), Action.CONFIGURATION_SWAP_TENOR_SPREAD);
	}
	
	
    /**
     * Takes the old basis strings first, then stores the two new bases, each in its own setValue
     * transaction, and only then the spreads. The log text therefore uses the bases that were in
     * place before.
     */
    public void setSwapTenorSpreads(Configuration config, Collection<TenorSpread> swapTenorSpreads,CalculationBasis newPreBasis, CalculationBasis newPostBasis)
    {
		String postTradeSpreadBasis = config.getPostCalculationBasisTenorSwap().toString();
		String preTradeSpreadBasis = config.getCalculationBasisTenorSwap().toString();		
		setCalculationBasisTenorSwap(config, newPreBasis);
		setPostCalculationBasisTenorSwap(config, newPostBasis);
        setValue(config, "swapTenorSpreads", swapTenorSpreads, REGISTER, getTenorSpreadCollectionEqualityCheck(), new TenorSpreadsStringValueFunction(config,false,preTradeSpreadBasis,postTradeSpreadBasis), Action.CONFIGURATION_SWAP_TENOR_SPREAD);
    }

	public void setTenorSpreadType(Configuration config, int tenorSpreadType)
	{
        // The int is mapped through SpreadType.valueOf and compared by identity. SYNCH resyncs
        // products.
        setValue(config, "tenorSpreadType", SpreadType.valueOf(tenorSpreadType), SYNCH, identity, Action.CONFIGURATION_TENOR_SPREAD_TYPE);
	}

    public void setSwapTenorSpreadOverride(Configuration config, boolean swapTenorSpreadOverride)
    {
        setValue(config, "swapTenorSpreadOverride", swapTenorSpreadOverride, equals, Action.CONFIGURATION_SWAP_TENOR_SPREAD_OVERRIDE);
    }

    public void setTenorSpreadInterpolationEnabled(Configuration config, boolean tenorSpreadInterpolationEnabled)
    {
        setValue(config, "tenorSpreadInterpolationEnabled", tenorSpreadInterpolationEnabled, equals, Action.CONFIGURATION_TENORSPREAD_INTERPOLATION_ENABLED);
    }

    public void setESPExecutionRuleConditions(Configuration config, Collection<ExecutionRuleCondition> guiEspExecutionRuleConditions)
    {
        // With no ESP rule yet, it builds one named "ESP_" plus the object id, for example
        // "ESP_42", and describes it by organization, stream and configuration short names. The
        // service then stores the conditions. Unlike the RFS and auto-cover forms, it calls the
        // service even when the conditions are unchanged.
        ExecutionRule executionRule = config.getESPExecutionRule();
		ExecutionRuleService execRuleService = AdminFactory.getInstance().getExecutionRuleService();
		if (config.getESPExecutionRule()==null)
        {
			executionRule = ModelFactory.getInstance().newExecutionRule();
			executionRule.setShortName("ESP_"+config.getObjectID());	
			executionRule.setDescription("ESP_"+config.getStream().getBrokerOrganizationFunction().getOrganization().getShortName()+"_"+config.getStream().getShortName()+"_"+config.getShortName());
			executionRule.setNamespace(config.getNamespace());
			executionRule.setConfiguration(config);
			
			List<ExecutionRuleCondition> sortedGuiRuleConditions = new ArrayList<ExecutionRuleCondition>(guiEspExecutionRuleConditions);

            Collections.sort(sortedGuiRuleConditions);
           
            // Receives the caller's unsorted collection and the new rule. The rule is not
            // registered or saved in this method.
            execRuleService.setEspExecutionRuleConditions(executionRule, guiEspExecutionRuleConditions,config);
        
        }
        else
        {
        	Collection<ExecutionRuleCondition> configEspExecutionRuleConditions = executionRule.getExecutionRuleConditions();

            List<ExecutionRuleCondition> sortedGuiRuleConditions = new ArrayList<ExecutionRuleCondition>(guiEspExecutionRuleConditions);
            List<ExecutionRuleCondition> sortedConfigRuleConditions = new ArrayList<ExecutionRuleCondition>(configEspExecutionRuleConditions);

            Collections.sort(sortedGuiRuleConditions);
            Collections.sort(sortedConfigRuleConditions);

            // An existing rule is passed to the service on every call, without comparing
            // conditions.
            execRuleService.setEspExecutionRuleConditions(executionRule, guiEspExecutionRuleConditions, config);
        }
    }

    /**
     * Same rule creation as ESP, with prefix "RFS_". For an existing rule the service is called
     * only when the sorted GUI and stored conditions differ.
     */
    public void setRFSExecutionRuleConditions(Configuration config, Collection<ExecutionRuleCondition> guiRfsExecutionRuleConditions)
    {
        ExecutionRule executionRule = config.getRFSExecutionRule();
		ExecutionRuleService execRuleService = AdminFactory.getInstance().getExecutionRuleService();
		if (config.getRFSExecutionRule()==null)
        {
			executionRule = ModelFactory.getInstance().newExecutionRule();
			executionRule.setShortName("RFS_"+config.getObjectID());
			executionRule.setDescription("RFS_"+config.getStream().getBrokerOrganizationFunction().getOrganization().getShortName()+"_"+config.getStream().getShortName()+"_"+config.getShortName());
			executionRule.setNamespace(config.getNamespace());
			executionRule.setConfiguration(config);

			List<ExecutionRuleCondition> sortedGuiRuleConditions = new ArrayList<ExecutionRuleCondition>(guiRfsExecutionRuleConditions);

            Collections.sort(sortedGuiRuleConditions);
            
            execRuleService.setRfsExecutionRuleConditions(executionRule, guiRfsExecutionRuleConditions,config);
        
        }
        else
        {
        	Collection<ExecutionRuleCondition> configRfsExecutionRuleConditions = executionRule.getExecutionRuleConditions();

            List<ExecutionRuleCondition> sortedGuiRuleConditions = new ArrayList<ExecutionRuleCondition>(guiRfsExecutionRuleConditions);
            List<ExecutionRuleCondition> sortedConfigRuleConditions = new ArrayList<ExecutionRuleCondition>(configRfsExecutionRuleConditions);

            Collections.sort(sortedGuiRuleConditions);
            Collections.sort(sortedConfigRuleConditions);

            // Both lists are sorted first, so the comparison does not depend on the order the
            // conditions were supplied in.
            boolean isRFSExecRuleCondsModified = !CollectionUtil.containsAll(sortedGuiRuleConditions, sortedConfigRuleConditions,true);

            if (isRFSExecRuleCondsModified)
            {
            execRuleService.setRfsExecutionRuleConditions(executionRule, guiRfsExecutionRuleConditions,config);
            }          
            
        }
	}

    /**
     * Same as the RFS form, with prefix "AutoCover_".
     */
    public void setAutoCoverExecutionRuleConditions(Configuration config, Collection<ExecutionRuleCondition> guiAutoCoverExecutionRuleConditions)
    {
        ExecutionRule executionRule = config.getAutoCoverExecutionRule();
        ExecutionRuleService execRuleService = AdminFactory.getInstance().getExecutionRuleService();
        if (config.getAutoCoverExecutionRule()==null)
        {
            executionRule = ModelFactory.getInstance().newExecutionRule();
            executionRule.setShortName("AutoCover_" + config.getObjectID());
            executionRule.setDescription("AutoCover_"
                                         + config.getStream().getBrokerOrganizationFunction().getOrganization().getShortName()
                                         +"_"+ config.getStream().getShortName()+"_" + config.getShortName());
            executionRule.setNamespace(config.getNamespace());
            executionRule.setConfiguration(config);

            List<ExecutionRuleCondition> sortedGuiRuleConditions = new ArrayList<ExecutionRuleCondition>(guiAutoCoverExecutionRuleConditions);
            Collections.sort(sortedGuiRuleConditions);
           
            execRuleService.setAutoCoverExecutionRuleConditions(executionRule, guiAutoCoverExecutionRuleConditions, config);
        
        }
        else
        {
        	Collection<ExecutionRuleCondition> configAutoCoverExecutionRuleConditions = executionRule.getExecutionRuleConditions();

            List<ExecutionRuleCondition> sortedGuiRuleConditions = new ArrayList<ExecutionRuleCondition>(guiAutoCoverExecutionRuleConditions);
            List<ExecutionRuleCondition> sortedConfigRuleConditions = new ArrayList<ExecutionRuleCondition>(configAutoCoverExecutionRuleConditions);

            Collections.sort(sortedGuiRuleConditions);
            Collections.sort(sortedConfigRuleConditions);

            // An unchanged condition set leaves the existing rule alone.
            boolean isAutoCoverExecRuleCondsModified = !CollectionUtil.containsAll(sortedGuiRuleConditions, sortedConfigRuleConditions, true);

            if (isAutoCoverExecRuleCondsModified)
            {
           execRuleService.setAutoCoverExecutionRuleConditions(executionRule, guiAutoCoverExecutionRuleConditions, config);
            }
            
        }
    }

    public void setMultiFillEnabled(Configuration config, boolean isMultiFillEnabled){
        setValue(config, "multiFillEnabled", isMultiFillEnabled,  equals, Action.CONFIGURATION_MULTI_FILL_ENABLED);
    }

    public void setNoTimeout(Configuration config, boolean isNoTimeout){
        setValue(config, "noTimeout", isNoTimeout,  equals, Action.CONFIGURATION_NO_TIMEOUT);
    }

    public void setESPUpdateInterval(Configuration config, boolean overrideESPUpdateInterval, long espFullUpdateInterval, long espBestBidOfferInterval)
	{
		// With the override off, any interval values are accepted and stored, even negative ones.
		// With it on, the best-bid-offer interval must be zero or more, and the full interval must
		// be positive and larger. For example, 500 and 100 pass, while 100 and 100 throw.
		if(!overrideESPUpdateInterval || (espBestBidOfferInterval >= 0 && espFullUpdateInterval > 0 && espFullUpdateInterval > espBestBidOfferInterval))
		{
			// Each of the three values goes through its own setValue call, so each change commits,
			// notifies and logs separately. A failure in a later call does not undo the earlier
			// ones.
			setValue(config, "overrideESPUpdateInterval", overrideESPUpdateInterval, equals, Action.CONFIGURATION_OVERRIDE_ESP_UPDATE_INTERVAL);
			setValue(config, "espFullUpdateInterval", espFullUpdateInterval, equals, Action.CONFIGURATION_ESP_FULL_STREAM_UPDATE_INTERVAL);
			setValue(config, "espBestBidOfferInterval", espBestBidOfferInterval, equals, Action.CONFIGURATION_ESP_BEST_BID_OFFER_INTERVAL);

		} else
			throw new IdcIllegalArgumentException("Invalid espFullUpdateInterval[" + espFullUpdateInterval + "] and espBestBidOfferInterval[" + espBestBidOfferInterval + " for configuration " + config.getName() + "/" + config.getStream().getName());
	}

    public void setRFSUpdateInterval(Configuration config, boolean overrideRFSUpdateInterval, long rfsFullUpdateInterval, long rsfBestBidOfferInterval)
    {
        // Same rule as the ESP intervals, applied to the RFS intervals.
        if(!overrideRFSUpdateInterval || (rfsFullUpdateInterval > 0 && rsfBestBidOfferInterval >= 0 && rfsFullUpdateInterval > rsfBestBidOfferInterval))
        {
            setValue(config, "overrideRFSUpdateInterval", overrideRFSUpdateInterval, equals, Action.CONFIGURATION_OVERRIDE_RFS_UPDATE_INTERVAL);
            setValue(config, "rfsFullUpdateInterval", rfsFullUpdateInterval, equals, Action.CONFIGURATION_RFS_FULL_STREAM_UPDATE_INTERVAL);
            setValue(config, "rsfBestBidOfferInterval", rsfBestBidOfferInterval, equals, Action.CONFIGURATION_RFS_BEST_BID_OFFER_INTERVAL);

        } else
            throw new IdcIllegalArgumentException("Invalid rfsFullUpdateInterval[" + rfsFullUpdateInterval + "] and rfsBestBidOfferInterval[" + rsfBestBidOfferInterval + " for configuration " + config.getName() + "/" + config.getStream().getName());
    }


    public void setOverrideRFSParameters(Configuration config, boolean overrideRFSParameters)
    {
        setValue(config, "overrideRFSParameters", overrideRFSParameters, equals, Action.CONFIGURATION_OVERRIDE_RFS_PARAMETERS);
    }

	/**
	 * Compares with isSameAs and switches to the registered market data set. The log shows "None"
	 * when there was none before. A null marketDataSet argument fails at the comparison, before
	 * any transaction.
	 */
	public void setFXMarketDataSet(Configuration config, FXMarketDataSet marketDataSet)
	{
		FXMarketDataSet oldValue = config.getMarketDataSet();
		if(log.isDebugEnabled()){
			StringBuilder s = new StringBuilder(200);
			s.append(this.getClass().getName()).append(".setFXMarketDataSet ");
			s.append("{ config = ").append(config);
			s.append(", old = ").append(oldValue);
			s.append(", new = ").append(marketDataSet);
			s.append('}');
			log.debug(s.toString());
		}
        if(!marketDataSet.isSameAs(oldValue))
		{
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction     tx        = txService.start();
			try
			{
                config     = (Configuration) config.getRegisteredObject();
				marketDataSet = (FXMarketDataSet) marketDataSet.getRegisteredObject();
				config.setMarketDataSet(marketDataSet);

                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(config);
                PriceMakingChangeLogger.logChange("U", config, Action.CONFIGURATION_MARKET_DATA_SET, oldValue == null ? "None" : oldValue.getShortName(), marketDataSet.getShortName());
                txService.commit(tx);
			}
            catch(Exception e)
            {
            	StringBuilder s = new StringBuilder(200);
            	s.append(this.getClass().getName()).append(".setFXMarketDataSet");
            	s.append("{ config = ").append(config);
            	s.append(", new = ").append(marketDataSet);
            	s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
		}
	}


    /**
     * Wraps the static tenor spread comparison so it can be passed to setValue as an
     * EqualityCheck.
     */
    public EqualityCheck getTenorSpreadCollectionEqualityCheck()
    {
        return new EqualityCheck()
        {
            public boolean isEqual(Object first, Object second)
            {
                return isTenorSpreadCollectionEqual((Collection<TenorSpread>) first, (Collection<TenorSpread>) second);
            }
        };
    }


    /**
     * Renders a tenor spread collection through ObjectToStringTranslator.tenorSpreadTranslator.
     */
    public StringValueFunction getTenorSpreadsTranslator()
    {
        return new StringValueFunction()
		   {
			   public String getString(Object o)
			   {
				   return ObjectToStringTranslator.tenorSpreadTranslator((Collection<TenorSpread>)o);
			   }
		   };
    }

	/**
	 * A new instance on each call. Every setValue call made without an explicit translator gets
	 * one.
	 */
	public StringValueFunction getDefaultTranslator()
	{
		return new StringValueFunction()
		   {
			   public String getString(Object o)
			   {
				   return ObjectToStringTranslator.defaultTranslator(o);
			   }
		   };
	}

	/**
	 * Compared by identity, so only a different CalculationBasis instance counts as a change.
	 */
	public void setCalculationBasisTenorSwap(Configuration config, CalculationBasis basisNew)
	{
		setValue(config, "calculationBasisTenorSwap", basisNew, identity, Action.CONFIGURATION_SWAP_TENOR_SPREAD_CALCULATIONBASIS);
	}

    public void setPostCalculationBasisTenorSwap(Configuration config, CalculationBasis basisNew)
	{
		setValue(config, "postCalculationBasisTenorSwap", basisNew, identity, Action.CONFIGURATION_SWAP_TENOR_SPREAD_POSTCALCULATIONBASIS);
	}
    
	/**
	 * Any exception is logged at info level and gives null. A misspelt attribute therefore looks
	 * like a null old value, and the change is then detected against null.
	 */
	public Object getPropertyOrNull(Object o, String attribute)
	{
		try
		{
			return PropertyUtils.getProperty(o, attribute);
		}
		catch(Exception e)
		{
			log.info("ConfigurationServiceC.getPropertyOrNull value for property not found. " + attribute + "/" + o );
			return null;
		}
	}

	/**
	 * These shared checks are passed to setValue by the setters above. Because they are public and
	 * not final, replacing one changes every setter that uses it.
	 */
	public EqualityCheck equals   = EqualityCheckFactory.getEqualityCheckEquals();
    public EqualityCheck identity = EqualityCheckFactory.getEqualityCheckIdentity();
	public EqualityCheck compareTo =  EqualityCheckFactory.getCompareToEqualityCheck();
	public EqualityCheck isSameAs =  EqualityCheckFactory.getIsSameAsEqualityCheck();


	/**
	 * Renders "Null" for null, otherwise the Described description. Any other type fails on the
	 * cast.
	 */
	public StringValueFunction description = new StringValueFunction()
	   {
		   public String getString(Object o)
		   {
			   return (o == null) ? "Null" : ((Described)o).getDescription();
		   }
	   };

	/**
	 * Renders "Null" for null, otherwise the NamedEntity short name.
	 */
	public StringValueFunction shortName = new StringValueFunction()
		   {
			   public String getString(Object o)
			   {
				   return (o == null) ? "Null" : ((NamedEntity)o).getShortName();
			   }
		   };


	   /**
	    * Bit flags for setValue: SYNCH resyncs products, REGISTER registers the elements of a
	    * collection value, NOSET skips the write. For example, SYNCH|REGISTER is 3, which resyncs
	    * and registers and writes.
	    */
	   public static int NOP      = 0;
	   public static int SYNCH    = 1;
	   public static int REGISTER = 2;
           public static int NOSET    = 4;

	   /**
	    * True when every bit of testFlag is set in flags. For example, flags 5 tested against 4
	    * gives 5&4 = 4, which is true. Testing NOP always gives true.
	    */
	   public boolean flagsFlag(int flags, int testFlag) { return (flags&testFlag) == testFlag; }

	/**
	 * No flags, so no resync, no registration, a write, and the default translator.
	 */
	public void setValue(Configuration config, String attribute, Object newValue, EqualityCheck eqc, Action action)
	{
		setValue(config, attribute, newValue, NOP, eqc, action);
	}

	/**
	 * Adds the default translator.
	 */
	public void setValue(Configuration config, String attribute, Object newValue, int flags, EqualityCheck eqc, Action action)
	{
		setValue(config, attribute, newValue, flags, eqc, getDefaultTranslator(), action);
	}


	/**
	 * Turns the bit flags into the three booleans. The write happens unless NOSET is set.
	 */
	public void setValue(Configuration config, String attribute, Object newValue, int flags, EqualityCheck eqc, StringValueFunction svf, Action action)
	{
		setValue(config, attribute, newValue, !flagsFlag(flags, NOSET), flagsFlag(flags, SYNCH), flagsFlag(flags, REGISTER), eqc, svf, action);
	}

    /**
     * The core setter. It reads the old value by name, compares it with the new one, renders both
     * strings, then in a transaction on the registered copy it optionally registers, writes and
     * resyncs, and always notifies and logs. Nothing happens when the check reports the values
     * equal.
     */
    public void setValue(Configuration config, String attribute, Object newValue, boolean setValue, boolean synchProducts, boolean registerValue, EqualityCheck eqc, StringValueFunction svf, Action action)
    {
        // The old value comes from the caller's object before any transaction, so it reflects what
        // the caller holds.
        Object oldValue = getPropertyOrNull(config, attribute);
        if(log.isDebugEnabled()){
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".set ").append(attribute);
            s.append("{ config = ").append(config);
            s.append(", old = ").append(oldValue);
            s.append(", new = ").append(newValue);
            s.append('}');
            log.debug(s.toString());
        }

        // The check receives the new value first and the old second. The tenor spread comparison
        // relies on that order for its null handling.
        if(!eqc.isEqual(newValue, oldValue))
        {
            if (log.isDebugEnabled()) log.debug("ConfigurationServiceC::setValue() " + attribute + " DETECTED_CHANGE");
            // Both strings are rendered before the transaction, from the values as passed, not
            // from registered copies.
            String oldValueString = svf.getString(oldValue);
            String newValueString = svf.getString(newValue);

            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction     tx        = txService.start();
            try
            {
                config = (Configuration) config.getRegisteredObject();
                if (log.isDebugEnabled()) log.debug("ConfigurationServiceC::setValue() " + attribute + " CHANGE from " + PropertyUtils.getProperty(config, attribute) + " : " + oldValueString);
                // register the elements of a collection value in the current transaction
                if(registerValue)
                    newValue = register((Collection)newValue);
                // With NOSET the property is left as it is. The product sync, notification and log
                // below still run.
                if(setValue)
                    PropertyUtils.setProperty(config, attribute, newValue);
                if (log.isDebugEnabled()) log.debug("ConfigurationServiceC::setValue() " + attribute + " CHANGE to " + PropertyUtils.getProperty(config, attribute) + " : " + newValueString);

                // Runs after the write, so the product service sees the new value.
                if (synchProducts)
                    callProductService(config);

                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(config);
                // Every change on this path is logged as an update, with the strings rendered
                // above.
                PriceMakingChangeLogger.logChange("U", config, action, oldValueString, newValueString);
                txService.commit(tx);
            }
            catch(Exception e)
            {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".set ").append(attribute);
                s.append("{ config = ").append(config);
                s.append(", new = ").append(newValue);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
        }
        else
            if (log.isDebugEnabled()) log.debug("ConfigurationServiceC::setValue() " + attribute + " NO_CHANGE");
    }

    /**
     * Writes both external pricing flags together whenever either one differs, then notifies.
     * Unlike the other setters, it writes no price-making change log entry.
     */
    public void setExternalPricing(Configuration config, boolean isEspEnable, boolean isRFSEnable)
    {
        Configuration cfg = config;
        if(config.isEspExternalPricingEnabled() != isEspEnable || config.isRfsExternalPricingEnabled() != isRFSEnable)
        {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction     tx        = txService.start();
            try
            {
                cfg = (Configuration) config.getRegisteredObject();
                cfg.setEspExternalPricingEnabled(isEspEnable);
                cfg.setRfsExternalPricingEnabled(isRFSEnable);

                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(cfg);

                txService.commit(tx);
            }
            catch(Exception e)
            {
                StringBuilder s = new StringBuilder(200);
                s.append(this.getClass().getName()).append(".setExternallPricing");
                s.append("{ config = ").append(cfg);
                s.append(", new = ").append("");
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
        }
    }

    /**
     * Same instance or both null gives true. One null gives false. Otherwise the elements are
     * paired in iteration order and must match one for one, with equal sizes. For example, [1M,
     * 3M] against [3M, 1M] is false, and [1M] against [1M, 3M] is false because an element is left
     * over.
     */
    public static boolean isTenorSpreadCollectionEqual(Collection<TenorSpread> c1, Collection<TenorSpread> c2)
    {
        if(c1 == c2)
            return true;
        if(c1 == null || c2 == null)
            return false;
        Iterator<TenorSpread> e1 = c1.iterator();
        Iterator<TenorSpread> e2 = c2.iterator();
        while(e1.hasNext() && e2.hasNext())
        {
            TenorSpread o1 = e1.next();
            TenorSpread o2 = e2.next();
            if(o1 == null ? o2 != null : !isTenorSpreadEqual(o1, o2))
                return false;
        }
        return !e1.hasNext() && !e2.hasNext();
    }

    /**
     * Matches on tenor name and on all six spreads: bid, offer and one-way, each before and after
     * trade.
     */
    public static boolean isTenorSpreadEqual(TenorSpread first, TenorSpread second)
    {
        return  first.getTenor().getName().equals(second.getTenor().getName()) &&
                first.getBidSpread() == second.getBidSpread() &&
                first.getOfferSpread() == second.getOfferSpread() &&
                first.getOneWaySpread() == second.getOneWaySpread() &&
                first.getPostBidSpread() == second.getPostBidSpread() &&
                first.getPostOfferSpread() == second.getPostOfferSpread() &&
                first.getPostOneWaySpread() == second.getPostOneWaySpread();

    }

    /**
     * Order-sensitive comparison with equals, pair by pair, and the sizes must match. Only the
     * same instance is accepted without iterating, so isSame checks for null before calling this.
     */
    public boolean isEqual(Collection c1, Collection c2)
    {
        if(c1 == c2)
            return true;
        Iterator e1 = c1.iterator();
        Iterator e2 = c2.iterator();
        while(e1.hasNext() && e2.hasNext())
        {
            Object o1 = e1.next();
            Object o2 = e2.next();
            if(o1 == null ? o2 != null : !o1.equals(o2))
                return false;
        }
        return !e1.hasNext() && !e2.hasNext();
    }


}
