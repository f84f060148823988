package com.galtaren.broker.admin;

import com.galtaren.broker.admin.audit.BrokerAdminAuditManagerC;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.Stream;
import com.galtaren.broker.notify.Action;
import com.galtaren.broker.notify.NotificationFactory;
import com.galtaren.broker.notify.NotificationObserver;
import com.galtaren.broker.util.ObjectToStringTranslator;
import com.galtaren.broker.util.PriceMakingChangeLogger;
import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.persistence.sessions.UnitOfWork;

/** Controller Service implementation of ProductService.
* All master data updates are propagated out to other controllers via messaging.
*/
public class ProductServiceC implements ProductService {

    protected Log log = LogFactory.getLog(this.getClass());

    /** Set products for given configuration.  All products are added and deleted as necessary.
    * The configuration (client) will be modified to add or remove products. If the stream
    * configuration provides client based overide settings for ESP and RFS flags, these will
    * take precendence.
    * <p>
    * The following rules are applied when setting the products:
    * <ul>
    * <li> prevent duplicate ccypairs in a stream for ESP and RFS individually.
    * <li> prevent duplicate ccypairs in a configuration for ESP and RFS individually.
    * <li> when another configuration in the same stream has a ccypair already set for ESP or RFS,
    * selecting it will remove it from the other configuration.
    * </ul>
    * @param config the configuration for which to set the products.
    * @param isConfigurationRemoved true if configuration is being removed.
    */
    @Override
    public void setProducts(Configuration config, boolean isConfigurationRemoved) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setProducts ");
            s.append("{ config = ").append(config);
            s.append(", isConfigRemoved = ").append(isConfigurationRemoved);
            s.append('}');
            log.debug(s.toString());
        }

        Stream stream = config.getStream();

        Map<CurrencyPair, Configuration> espTargetConfigs = new HashMap<CurrencyPair, Configuration>();
        Map<CurrencyPair, Configuration> rfsTargetConfigs = new HashMap<CurrencyPair, Configuration>();

        /*
        ** Determine what flags should be set on all products (ESP/RFS).
        ** At this stage these are based on the stream/configuration parameters set, we do not
        ** consider what products are already set for the configurations.
        */
        setTargetConfigs(stream, espTargetConfigs, rfsTargetConfigs);

        Map<CurrencyPair, Product> espProducts = new HashMap<CurrencyPair, Product>();
        Map<CurrencyPair, Product> rfsProducts = new HashMap<CurrencyPair, Product>();

        /*
        ** Create a temp modifiable collection of configurations to iterate over
        ** and add the config separately
        */
        Collection<Configuration> configurations = new HashSet<Configuration>(stream.getConfigurations());
        configurations.add(config);

        // Every configuration of the stream is visited, plus the given one even when it has
        // already left the stream, so its products are still re-targeted, suspended or removed.
        // The HashSet keeps the given configuration from being visited twice.
        for (Configuration configuration : configurations) {
            // The product collection is copied because setConfiguration and removeProduct below
            // move products between configurations while this loop is running.
            Collection<Product> configProducts = new ArrayList<Product>(configuration.getProducts());
            // note: this is a transient set with both ESP and RFS products

            for (Product product : configProducts) {
                CurrencyPair ccyPair = product.getCurrencyPair();

                // ESP and RFS products of the same currency pair are looked up in separate maps,
                // so a pair can be targeted at one configuration for ESP and at another for RFS.
                Configuration targetConfig;
                if (product.isESP()) {
                    targetConfig = espTargetConfigs.get(ccyPair);
                } else {
                    targetConfig = rfsTargetConfigs.get(ccyPair);
                }

                /*
                ** Remove or Terminate the product if the feed mode on the stream/client has changed.
                */
                if (targetConfig == null) {
                    // A product with no target configuration is deleted only when its
                    // configuration is being removed. Otherwise it is kept with status 'P', so it
                    // can be reactivated later without being recreated.
                    if (isConfigurationRemoved) {
                        removeProduct(product);
                    } else { 
                    	setStatus(product, 'P');
                    }
                    continue;
                }
                /* get the product at the target */

                if (product.isESP()) {
                    // Only one existing product per currency pair is recorded. If two
                    // configurations both hold an ESP product for the same pair, both are moved to
                    // the target configuration, and the later one replaces the earlier in this
                    // map.
                    espProducts.put(ccyPair, product);
                } else {
                    rfsProducts.put(ccyPair, product);
                }

                // Products that have a target are set to status 'A' again, which undoes an earlier
                // 'P' when the feed mode is switched back on.
                setStatus(product, 'A');

                /* set the configuration on the product at the target */
                if (!configuration.isSameAs(targetConfig)) {
                    setConfiguration(product, targetConfig);
                }
            }
        }

        // New products are created only after every existing product has been matched. This keeps
        // a currency pair that an existing product already covers from getting a duplicate.
        createNewProducts(espTargetConfigs, espProducts, true);
        createNewProducts(rfsTargetConfigs, rfsProducts, false);
    }

    /** Add a product for the given configuration and currency pair.
    * @param configuration the configuration for which to add the product for.
    * @param ccyPair the currencyPair for the product being added.
    * @param isESP true if the product is an ESP product.
    * @return the target product
    */
    private Product addProduct(Configuration configuration, CurrencyPair ccyPair, boolean isESP) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".addProduct ");
            s.append("{ configuration = ").append(configuration);
            s.append(", ccyPair = ").append(ccyPair);
            s.append(", isESP = ").append(isESP);
            s.append('}');
            log.debug(s.toString());
        }

        // This check runs before a transaction is started, so a null currency pair never leaves an
        // open transaction behind.
        if (ccyPair == null) throw new IdcNullArgumentException(CurrencyPair.class);

        TransactionService txService = AdminFactory.getInstance().getTransactionService();
        IdcTransaction tx = txService.start();
        Product cacheProduct = null;

        try {
            // Create the product in a transaction
            cacheProduct = ModelFactory.getInstance().newProduct();
            Product cloneProduct = (Product) cacheProduct.getRegisteredObject();
            cloneProduct.setCurrencyPair(ccyPair);
            cloneProduct.setESP(isESP);
            // The configuration is swapped for its registered copy so the new product is added to
            // the instance this transaction is tracking.
            configuration = (Configuration)configuration.getRegisteredObject();
            setConfiguration(cloneProduct, configuration);

            NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
            remote.notifyAdd(cloneProduct);
            PriceMakingChangeLogger.logChange("A", cloneProduct , Action.PRODUCT, null, ccyPair.toString());

            txService.commit(tx);
        } catch (Exception e) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".addProduct ");
            s.append("{ configuration = ").append(configuration);
            s.append(", ccyPair = ").append(ccyPair);
            s.append('}');
            log.error(s.toString(), e);
            txService.release(tx);
        }

        return cacheProduct;
    }

    /** Remove product from its configuration and delete it.
    * @param product the product to remove.
    * @return true if the product was removed from its configuration.
    */
    @Override
    public boolean removeProduct(Product product) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".removeProduct ");
            s.append("{ product = ").append(product);
            s.append('}');
            log.debug(s.toString());
        }

        boolean isRemoved = false;

        // The null check comes after the debug log, which simply prints null. It also comes before
        // the transaction starts.
        if (product == null) throw new IdcNullArgumentException(Product.class);

        TransactionService txService = AdminFactory.getInstance().getTransactionService();
        IdcTransaction tx = txService.start();

        try {
            // Remove the product in a transaction
            product = (Product) product.getRegisteredObject();
            Configuration configuration = product.getConfiguration();
            if (configuration != null) {
                configuration = (Configuration) configuration.getRegisteredObject();
                // The return value reflects only the detach from the configuration. A product that
                // has no configuration is still deleted, yet false is returned.
                isRemoved = configuration.removeProduct(product);
            }
            UnitOfWork uow = txService.get().getUOW();
            uow.deleteObject(product);

            NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
            // The remote notification carries only the class and object id, because the product is
            // being deleted.
            remote.notifyRemove(product.getClass(), product.getObjectId());
            // This dereferences the currency pair without a null check, so a product with no pair
            // fails here and its transaction is released.
            PriceMakingChangeLogger.logChange("R", product , Action.PRODUCT, product.getCurrencyPair().toString(), null);
            txService.commit(tx);

        } catch (Exception e) {
            // Any failure resets the result, so true means the commit was reached.
            isRemoved = false;
            log.error(this + ".removeProduct: " + product, e);
            txService.release(tx);
        }

        return isRemoved;
    }

    /** Set the configuration for the given product
     * @param product the product
     * @param newConfiguration the target configuration to set
     */
    private void setConfiguration(Product product, Configuration newConfiguration) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setConfiguration ");
            s.append("{ product = ").append(product);
            s.append(", old configuration = ").append(product.getConfiguration());
            s.append(", new configuration = ").append(newConfiguration);
            s.append('}');
            log.debug(s.toString());
        }

        Configuration oldConfiguration = product.getConfiguration();
        // Moving a product to the configuration it already has does nothing: no transaction,
        // notification or change-log entry. A null new configuration throws here, outside any
        // transaction.
        if (!newConfiguration.isSameAs(oldConfiguration)) {
            // The short names for the change log are read before registered copies are taken, so
            // they show the state from before the move.
            String oldValue = (oldConfiguration == null ? "Null" : oldConfiguration.getShortName());
            String newValue = newConfiguration.getShortName();

            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                product = (Product)product.getRegisteredObject();
                // The product is detached from its old configuration before being attached to the
                // new one, so it is never listed under both.
                if (oldConfiguration != null) {
                    oldConfiguration = (Configuration)oldConfiguration.getRegisteredObject();
                    oldConfiguration.removeProduct(product);
                }
                newConfiguration = (Configuration)newConfiguration.getRegisteredObject();
                newConfiguration.addProduct(product);

                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(product);
                PriceMakingChangeLogger.logChange("U", product, Action.PRODUCT_CONFIGURATION, oldValue, newValue); 
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setConfiguration ");
                s.append("{ product = ").append(product);
                s.append(", newConfiguration = ").append(newConfiguration);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
        }
    }

    /** Update the product status.
    * <p>
    * After setting the status in the cache, the data is committed.
    * Transaction scoping is the responsibility of the caller.
    * @param product
    * @param status
    * @see <code>Product</code>
    */
    @Override
    public void setStatus(Product product, char status) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setStatus ");
            s.append("{ product = ").append(product);
            s.append(", old status = ").append(product.getStatus());
            s.append(", new status = ").append(status);
            s.append('}');
            log.debug(s.toString());
        }

        // Nothing is written when the status is unchanged. This lets setProducts set 'A' or 'P' on
        // every product without creating change-log noise.
        if (status != product.getStatus()) {
            String oldValue = ObjectToStringTranslator.defaultTranslator(product.getStatus());
            String newValue = ObjectToStringTranslator.defaultTranslator(status);

            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                product = (Product)product.getRegisteredObject();
                product.setStatus(status);

                NotificationObserver r = NotificationFactory.getInstance().getRemoteNotification();
                r.notifyUpdate(product);
                PriceMakingChangeLogger.logChange("U", product, Action.PRODUCT_STATUS, oldValue, newValue); 
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setStatus ");
                s.append("{ product = ").append(product);
                s.append(", status = ").append(status);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
        }
    }

    /** Update the priceMakingActive flag for the product.
    * After setting the status in the cache, the data is committed.
    * Transaction scoping is the responsibility of the caller.
    * @param product
    * @param isActive
    */
    @Override
    public void setPriceMakingActive(Product product, boolean isActive) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setPriceMakingActive ");
            s.append("{ product = ").append(product);
            s.append(", old isActive = ").append(product.isPriceMakingActive());
            s.append(", new isActive = ").append(isActive);
            s.append('}');
            log.debug(s.toString());
        }

        // An unchanged flag causes no transaction, notification, change-log entry or audit record.
        if (isActive != product.isPriceMakingActive()) {
            String oldValue =  ObjectToStringTranslator.translateButton(product.isPriceMakingActive());
            String newValue =  ObjectToStringTranslator.translateButton(isActive);

            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                product = (Product)product.getRegisteredObject();
                product.setPriceMakingActive(isActive);

                NotificationObserver r = NotificationFactory.getInstance().getRemoteNotification();
                r.notifyUpdate(product);
                PriceMakingChangeLogger.logChange("U", product, Action.PRODUCT_PRICE_MAKING, oldValue, newValue);
                // Unlike status and configuration changes, price-making changes are also audited.
                // The new and old values are passed in that order.
                BrokerAdminAuditManagerC.getInstance().auditPriceMakingChange(product, Action.PRODUCT_PRICE_MAKING.toString(), newValue, oldValue);
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setPriceMakingActive ");
                s.append("{ product = ").append(product);
                s.append(", isActive = ").append(isActive);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
        }
    }

    /** Update the orderExecutionActive flag for the product, if different from its current value.
    * After setting the status in the cache, the data is committed.
    * Transaction scoping is the responsibility of the caller.
    * @param product
    * @param isActive
    */
    @Override
    public void setOrderExecutionActive(Product product, boolean isActive) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setOrderExecutionActive ");
            s.append("{ product = ").append(product);
            s.append(", old isActive = ").append(product.isOrderExecutionActive());
            s.append(", new isActive = ").append(isActive);
            s.append('}');
            log.debug(s.toString());
        }

        // An unchanged flag causes no transaction, notification, change-log entry or audit record.
        if (isActive != product.isOrderExecutionActive()){
            String oldValue =  ObjectToStringTranslator.translateButton(product.isOrderExecutionActive());
            String newValue =  ObjectToStringTranslator.translateButton(isActive);

            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                product = (Product)product.getRegisteredObject();
                product.setOrderExecutionActive(isActive);

                NotificationObserver r = NotificationFactory.getInstance().getRemoteNotification();
                r.notifyUpdate(product);
                PriceMakingChangeLogger.logChange("U", product, Action.PRODUCT_ORDER_MATCHING, oldValue, newValue); 
                BrokerAdminAuditManagerC.getInstance().auditPriceMakingChange(product, Action.PRODUCT_ORDER_MATCHING.toString(), newValue, oldValue);
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setOrderExecutionActive ");
                s.append("{ product = ").append(product);
                s.append(", isActive = ").append(isActive);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
            }
        }
    }

    /** Create a target configuration collection for RFS and ESP.
     * based on the configuration/stream flags. The target configuration can be any active one
     * associated with the given stream, only if its parameter has been set.
     * @param stream
     * @param espTargetConfigs the collection of configurations matching ESP enabled flags.
     * @param rfsTargetConfigs the collection of configurations matching RFS enabled flags. 
     */
    private void setTargetConfigs(Stream stream, Map<CurrencyPair, Configuration> espTargetConfigs, Map<CurrencyPair, Configuration> rfsTargetConfigs) {
        // Configurations are visited in the stream's own order, and the first active configuration
        // that qualifies for a pair wins. Later ones are skipped by the containsKey checks below.
        for (Configuration configuration : stream.getConfigurations()) {
            //TODO: allow choice of target configuration if multiple, otherwise, pick the first
            //TODO: allow creation if there are no configurations, left to user for now
            if (configuration.isActive()) {
                for (CurrencyPair currencyPair : configuration.getCurrencyPairs()){
                    log(stream, configuration);

                    // When channel override is enabled, the configuration's own RFS flag decides
                    // eligibility. Otherwise the stream's RFS flag decides.
                    if ((configuration.isChannelOverrideEnabled() && configuration.isRFSEnabled() ) ||
                            (stream.isRFSEnabled() && !configuration.isChannelOverrideEnabled())){
                        if (!rfsTargetConfigs.containsKey(currencyPair)) {
                            rfsTargetConfigs.put(currencyPair, configuration);
                        }
                    }
                    // The ESP rule mirrors the RFS rule: the configuration's flag applies under
                    // override, and the stream's flag applies otherwise.
                    if ((configuration.isChannelOverrideEnabled()  && configuration.isESPEnabled()) ||
                            (stream.isESPEnabled() && !configuration.isChannelOverrideEnabled())){
                        if (!espTargetConfigs.containsKey(currencyPair)) {
                            espTargetConfigs.put(currencyPair, configuration);
                        }
                    }
                }
            }
        }
    }
    
    private void log(Stream stream, Configuration configuration){
        if (log.isDebugEnabled()) {
            log.debug("ProductServiceC.log configuration"+configuration+" "+"stream.isRFSEnabled()="+stream.isRFSEnabled()+" "+
                "stream.isESPEnabled()="+stream.isESPEnabled()+" "+"configuration.isRFSEnabled()="+configuration.isRFSEnabled()+" "+
                "configuration.isESPEnabled()="+configuration.isESPEnabled()+" "+"configuration.isChannelOverrideEnabled()="+configuration.isChannelOverrideEnabled());
        }
    }

    /** Create new products for the given target configuration.
     * @param targetConfigs the target RFS/ESP configurations based on the feed mode.
     * @param products are the existing ESP/RFS products.
     * @param isESP true if the targetConfigs are for ESP.
     */
    private void createNewProducts(
            Map<CurrencyPair, Configuration> targetConfigs,
            Map<CurrencyPair, Product> products, boolean isESP) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".createNewProducts ");
            s.append("{ targetConfigs = ").append(targetConfigs);
            s.append(", products = ").append(products);
            s.append(", isESP = ").append(isESP);
            s.append('}');
            log.debug(s.toString());
        }

        for (Map.Entry<CurrencyPair, Configuration> entry : targetConfigs.entrySet()) {
            CurrencyPair ccyPair = entry.getKey();
            Configuration targetConfig = entry.getValue();

            // Only pairs with no surviving product are created. Pairs whose products were set to
            // 'P' or removed are absent from the target map, so they are never recreated.
            if (!products.containsKey(ccyPair)) {
                addProduct(targetConfig, ccyPair, isESP);
            }
        }
    }
}
