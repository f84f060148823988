/*
 * Maps a netting portfolio (NettingPortfolioC) to JSON, with each public field acting as the
 * serializer for one property. Each field has a long and a short attribute name, and
 * compactionLevel picks between them; at level 1, for example, the name is written under "nM".
 * Users, organizations and rate conventions are written as object ids and read back from the
 * reference data cache. The reporting currency goes through a short-name serializer.
 * createNewInstance supplies the empty NettingPortfolioC that deserialization fills.
 */
package com.galtaren.serialize;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.netting.model.NettingPortfolioC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import org.codehaus.jackson.JsonParser;

public class NettingPortfolioSerializer extends BaseEntitySerializer {
	public EntitySerializer ENTITY = new EntitySerializer(new String[] { "Entity", "E" }, serializerMap);
	public StringSerializer NAME = new StringSerializer(new String[] { "name", "nM" }, NettingPortfolioC.class, serializerMap);
	public StringSerializer PORTFOLIOID = new StringSerializer(new String[] { "portfolioID", "pD" }, NettingPortfolioC.class, serializerMap);
	/**
	 * State and the execution netting plan are read as integers.
	 */
	public NumberSerializer STATE = new NumberSerializer(new String[] { "state", "sT" }, NettingPortfolioC.class, serializerMap, JsonParser.NumberType.INT);
	public NumberSerializer EXE_PLAN = new NumberSerializer(new String[] { "executionNettingPlan", "eP" }, NettingPortfolioC.class, serializerMap, JsonParser.NumberType.INT);

	public DateSerializer TRADE_DATE = new DateSerializer(new String[] { "tradeDate", "td" }, NettingPortfolioC.class, serializerMap);

	public NamedEntitySerializer USER = new NamedEntitySerializer(new String[] { "user", "uSR" }, NettingPortfolioC.class, User.class, UserC.class, serializerMap);
	public NamedEntitySerializer ORGANIZATION = new NamedEntitySerializer(new String[] { "organization", "oRG" }, NettingPortfolioC.class, Organization.class, OrganizationC.class, serializerMap);
	public NamedEntitySerializer FXRATECONV = new NamedEntitySerializer(new String[] { "fxRateConv", "fV" }, NettingPortfolioC.class, FXRateConvention.class, FXRateConventionC.class, serializerMap);
	/**
	 * Like ORGANIZATION, the credit counterparty resolves by object id to an OrganizationC from
	 * the cache.
	 */
	public NamedEntitySerializer CREDIT_COUNTERPARTY = new NamedEntitySerializer(new String[] { "creditCounterparty", "cc" }, NettingPortfolioC.class, Organization.class, OrganizationC.class, serializerMap);

	public StringSerializer CLORDERIDS = new StringSerializer(new String[] { "clOrderIds", "coids" }, NettingPortfolioC.class, serializerMap);
	public StringSerializer TCLORDERIDS = new StringSerializer(new String[] { "trueupClOrderIds", "tcoids" }, NettingPortfolioC.class, serializerMap);
	public StringSerializer XTCLORDERIDS = new StringSerializer(new String[] { "xTrueupClOrderIds", "xtcoids" }, NettingPortfolioC.class, serializerMap);
	public StringSerializer FSRREQIDS = new StringSerializer(new String[] { "fSRRequestIds", "fsrids" }, NettingPortfolioC.class, serializerMap);

	public ShortnameSerializer REPORTING_CURRENCY = new ShortnameSerializer(new String[] { "reportingCcy", "rC" }, NettingPortfolioC.class, Currency.class, CurrencyC.class, serializerMap);

	public StringSerializer EXT_REQ_ID = new StringSerializer(new String[] { "externalRequestId", "extId" }, NettingPortfolioC.class, serializerMap);
	public OrganizationCollectionSerializer TO_ORGANIZATION = new OrganizationCollectionSerializer(new String[] { "toOrganizations", "toOrgs" }, NettingPortfolioC.class, serializerMap);
	/**
	 * These two collection serializers are assigned only in the constructor, and only when it is
	 * not compact.
	 */
	public NettingTradeRequestCollectionSerializer INPUTREQUESTS;
	public MarketSpotPriceCollectionSerializer MARKETPRICES;
	public BooleanSerializer ISALLOCATION = new BooleanSerializer(new String[] { "allocation", "alloc" }, NettingPortfolioC.class, serializerMap);

	public CounterpartySerializer LEGAL_ENTITY = new CounterpartySerializer(new String[] { "legalEntity", "le" }, NettingPortfolioC.class, serializerMap);

	/**
	 * The field initializers above run after the super call and before generateGetterAndSetter.
	 * With compact set, INPUTREQUESTS and MARKETPRICES stay null. Otherwise the input requests and
	 * the market prices each get a collection serializer with its own element serializer.
	 */
	public NettingPortfolioSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap, boolean compact) {
		super(attributeNames, sourceSerializerMap);
		super.generateGetterAndSetter(sourceClass, NettingPortfolioC.class);
		if (!compact) {
			INPUTREQUESTS = new NettingTradeRequestCollectionSerializer(new String[] { "inputRequestPojos", "iR" }, NettingPortfolioC.class, serializerMap);
			MARKETPRICES = new MarketSpotPriceCollectionSerializer(new String[] { "marketPrices", "mp" }, NettingPortfolioC.class, serializerMap);
		}
	}

	@Override
	protected Object createNewInstance() {
		return new NettingPortfolioC();
	}
}
