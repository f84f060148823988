package com.galtaren.finance.scenarioGenerator;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSession;
import com.galtaren.finance.methodologyConfiguration.DriftCurveMap;
import com.galtaren.finance.methodologyConfiguration.Horizon;
import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.finance.methodologyConfiguration.MonteCarloConfiguration;
import com.galtaren.finance.riskFactor.MarketDataRiskFactor;
import com.galtaren.finance.riskFactor.RiskFactor;
import com.galtaren.finance.riskFactor.SimulationRiskFactorSet;
import com.galtaren.finance.scenario.HorizonScenarioBatch;
import com.galtaren.finance.scenario.Scenario;
import com.galtaren.finance.scenario.ScenarioFactory;
import com.galtaren.finance.scenarioEngine.DriftCalculator;
import com.galtaren.finance.scenarioEngine.MonteCarloParameters;
import com.galtaren.finance.scenarioEngine.MonteCarloScenarioEngine;
import com.galtaren.finance.scenarioEngine.RiskFactorParameter;
import com.galtaren.finance.scenarioEngine.ScenarioEngineException;
import com.galtaren.finance.scenarioEngine.VcvMatrixParameter;
import com.galtaren.finance.statisticalData.RiskMetricsStatisticalData;
import com.galtaren.finance.statisticalData.RiskMetricsStatisticalDataC;
import com.galtaren.finance.statisticalData.StatisticalData;
import com.galtaren.finance.statisticalData.VcvMatrix;
import com.galtaren.finance.statisticalData.VcvMatrixGenerator;
import com.galtaren.finance.statisticalData.VcvMatrixGeneratorException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.promise.Promisable;
import com.galtaren.system.promise.Promise;
import com.galtaren.system.promise.PromiseCallback;
import com.galtaren.system.promise.PromiseFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * <ClassSummary>
 * ScenarioGeneratorC implements ScenarioGenerator and is the central class in the Scenario Module.
 * Its purpose is to generate scenario analysis, specifically in ther form
 * of perturbations to a base set of market data. The data can be used to calculate value at risk and other
 * risk metrics. This class can be customized by setting the variabes via the isntance methods.
 * The generation runs as a Monte-Carlo simulation, driven by the MonteCarloScenarioEngine of the
 * MonteCarloConfiguration.
 * </ClassSummary>
 */

public class ScenarioGeneratorC implements ScenarioGenerator, Promisable, MonteCarloParameters {
    protected Log log = LogFactory.getLog(this.getClass());

    private Session session;
    private boolean saveScenarios;
    private MonteCarloConfiguration configuration;
    private IdcDate relativeDate;
    private Promise myPromise;
    private VcvMatrix vcvMatrix;
    private RiskFactor[] perturbedRiskFactors;
    private double[] baseScenario;
    private Currency baseCurrency;
    private GenerationStatus status;
    private MarketDataSession marketDataSession;

    private IdcDate statisticalDataEffectiveDate;


/**
 * <ConstructorSummary>
 * ScenarioGeneratorC constructs returns a new instance of ScenarioGeneratorC
 * </ConstructorSummary>
 *
 */

public ScenarioGeneratorC() {
}

/**
 * <ConstructorSummary>
 * ScenarioGeneratorC constructs returns a new instance of ScenarioGeneratorC
 * </ConstructorSummary>
 *
 * @param aSession A Session that ScenarioGeneratorC is bound to
 */

public ScenarioGeneratorC(Session aSession) {
    this();
    session = aSession;
}
/**
 * Turns each simulated absolute value into a modifier relative to the base value at the same
 * index, using the configured ModifierType. The input must be ordered like baseScenario and
 * perturbedRiskFactors, because the lookup is by index.
 */
private double[] convertAbsoluteResults(double[] absoluteValues) {
    ModifierType modifierType = getModifierType();
    double[] results = new double[absoluteValues.length];
    for (int index = 0; index < absoluteValues.length; index ++) {
        results[index] = modifierType.calculateModifierValue (baseScenario[index], absoluteValues[index]);
    }
    return results;
    
}
/**
 * generateScenarioBatch starts the asynchronous generation of the Horizon Scenario Batches,
 * unless a generation is still running.
 */

@Override
public void generateScenarioBatch() {
    try {
        // A new promise is only created when none exists or the previous one has completed. A call
        // made while a generation is running is silently ignored and does not restart it.
        if (this.myPromise == null || this.myPromise.isCompleted()) {
            this.myPromise = PromiseFactory.newPromise(this);
        }
    } catch (RemoteException exc) {
        throw new IdcRuntimeException(exc);    
    }
}
/**
 * generateScenarioBatch generates Scenarios within a Horizon Scenario Batch
 *
 * @return the HorizonScenarioBatch passed in as aBatch
 *
 * @exception ScenarioGenerationException
 */
private HorizonScenarioBatch generateScenarioBatch (HorizonScenarioBatch aBatch)
    throws ScenarioGenerationException {
    try {
        this.status.addActivityMessage ("Generating Scenario Batch");
        // The engine instance is obtained for every batch, and this generator is passed to it as
        // its MonteCarloParameters. The engine therefore reads the base scenario, vcv matrix,
        // drift and seed back through the getters of this class.
        MonteCarloScenarioEngine engine =
            (MonteCarloScenarioEngine) this.configuration.getMonteCarloScenarioEngine().getSessionInstance();
        engine.setMonteCarloParameters (this);
        
        // The horizon length in days is passed to the engine as a double; for example, a 10 day
        // horizon becomes 10.0.
        double horizonDays = 
            new Integer(aBatch.getHorizon().getNumberOfDays()).doubleValue(); 
        
        // Each horizon batch receives exactly getNumberOfScenarios() scenarios, one
        // engine.simulate call each. The status counters assume this count.
        for (int index = 0; index < this.configuration.getNumberOfScenarios(); index++) {  
            double[] absoluteResult =  engine.simulate (this.baseScenario, horizonDays);
            double[] result = convertAbsoluteResults (absoluteResult);
            Scenario scenario = ScenarioFactory.newScenario();
            // The modifiers line up by index with perturbedRiskFactors, so the engine result must
            // have the same length and order.
            scenario.setModifiers (perturbedRiskFactors, result);
            aBatch.addScenario (scenario);
            this.status.incrementScenariosGenerated();    
            this.status.addActivityMessage ("Generated Scenario Number " + index);      
        }  
        this.status.addActivityMessage ("Generation Finished");
        return aBatch;
    }  catch (ScenarioEngineException exc) {
        ScenarioGenerationException newExc = new ScenarioGenerationException (exc);
        this.status.addErrorMessage (newExc);
        throw newExc;  
    }
    
}
/**
 * getBaseCurrency gets the Currency that will be used to denominate the Scenario
 * @return the Currency of the base scenario
 */

@Override
public Currency getBaseCurrency() {
    return baseCurrency;
}
/**
 * getBaseScenario gets the unperturbed riskFactor value for the set of perturbed risk factors
 * contained inside a HorizonScenarioBatch
 *
 * @return a double[] representing the different risk factor values of the unperturbed MarketDataElement
 *
 */

@Override
public double[] getBaseScenario () {
    return this.baseScenario;
}
/**
 * getDriftCalculator gets the DriftCalculator from the MonteCarloConfiguration;
 * it returns the instance that will be used when performing the Monte-Carlo simulation.
 *
 * @return an object that will calculate the proper drift for the simulation
 */

@Override
public DriftCalculator getDriftCalculator () {
   return (DriftCalculator) this.configuration.getDriftCalculator().getSessionInstance();
}
/**
 * getDriftRateType gets the InterestRateIndexClassification for the specified Currency.
 *
 * @param aCurrency the Currency used to reference the InterestRateIndexClassification
 *
 * @refer to DriftCurveMap
 * @refer to DriftCurveMapElement
 *
 * @return an InterestRateIndexClassification that will be used as the base interest rate when
 * calculating the drift for any perturbed rate
 */

@Override
public InterestRateIndexClassification getDriftRateType (Currency aCurrency) {
   // Throws a NullPointerException when the drift curve map has no element for the currency.
   DriftCurveMap aMap = this.configuration.getDriftCurveMap();
   return aMap.getDriftCurveMapElement (aCurrency).getInterestRateIndexClassification();
}
    /**
     * getGeneratedScenarioBatches returns the generated Horizon Scenario Batches,
     * or null if no generation has been started.
     */
    @Override
    public ListIterator getGeneratedScenarioBatches() {
         // Null means generation was never started. Otherwise getResult is called on the promise;
         // this is the ArrayList returned by perform, with one HorizonScenarioBatch per horizon.
         if (this.myPromise == null) {
             return null;
         } else {
            try {
                return ((ArrayList) this.myPromise.getResult()).listIterator();
            } catch (RemoteException exc) {
                throw new IdcRuntimeException(exc);
            }
        }
    }
    /**
     * getGenerationStatus returns the GenerationStatus object containing the current status of
     * this scenario generator; since scenario generation is often a time-consuming activity, this
     * is a way to determine the current status and expected completion time of the generation
     * activity.
     */
    @Override
    public GenerationStatus getGenerationStatus() {
         return this.status;
    }
    public ListIterator getHorizons() {
        return getMonteCarloConfiguration().getHorizons();
    }
    /**
     * getMarketDataSession returns the MarketDataSession that will be used.
     *
     */
    @Override
    public MarketDataSession getMarketDataSession() {
        return marketDataSession;
    }
    /**
     * getMarketDataValue returns a double, representing this RiskFactor's value
     *
     * @param aMarketDataRiskFactor represents a link between a MarketDataSession element
     * vector and a RiskFactor; a 'RiskFactor' of MarketDataRiskFactor is needed to
     * distinguish between other RiskFactor classes in the RiskFactorSet.
     * @refer to marketDataSession.getMarketDataElements
     *
     * @return a double that represents the present value of this RiskFactor
     *
     * @exception MarketDataForRiskFactorNotFoundException
     * @exception ScenarioGenerationException
     */
    private double getMarketDataValue (MarketDataRiskFactor aMarketDataRiskFactor)
                      throws MarketDataForRiskFactorNotFoundException,
                             ScenarioGenerationException {
      // If reading the market data elements throws, the error is only logged and elements stays
      // null. The following hasNext then throws, and the outer catch turns that into
      // MarketDataForRiskFactorNotFoundException.
      ListIterator elements = null;
      try {
            try {
                  elements =
                        this.marketDataSession.getMarketDataElements (aMarketDataRiskFactor.getMarketDataElementMask());
            } catch (Exception e) {
                  this.log.error("ScenarioGeneratorC: error in getMarketDataValue", e);
            }
            if (elements.hasNext()) {
                  double marketDataValue =
                        aMarketDataRiskFactor.getRiskFactorValue ((MarketDataElement) elements.next());
                  // A NaN risk factor value counts as missing market data, the same as when no
                  // element matches the mask.
                  if (!Double.isNaN(marketDataValue)) return marketDataValue;
                  else throw new MarketDataForRiskFactorNotFoundException (aMarketDataRiskFactor,
                                                                           this.marketDataSession.getMarketDataSet(),
                                                                           this.marketDataSession.getLatestDate());
            } else {
                  throw new MarketDataForRiskFactorNotFoundException (aMarketDataRiskFactor,
                                                                      this.marketDataSession.getMarketDataSet(),
                                                                      this.marketDataSession.getLatestDate());
            }
      } catch (Exception e) {
            throw new MarketDataForRiskFactorNotFoundException (aMarketDataRiskFactor,
                                                                this.marketDataSession.getMarketDataSet(),
                                                                this.marketDataSession.getLatestDate());
      } catch (Throwable e) {
            throw new MarketDataForRiskFactorNotFoundException (aMarketDataRiskFactor,
                                                                this.marketDataSession.getMarketDataSet(),
                                                                this.marketDataSession.getLatestDate());
      }
    }
    public ModifierType getModifierType() {
        return getMonteCarloConfiguration().getModifierType();
    }
    /**
     * getMonteCarloConfiguration specifies the MonteCarloConfiguration that will be used to
     * generate the scenarios. This includes all of the specific parameters that will be used by
     * the underlying scenario engines.
     *
     * @refer to MonteCarloConfiguration
     *
     */
    @Override
    public MonteCarloConfiguration getMonteCarloConfiguration() {
    return this.configuration;
    }
    /**
     * getRandomSeed returns the int representing the seed amount that will be used by the
     * scenario engines.
     *
     */
    @Override
    public int getRandomSeed () {
        return this.configuration.getRandomSeed();
    }
    /**
     * getRelativeDate returns the effective date of the run.
     *
     */

    @Override
    public IdcDate getRelativeDate() {
        return relativeDate;
    }
    /**
     * getRiskFactorParameters returns the perturbed risk factors as RiskFactorParameters,
     * to be utilized in a Monte-Carlo Scenario Engine
     *
     * @return the RiskFactorParameters of the perturbed risk factors
     *
     */

    @Override
    public RiskFactorParameter[] getRiskFactorParameters() {
        // Every perturbed risk factor must also implement RiskFactorParameter. Otherwise the cast
        // throws ClassCastException.
        RiskFactorParameter[] rfParameters = new RiskFactorParameter[perturbedRiskFactors.length];
        for (int index = 0; index < rfParameters.length; index++) {
            rfParameters[index] = (RiskFactorParameter) perturbedRiskFactors[index];      
        }
        return rfParameters;
    }
    /**
     * getSession returns the session that will be used by the ScenarioGeneratorC to access the database
     */

    public Session getSession () {
        return this.session;
    }
    /**
     * getStatisticalData returns the Statistical Data that will be used by ScenarioGeneratorC and
     * perturbed prices
     *
     * @param effectiveDate implies the IdcDate used to reference the rquired statistical data
     *
     * @return the Statistical Data that will be used to perturb the prices
     *
     * @exception StatisticalDataNotFoundForDateException
     */
    public StatisticalData getStatisticalData (IdcDate effectiveDate)
        throws StatisticalDataNotFoundForDateException {

        ExpressionBuilder aBuilder = new ExpressionBuilder ();
        // Selects the statistical data whose effective date equals the requested date and whose
        // data set is the configured StatisticalDataMap's data set. There is no fallback to an
        // earlier date.
        Expression dateExpr = aBuilder.get("effectiveDate").equal(effectiveDate);
        Expression dateAndDataSetExpr = dateExpr.and (aBuilder.get("statisticalDataSet").equal (this.getMonteCarloConfiguration().getStatisticalDataMap().getStatisticalDataSet()));
        // The read targets RiskMetricsStatisticalDataC. initializeVcvMatrix depends on this when
        // it casts the result to RiskMetricsStatisticalData.
        StatisticalData statData =
            (StatisticalData) session.readObject (RiskMetricsStatisticalDataC.class, dateAndDataSetExpr);
        if (statData == null) {
            throw new StatisticalDataNotFoundForDateException (effectiveDate);
        } else {
            return statData;
        }  
    }
    @Override
    public IdcDate getStatisticalDataEffectiveDate() {
       return statisticalDataEffectiveDate;
    }
    public GenerationStatus getStatus() {
        return this.status;
    }
    @Override
    public VcvMatrix getVcvMatrix() {
      return this.vcvMatrix;  
    }
    @Override
    public VcvMatrixParameter getVcvMatrixParameter() {
      // Requires the generated VcvMatrix to also implement VcvMatrixParameter. The value is null
      // before initialization or when generating the matrix failed.
      return (VcvMatrixParameter) this.vcvMatrix;
    }
private void initialize(PromiseCallback promiseCallback) throws ScenarioGenerationException {
    // A fresh status is created for each run and yielded through the callback before any work
    // starts, so callers can follow progress from the beginning.
    this.status =
        ScenarioGeneratorFactory.newGenerationStatus (this.configuration.getNumberOfHorizons(),
                                                      this.configuration.getNumberOfScenarios());
    promiseCallback.yield (this.status);
    // The order matters. The base scenario is sized from the perturbed risk factors, so those must
    // be set first.
    initializePerturbedRiskFactors();
    initializeBaseScenario();
    initializeVcvMatrix();
    // Missing market data and vcv matrix errors are only collected during the steps above. They
    // are raised together here, before any scenario is simulated.
    if (this.status.hasErrorOccurred()) {
        throw new ScenarioGenerationException (this.status.getErrorMessages());  
    }
}
/**
 * initialize the baseScenario by placing all of the perturbed risk factor values in the
 * scenario array
 *
 * @return a double[] that contains the base scenario values for the perturbed risk factors
 * contained in the horizon scenario batch
 *
 * @exception ScenarioGenerationException
 */
    private double[] initializeBaseScenario() throws ScenarioGenerationException {
        this.status.addActivityMessage ("Initializing Base Scenario");
            // Has the same length and order as perturbedRiskFactors. A factor whose value cannot
            // be found is set to NaN and an error is recorded, so initialize later fails.
            baseScenario = new double[perturbedRiskFactors.length];
        for (int index = 0; index < perturbedRiskFactors.length; index++) {
            try {
                baseScenario[index] =
                    getMarketDataValue ((MarketDataRiskFactor) this.perturbedRiskFactors[index]);
            } catch (MarketDataForRiskFactorNotFoundException exc) {
                this.status.addErrorMessage (exc);        
                baseScenario[index] = Double.NaN;
            } catch (IdcRuntimeException exc) {
                this.status.addErrorMessage (exc);  
                baseScenario[index] = Double.NaN;
            }
        }
        this.status.addActivityMessage ("Finished Initializing Base Scenario");
        return baseScenario;
    }
/**
 * Initializes the perturbed Risk Factors;
 * All of the Risk Factors in SimulationRiskFactorSet.
 * SimulationRiskFactorSet contains all of the Risk Factors that will be perturbed.
 *
 */

    private void initializePerturbedRiskFactors() {
        this.status.addActivityMessage ("Initializing Perturbed Risk Factors");
        Vector riskFactorVector =
            IdcUtilC.getJUVectorFrom (((SimulationRiskFactorSet) this.configuration.getRiskFactorSet()).getPerturbedRiskFactors());
        // The array keeps the order of the set's perturbed risk factors. Every per-index array in
        // this class follows that order.
        perturbedRiskFactors = new RiskFactor[riskFactorVector.size()];
        riskFactorVector.copyInto (this.perturbedRiskFactors);
        this.status.addActivityMessage ("Finished Initializing Perturbed Risk Factors");    
    }

    private void initializeVcvMatrix() {
        try {
            this.status.addActivityMessage ("Initialize Vcv Matrix");
            RiskMetricsStatisticalData riskMetricsStatisticalData = 
                (RiskMetricsStatisticalData) this.getStatisticalData (this.statisticalDataEffectiveDate);
            vcvMatrix = 
                  ((VcvMatrixGenerator) configuration.getVcvMatrixGenerator().getSessionInstance()).
                    generateVcvMatrix(riskMetricsStatisticalData, 
                                      riskMetricsStatisticalData.getEffectiveDate(),
                                      configuration.getStatisticalDataMap());
            this.status.addActivityMessage ("Finished Initializing Vcv Matrix");
         } catch (VcvMatrixGeneratorException exc) {
             this.status.addErrorMessage (exc);     
         } catch (StatisticalDataNotFoundForDateException exc) {
             this.status.addErrorMessage (exc);   
         }
        
    }
/**
 * isCompleted signals whether or not a given promise has been completed
 */
@Override
public boolean isCompleted() {
    try {
        // False before the first generation is started.
        if (this.myPromise == null) {
            return false;
        } else {
            return myPromise.isCompleted();
        }
        } catch (RemoteException exc) {
            throw new IdcRuntimeException(exc);
        }
}
    /**
     * perform (part of the promisable interface) runs the scenario generator
     *
     * @return an Object that represents the finished generation
     *
     * @exception RemoteException
     */
@Override
public Object perform (PromiseCallback promiseCallback)
    throws RemoteException {
    try {
        initialize(promiseCallback);
        
        // The unit of work exists only when saveScenarios is true. Every use of uow is guarded by
        // the same flag.
        UnitOfWork uow = null;
        ListIterator horizons = this.getHorizons();
        ArrayList batches = new ArrayList ();
        if (this.saveScenarios) {
            uow = this.session.acquireUnitOfWork();
        }
        while (horizons.hasNext()) {
            Horizon horizon = (Horizon) horizons.next();
            HorizonScenarioBatch aBatch = ScenarioFactory.newHorizonScenarioBatch();
            // Each batch records the inputs of the run: currency, relative date, market data set,
            // configuration and statistical data date and set.
            aBatch.set (this.baseCurrency,
                        this.relativeDate,
                        this.configuration.getMarketDataSet(),
                        this.configuration,
                        this.statisticalDataEffectiveDate,
                        this.configuration.getStatisticalDataMap().getStatisticalDataSet());
            aBatch.setHorizon (horizon);
            if (this.saveScenarios) {
                // The registered working copy replaces the batch so that the scenarios added
                // afterwards are part of the commit.
                aBatch = (HorizonScenarioBatch) uow.registerObject (aBatch);
            }
            generateScenarioBatch (aBatch);
            batches.add (aBatch);
            this.status.incrementHorizonsGenerated();    
        }
        if (this.saveScenarios ) {
            this.status.addActivityMessage ("Saving Scenario Batch");
            // Everything is committed once after all horizons are generated. A failure in any
            // horizon means nothing is committed.
            uow.commit();
            this.status.addActivityMessage ("Finished Saving Scenario Batch");
        }
        return batches;
    } catch (ScenarioGenerationException exc) {
        // the error messages are already recorded in the status; only wrap the exception
        throw new RemoteException ("Scenario Engine Failure", exc);
    } catch (Exception exc) {
        this.status.addErrorMessage(new IdcException (exc));
        throw new RemoteException ("Scenario Engine Failure", exc);
    }
    
}
    @Override
    public Promise promise () throws RemoteException {
        return this.myPromise;
    }
    /**
     * saveScenarios designates whether or not to save the generated scenarios
     *
     */

    @Override
    public boolean saveScenarios() {
        return saveScenarios;
    }
@Override
public void setBaseCurrency (Currency aCurrency) {
    this.baseCurrency = aCurrency;
}
/**
 * The drift calculator is always taken from the configuration, so a value set here is ignored.
 */
@Override
public void setDriftCalculator (DriftCalculator aCalculator) {
  // nothing - the drift calculator will always be specified at configuration;
}  
/**
 * setMarketDataSession sets the MarketDataSession used by this class to generate the Scenarios;
 * it should be set to an instance that has filled out all of Elements applicable to this MarketDataSet.
 *
 */
    @Override
    public void setMarketDataSession (MarketDataSession aMarketDataSession) {
        this.marketDataSession = aMarketDataSession;
    }
    /**
     * setMonteCarloConfiguration specifies the MonteCarloConfiguration that will be used to
     * generate the scenarios. This includes all of the specific parameters that will be used by
     * the underlying scenario engines, and is set before any Scenarios are generated.
     *
     * @refer to MonteCarloConfiguration
     *
     * @param aMonteCarloConfiguration bound to this instance of ScenarioGeneratorC
     *
     */
    @Override
    public void setMonteCarloConfiguration (MonteCarloConfiguration aMonteCarloConfiguration) {
        // Must be set before generation starts. Almost every step reads the engine, scenario
        // count, horizons, risk factors and statistical data map from it.
        this.configuration = aMonteCarloConfiguration;    
    }
/**
 * setRandomSeed is ignored; the seed used by the scenario engines comes from the
 * MonteCarloConfiguration.
 *
 */
    @Override
    public void setRandomSeed (int newValue) {
      // nothing - the random seed will always be specified at configuration;
    }
    /**
     * setRelativeDate sets the effective date of the run.
     *
     * @param aDate the IdcDate that references the effective date of the valuation
     *
     */

    @Override
    public void setRelativeDate (IdcDate aDate) {
       this.relativeDate = aDate;
    }
    /**
     * setRiskFactorParameters is ignored; the RiskFactorParameters are taken from the
     * perturbed risk factors.
     *
     * @param riskFactorParameters not used
     *
     */

    @Override
    public void setRiskFactorParameters (RiskFactorParameter[] riskFactorParameters) {
            // nothing - this will be set at configuration in the perturbedRiskFactors
            
    }
/**
 * setSaveScenarios sets a boolean
 *
 * @param aBoolean specifies whether or not to save the generated scenarios; the default value is 'false'.
 *
 */

    @Override
    public void setSaveScenarios (boolean aBoolean) {
            this.saveScenarios = aBoolean;
    }
    /**
     * setStatisticalDataEffectiveDate sets the effective date of the Statistical Data that will be used
     * by ScenarioGeneratorC to perturb prices
     *
     * @param effectiveDate implies the IdcDate used to reference the rquired statistical data
     *
     */
    @Override
    public void setStatisticalDataEffectiveDate (IdcDate effectiveDate) {
        this.statisticalDataEffectiveDate = effectiveDate;  
    }
    /**
     * setStatus sets the GenerationStatus object containing the current status of this
     * scenario generator
     *
     */
    public void setStatus (GenerationStatus newValue) {    
         this.status = newValue;
    }
    /**
     * setVcvMatrixParameter is ignored; the VcvMatrix is generated from the statistical data
     * when the generation is initialized.
     *
     */
    @Override
    public void setVcvMatrixParameter (VcvMatrixParameter aVcvMatrixParameter) {
       // no op;
    }
    
}
