package com.galtaren.finance.trade.calculator;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeUtilsC;
import com.galtaren.finance.trade.ejb.TradeDownloadServiceC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;
import com.galtaren.xml.binding.JavaXMLBinderFactory;
import com.galtaren.xml.mapping.XMLException;

import java.io.StringWriter;
import java.rmi.RemoteException;

/**
 * Builds a trade download message from a workflow message and converts it to XML.
 * 
 * <p>Currency short names in the resulting XML are replaced by their aliases where one is set.
 * 
 *  
 */

public class TradeDownloadMessageBuilderC extends CalculatorC implements TradeDownloadMessageBuilder{
	
	protected static Log log = LogFactory.getLog(TradeDownloadMessageBuilderC.class);	
	
	/**
	 * @see TradeDownloadMessageBuilder#buildDownloadMessage(WorkflowMessage,String).
	 */
	public String buildDownloadMessage(WorkflowMessage wfMessage, String stylesheet) throws Exception { 
		// The same message is passed as both the message to prepare and the object to convert, so
		// the preparation steps in generateDownloadObject apply to what gets serialized.
		return generateDownloadObject(wfMessage, wfMessage,stylesheet);
	}
	
	protected String getMapping() {
		return "TradeDownload";
	}

	/**
	 * Refer to the message object with its full detail.
	 * @param wm
	 */
	protected void expandPayload(WorkflowMessage wm) {
		if(wm != null) {
			EntityReference objRef = (EntityReference)wm.getObjectReference();
			objRef.setReferenceOnly(false);
		}
	}
	
	/**
	 * Set a property on the workflow message only if it is not null.
	 * @param wm the workflow message to set the transient property on.
	 * @param key the key of the property.
	 * @param value the object to add as a property.
	 */
	protected void addEntityProperty(WorkflowMessage wm, String key, Entity value) {
		if (null != wm && null != value && null != key) {
			wm.setEntity(key, value);
		}
	}
	
	/**
	 * Set a property on the workflow message and set it to have an expanded
	 * reference.
	 * 
	 * @param wm
	 *            the workflow message to set the transient property on.
	 * @param key
	 *            the key of the property.
	 * @param value
	 *            the object to add as a property.
	 */
	protected void addExpandedEntityProperty(WorkflowMessage wm, String key, Entity value) {
		addEntityProperty(wm, key, value);
		EntityReference entRef = wm.getEntityReference(key);
		entRef.setReferenceOnly(false);
	}
	
	/**
	 * Convenience method to convert an object to XML.
	 * 
	 * @param obj the object to convert.
	 * @param stylesheet the stylesheet to apply, if any.
	 * @return the object as an XML <code>String</code>.
	 */
	
	protected String convertToXML(Object obj,String stylesheet) throws RemoteException, XMLException { 
		long t0 = System.currentTimeMillis();

		StringWriter writer = new StringWriter(1024);
		// A stylesheet that is blank after trimming is treated the same as no stylesheet.
		if (stylesheet != null && !"".equals(stylesheet.trim())) {
			JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(writer, obj, getMapping(),stylesheet);
		} else {
			JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(writer, obj, getMapping());
		}
		long t1 = System.currentTimeMillis();
		// Only calls taking more than 50 ms are logged; quicker conversions leave no trace.
		if((t1-t0) > 50) {
			log.warn("TradeDownloadMessageBuilderC.convertToXML took " + (t1-t0));
		}
		String out = writer.toString();
		
		// This assumes obj is a WorkflowMessage whose object is a Trade; any other argument fails
		// here with a ClassCastException after the XML has already been produced.
		Trade trd = (Trade) ((WorkflowMessage) obj).getObject();
		FXPaymentParameters params = TradeUtilsC.getFXPayment(trd, true);
		Currency ccy1 = params.getCurrency1();
		Currency ccy2 = params.getCurrency2();
		// The alias check is null-only, so an empty alias still replaces the short name with
		// nothing.
		if(ccy1.getAlias() != null) {
			out = replaceCurrency(out, ccy1.getShortName(), ccy1.getAlias());
		}
		if(ccy2.getAlias() != null) {
			out = replaceCurrency(out, ccy2.getShortName(), ccy2.getAlias());
		}
		return out;
	}

	private String replaceCurrency(String stpMessage , String originalCcy, String maskedCcy) {
		// replaceAll treats its arguments as regular expressions, so short names and aliases are
		// used as patterns and replacements. Only values bounded by '>' and '<', or by a '/' on
		// one side, are replaced. For example, ">EUR<" and ">EUR/USD<" become ">XEU<" and
		// ">XEU/USD<" for an alias "XEU", while "EURO" inside text is left alone.
		stpMessage = stpMessage.replaceAll('>' + originalCcy + '<', '>' + maskedCcy + '<');
		stpMessage = stpMessage.replaceAll('>' + originalCcy + '/', '>' + maskedCcy + '/');
		stpMessage = stpMessage.replaceAll('/' + originalCcy + '<', '/' + maskedCcy + '<');
		return stpMessage;
	}


	/**
	 * Take a message as a parameter, prepare it and convert the given object to XML
	 * <p>
	 *
	 * @param wm the message to initiate creation of the payload.
	 * @return the XML payload.
	 */

	protected String generateDownloadObject(WorkflowMessage wm, Object obj, String stylesheet)
			throws RemoteException, XMLException{

			if (wm != null) {

				// The sender is cleared before serialization, so it never appears in the XML.
				wm.setSender(null);
				// This must run before addRequestEntityProperty, which reads the counterparty
				// trade chosen here.
				setCptyTrade(wm);
				addRequestEntityProperty(wm,((Trade) wm.getObject()).getCptyTrade());
				expandPayload(wm);

			}

			return convertToXML(obj, stylesheet);

	}

	/**
	 * Add Request property for the Reference
	 * @param wm The workflow message
	 * @param cptyTrade  The cptyTrade
	 */
	protected void addRequestEntityProperty(WorkflowMessage wm, CptyTrade cptyTrade) { 
		Trade trade = (Trade) wm.getObject();
		LegalEntity cptyBLe = ((TradingParty) trade.getCounterpartyB()).getLegalEntity();
		// The maker request is used only when the local counterparty trade belongs to counterparty
		// B's legal entity and a maker request exists; otherwise the trade's own request is used.
		Request request = cptyTrade != null && cptyBLe.isSameAs(cptyTrade.getLegalEntity()) && trade.getMakerRequest() != null ? trade.getMakerRequest() : trade.getRequest();
		wm.setEntity("request", request);
		EntityReference entRef = wm.getEntityReference("request");
		entRef.setReferenceOnly(false);
	}

	/**
	 * Ensure that the local one is set on the Trade of the message
	 * 
	 * @param wm The workflow message
	 */
	protected static void setCptyTrade(WorkflowMessage wm) {
		Trade trd = (Trade) wm.getObject();
		CptyTrade cptyTrade = trd.getCptyTrade();
		Object originator = wm.getProperty(TradeDownloadServiceC.class.getName());
		if (log.isDebugEnabled())
			log.debug("TradeDownloadMessageBuilderC.setCptyTrade : trd is " + trd.getTransactionID() + ", cptyTrade is " + cptyTrade + ", originator is " + originator);

		// The counterparty trade is re-selected when none is set, or when the message was not
		// stamped by TradeDownloadServiceC. It is then picked by matching the "organization"
		// property's namespace. If no namespace matches, the existing value stays as it was.
		if (cptyTrade == null || originator == null) {
			Organization org = (Organization) wm.getProperty("organization");
			if(cptyTrade == null) {
				log.warn("TradeDownloadMessageBuilderC.setCptyTrade " + trd.getTransactionID() + ", org is " + org + ", originator is " + originator);
			}
			for (CptyTrade cptyTrd : trd.getCptyTrades()) {
				// This expects the "organization" property to be set whenever this loop runs; a
				// missing one fails here.
				if (cptyTrd.getNamespace().isSameAs(org.getNamespace())) {
					trd.setCptyTrade(cptyTrd);
					break;
				}
			}
		}
	}
	
}
