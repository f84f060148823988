/*
 * Field handler that applies the settlement-code short name to the EntityReference values produced
 * by NamedReferenceEntityLookupHandler. The rule matches the one in
 * CounterpartyABCDEntityLookupHandler.getValue. The target is treated as a Trade, and only
 * references to Counterparty objects on trades with a counterparty trade are changed.
 */
package com.galtaren.xml.handler;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

public class CounterpartyABCDHandler extends NamedReferenceEntityLookupHandler{
    protected Log log = LogFactory.getLog(getClass());
    public Object getValue(Object target) throws IllegalStateException {
        Object obj = super.getValue(target);
        if(obj == null) return obj;
        //Counterparty STP: show the settlement code as short name when configured.
        if(target != null && obj instanceof EntityReference && ((EntityReference)obj).getObject() instanceof Counterparty && ((Trade) target).getCptyTrade()!=null){
            String orgSN = ((Trade) target).getCptyTrade().getNamespace().getShortName();
            if(TradeConfigurationFactory.getTradeConfigurationMBean().isSettlementCodeToShowCounterpartiesInSTP(orgSN)){
                Counterparty cpty = (Counterparty)((EntityReference) obj).getObject();
                Organization org = ReferenceDataCacheC.getInstance().getOrganization(orgSN);
                // Substitution is limited to counterparties in the namespace of the counterparty
                // trade's organization, and only when the configuration flag for that organization
                // is on.
                if(cpty.getNamespace().getObjectId() == org.getNamespace().getObjectId()){
                    String extSysValue = IdcUtilC.getExternalSystemValue(cpty,"SettlementCode");
                    if(!extSysValue.equals(cpty.getShortName())){
                        log.warn("CounterpartyABCDHandler.getValue Setting Settlement code as shortname. In own namespace only. Trade is "+((Trade) target).getTransactionID()+" ( "+ org.getShortName() +" ) , Counterparty  is  " + ((EntityReference) obj).getObject() + ", cptyTrade is " + ((Trade) target).getCptyTrade()+", setting short name value is "+extSysValue);
                        ((EntityReference)obj).setShortName(extSysValue);
                    }
                }
            }
            return obj;
        }
        else{
            // Ineligible references are logged and returned unchanged.
            log.warn("CounterpartyABCDHandler.getValue:: EntityReference is " + obj + ", target is " + target + ", object on entityReference is  " + ((EntityReference) obj).getObject() + ", cptyTrade is " + (target == null?"NULL":((Trade) target).getCptyTrade()));
        }
        return obj;
    }
}
