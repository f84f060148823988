/*
 * Holds the dealing data purge settings as an MBean registered under the interface's class name.
 * initialize reads the fixed settings once into fields: purge enabled (default false), the main
 * and audit keep periods, async deal order deletion (default true), thread pool and queue sizes
 * (default 5 each) and the multi-thread flag (default true). Their getters return those cached
 * values, which stay false, 0 or null until initialize has run. The other getters read their
 * properties on every call: per-class batch size and enable flag, comma-separated lists, sleep
 * interval, and per-component audit keep periods with a minimum over all components. Period
 * strings are parsed through DateTimeFactory, and a blank or unparsable value falls back to the
 * keep period default constant.
 */
package com.galtaren.dbms.maintenance.purgedb.configuration;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.util.IdcUtilC;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * Dealing data purging configuration parameters
 * Defines the major parameters which control Dealing data purge functionalities.
 */
public class DealingDataPurgeConfiguration extends IdcMBeanC implements DealingDataPurgeConfigurationMBean{

    /**
     * Configuration Parameters
     */
    protected boolean dealingDataPurgeEnabled;

    /**
     * Null before initialize, and also if both the configured string and the default constant fail
     * to parse.
     */
    protected DatePeriod dealingDataPurgeKeepPeriod;

    /**
     * Uses the same default constant as the main keep period, so with no audit property set both
     * periods are equal.
     */
    protected DatePeriod dealingDataPurgeAuditKeepPeriod;

    private boolean dealOrderAsyncDeletionEnabled;
    
    private int dataPurgeThreadPoolSize;

    private int dataPurgeThreadPoolQueueSize;

    private boolean multiThreadDealingDataPurgeEnabled;


    /**
     * Constructor.
     */
    protected DealingDataPurgeConfiguration(){
        // The interface's class name is passed to the base class as this MBean's name.
        super(DealingDataPurgeConfigurationMBean.class.getName());
    }
    
    
    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#initialize()
     */
    public void initialize() {
        super.initialize();
        // Every cached field is assigned after the base initialization, so calling initialize
        // again re-reads all of them.
        dealingDataPurgeEnabled = getBooleanProperty(DealingDataPurgeConfigurationMBean.DEALING_DATA_PURGE_ENABLED, false);

        dealingDataPurgeKeepPeriod = initDealingDataPurgeKeepPeriod();
        
        dealingDataPurgeAuditKeepPeriod = initDealingDataAuditPurgeKeepPeriod();
        
        dealOrderAsyncDeletionEnabled = getBooleanProperty(DealingDataPurgeConfigurationMBean.DEAL_ORDER_ASYNC_DELETION_ENABLED, true);
        
        dataPurgeThreadPoolSize = getIntProperty(DealingDataPurgeConfigurationMBean.DATA_PURGE_THREAD_POOL_SIZE, 5);
        
        dataPurgeThreadPoolQueueSize = getIntProperty(DealingDataPurgeConfigurationMBean.DATA_PURGE_THREAD_POOL_QUEUE_SIZE, 5);

        multiThreadDealingDataPurgeEnabled = getBooleanProperty(DealingDataPurgeConfigurationMBean.DEALING_DATA_PURGE_MULTI_THREAD_ENABLED,true);
        
    }
    
    
    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#isDealingDataPurgeEnabled()
     */
    public boolean isDealingDataPurgeEnabled() {
        return dealingDataPurgeEnabled;
    }

    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getDealingDataPurgeKeepPeriod()
     */
    public DatePeriod getDealingDataPurgeKeepPeriod() {
        return dealingDataPurgeKeepPeriod;
    }
    
    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getCommitBatchSize(java.lang.String)
     */
    public int getCommitBatchSize(String dealingClass) {
        // Read on each call, not cached; the key is the prefix with the class appended, so a class
        // "Deal" reads IDC.DEALING.DATA.PURGE.COMMIT.BATCH.SIZE.Deal and falls back to 200.
        return getIntProperty(DEALING_DATA_PURGE_COMMIT_BATCH_SIZE_PREFIX + dealingClass, 
                DEALING_DATA_PURGE_COMMIT_BATCH_SIZE_DEFAULT);
    }

    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getFKConstraints()
     */
    public Collection<String> getFKConstraints() {
        String prop = getStringProperty(DEALING_DATA_PURGE_FK_CONSTRAINTS, null);

        // A missing or blank property gives null rather than an empty collection, so callers must
        // check for null.
        if((prop == null) || (prop.trim().length() <=0)){
            return null;
        }

        return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(prop, ","));
    }

    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#isDealingDataClassPurgeEnabled(java.lang.String)
     */
    public boolean isDealingDataClassPurgeEnabled(String dealingClass) {
        // Each dealing class is purged unless its own property sets it to false.
        return getBooleanProperty(DEALING_DATA_CLASS_PURGE_ENABLED_PREFIX + dealingClass, true);
    }
    

    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getObsoleteRuleSetsList()
     */
    public Collection<String> getObsoleteRuleSetsList() {
        String prop = getStringProperty(DEALING_DATA_PURGE_OBSOLETE_RULESET_LIST, null);

        // Same null-for-blank rule as getFKConstraints; otherwise the value is split at commas.
        if((prop == null) || (prop.trim().length() <=0)){
            return null;
        }

        return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(prop, ","));
    }

    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getBatchSleepInterval()
     */
    public long getBatchSleepInterval(){
        // Read on each call; when unset the sleep between batches is 0.
        return getLongProperty(DEALING_DATA_PURGE_BATCH_SLEEP_INTERVAL, 0L);
    }

    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getAuditDataKeepPeriod()
     */
    public DatePeriod getAuditDataKeepPeriod() {
        return dealingDataPurgeAuditKeepPeriod;
    }


    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getAuditDataKeepPeriod(java.lang.String)
     */
    public DatePeriod getAuditDataKeepPeriod(String component){
        String propVal = getStringProperty(DEALING_DATA_PURGE_AUDIT_KEEP_PERIOD_PREFIX+component,
                null);
        // A component-specific period takes precedence; a blank or unparsable value falls back to
        // the general audit period.
        if(propVal !=null && propVal.trim().length() > 0){
            DatePeriod dp = getDatePeriod(propVal.trim());
            if(dp != null){
                return dp;
            }
        }
        return getAuditDataKeepPeriod();
    }

    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getMinimumAuditDataKeepPeriod()
     */
    public DatePeriod getMinimumAuditDataKeepPeriod(){
        // Starts from the general audit period, so the result is never longer than it; for
        // example, if it is 1Y and one component sets a shorter period, the shorter one is
        // returned.
        DatePeriod minAuditKeepPeriod = getAuditDataKeepPeriod();
        Properties props = getPropertiesWithPrefix(DEALING_DATA_PURGE_AUDIT_KEEP_PERIOD_PREFIX);
        String propVal;
        DatePeriod dp;
        
        // With no per-component properties the general audit period is returned unchanged.
        if(props != null){
            for(final Iterator iter=props.keySet().iterator();iter.hasNext();) {
                final String keyStr= (String)iter.next();
                propVal = props.getProperty(keyStr);
                try{
                    if(propVal != null){
                        // An unparsable value makes getDatePeriod return null, and the comparison
                        // then throws; the catch logs it and that entry is skipped.
                        dp = getDatePeriod(propVal);
                        if(dp.isLessThan(minAuditKeepPeriod)){
                            minAuditKeepPeriod = dp;
                        }
                    }else{
                        log.warn("DDPC.getMinimumAuditDataKeepPeriod : Invalid property value="+keyStr+",value="+propVal);
                    }
                }catch(Exception e){
                    log.error("DDPC.getMinimumAuditDataKeepPeriod : Exception initialising the properties", e);
                }
            }
        }
        return minAuditKeepPeriod;
    }


    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#isDealOrderAsyncDeletionEnabled()
     */
    public boolean isDealOrderAsyncDeletionEnabled() {
        return dealOrderAsyncDeletionEnabled;
    }
    
    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getDataPurgeThreadPoolSize()
     */
    public int getDataPurgeThreadPoolSize() {
        return dataPurgeThreadPoolSize;
    }
            
    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#getDataPurgeThreadPoolQueueSize()
     */
    public int getDataPurgeThreadPoolQueueSize() {
        return dataPurgeThreadPoolQueueSize;
    }
    
    /**
     * @see com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean#isMultiThreadDealingDataPurgeEnabled()
     */
    public boolean isMultiThreadDealingDataPurgeEnabled() {
        return multiThreadDealingDataPurgeEnabled;
    }


    /**
     * Reads the keep period from the properties and validates the date period value.
     * @return the valid DatePeriod.
     */
    private DatePeriod initDealingDataPurgeKeepPeriod(){
        String dpStr = getStringProperty(DEALING_DATA_PURGE_KEEP_PERIOD,
                DEALING_DATA_PURGE_KEEP_PERIOD_DEFAULT);
        try{
            // A blank string skips parsing and drops through to the default, just as a parse
            // failure does.
            if(dpStr != null && dpStr.trim().length() > 0){
                return DateTimeFactory.newDatePeriod(dpStr);
            }
        }catch(Exception e){
            log.error("DDPC.initDealingDataPurgeKeepPeriod : Exception. datePeriod="+dpStr,e);
        }
        return getDefaultDealingDataPurgeKeepPeriod();
    }
    
    /**
     * @return default Dealing Data Purge Keep period.
     */
    private DatePeriod getDefaultDealingDataPurgeKeepPeriod(){
        try{
            // Parses the default constant itself; null comes back only if even that string fails
            // to parse.
            return DateTimeFactory.newDatePeriod(DEALING_DATA_PURGE_KEEP_PERIOD_DEFAULT);
        }catch(Exception e){
            log.error("DDPC.getDefaultDealingDataPurgeKeepPeriod : Exception. dpStr="+DEALING_DATA_PURGE_KEEP_PERIOD_DEFAULT,e);
        }
        
        return null;
    }

    /**
     * Returns the Dealing Data Audit Purge keep period.
     * 
     */
    private DatePeriod initDealingDataAuditPurgeKeepPeriod(){
        String dpStr = getStringProperty(DEALING_DATA_PURGE_AUDIT_KEEP_PERIOD,
                DEALING_DATA_PURGE_KEEP_PERIOD_DEFAULT);
        try{
            if(dpStr != null && dpStr.trim().length() > 0){
                return DateTimeFactory.newDatePeriod(dpStr);
            }
        }catch(Exception e){
            log.error("DDPC.initDealingDataAuditPurgeKeepPeriod : Exception. datePeriod="+dpStr,e);
        }
        return getDefaultDealingDataPurgeKeepPeriod();
    }
    
    /**
     * @param dpStr String with date period value.
     * @return valid date period, or null if the value cannot be parsed.
     */
    private DatePeriod getDatePeriod(String dpStr){
        try{
            // Failures are logged and turned into null; getAuditDataKeepPeriod(String) checks for
            // that null, while getMinimumAuditDataKeepPeriod relies on its catch.
            return DateTimeFactory.newDatePeriod(dpStr);
        }catch(Exception e){
            log.error("DDPC.getDatePeriod : Exception. dpStr="+dpStr,e);
        }
        return null;
    }

}
