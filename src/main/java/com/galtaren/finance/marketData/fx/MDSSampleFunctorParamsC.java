/*
 * Holds the settings of a scheduled market-data sampling job as strings, and gives each numeric
 * setting an integer view raised to a fixed minimum. Every integer view goes through getIOrZero,
 * so bad text is logged and read as 0 before the minimum is applied. The comma-separated currency
 * pair list is parsed on demand by getCurrencyPair: getCurrencyPairs returns the pairs that parse,
 * and getBadCurrencyPairNames lists the ones that don't. Business centers and FX rate conventions
 * are looked up by short name through a new persistence session on each call.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.scheduler.ScheduleFunctorC;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public abstract class MDSSampleFunctorParamsC extends ScheduleFunctorC{

    /**
     * Splits a pair name such as "EUR/USD" into base and term codes at its first occurrence only,
     * so "EUR/USD/X" gives "EUR" and "USD/X".
     */
    final String CURRENCY_PAIR_DELIMITER="/";

    final String FAIL="FAIL";


    /**
     * Uses a fixed class literal, so subclasses also log under this class's name.
     */
    protected Log log = LogFactory.getLog(MDSSampleFunctorParamsC.class);

    /**
     * Trims the name, then splits it at the first delimiter: " EUR/USD " gives "EUR" and "USD". A
     * name with no "/" makes substring(0,-1) throw; that exception, or any from the factory,
     * returns null.
     */
    CurrencyPair getCurrencyPair(String ccyPairName) {
        ccyPairName=ccyPairName.trim();
        try{
           return CurrencyFactory.newCurrencyPair(
               ccyPairName.substring(0,ccyPairName.indexOf(CURRENCY_PAIR_DELIMITER)),
               ccyPairName.substring(ccyPairName.indexOf(CURRENCY_PAIR_DELIMITER) + 1));
        } catch (Exception e) {
            return null;
        } // try/catch
    } // getCurrencyPair()

    /**
     * Returns the rejected list entries joined with ", ", keeping their untrimmed form:
     * "EUR/USD,GBPUSD" gives "GBPUSD". An empty list splits to [""], which is rejected, but
     * appending "" leaves the result empty.
     */
    String getBadCurrencyPairNames()  {
        String badCPNames="";
        String[] cpNames=getCurrencyPairNames().split(",");
        for(String cpName:cpNames) {
            if (getCurrencyPair(cpName)==null) {
                badCPNames+=(badCPNames.isEmpty()? "" : ", ")+cpName;
            } // if
        } // for
        return badCPNames;
    } // getBadCurrencyPairNames()

    /**
     * Drops unparsable entries without reporting them. Duplicates collapse according to
     * CurrencyPair equality in the HashSet.
     */
    Set<CurrencyPair> getCurrencyPairs() {
        String[] cpNames=getCurrencyPairNames().split(",");
        Set<CurrencyPair> cps=new HashSet<CurrencyPair>(cpNames.length);
        for(String cpName:cpNames) {
            CurrencyPair cp=getCurrencyPair(cpName);
            if (cp!=null) cps.add(cp);
        } // for
        return cps;
    } // getCurrencyPairs()

    /**
     * Catches Throwable, so a null or non-numeric string is logged with its label and read as 0.
     * Callers can't tell "0" from bad input; parsesAsInt tells them apart.
     */
    public int getIOrZero(String s, String label)
    {
       try{
          return Integer.parseInt(s);
       }catch(Throwable t){
          log.error(" could not parse " + label + " \"" + s+ "\" as int", t);
       }
       return 0;
    }

    /**
     * Runs the same parse as getIOrZero but only reports whether it succeeded; a failure is still
     * logged at error level.
     */
    public boolean parsesAsInt(String s, String label)
    {
       try{
          Integer.parseInt(s);
          return true;
       }catch(Throwable t){
          log.error(" could not parse " + label + " \"+" + s + "\" as int", t);
       }
       return false;
    }

    // Returns an error message if s is not an integer >= min, otherwise null.
    public String validateI(String s, int min, String label) {
        // Short-circuit: when parsing fails, getIOrZero is not called, so the error is logged
        // once. With s="3" and min=5 the result is "label(3) must be an integer >= 5."
        if(!parsesAsInt(s,label) || getIOrZero(s,label) < min)
        {
            return ""+label+"("+s+") must be an integer >= "+min+".";
        }
        return null;
    }


    // [-- sourceMDSName --]
    String sourceMDSName="";
    public String getSourceMDSName() {
        return sourceMDSName;
    }

    public void setSourceMDSName(String sourceMDSName) {
        this.sourceMDSName = sourceMDSName;
    }
    // [--/ sourceMDSName --]

    // [-- currencyPairNames --]
    String currencyPairNames="";
    public String getCurrencyPairNames() {
        return currencyPairNames;
    }

    public void setCurrencyPairNames(String currencyPairNames) {
        this.currencyPairNames = currencyPairNames;
    }
    // [--/ currencyPairNames --]

    // [-- sampleMDSName --]
    String sampleMDSName="";
    public String getSampleMDSName() {
        return sampleMDSName;
    }

    public void setSampleMDSName(String sampleMDSName) {
        this.sampleMDSName = sampleMDSName;
    }
    // [--/ sampleMDSName --]

    // [-- sampleCountTarget --]
    String sampleCountTarget="1";
    final static int MIN_SAMPLE_COUNT_TARGET=1;
    public String getSampleCountTarget() {
        return sampleCountTarget;
    }

    public void setSampleCountTarget(String sampleCountTarget) {
        this.sampleCountTarget = sampleCountTarget;
    }

    public int getSampleCountTargetI() {
        // Bad text and values below 1 are raised to 1: "abc" becomes 0 and then 1, and "0" becomes
        // 1.
        return Math.max(getIOrZero(getSampleCountTarget(),"sampleCountTarget"),MIN_SAMPLE_COUNT_TARGET);
    }

    // [--/ sampleCountTarget --]

    // [-- sampleCount --]
    String sampleCount="0";
    final static int MIN_SAMPLE_COUNT=0;
    public String getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(String samples) {
        this.sampleCount = samples;
    }

    public int getSampleCountI() {
        // Negative or unparsable counts become 0: "-4" gives 0.
        return Math.max(getIOrZero(getSampleCount(),"sampleCount"),MIN_SAMPLE_COUNT);
    }
    // [--/ sampleCount --]

    // [-- samplingIntervalSeconds --]
    String samplingIntervalSeconds="";
    final static int MIN_SAMPLING_INTERVAL_SECONDS=5;
    public String getSamplingIntervalSeconds() {
        return samplingIntervalSeconds;
    }

    public void setSamplingIntervalSeconds(String samplingIntervalSeconds) {
        this.samplingIntervalSeconds = samplingIntervalSeconds;
    }

    public int getSamplingIntervalSecondsI() {
        // The default "" fails to parse, is logged, and gives 5; "2" also gives 5, and "30" stays
        // 30.
        return Math.max(getIOrZero(getSamplingIntervalSeconds(),"samplingIntervalSeconds"),MIN_SAMPLING_INTERVAL_SECONDS);
    }
    // [--/ samplingIntervalSeconds --]

    // [-- sinkMDSName --]
    String sinkMDSName="";
    public String getSinkMDSName() {
        return sinkMDSName;
    }

    public void setSinkMDSName(String sinkMDSName) {
        this.sinkMDSName = sinkMDSName;
    }
    // [--/ sinkMDSName --]

    // [-- samplingStartTime --]
    String samplingStartTime="";
    public String getSamplingStartTime() {
        return samplingStartTime;
    }

    public void setSamplingStartTime(String samplingStartTime) {
        this.samplingStartTime = samplingStartTime;
    }
    // [--/ samplingStartTime --]

    // [-- samplingRecurrencePeriod --]
    String samplingRecurrencePeriod="3600";
    final static int MIN_SAMPLING_RECURRENCE_PERIOD=300;
    public String getSamplingRecurrencePeriod() {
        return samplingRecurrencePeriod;
    }

    public void setSamplingRecurrencePeriod(String samplingRecurrencePeriod) {
        this.samplingRecurrencePeriod = samplingRecurrencePeriod;
    }

    public int getSamplingRecurrencePeriodI() {
       // The default "3600" gives 3600, while "60" is raised to 300.
       return Math.max(getIOrZero(getSamplingRecurrencePeriod(),"samplingRecurrencePeriod"),MIN_SAMPLING_RECURRENCE_PERIOD);
    }

    // [--/ samplingRecurrencePeriod --]

    BusinessCenter getBusinessCenter(String name) {
        // Matches on the shortName attribute; any exception is logged and null is returned, so
        // callers must handle null.
        BusinessCenter businessCenter=null;
        try{
        ExpressionBuilder eb=new ExpressionBuilder();
        Expression expr=eb.get("shortName").equal(name);
        businessCenter=(BusinessCenter)PersistenceFactory.newSession().readObject(BusinessCenter.class,expr);
        }
        catch(Exception e)
        {
            log.error(".getBusinessCenter() Error while getting business center=" + name, e);
        }
        return businessCenter;
    }

    /**
     * Uses the same lookup as getBusinessCenter, against FXRateConvention; a failure is logged and
     * returns null.
     */
    FXRateConvention getFXRateConvention(String name) {
        FXRateConvention rateConvention=null;
        try{
          Expression expr=new ExpressionBuilder().get("shortName").equal(name);
          rateConvention=(FXRateConvention)PersistenceFactory.newSession().readObject(FXRateConvention.class,expr);
        }catch(Exception e){
          log.error(".getFXRateConvention() Error while getting rate convention=" + name, e);
        }
        return rateConvention;
    }

}
