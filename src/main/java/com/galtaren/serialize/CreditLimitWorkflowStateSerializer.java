/*
 * Maps a CreditLimitWorkflowState to and from JSON. Each attribute has its own field serializer,
 * covering the name, the state, the primary and secondary authorization users, the manual
 * authorization code, the credit utilization events, the trading party and the legal entity. Every
 * field serializer is bound to CreditLimitWorkflowStateC through c, and new objects come from
 * CreditLimitFactory.
 */
package com.galtaren.serialize;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowState;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;

public class CreditLimitWorkflowStateSerializer extends BaseEntitySerializer implements Serializer {

	/**
	 * Declared before the field serializers because field initializers run in textual order; if it
	 * were declared later, c would still be null when they read it.
	 */
	private Class c = CreditLimitWorkflowStateC.class;
	private EntitySerializer ENTITY = new EntitySerializer(new String[]{"Entity","E"}, serializerMap);
	private StringSerializer NAME   = new StringSerializer(new String[]{"name","nm"},c,serializerMap);
	private NamedEntitySerializer STATE = new NamedEntitySerializer(new String[]{"state","st"},
			c,State.class,StateC.class, serializerMap);
	
	public NamedEntitySerializer PRIM_AUTH_USER = new NamedEntitySerializer(new String[]{"primaryAuthorizationUser","pUser"},
			c,User.class,UserC.class, serializerMap);
	public NamedEntitySerializer SEC_AUTH_USER = new NamedEntitySerializer(new String[]{"secondaryAuthorizationUser","sUser"},
			c,User.class,UserC.class, serializerMap);
	
	private StringSerializer MAN_AUTH_CODE = new StringSerializer(new String[]{"manualAuthorizationCode","mac"},
			c, serializerMap);
	
	private FXCreditUtilizationCollectionSerializer CREDIT_UTIL_EVENTS = new FXCreditUtilizationCollectionSerializer(
			new String[] {"creditUtilizationEvents", " cue" },c, serializerMap);
	
	private NamedEntitySerializer TRADING_PARTY = new NamedEntitySerializer(new String[]{"tradingParty","clswtp"},
			c,TradingParty.class,TradingPartyC.class, serializerMap);
	
	private NamedEntitySerializer LEGAL_ENTITY = new NamedEntitySerializer(new String[]{"legalEntity","clswle"},
			c,LegalEntity.class,LegalEntityC.class, serializerMap);
	
	/**
	 * This constructor skips generateGetterAndSetter, so no getter or setter is resolved for this
	 * serializer itself.
	 */
	protected CreditLimitWorkflowStateSerializer(String[] attributeNames,
			SerializerMap serializerMap) {
		super(attributeNames, serializerMap);
	}
	
	public CreditLimitWorkflowStateSerializer(String[] attributeNames, Class<? extends Object> sourceClass,
			SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		// Looks up accessors on sourceClass for a property of type CreditLimitWorkflowState.
		generateGetterAndSetter(sourceClass, CreditLimitWorkflowState.class);
	}

	@Override
	protected Object createNewInstance() {
		// Deserialization fills the factory's new instance rather than constructing
		// CreditLimitWorkflowStateC directly.
		return CreditLimitFactory.newCreditLimitWorkflowState();
	}

}
