/*
 * Castor field handler that turns Counterparty values read from a Trade into CounterpartyABCD
 * wrappers when reading, and unwraps them when writing. initialize picks the wrapper class from
 * the mapping parameter, and getLookupClassInstance creates each wrapper from it. getValue calls
 * getValueInternal, which wraps either a single Counterparty or each Counterparty in an
 * Enumeration. It also calls setSEFDetails, which fills in LEI, clearing-house and SDR account
 * data when the trade asks for it. getValue can then replace the wrapper's short name with the
 * settlement code. setValue reverses the wrapping, registering the wrapped entity or recording a
 * lookup error.
 */
package com.galtaren.xml.handler;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.dealing.CounterpartyABCD;
import com.galtaren.message.dealing.CounterpartyABCDC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.util.IteratorEnumeration;

//  Wraps Counterparty values in CounterpartyABCD instances; a custom class implementing
//  CounterpartyABCD can be given as the mapping parameter.

public class CounterpartyABCDEntityLookupHandler extends com.galtaren.xml.handler.DBLookupHandler {
    /**
     * Wrapper class used by getLookupClassInstance; it starts as the default and is replaced in
     * initialize when a mapping parameter is given.
     */
    private Class lookupClass = CounterpartyABCDC.class;

    /**
     * Builds a wrapper with the no-argument constructor of lookupClass. The return type's name is
     * copied in only when the new instance has no class name of its own, so a class name set by
     * the wrapper class is kept. Any construction failure is reported as IllegalStateException
     * naming the class.
     */
    private CounterpartyABCD getLookupClassInstance() throws IllegalStateException
    {
        try
        {
            CounterpartyABCD counterpartyABCD = (CounterpartyABCD) lookupClass.newInstance();
            if ((null != _returnType) && (null == counterpartyABCD.getClassName()))
            { counterpartyABCD.setClassName(_returnType.getName());}
            return counterpartyABCD;
        } catch(Exception ie)
        { throw new IllegalStateException("Cannot create entity reference lookup class " + lookupClass.getName()); }
    }

    /**
     * Gives Castor an empty wrapper of the configured class; parent is not used.
     */
    public Object newInstance(Object parent) throws IllegalStateException
    { return getLookupClassInstance(); }

    /**
     * The target is treated as a Trade throughout. A null field value is returned at once.
     */
    public Object getValue(Object target) throws IllegalStateException {

        Object obj = getValueInternal(target);
        if(obj == null) return obj;
        //Counterparty STP: show the settlement code as short name when configured.
        if(target != null && obj instanceof CounterpartyABCD && ((CounterpartyABCD)obj).getObject() instanceof Counterparty && ((Trade) target).getCptyTrade()!=null){
            // The namespace short name of the counterparty trade selects both the configuration
            // flag and the organization whose namespace is compared below.
            String orgSN = ((Trade) target).getCptyTrade().getNamespace().getShortName();
            if(TradeConfigurationFactory.getTradeConfigurationMBean().isSettlementCodeToShowCounterpartiesInSTP(orgSN)){
                Counterparty cpty = (Counterparty)((CounterpartyABCD) obj).getObject();
                Organization org = ReferenceDataCacheC.getInstance().getOrganization(orgSN);
                // Only counterparties defined in that organization's own namespace get the
                // settlement code as their short name.
                if(cpty.getNamespace().getObjectId() == org.getNamespace().getObjectId()){
                    String extSysValue = IdcUtilC.getExternalSystemValue(cpty,"SettlementCode");
                    // When the settlement code already equals the short name, nothing is set and
                    // no warning is logged.
                    if(!extSysValue.equals(cpty.getShortName())){
                        log.warn("CounterpartyABCDHandler.getValue Setting Settlement code as shortname. In own namespace only. Trade is "+((Trade) target).getTransactionID()+" ( "+ org.getShortName() +" ) , Counterparty  is  " + ((CounterpartyABCD) obj).getObject() + ", cptyTrade is " + ((Trade) target).getCptyTrade()+", setting short name value is "+extSysValue);
                        ((CounterpartyABCD)obj).setShortName(extSysValue);
                    }
                }
            }
            return obj;
        }
        else{
            // Logs each value that was not eligible, then returns it unchanged.
            log.warn("CounterpartyABCDHandler.getValue:: CounterpartyABCD is " + obj + ", target is " + target + ", object on counterpartyABCD is  " + (obj instanceof CounterpartyABCD ? ((CounterpartyABCD) obj).getObject() : null) + ", cptyTrade is " + (target == null?"NULL":((Trade) target).getCptyTrade()));
        }
        return obj;
    }

    /**
     * Reads the raw field through the wrapped default handler and wraps Counterparty results.
     */
    public Object getValueInternal(Object target) throws IllegalStateException {

        Object defaultHandlerReturnedObject = _defaultHandler.getValue(target);

        if (null == defaultHandlerReturnedObject)
        { return defaultHandlerReturnedObject; }

        // Null items and non-Counterparty items are dropped, so an enumeration of [counterparty A,
        // null, a String] yields a one-element enumeration, and one with no counterparties yields
        // an empty one.
        if (defaultHandlerReturnedObject instanceof Enumeration)
        {
            Collection theCollection = new ArrayList();
            Enumeration enumeration = (Enumeration) defaultHandlerReturnedObject;
            while (enumeration.hasMoreElements())
            {
                Object item = enumeration.nextElement();
                if ((null == item) || (!(item instanceof com.galtaren.finance.counterparty.Counterparty)))
                { continue; }

                CounterpartyABCD counterpartyABCD = getLookupClassInstance();
                counterpartyABCD.setObject(item);
                setSEFDetails(target,(Counterparty) item,counterpartyABCD);
                theCollection.add(counterpartyABCD);
            }
            // Returns an Enumeration again so callers get the same shape as the default handler.
            return new IteratorEnumeration(theCollection.iterator());
        } else if (defaultHandlerReturnedObject instanceof Counterparty)
        {
            CounterpartyABCD counterpartyABCD = getLookupClassInstance();
            counterpartyABCD.setObject(defaultHandlerReturnedObject);
            setSEFDetails(target,(Counterparty) defaultHandlerReturnedObject,counterpartyABCD);
            return counterpartyABCD;
        }
        // Values of any other type pass through unwrapped.
        return defaultHandlerReturnedObject;
    }

    /**
     * Does nothing unless the trade is flagged to show SEF data for the downloading organization's
     * STP.
     */
    protected void setSEFDetails(Object target,Counterparty counterparty,CounterpartyABCD counterpartyABCD){

        if(!((Trade)target).isShowSEFForDownloadingOrgSTP())
            return;

        String LEI = counterparty.getLEI();
        boolean isInterimLEI = false;
        // The counterparty's own LEI wins. Only when it has none is the organization's LEI used,
        // together with the organization's interim flag. When both are null, neither LEI nor
        // namespace is set.
        if(LEI!=null){
            isInterimLEI = counterparty.isInterimLEI();
        }else if(counterparty.getOrganization()!=null){
            LEI = counterparty.getOrganization().getLEI();
            isInterimLEI = counterparty.getOrganization().isInterimLEI();
        }

        if(LEI!=null){
            counterpartyABCD.setLEI(LEI);
            // The namespace written depends only on the interim flag of whichever source supplied
            // the LEI.
            if(isInterimLEI){
                counterpartyABCD.setLEINamespace(SEFMBeanC.getInstance().getLEINamespaceInterim());
            }
            else{
                counterpartyABCD.setLEINamespace(SEFMBeanC.getInstance().getLEINamespaceCFTC());
            }
        }

        // The clearing house's short name picks the external system id key. Other short names, or
        // a counterparty without that id, leave the account id unset.
        Organization ch = ((Trade) target).getClearingHouse();
        if(ch!=null){
            if(ch.getShortName().equals("ICE")){
                ExternalSystemId externalSystemId = counterparty.getExternalSystemId("ICE_CHAccountId");
                if(externalSystemId!=null)
                    counterpartyABCD.setClearingHouseAccountId(externalSystemId.getSystemId());
            }
            else if(ch.getShortName().equals("CME")){
                ExternalSystemId externalSystemId = counterparty.getExternalSystemId("CME_CHAccountId");
                if(externalSystemId!=null)
                    counterpartyABCD.setClearingHouseAccountId(externalSystemId.getSystemId());
            }
        }

        // Only one SDR short name is recognised; any other SDR leaves the SDR account id unset.
        Organization sdr = ((Trade) target).getSDR();
        if(sdr!=null){
            if(sdr.getShortName().equals("DTCC")){
                ExternalSystemId externalSystemId = counterparty.getExternalSystemId("DTCC_SDRAccountId");
                if(externalSystemId!=null)
                    counterpartyABCD.setSDRAccountId(externalSystemId.getSystemId());
            }

        }
    }

    /**
     * Runs after the superclass setup. The parameter must name a loadable class implementing
     * CounterpartyABCD.
     */
    public void initialize(Class fieldBelongsToClass, FieldHandler handler, Class returnTypeClass, String param) throws MappingException {

        super.initialize(fieldBelongsToClass, handler, returnTypeClass, param);
        if (null != param)
        {
            try
            { lookupClass = Class.forName(param); } catch(ClassNotFoundException cnde) {
                lookupClass = CounterpartyABCDC.class;
                MappingException me = new MappingException("CounterpartyABCDEntityLookupHandler: mapping exception: cannot find entity reference lookup class - " + param);
                if (log.isDebugEnabled())
                { log.debug("CounterpartyABCDEntityLookupHandler: mapping exception: cannot find entity reference lookup class - " + param, me); }
                throw me;
            }

            if (!com.galtaren.message.dealing.CounterpartyABCD.class.isAssignableFrom(lookupClass)) {
                MappingException me = new MappingException("Trade reference lookup class should implement the interface com.galtaren.message.CounterpartyABCD");
                if (log.isDebugEnabled())
                { log.debug("CounterpartyABCDEntityLookupHandler: mapping exception: trade reference lookup class " + lookupClass + " should implement the interface com.galtaren.message.CounterpartyABCD", me); }
                throw me;
            }
        }
        else
        { lookupClass = CounterpartyABCDC.class; }
    }

    public boolean isImmutable()
    { return false; }

    /**
     * Inverse of getValue: it unwraps a CounterpartyABCD and stores the entity through the default
     * handler. Other values are stored as given.
     */
    public void setValue(Object object, Object value) throws IllegalArgumentException, IllegalStateException
    {
        if (value instanceof CounterpartyABCD)
        {
            Object ifsObject = null;
            // An exception from getObject is logged and leaves ifsObject null, which sends it down
            // the lookup-failed path.
            try
            {
                ifsObject = ((CounterpartyABCD) value).getObject();
            } catch (Exception e)
            { log.error("Caught exception while getting object from CounterpartyABCD.", e); }

            // When there is no entity, the target field is left untouched. An
            // ENTITY_REFERENCE_LOOKUP_FAILED error carrying the wrapper's identifying fields is
            // added only if canAddErrorMessage allows it.
            if ((null == ifsObject) || (!(ifsObject instanceof Entity)))
            {
                if (canAddErrorMessage())
                {
                    // error message: ENTITY_REFERENCE_LOOKUP_FAILED
                    CounterpartyABCD counterpartyABCD = (CounterpartyABCD) value;
                    ErrorMessage emsg = MessageFactory.newErrorMessage();
                    emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
                    emsg.setCode("ENTITY_REFERENCE_LOOKUP_FAILED");
                    Object[] params =
                    {
                        counterpartyABCD.getClassName(),
                        new Long(counterpartyABCD.getObjectID()),
                        counterpartyABCD.getShortName(),
                        counterpartyABCD.getNamespacePath()
                    };
                    emsg.setParameters(params);
                    addErrorMessage(emsg);
                }
            }
            else
            {
                if (log.isDebugEnabled())
                { log.debug("Found object of type " + ifsObject); }

                // The entity goes through registerObject before being stored, rather than being
                // set directly.
                _defaultHandler.setValue(object, registerObject(ifsObject));
            }

        } else
        { _defaultHandler.setValue(object, value); }
    }

    public boolean needTypeAttribute()
    { return false; }

}
