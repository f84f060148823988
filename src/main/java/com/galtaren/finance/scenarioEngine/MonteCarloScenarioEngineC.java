package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The Monte Carlo scenario engine steps a collection of risk factor 
 * values into the future.  The engine treats the forecast as a random
 * walk, so a risk factor forecasted by MonteCarloScenarioEngineC will
 * seem to become increasingly volatile over longer horizons.  A longer 
 * horizon means that there are more steps from the initial values, and 
 * a greater possibility of the value radically changing.
 */
public class MonteCarloScenarioEngineC 
extends CalculatorC 
implements MonteCarloScenarioEngine 
{ 

    /**
     * Sets the parameters of the scenario engine.
     *
     * @param configuration     contains values which parameterize the engine
     * @exception ScenarioEngineException configuration could not be read
     */
    @Override
    public void setMonteCarloParameters ( MonteCarloParameters configuration ) 
        throws ScenarioEngineException
    {
        // The keys written here are the same ones the Hashtable overload reads, so a key renamed
        // on one side is silently ignored on the other.
        Hashtable cfg = new Hashtable();

        if ( configuration == null )  {
            throw new IdcIllegalArgumentException
                ("configuration==null");
        }
        
        // A null from any getter makes Hashtable.put throw NullPointerException, which is rethrown
        // as ScenarioEngineException; only the drift calculator may be absent.
        try {
            cfg.put("RiskFactors",configuration.getRiskFactorParameters());
            cfg.put("VcvMatrix",configuration.getVcvMatrixParameter());
            Object value;
            if ( (value=configuration.getDriftCalculator()) != null ) {
                cfg.put("DriftCalculator",value);
            }
            // The whole configuration object is stored under this key, so it is used as the drift
            // rate type table only if it is itself a DriftRateTypeTable.
            cfg.put("DriftRateTypeTable",configuration);

            // The seed is boxed because the Hashtable overload reads it back only when the value
            // is an Integer.
            cfg.put("RandomSeed",new Integer(configuration.getRandomSeed()));
        }
        catch ( NullPointerException npe ) {
            throw new ScenarioEngineException(npe);
        }
        setMonteCarloParameters(cfg);
    }

    /**
     * Sets the parameters of the scenario engine.
     *
     * @param configuration     contains values which parameterize the engine
     * @exception ScenarioEngineException configuration could not be read
     */
    public void setMonteCarloParameters ( Hashtable configuration ) 
        throws ScenarioEngineException
    {
        Vector
            simulatedRiskFactors = new Vector();
        DriftRateTypeTable
            driftRateTypeTable = null;

        if ( configuration == null )  {
            throw new IdcIllegalArgumentException
                ("configuration==null");
        }
            
        // The VCV matrix is required and is checked first, so a bad matrix fails before any field
        // of this engine is replaced.
        Object value = configuration.get("VcvMatrix");
        if ( value == null || ! (value instanceof VcvMatrixParameter) ) {
            throw new InvalidPropertyTypeException("VcvMatrix",
                                                   "VcvMatrixParameter");
        }
        VcvMatrixParameter inputVCV = (VcvMatrixParameter)value;
        //  Create the drift calculator
        m_isInitialized = false;
        theDriftCalculator = null;
        value = configuration.get("DriftCalculator");
        if ( value == null ) {
            // nothing there.  So use the Zero Drift calculator
            theDriftCalculator = 
                ScenarioEngineFactory.newZeroDriftCalculator();
        }
        else if ( value instanceof DriftCalculator ) {
            // we found a calculator, so use it
            theDriftCalculator = (DriftCalculator)value;
        }
        else if ( value instanceof java.lang.String ) {
            // we got something that is a string
            String str = (String)value;
            // Matching is case-insensitive and by prefix, so "ZeroDriftModel" selects the zero
            // drift calculator too.
            String lower = str.toLowerCase();
            if ( lower.startsWith("zerodrift")
                 ||
                 lower.startsWith("zero drift") ) {
                theDriftCalculator = 
                    ScenarioEngineFactory.newZeroDriftCalculator();
            }
            else if ( lower.startsWith("riskneutral")
                 ||
                 lower.startsWith("risk neutral")
                 ||
                 lower.startsWith("arbitragefree")
                 ||
                 lower.startsWith("arbitrage free") ) {
                theDriftCalculator = 
                    ScenarioEngineFactory.newRiskNeutralDriftCalculator();
            }
            else {
                throw new InvalidPropertyException("DriftType",
                            "\"ZeroDrift\", \"RiskNeutral\"");
            }
        }
        else 
            {
            throw new InvalidPropertyTypeException("DriftCalculator",
                                                   "DriftCalculator");
        }
        // create the drift rate type table
        value = configuration.get("DriftRateTypeTable");
        // A missing or wrongly typed table is not an error; the drift calculator is handed null.
        if ( value == null || ! (value instanceof DriftRateTypeTable) ) {
            // nothing there.
            driftRateTypeTable= null;
        }
        else {
            // we found something - use it.
            driftRateTypeTable = (DriftRateTypeTable)value;
        }

        // Create the noise calculator
        value = configuration.get("NoiseCalculator");
        // A value of any other type is ignored and the factory generator is used instead, unlike
        // the drift calculator, which rejects a wrong type.
        if ( value == null 
             ||
             ! (value instanceof CorrelatedRandomNumberGenerator) ) {
                 // nothing there. Use ours.
                 theNoiseCalculator = 
                     ScenarioEngineFactory.newCorrelatedRandomNumberGenerator();
             }
            else {
                theNoiseCalculator = 
                    (CorrelatedRandomNumberGenerator)value;
            }
        // Only the absolute modifier is accepted; a missing or non-String value passes without a
        // check.
        value = configuration.get("ModifierType");
        if ( value != null && value instanceof java.lang.String ) {
            String str = (String)value;
            if ( ! str.toLowerCase().startsWith("absolute") ) {
                throw new InvalidPropertyException("ModifierType",
                                                   "\"absolute\"");
            }
        }
        
        value = configuration.get("RiskFactors");
        if ( value == null 
            ||
            ! (value instanceof RiskFactorParameter[] ) )
            {
            throw new InvalidPropertyTypeException("RiskFactors",
                                                   "RiskFactorParameter[]");
        }
        RiskFactorParameter[]
            inputRiskFactors = (RiskFactorParameter[])value;
        theRiskFactors = InternalRiskFactorC.toInternalRiskFactorArray
            (inputRiskFactors);
        // From here on every per-risk-factor array is sized by this count, and simulate rejects
        // inputs longer than it.
        m_numberOfRiskFactors = theRiskFactors.length;
        // create the random seed
        int
            randomSeed = 0;
        // With no Integer under this key the seed stays 0, so runs without a seed repeat the same
        // noise.
        value = configuration.get("RandomSeed");
        if ( value != null && value instanceof Integer ) {
            randomSeed = ((Integer)value).intValue();
        }
        int
            simulatedIndex = 0;
        // first we create the simulated risk factors.
        // we need to check to see if the risk factors are composite or simple.
        // the "patriarch" is the bottom most risk factor in the hierarchy.
        // this is the one we need to simulate.  This algorithm can be simplified
        // when there exists a composite risk factor whose final child has 
        // already been indexed.  In this case the adjacent risk factor 
        // should be able to point to the index of the already indexed child.
        // This could either be done by searching backwards, or searching from
        // the bottom up 
        riskFactorToSimulatedRiskFactorMap = new int[m_numberOfRiskFactors];
        riskFactorValues0 = new double[m_numberOfRiskFactors];
        riskFactorValues1 = new double[m_numberOfRiskFactors];
        m_isSimulated = new boolean[m_numberOfRiskFactors];
        for ( int index = 0 ; index < m_numberOfRiskFactors ; index++ ) {
            riskFactorToSimulatedRiskFactorMap[index] = -1;
            // get the base.
            RiskFactorParameter
                base = theRiskFactors[index].getPatriarch();
            m_isSimulated[index] = theRiskFactors[index].isSimulated();
            // check if this gridbank does not already exist in the vector
            if ( simulatedRiskFactors.contains(base) == false ) {
                // this risk factor was encountered for the first 
                // time.  
                simulatedRiskFactors.addElement(base);
                // record this in the map
                riskFactorToSimulatedRiskFactorMap[index] = simulatedIndex++;
            }
            else {
                // This risk factor child gridbank has already been added to the
                // vector.  How can we find what the index is?
                // first - check first N values
                int
                    riskFactorIndex;
                for ( riskFactorIndex = 0 ; 
                      riskFactorIndex<simulatedIndex ; 
                      riskFactorIndex++ ) {
                    // The Vector was searched with equals, but this loop compares references, so a
                    // patriarch that is equal but not identical is not found here and falls
                    // through to the backward search.
                    if ( simulatedRiskFactors.elementAt(riskFactorIndex) == base ) {
                        // we found the index.  Now we are done
                        // (note that this value should be different from the
                        // index - this means that another risk factor parameter
                        // corresponded to it, but the correspondence was in the
                        // internal risk factor representation.)
                        riskFactorToSimulatedRiskFactorMap[index]
                            = riskFactorIndex;
                        break;
                    }
                }
                // oops - the child could not be found in the vector.
                if ( riskFactorIndex >= simulatedIndex ) {
                    // let's try searching backwards.  Something's not right
                    int otherIndex;
                    for ( otherIndex = index - 1 ; otherIndex >= 0 ;
                          otherIndex-- ) {
                        if ( base == theRiskFactors[otherIndex].getPatriarch() ) {
                            riskFactorToSimulatedRiskFactorMap[index] = 
                                riskFactorToSimulatedRiskFactorMap[otherIndex];
                            break;
                        }
                    }
                    // As a last resort the factor's own base is simulated, unless that base is
                    // already present, which is treated as an inconsistent risk factor set.
                    if ( otherIndex < 0 ) {
                        // now we know something bad has happened
                        // we will need to add another r.f. 
                        // but will will first check to make sure that
                        // the input risk factor correspond to a valid 
                        // gridbank in the VCV matrix.
                        base = theRiskFactors[index].getBase();
                        if ( simulatedRiskFactors.contains(base) == false ) {
                            // this risk factor was encountered for the first 
                            // time.  
                            simulatedRiskFactors.addElement(base);
                            // record this in the map
                            riskFactorToSimulatedRiskFactorMap[index] = 
                                simulatedIndex++;
                        }
                        else {
                            throw new RiskFactorInconsistencyException
                                (theRiskFactors[index]);
                        }
                    }
                }
            }
        }
        int
            numSimulated = simulatedIndex;
        m_simulatedRiskFactors = new RiskFactorParameter[numSimulated];
        simulatedRiskFactors.copyInto(m_simulatedRiskFactors);
        // Now we can translate the VcvMatrix input parameter to a 
        // VCV for the simulated risk factors.
        // Then send the simulated risk factors to the drift calculator.
        m_VCV = VcvMatrixToDoubleDoubleArray(m_simulatedRiskFactors,
                                             inputVCV);
         // also we can populate the volatility array:
         //		vol_i = sqrt(vcv[j,j]), where j is the simulated risk factor
         //		that risk factor i maps to
        vol = new double[m_numberOfRiskFactors];
        for ( int riskFactorIndex = 0 ; riskFactorIndex < m_numberOfRiskFactors ;
                riskFactorIndex++ ) {
            int 
                sim_i = riskFactorToSimulatedRiskFactorMap[riskFactorIndex];
            // Vol is read from the diagonal of the factor's patriarch, so factors sharing a
            // patriarch get the same volatility.
            vol[riskFactorIndex] = Math.sqrt(m_VCV[sim_i][sim_i]);
        }
        // Now initialize the drift calculator with the risk factors 
        // and the VCV matrix parameter
        theDriftCalculator.setDriftRateTypeTable(driftRateTypeTable);
        // The drift calculator receives the original input risk factors and VCV, not the reduced
        // simulated set.
        theDriftCalculator.setRiskFactors(inputRiskFactors);
        theDriftCalculator.setVcvMatrix(inputVCV);
        // initialize the drift array
        drift = new double[m_numberOfRiskFactors];
        
        // ok, now let's send the VCV to the noise calculator
        theNoiseCalculator.setVCVMatrix(m_VCV);
        // Reseeding on every configuration call restarts the noise sequence.
        theNoiseCalculator.setSeed(randomSeed);

        // ok, so now we can initialize arrays for storing the noise array.
        simulatedNoise = new double[numSimulated];
        noise = new double[m_numberOfRiskFactors];

        // Set last, so an exception earlier leaves the engine uninitialized.
        m_isInitialized = true;
        return;
    }

    /**
     * Gets the risk factors which determine the behavior of the scenario 
     * engine.  The risk factors are those which are parameters of the 
     * behavior of the risk factors which are being simulated.  Note 
     * that for composite risk factors, the patriarchal risk factor
     * is what is being simulated.
     *
     * @return  the base risk factors, in the order of the configured risk factors
     */
    @Override
    public RiskFactorParameter[] getRiskFactors () throws ScenarioEngineException
    {
        // Arrays built by setMonteCarloParameters are needed here, so calling first fails with
        // MethodPrecedenceException.
        if ( m_isInitialized == false ) {
            throw new MethodPrecedenceException
                ("setMonteCarloParameters","getRiskFactors");
        }
        int
            numRiskFactors = theRiskFactors.length;
        RiskFactorParameter[]
            riskFactorParameters = new RiskFactorParameter[numRiskFactors];
        for ( int riskFactorIndex = 0 ; 
                riskFactorIndex < numRiskFactors ; riskFactorIndex++ ) 
        {
            riskFactorParameters[riskFactorIndex] = 
                theRiskFactors[riskFactorIndex].getBase();
        }
        return riskFactorParameters;
    }

    /**
     * This method takes the simulated risk factors and VCV matrix as input
     * parameters and it returns a VCV matrix for the simulated risk 
     * factors.
     *
     * @param   riskFactors     a one dimensional array of risk factors
     * @param   vcvMatrix       the covariance source for the risk factors
     * @return                  a two dimensional symmetric matrix, each axis has
     *                          the same dimension as the number of 
     *                          risk factors
     */

    protected static double[][] VcvMatrixToDoubleDoubleArray ( 
        RiskFactorParameter[] riskFactors, VcvMatrixParameter vcvMatrix )
        {
        // Only the upper triangle is queried and mirrored, so getCovariance is called n(n+1)/2
        // times and the result is symmetric by construction.
        int
            numRiskFactors = riskFactors.length;
        double
            [][] matrix = new double[numRiskFactors][numRiskFactors];
        for ( int rowIndex = 0 ; rowIndex < numRiskFactors ; rowIndex++ ) {
            RiskFactorParameter
                riskFactor = riskFactors[rowIndex];
            matrix[rowIndex][rowIndex] = vcvMatrix.getCovariance(
                riskFactor,riskFactor);
            for ( int colIndex = rowIndex+1 ; 
                  colIndex < numRiskFactors ;
                  colIndex++ ) {
                matrix[rowIndex][colIndex] =
                 matrix[colIndex][rowIndex] = vcvMatrix.getCovariance(
                    riskFactor,riskFactors[colIndex]);
            }
        }
        return matrix;
    }

    /**
     * Simulate the given risk factors to the given horizon time, 
     * using the given step size.  The resulting risk factor values 
     * at the given horizon are returned.
     *
     * @param initialRiskFactorValues   doubles corresponding to the 
     *          simulated risk factors 
     * @param numberOfDaysToSimulate    time from now to simulated horizon
     *                                  expressed in (fractional) days
     * @param stepSizeInDays            duration to advance the simulation 
     *                                  time step each simulation iteration
     * @return the risk factor values at the end of the simulation 
     *          (the horizon values)
     */

    public double[] simulate(
                double[] initialRiskFactorValues, 
                double numberOfDaysToSimulate, 
                double stepSizeInDays )
        throws ScenarioEngineException
    {
        if ( m_isInitialized == false ) {
            throw new MethodPrecedenceException
                ("setMonteCarloParameters","simulate");
        }
        if ( numberOfDaysToSimulate <= 0.0 ) {
            throw new IdcIllegalArgumentException
                ("numberOfDaysToSimulate <= 0");
        }
        if ( stepSizeInDays <= 0.0 ) {
            throw new IdcIllegalArgumentException
                ("stepSizeInDays <= 0");
        }
        if ( initialRiskFactorValues == null )
        {
            throw new IdcIllegalArgumentException
                ("initialRiskFactorValues==null" );
        }
        int 
            numRiskFactors = initialRiskFactorValues.length;
        // A shorter input is allowed and only its leading risk factors are stepped, but the drift
        // calculator and noise mapping still work on the full count.
        if ( numRiskFactors > m_numberOfRiskFactors ) {
            throw new WrongSizeException
                ("initialRiskFactorValues",
                 numRiskFactors,
                 m_numberOfRiskFactors);
        }
        // The inputs are never written; steps alternate between the two scratch arrays of this
        // engine, so concurrent calls on one instance share these buffers.
        double[]
            values0          = initialRiskFactorValues,
            values1          = riskFactorValues0,
            results          = new double[numRiskFactors];
        double
            sqdt    = 0.0;

        // Do the monte carlo simulation in steps that are one step size long.
        // If the numberOfDaysToSimulate is bigger than the stepSizeInDays, 
        // then there will be intermediate steps, in which we do not record any
        // results.  
        if ( numberOfDaysToSimulate > stepSizeInDays ) {
            // Each full step scales noise by sqrt(step); for 10 days in steps of 4, two full steps
            // use sqrt(4)=2 and the last uses sqrt(2).
            sqdt = Math.sqrt(stepSizeInDays);
        }       
        // The strict comparison leaves a remainder greater than 0 and at most one step for the
        // final step below, so a horizon equal to the step takes a single step.
        while ( numberOfDaysToSimulate > stepSizeInDays ) {
            // First calculate the drift
            theDriftCalculator.calculateDrift(
                values0,drift);
            // calculate the un-mapped noise vector. 
            theNoiseCalculator.getCorrelatedGaussianRandomVariables(
                simulatedNoise);
            // Now map the noise vector to the number of risk factors, so that we
            // do not need to do this everytime
            mapSimulatedNoiseToNoise(simulatedNoise,noise);
            // Now calculate the next step for all risk factors
            for ( int rfIndex = 0 ; 
                  rfIndex < numRiskFactors ; 
                  rfIndex++ ) { 
                // Non-simulated factors are not written inside the loop; they are set from the
                // initial values only at the final step.
                if ( m_isSimulated[rfIndex] == true ) {
                    // Lognormal step: value times exp(drift*dt + noise*sqrt(dt)), so a positive
                    // value stays positive.
                    values1[rfIndex]   = 
                        values0[rfIndex]
                        * 
                        Math.exp(
                            drift[rfIndex]*stepSizeInDays
                            +
                            noise[rfIndex]*sqdt);
                }
            }
            double[]
                tempinit = values0;
            values0 = values1;
            // After the first swap the input array must not become a write target, so
            // riskFactorValues1 is used instead.
            values1 = ( tempinit == initialRiskFactorValues ? riskFactorValues1 : tempinit);
            numberOfDaysToSimulate -= stepSizeInDays;
        }
        sqdt = Math.sqrt(numberOfDaysToSimulate);
        // Calculate risk factor paths for final simulation
        // calculate the un-mapped noise vector.    
        theNoiseCalculator.getCorrelatedGaussianRandomVariables(
            simulatedNoise);
        mapSimulatedNoiseToNoise(simulatedNoise,noise);
        theDriftCalculator.calculateDrift(
            values0,drift);
     
        for ( int rfIndex = 0 ; 
            rfIndex < numRiskFactors ; 
            rfIndex++ ) { 
            if ( m_isSimulated[rfIndex] == true ) {
                results[rfIndex] = values0[rfIndex]
                    * Math.exp(
                        drift[rfIndex]*numberOfDaysToSimulate
                        +noise[rfIndex]
                        *
                        sqdt);
            }
            else {
                // Non-simulated factors keep their starting values across any horizon.
                results[rfIndex] = initialRiskFactorValues[rfIndex];
            }
        }
        return results;
    }


    
    /**
     * Simulate the given risk factors to the given horizon time, 
     * using a default step size.  The resulting risk factor values 
     * at the given horizon are returned.
     *
     * @param initialRiskFactorValues   doubles corresponding to the 
     *          simulated risk factors 
     * @param numberOfDaysToSimulate    time from now to simulated horizon
     *                                  expressed in (fractional) days
     * @return the risk factor values at the end of the simulation 
     *          (the horizon values)
     */
    @Override
    public double[] simulate(
                double[] initialRiskFactorValues, 
                double numberOfDaysToSimulate )
        throws ScenarioEngineException
    {
         return simulate(initialRiskFactorValues,numberOfDaysToSimulate,
                    chooseStepSize(numberOfDaysToSimulate));
    }
    
    
    private void mapSimulatedNoiseToNoise ( 
        double[] noise0, double[] noise1 ) 
    {
        for ( int riskFactorIndex = 0 ; 
              riskFactorIndex < m_numberOfRiskFactors ; 
              riskFactorIndex++ ) 
        {
            // Factors sharing a patriarch get the same noise draw, which makes them perfectly
            // correlated.
            noise1[riskFactorIndex] = noise0[
                riskFactorToSimulatedRiskFactorMap[riskFactorIndex]];
        }
    }
    
    /**
     * Simulate the given risk factors to one horizon, but simulate all the
     * paths multiple times, using the given step size.
     *
     * @param numberOfReplications      number of times to simulate to the 
     *                                  horizon
     * @param initialRiskFactorValues   doubles corresponding to the 
     *          simulated risk factors 
     * @param numberOfDaysToSimulate    time from now to simulated horizon
     *                                  expressed in (fractional) days
     * @param stepSizeInDays            duration to advance the simulation 
     *                                  time step each simulation iteration
     * @return the risk factor values at the horizon time
     * the first dimension is indexed
     * by replication. The second dimension is indexed by risk factor.
     */
    public double[][] simulateMultipleReplications(
                final int numberOfReplications,
                final double[] initialRiskFactorValues,
                final double numberOfDaysToSimulate, 
                final double stepSizeInDays )
            throws ScenarioEngineException
    {
        // Zero replications is allowed and returns an empty array; only negative counts are
        // rejected.
        if ( numberOfReplications < 0 ) {
            throw new IdcIllegalArgumentException
                ("numberOfReplications <= 0");
        }
        double[][] 
            results = new double[numberOfReplications][];
        for ( int replicationIndex=0 ; replicationIndex<numberOfReplications
                ; replicationIndex++ ) 
        {
            results[replicationIndex] = simulate(
                        initialRiskFactorValues,
                        numberOfDaysToSimulate,
                        stepSizeInDays );
            // Each replication calls simulate again, so draws continue the generator sequence
            // without reseeding.
            log.debug("\rReplication # "+replicationIndex+'\r');
        }
        return results;
    }
    
    private double chooseStepSize ( double numberOfDaysToSimulate ) 
    {
        // The default step is the whole horizon, so a default simulate takes a single step.
        return numberOfDaysToSimulate;
    }
    
    /**
     * Simulate the given risk factors to one horizon, but simulate all the
     * paths multiple times.   In this method, the engine chooses 
     * the step size
     *
     * @param numberOfReplications      number of times to simulate to the 
     *                                  horizon
     * @param initialRiskFactorValues   doubles corresponding to the 
     *          simulated risk factors 
     * @param numberOfDaysToSimulate    time from now to simulated horizon
     *                                  expressed in (fractional) days
     * @return the risk factor values at the horizon time
     *              the first dimension is indexed
     * by replication. The second dimension is indexed by risk factor.
     */
    @Override
    public double[][] simulateMultipleReplications(
                final int numberOfReplications,
                final double[] initialRiskFactorValues,
                final double numberOfDaysToSimulate       )
            throws ScenarioEngineException
    {
        return simulateMultipleReplications(
            numberOfReplications,
            initialRiskFactorValues,
            numberOfDaysToSimulate,
            chooseStepSize(numberOfDaysToSimulate));
    }
    
    
    /**
     * Simulate the given risk factors to each time in the given sequence of 
     * horizons, simulating to each horizon after the next.
     *
     * @param initialRiskFactorValues   a collection of risk factor 
     *          values corresponding to the risk factor names and order.
     * @param horizonTimesInDays        a vector of days
     * @param stepSizeInDays            duration to advance the simulation 
     *                                  time step each simulation iteration
     * @return the risk factor values at the horizon times
     *                                  The first dimension is
     *                                  the horizon number, and the second is
     *                                  risk factor index
     */
    public double[][] simulateMultipleHorizons
            ( double[] initialRiskFactorValues, 
                double[] horizonTimesInDays,
                final double stepSizeInDays )
            throws ScenarioEngineException
    {
        // we loop through the array of horizons, and simulate to the next
        // one, storing the values as we go.
        int
            numHorizons = horizonTimesInDays.length;
        double[][]
            results = new double[numHorizons][];
        double[]
            input = initialRiskFactorValues;
        double
            last_horizon = 0.0;
        for ( int horizonIndex = 0 ; horizonIndex < numHorizons ; 
            horizonIndex++ ) {
            // calculate the time to simulate, from last horizon to this one
            double
                horizon = horizonTimesInDays[horizonIndex] - last_horizon;
            // calculate step size in days
            double
                step_size = stepSizeInDays;
            // A step of zero or less asks the engine to choose, which here means one step per
            // horizon interval.
            if ( step_size <= 0.0 ) {
                step_size = chooseStepSize(horizon);
            }
            // The step is capped at the interval so that simulate takes at least one step.
            if ( step_size>
                horizon) {
                //later: maybe a warning
                step_size = horizon;
            }
            // Simulate
            results[horizonIndex] = simulate(
                input,horizon,step_size);
            // update
            input    = results[horizonIndex];
            // Horizons are absolute times, and each interval runs from the previous horizon; the
            // order is not checked here, so a horizon below the previous one gives a negative
            // interval that simulate rejects.
            last_horizon = horizonTimesInDays[horizonIndex];
        }
        return results;
    }

    /**
     * Simulate the given risk factors to each time in the given sequence of 
     * horizons, and the engine chooses the step size
     *
     * @param initialRiskFactorValues   a collection of risk factor 
     *          values corresponding to the risk factor names and order.
     * @param horizonTimesInDays        a vector of days
     * @return the risk factor values at the horizon times
     *                                  The first dimension is
     *                                  the horizon number, and the second is
     *                                  risk factor index
     */
    @Override
    public double[][] simulateMultipleHorizons
        ( double[] initialRiskFactorValues, 
            double[] horizonTimesInDays )
        throws ScenarioEngineException
    {
        // -1.0 makes the step size be chosen per horizon interval.
        return simulateMultipleHorizons(
            initialRiskFactorValues, 
            horizonTimesInDays,
            -1.0 );
    }
        
    
    /**
     * Simulate the given risk factors to each time in the given sequence of 
     * horizons, simulating to each horizon after the next.  The multiple 
     * replications allows several realizations of each forecast to be 
     * generated.
     *
     * @param numberOfReplications      number of times to repeat each forecast
     * @param initialRiskFactorValues   an example of the third dimension of
     *          the out paramemter.  This is a collection of risk factor 
     *          values corresponding to the risk factor names and order.
     * @param horizonTimesInDays        a vector of days
     * @param stepSizeInDays            duration to advance the simulation 
     *                                  time step each simulation iteration
     * @return the risk factor values at the horizon times
     *                                  The first dimension is the
     *                                  replication number, the second is
     *                                  the horizon number, and the third is
     *                                  risk factor index
     */
    public double[][][] simulateMultipleReplicationsAndMultipleHorizons
            ( int numberOfReplications,
                double[] initialRiskFactorValues, 
                double[] horizonTimesInDays,
                double stepSizeInDays )
            throws ScenarioEngineException
    {
        // we loop through the array of horizons, and simulate to the next
        // one, storing the values as we go.
        int
            numHorizons = horizonTimesInDays.length;
        double[][][]
            results = new double[numberOfReplications][numHorizons][];
        // make sure the horizons are sorted.
        for ( int horizonIndex = 1 ; horizonIndex < numHorizons ; horizonIndex++ ) {
            // Horizons must be strictly increasing, so every interval is positive before any
            // simulation starts.
            if ( horizonTimesInDays[horizonIndex] <= horizonTimesInDays[horizonIndex-1] ) {
                throw new InvalidHorizonException(
                horizonIndex,
                horizonTimesInDays[horizonIndex],
                horizonIndex-1,
                horizonTimesInDays[horizonIndex-1]);
            }
        }
        for ( int replicationIndex = 0 ;  replicationIndex < numberOfReplications ;
            replicationIndex++ ) 
        {
            // Each replication restarts from the initial values, and each horizon chains from the
            // previous horizon's result.
            double[]
                input = initialRiskFactorValues;
            double
                last_horizon = 0.0;
            for ( int horizonIndex = 0 ; horizonIndex < numHorizons ; 
                horizonIndex++ ) {
                double
                    step_size = stepSizeInDays;
                // calculate the time to simulate, from last horizon to this one
                double
                    horizon = horizonTimesInDays[horizonIndex] - last_horizon;
                last_horizon = horizonTimesInDays[horizonIndex];
                // calculate step size in days
                if ( step_size <= 0.0 ) {
                    step_size = chooseStepSize(horizon);
                }
                if ( step_size>
                    horizon) {
                    //later: maybe a warning
                    step_size = horizon;
                }
                // Simulate
                results[replicationIndex][horizonIndex] = simulate(
                    input,horizon,step_size);
                // update
                input    = results[replicationIndex][horizonIndex];
            }
        }
        return results;
    }
    
    /**
     * Simulate the given risk factors to each time in the given sequence of 
     * horizons, simulating to each horizon after the next.  The multiple 
     * replications allows several realizations of each forecast to be 
     * generated.
     *
     * @param numberOfReplications      number of times to repeat each forecast
     * @param initialRiskFactorValues   an example of the third dimension of
     *          the out paramemter.  This is a collection of risk factor 
     *          values corresponding to the risk factor names and order.
     * @param horizonTimesInDays        a vector of days
     * @return the risk factor values at the horizon times
     *                                  The first dimension is the
     *                                  replication number, the second is
     *                                  the horizon number, and the third is
     *                                  risk factor index
     */
    public double[][][] simulateMultipleReplicationsAndMultipleHorizons
            ( int numberOfReplications,
                double[] initialRiskFactorValues, 
                double[] horizonTimesInDays )
        throws ScenarioEngineException
    {
        return simulateMultipleReplicationsAndMultipleHorizons(
            numberOfReplications,
            initialRiskFactorValues, 
            horizonTimesInDays,
            -1.0 );
    }

    /**
    *
    * Gets an instance of this calculator configured for a session.
    *
    * @return an instance of this calculator configured for a session
    */

    @Override
    public Calculator getSessionInstance()
    {
        MonteCarloScenarioEngineC
            temp = null;
        try {
            // A shallow clone shares the parent's references, so reset clears them and the session
            // instance must be configured again.
            temp = (MonteCarloScenarioEngineC) super.clone();
        }
        catch ( CloneNotSupportedException cnse ) {
            // this should never happen
            throw new IdcIllegalResultException(cnse);
        }
        temp.reset();
        return temp;
    }


    protected transient InternalRiskFactorC[] theRiskFactors;

    protected transient int m_numberOfRiskFactors;

    protected transient RiskFactorParameter[] m_simulatedRiskFactors;
         

    protected transient int[] riskFactorToSimulatedRiskFactorMap;
    
    protected transient boolean
        m_isInitialized = false;
    
    protected transient boolean[] 
        m_isSimulated = null; // for each risk factors

    protected transient double[][]
        m_VCV;

    protected transient DriftCalculator
        theDriftCalculator;

    protected transient CorrelatedRandomNumberGenerator
        theNoiseCalculator;

    protected transient double[] simulatedNoise;
    protected transient double[] noise;

    private transient double[] drift, vol,
        riskFactorValues0,riskFactorValues1;


    /**
     * Returns the engine to the uninitialized state; only setMonteCarloParameters makes it usable
     * again.
     */
    protected void reset()
    {
        theRiskFactors           = null;
        m_simulatedRiskFactors   = null;
        m_isInitialized          = false;
        m_VCV                    = null;
        theDriftCalculator       = null;
        theNoiseCalculator       = null;        
        m_numberOfRiskFactors    = 0;
        riskFactorToSimulatedRiskFactorMap = null;
        m_isSimulated            = null;
        simulatedNoise           = null;
        noise                    = null;
        drift                    = null;
        vol                      = null;
        riskFactorValues0        = null;
        riskFactorValues1        = null;
    }
    
    @Override
    public String toString()
    {
        StringBuilder
            buffer = new StringBuilder("MonteCarloScenarioEngineC{");
        buffer.append(""+m_numberOfRiskFactors+" risk factors,");
        if ( m_isInitialized == false ) {
            buffer.append("not ");
        }
        buffer.append("initialized,");
        buffer.append("drift calculator="+theDriftCalculator);
        buffer.append(",noise calculator="+theNoiseCalculator);
        buffer.append('}');
        return buffer.toString();
    }

}
