/*
 * Holds one shared instance of every broker admin service. The single factory is created eagerly
 * in a static field and returned by getInstance, and the private constructor prevents any other
 * instance. Six services are created on the first call to their getter and kept for later calls.
 * The stream schedule and execution rule services are instead created with the factory itself.
 */
package com.galtaren.broker.admin;

import com.galtaren.util.Factory;

/**
 * Class responsible for creating and exposing administrative services.
 */
public class AdminFactory extends Factory {

    /** current variable */
    protected static AdminFactory current =  new AdminFactory();

    /** transactionService variable */
    private TransactionService transactionService;

    /** organizationService variable */
    private OrganizationService organizationService;

    /** streamService variable */
    private StreamService streamService;

    /** configurationService variable */
    private ConfigurationService configurationService;

    /** tierService variable */
    private TierService tierService;

    /** productService variable */
    private ProductService productService;

    /** spreadService variable */
    private SpreadService spreadService;

    /** rateFilterService variable */
    private RateFilterService rateFilterService;

    /** streamScheduleService variable */
    private StreamScheduleService streamScheduleService = new StreamScheduleServiceC();
    
    /** executionRuleService variable */
    private ExecutionRuleService executionRuleService = new ExecutionRuleServiceC();   

    /** AdminFactory constructor */
    private AdminFactory() {
	super();
    }

    /**
     * getInstance method	 
    */
    public static AdminFactory getInstance() {
	// Returns the instance made when the class was initialized, so every caller shares the same
	// services.
	return current;
    }

    /**
     * getTransactionService method	 
    */
    public TransactionService getTransactionService() {
	// Each lazy getter creates its service only while the field is still null and then returns the
	// same object on every later call.
	if (transactionService == null) {
	    transactionService = new TransactionServiceC();
	}

	return transactionService;
    }

    /**
     * getOrganizationService method	 
    */
    public OrganizationService getOrganizationService() {
	if (organizationService == null) {
	    organizationService = new OrganizationServiceC();
	}

	return organizationService;
    }

    /**
     * getStreamService method	 
    */
    public StreamService getStreamService() {
	if (streamService == null) {
	    streamService = new StreamServiceC();
	}

	return streamService;
    }

    /**
     * getConfigurationService method	 
    */
    public ConfigurationService getConfigurationService() {
	if (configurationService == null) {
	    configurationService = new ConfigurationServiceC();
	}

	return configurationService;
    }

    /**
     * getTierService method	 
    */
    public TierService getTierService() {
	if (tierService == null) {
	    tierService = new TierServiceC();
	}

	return tierService;
    }

    /**
     * getProductService method	 
    */
    public ProductService getProductService() {
	if (productService == null) {
	    productService = new ProductServiceC();
	}

	return productService;
    }

    /**
     * getSpreadService method	 
    */
    public SpreadService getSpreadService() {
	if (spreadService == null) {
	    spreadService = new SpreadServiceC();
	}

	return spreadService;
    }

    /**
     * getRateFiterService method	 
    */
    public RateFilterService getRateFiterService()  {
	// Follows the same lazy pattern as the other getters under this method name.
	if (rateFilterService == null) {
	    rateFilterService = new RateFilterServiceC();
	}

	return rateFilterService;
    }

    /**
     * getStreamScheduleService method	 
    */
    public StreamScheduleService getStreamScheduleService() {
	// Created at field initialization, so this getter needs no null check and returns the same
	// instance each time.
	return streamScheduleService;
    }
    
    
    /**
     * getExecutionRuleService method	 
    */
    public ExecutionRuleService getExecutionRuleService() {
        // Also created together with the factory, unlike the lazily built services above.
        return executionRuleService;
    }
}
