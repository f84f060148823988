/*
 * Creates the credit-limit module's objects through one replaceable instance. Each public static
 * newX method forwards to the matching protected _newX method on the static field current, and
 * each _newX returns a freshly constructed implementation class. Swapping current for a subclass
 * that overrides some _newX changes what every later static call returns, without touching
 * callers.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.util.Factory;

public class CreditLimitFactory extends Factory {

    /**
     * Created eagerly when the class loads. Because it is protected and non-final, it can be
     * reassigned from this package or a subclass. The static methods read it on every call, so a
     * replacement takes effect at once.
     */
    protected static CreditLimitFactory current = new CreditLimitFactory();

    /**
     * Passes name straight to the CreditLimitOrgFunctionC constructor, with no check for null or
     * empty.
     */
    public static CreditLimitOrgFunction newCreditLimitOrgFunction(String name){
        return current._newCreditLimitOrgFunction(name);
    }

    protected CreditLimitOrgFunction _newCreditLimitOrgFunction(String name){
        return new CreditLimitOrgFunctionC(name);
    }

    public static CreditLimitRuleSet newCreditLimitRuleSet(){
        return current._newCreditLimitRuleSet();
    }

    protected CreditLimitRuleSet _newCreditLimitRuleSet(){
        return new CreditLimitRuleSetC();
    }

    public static CounterpartyCreditLimitRule newCounterpartyCreditLimitRule(){
        return current._newCounterpartyCreditLimitRule();
    }

    protected CounterpartyCreditLimitRule _newCounterpartyCreditLimitRule(){
        return new CounterpartyCreditLimitRuleC();
    }

    public static CreditLimitRule newCreditLimitRule(){
        return current._newCreditLimitRule();
    }

    protected CreditLimitRule _newCreditLimitRule(){
        return new CreditLimitRuleC();
    }

    public static CreditUtilizationEvent newCreditUtilizationEvent(){
        return current._newCreditUtilizationEvent();
    }

    protected CreditUtilizationEvent _newCreditUtilizationEvent(){
        return new CreditUtilizationEventC();
    }

    /**
     * CreditLimitActionC.execute casts its message to CreditWorkflowMessage, so objects made here
     * suit that method.
     */
    public static CreditWorkflowMessage newCreditWorkflowMessage(){
        return current._newCreditWorkflowMessage();
    }

    protected CreditWorkflowMessage _newCreditWorkflowMessage(){
        return new CreditWorkflowMessageC();
    }

    public static CreditUtilization newCreditUtilization(){
        return current._newCreditUtilization();
    }

    protected CreditUtilization _newCreditUtilization(){
        return new CreditUtilizationC();
    }

    public static FXCreditUtilizationEvent newFXCreditUtilizationEvent(){
        return current._newFXCreditUtilizationEvent();
    }

    protected FXCreditUtilizationEvent _newFXCreditUtilizationEvent(){
        return new FXCreditUtilizationEventC();
    }

    public static DailyCreditUtilization newDailyCreditUtilization(){
        return current._newDailyCreditUtilization();
    }

    protected DailyCreditUtilization _newDailyCreditUtilization(){
        return new DailyCreditUtilizationC();
    }

    public static TenorCreditUtilization newTenorCreditUtilization(){
        return current._newTenorCreditUtilization();
    }

    protected TenorCreditUtilization _newTenorCreditUtilization(){
        return new TenorCreditUtilizationC();
    }

    public static DailyCreditLimitRule newDailyCreditLimitRule(){
        return current._newDailyCreditLimitRule();
    }

    protected DailyCreditLimitRule _newDailyCreditLimitRule(){
        return new DailyCreditLimitRuleC();
    }

    public static TenorCreditLimitRule newTenorCreditLimitRule(){
        return current._newTenorCreditLimitRule();
    }

    protected TenorCreditLimitRule _newTenorCreditLimitRule(){
        return new TenorCreditLimitRuleC();
    }

    public static SingleCreditLimitRule newSingleCreditLimitRule(){
        return current._newSingleCreditLimitRule();
    }

    protected SingleCreditLimitRule _newSingleCreditLimitRule(){
        return new SingleCreditLimitRuleC();
    }

    /**
     * CreditLimitEntityFacadeC.createCreditLimitWorkflowState calls this, then sets the name,
     * legal entity, trading party and state on the object it returns.
     */
    public static CreditLimitWorkflowState newCreditLimitWorkflowState(){
        return current._newCreditLimitWorkflowState();
    }

    protected CreditLimitWorkflowState _newCreditLimitWorkflowState(){
        return new CreditLimitWorkflowStateC();
    }

    public static CreditLimitClassification newCreditLimitClassification(){
        return current._newCreditLimitClassification();
    }

    protected CreditLimitClassification _newCreditLimitClassification(){
        return new CreditLimitClassificationC();
    }

    /**
     * Returns a facade with no entity set; the overload below binds one.
     */
    public static CreditAuditEventFacade newCreditAuditEventFacade() {
        return current._newCreditAuditEventFacade();

    }


    protected CreditAuditEventFacade _newCreditAuditEventFacade() {
        return new CreditAuditEventFacadeC();

    }

    public static CreditAuditEventFacade newCreditAuditEventFacade(AuditEvent auditEvent) {
        return current._newCreditAuditEventFacade(auditEvent);

    }


    /**
     * Sets auditEvent on the facade before returning it, so the caller gets a bound facade. A null
     * auditEvent is passed to setEntity unchanged.
     */
    protected CreditAuditEventFacade _newCreditAuditEventFacade(AuditEvent auditEvent) {
        CreditAuditEventFacade facade =  new CreditAuditEventFacadeC();
        facade.setEntity(auditEvent);
        return facade;

    }



    public static CurrencyPositionCollection newCurrencyPositionCollection (){
        return current._newCurrencyPositionCollection();
    }

    protected CurrencyPositionCollection _newCurrencyPositionCollection (){
        return new CurrencyPositionCollectionC();
    }

    public static CurrencyPositionCollectionBuilder newCurrencyPositionCollectionBuilder (){
        return current._newCurrencyPositionCollectionBuilder();
    }

    protected CurrencyPositionCollectionBuilder _newCurrencyPositionCollectionBuilder (){
        return new CurrencyPositionCollectionBuilderC();
    }

    /**
     * Declared to return the concrete class SpaceCreditUtilizationEventC, not an interface, so an
     * override of _newSpaceCreditUtilizationEvent must return that class or a subclass of it.
     */
    public static SpaceCreditUtilizationEventC newSpaceCreditUtilizationEvent() {
        return current._newSpaceCreditUtilizationEvent();

    }


    protected SpaceCreditUtilizationEventC _newSpaceCreditUtilizationEvent() {
        return new SpaceCreditUtilizationEventC();

    }


	/**
	 * Like the other methods, each call makes a new CreditTenorProfileC; nothing is cached or
	 * shared between callers.
	 */
	public static CreditTenorProfile newCreditTenorProfile() {
		return current._newCreditTenorProfile();
	}
	
	protected CreditTenorProfile _newCreditTenorProfile() {
		return new CreditTenorProfileC();
	}

	public static CreditTenorParameters newCreditTenorParameters() {
		return current._newCreditTenorParameters();
	}
	
	protected CreditTenorParameters _newCreditTenorParameters() {
		return new CreditTenorParametersC();
	}

}
