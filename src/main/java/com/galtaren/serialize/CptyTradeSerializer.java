/*
 * Maps a CptyTrade to and from JSON attributes, with one field serializer per attribute, each
 * named by a full key and a compact key. The constructor stores the target classes, then passes
 * sourceClass and ExternalSystemId.class to generateGetterAndSetter. createNewInstance builds
 * empty targetConcreteClass objects for deserialization to fill. Linked trades go through
 * reference serializers rather than through nested trade serialization.
 */
package com.galtaren.serialize;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

public class CptyTradeSerializer extends BaseEntitySerializer {

	/**
	 * Field initializers run after the super constructor returns, so they see the serializerMap it
	 * received. Each key array holds the full name first and the compact name second, and
	 * compactionLevel selects one of them by index.
	 */
	public EntitySerializer ENTITY = new EntitySerializer(new String[]{"Entity",
			"E"}, serializerMap);

	protected Class<? extends CptyTrade> targetInterfaceClass;
	protected Class<? extends CptyTradeC> targetConcreteClass;
	
	/**
	 * USER and tradingPartyUser both map to User/UserC and differ only in their keys: "user"/"uSr"
	 * versus "tradingPartyUser"/"tpUsr".
	 */
	protected NamedEntitySerializer USER = new NamedEntitySerializer(new String[]{"user",
			"uSr"}, CptyTradeC.class, User.class, UserC.class, serializerMap); 

	protected NamedEntitySerializer tradingPartyUser = new NamedEntitySerializer(new String[]{"tradingPartyUser",
			"tpUsr"}, CptyTradeC.class, User.class, UserC.class, serializerMap); 

	protected BooleanSerializer netPositionCreated = new BooleanSerializer(new String[]{"netPositionCreated",
			"nPC"}, CptyTradeC.class, serializerMap); 

	protected NamedEntitySerializer legalEntity = new NamedEntitySerializer(new String[]{"legalEntity",
			"lE"}, CptyTradeC.class, LegalEntity.class, LegalEntityC.class, serializerMap); 

	protected NamedEntitySerializer tradingPartyLE = new NamedEntitySerializer(new String[]{"tradingPartyLegalEntity",
			"tPl"}, CptyTradeC.class, LegalEntity.class, LegalEntityC.class, serializerMap); 

	protected NamedEntitySerializer tradingPartyOrg = new NamedEntitySerializer(new String[]{"tradingPartyOrganization",
			"tPo"}, CptyTradeC.class, Organization.class, OrganizationC.class, serializerMap); 

	protected NamedEntitySerializer tradingParty = new NamedEntitySerializer(new String[]{"tradingParty",
			"tP"}, CptyTradeC.class, TradingParty.class, TradingPartyC.class, serializerMap); 

	protected BooleanSerializer taker = new BooleanSerializer(new String[]{"taker",
			"tKR"}, CptyTradeC.class, serializerMap); 

	protected StringSerializer coveredTradeTxId = new StringSerializer(new String[]{"coveredTradeTxId",
			"cTTXID"}, CptyTradeC.class, serializerMap); 

	protected StringSerializer coverTradeTxIds = new StringSerializer(new String[]{"coverTradeTxIds",
			"cTTXIDS"}, CptyTradeC.class, serializerMap);

	public CharacterSerializer owningCptyRef = new CharacterSerializer(new String[]{"owningCptyRef",
			"oCR"}, CptyTradeC.class, serializerMap);


	/**
	 * DateSerializer writes this as a yyyy-MM-dd string, under "tradeDate" at compaction level 0
	 * and "tD" at level 1.
	 */
	protected DateSerializer TRADE_DATE = new DateSerializer(new String[]{"tradeDate",
			"tD"}, CptyTradeC.class, serializerMap);

	/**
	 * containingCptyTrade and allocationCptyTrade carry the linked trade through
	 * CptyTradeReferenceSerializer, which builds CptyTradeC instances and adds an objectID field,
	 * instead of through a nested CptyTradeSerializer.
	 */
	protected CptyTradeReferenceSerializer containingCptyTrade = new CptyTradeReferenceSerializer(new String[]{"containingCptyTrade",
			"cCTRD"}, CptyTradeC.class, serializerMap);


	protected CptyTradeReferenceSerializer allocationCptyTrade = new CptyTradeReferenceSerializer(new String[]{"allocationCptyTrade",
			"aCTRD"}, CptyTradeC.class, serializerMap);

	protected TradeReferenceSerializer trade = new TradeReferenceSerializer(new String[]{"trade",
			"tRD"},CptyTradeC.class, serializerMap);

	public WorkflowStateMapSerializer WORKFLOWSTATE_MAP = new WorkflowStateMapSerializer(new String[]{"workflowStateMap",
			"wSM"}, CptyTradeC.class, serializerMap); 	


	@SuppressWarnings("unchecked")
	public CptyTradeSerializer(String[] attributeNames, Class sourceClass, Class<? extends CptyTrade> targetInterfaceClass,
			Class<? extends CptyTradeC> targetConcreteClass, SerializerMap serializerMap) { 
		super(attributeNames, serializerMap);
		this.targetInterfaceClass = targetInterfaceClass;
		// targetConcreteClass must be set here, before any deserialization, because
		// createNewInstance instantiates it.
		this.targetConcreteClass = targetConcreteClass;
		super.generateGetterAndSetter(sourceClass, ExternalSystemId.class);		
	}
	

	@Override
	protected Object createNewInstance() {
		try {
			// Class.newInstance needs an accessible no-argument constructor. Any failure,
			// including a null targetConcreteClass, is caught and null is returned.
			return targetConcreteClass.newInstance();
		}
		catch(Exception ce) {
			return null;
		}
	}

}
