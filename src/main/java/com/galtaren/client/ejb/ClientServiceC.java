/*
 * Bean implementation behind ClientService: it wraps an object obtained from ClientServiceFactory,
 * gives it the client rule set when constructed, and forwards each workflow and query call to it.
 */
package com.galtaren.client.ejb;

import com.galtaren.client.ClientServiceFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.ejb.RuleBasedWorkflowServiceC;

import javax.servlet.http.HttpSession;

public class ClientServiceC extends RuleBasedWorkflowServiceC {
	public static final String adminUser = "Integral@MAIN";
    public static final String LP_TO_FI_RELATIONSHIP = "LP_to_FI";

    private String rulesetName = "com/galtaren/is/client/xml/rules/ClientSDKRuleSet.xml"; 

    protected com.galtaren.client.ClientServiceC clientService;

	public ClientServiceC(){
		super();
		// The rule set is loaded through this class's class loader and handed to the factory's
		// object; if loading fails the error is logged and the bean is still created, without a
		// rule set being set here.
		clientService = (com.galtaren.client.ClientServiceC)ClientServiceFactory.getClientService();
		try{
			clientService.setRuleSet(RuleFactory.getRuleSetResource(rulesetName, getClass().getClassLoader()));
		}catch (Exception e){
			log.error("ClientServiceC constructor. Failed to load the ruleset " + rulesetName);
		}
	}
	
	/**
	 * login, logout and execute all forward to the same execute call, so the outcome depends only
	 * on the message contents.
	 */
	public WorkflowMessage login(WorkflowMessage msg) {
		return clientService.execute(msg);
	}

	public WorkflowMessage logout(WorkflowMessage msg) {
		return clientService.execute(msg);
	}

	public WorkflowMessage execute(WorkflowMessage msg) {
		return clientService.execute(msg);
	}
    public QueryMessage invokeTradeServiceDoneTrades(Object tradeService, QueryMessage qm) {
		return clientService.invokeTradeServiceDoneTrades(tradeService, qm);
	}

	public QueryMessage executeQuery(QueryMessage msg) {
		return clientService.executeQuery(msg);
	}
	
	/**
	 * Precondition: the message carries httpSession and webApp properties; the handler stored by
	 * setMessageHandler under that web app's key is copied into the messageHandler property.
	 */
	protected void setMessageHandler(WorkflowMessage msg){
		HttpSession session = (HttpSession)msg.getProperty("httpSession");
		String webApp = (String)msg.getProperty("webApp");
		msg.setProperty("messageHandler", 
				session.getAttribute(getHandlerKey(webApp)));
	}

	protected String getHandlerKey(String webApp){
		// Example: webApp trade gives the key com.galtaren.client.ejb.MessageHandler.trade, and a
		// null webApp gives a key ending in null.
		return "com.galtaren.client.ejb.MessageHandler." + webApp;
	}

	public void setMessageHandler(String webApp, HttpSession session, MessageHandler handler) {
		session.setAttribute(getHandlerKey(webApp), handler);
	}
}
