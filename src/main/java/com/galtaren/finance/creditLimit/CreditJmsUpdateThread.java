/*
 * Runnable that publishes one credit utilization update over JMS. It collects identifying
 * properties from the workflow message, from the utilization and from its credit limit rule, and
 * attaches an event snapshot when one is needed. It then clears the message's event lists,
 * converts the message to XML with the name "Credit", and sends that text to the destination given
 * at construction. Any exception is logged and swallowed, so run never throws to the code that
 * executes it.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationMBean;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheSynchronizationHandlerC;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.xml.binding.JavaXMLBinderFactory;
import com.galtaren.xml.mapping.XMLException;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;

/**
 * This is thread designed to send out the default JMS message update notifications to the topic passed in the constructor.
 *
 */
public class CreditJmsUpdateThread implements Runnable {
    private static Log log = LogFactory.getLog(CreditJmsUpdateThread.class);
    private CreditWorkflowMessage cwm;
    private CreditUtilization cu;
    private TradingParty creditCpty;
    private Organization creditCptyOrg;
    private String jmsDestinationForCUUpdate;
    /**
     * Read once when the class is initialized and shared by all instances; it supplies the JMS
     * delivery mode for each send.
     */
    protected static CreditConfigurationMBean configMBean =
            CreditConfigurationFactory.getCreditConfigurationMBean();

    /**
     * Only references are stored here; every value is read when run executes, so later changes to
     * these objects before then are included in the message.
     */
    public CreditJmsUpdateThread( CreditWorkflowMessage cwm , CreditUtilization cu,
                                  TradingParty creditCpty , Organization creditCptyOrg,
                                  String jmsDestination
    ) {
        this.cwm = cwm;
        this.cu = cu;
        this.creditCpty = creditCpty;
        this.creditCptyOrg = creditCptyOrg;
        this.jmsDestinationForCUUpdate = jmsDestination;
    }

    /**
     * Sends a jms event to the given destination with a message constructed from the CreditUtilization object.
     *
     */
    public void run() {
        try {
            Map jmsProperties = new HashMap(8);
            // A null legal entity leaves the cpl property null instead of failing. The rule,
            // organization, counterparty org and currency below are used without null checks, so a
            // null there ends in the general catch.
            String legEntityName = (cwm.getLegalEntity() != null)?cwm.getLegalEntity().getShortName() : null;
            CreditLimitRule clr = cu.getCreditLimitRule();
            String creditType = clr.getClassification().getShortName();
            String creditProviderOrgName = cwm.getOrganization().getShortName();
            String creditCptyOrgName = creditCptyOrg.getShortName();
            double availableReserveAmount = cu.getAvailableMarginReserveAmount();
            String availableReserveAmountStr = String.valueOf(availableReserveAmount);
            String cuDateStr = null;
            IdcDate cuDate = CreditUtilC.getCreditUtilizationDate(cu);
            if (cuDate != null) {
                // When the utilization has no date, cuDateStr stays null and the cuDate property
                // is put as a null value.
                cuDateStr = cuDate.getFormattedDate(2);
            }

            DealingLimitCollection dlc = cwm.getCreditLimitCollection();
            if (dlc != null && dlc.getDealingLimits() != null) {
                Collection<DealingLimit> dealingLimits = dlc.getDealingLimits();
                // This loop only writes a warning for each limit whose bid or offer is -1; the
                // message is still sent unchanged.
                for ( DealingLimit dl : dealingLimits ) {
                    if ( dl.getBidLimit() == -1 || dl.getOfferLimit() == - 1) {
                        log.warn("CreditJmsUpdateThread.run.WARN dealing limits are set to -1. cwm=" + cwm + " dl=" + dl +
                                " dealingLimits=" + dealingLimits);
                    }
                }
            }

            // cpl and cuDate may hold null values, which HashMap accepts; td is added only when
            // the message has a trade date.
            jmsProperties.put("event", cwm.getEventName());
            jmsProperties.put("creditType", creditType);
            jmsProperties.put("cpo", creditProviderOrgName);
            jmsProperties.put("cpl", legEntityName);
            jmsProperties.put("cc", creditCpty.getShortName());
            jmsProperties.put("cco", creditCptyOrgName);
            jmsProperties.put("avlAmt", availableReserveAmountStr);
            jmsProperties.put("clc", clr.getCurrency().getShortName());
            jmsProperties.put("cuDate", cuDateStr);
            jmsProperties.put("tid", cwm.getTransactionId());
            jmsProperties.put("vs", ConfigurationFactory.getServerMBean().getVirtualServerName());
            if (cwm.getTradeDate() != null) {
                jmsProperties.put("td", cwm.getTradeDate().getFormattedDate(2));
            }
            //create and attach an update event snapshot to be used by the cpp/cache synch mechanism in case 
            //CreditCurrencyPositionSyncRemoteFunctor is not enabled 
            if (MessageStatus.SUCCESS.equals(cwm.getStatus()) && !
                CreditConfigurationFactory.getCreditConfigurationMBean().isCreditCurrencyPositionSyncRemoteFunctorEnabled()) {
                // Added only for successful messages while the remote position sync functor is
                // disabled. It is built from cwm before the event lists are cleared below.
                cwm.setParameterValue("es",
                    CreditUtilizationCacheSynchronizationHandlerC.createUtilEventSnapshot(cwm));
            }
            // Both lists are emptied on the passed-in message object itself, so any other holder
            // of cwm sees them empty once this has run.
            cwm.getCreditUtilizationEvents().clear();
            cwm.getCreditUtilizationEventsForNotification().clear();//clear the notification list before converting into XML
            
            StringWriter swri = new StringWriter();
            BufferedWriter bwri = new BufferedWriter(swri);
            JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(bwri, cwm, "Credit");
            // The message body is the XML text taken from the StringWriter, and the delivery mode
            // is read from the credit configuration at each send.
            HiPerfJMSManager.getInstance().sendMessage(jmsDestinationForCUUpdate, swri.getBuffer().toString(),
                jmsProperties, configMBean.getCreditMessageDeliveryMode(), -1, -1L);
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(300).append("CreditJmsUpdateThread.sendCreditUtilizationUpdates.DEBUG - ")
                    .append("Credit Utilization update message send. cuDate=").append(cuDate)
                    .append(",jmsProp=").append(jmsProperties).append(",cwm=").append(cwm).toString());
            }

        } catch (JMSException je) {
            log.error("CUT.sendCreditUtilizationUpdates : JMSException while sending credit utilization updates", je);
        } catch (XMLException xe) {
            log.error("CUT.sendCreditUtilizationUpdates : XMLException while sending credit utilization updates", xe);
        } catch (Exception e) {
            // JMS and XML failures get their own log text; any other exception, such as a null
            // dereference above, is logged here. Nothing is rethrown, so a failed update shows
            // only in the log.
            log.error("CUT.sendCreditUtilizationUpdates : Error while sending the credit updates.", e);
        }
    }
}
