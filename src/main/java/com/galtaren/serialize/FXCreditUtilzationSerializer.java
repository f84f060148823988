/*
 * Describes how an FXCreditUtilizationEvent maps to JSON: the common entity fields, the credit
 * amounts and limit, the related rule, party and organization references, and trade details such
 * as dates, principal, price, currencies and rates. Each field is a small serializer that carries
 * a long and a short JSON name and is built with this instance's serializerMap. createNewInstance
 * obtains fresh events from CreditLimitFactory.
 */
package com.galtaren.serialize;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.creditLimit.FXCreditUtilizationEvent;
import com.galtaren.finance.creditLimit.FXCreditUtilizationEventC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import org.codehaus.jackson.JsonParser;

public class FXCreditUtilzationSerializer extends BaseEntitySerializer implements	Serializer {


  /**
   * The shared source class for almost every field serializer below, so their getters and setters
   * are looked up on FXCreditUtilizationEventC rather than on the interface.
   */
  private Class c= FXCreditUtilizationEventC.class;

  /**
   * Writes GUID, status, namespace and timestamps as a nested object named "Entity" or "E".
   */
  private EntitySerializer ENTITY = new EntitySerializer(new String[]{"Entity", "E"}, serializerMap);
  /**
   * Credit amounts are read and written as doubles; at compaction level 1, usedAmount appears as
   * "ua" and reservedAmount as "ra".
   */
  private NumberSerializer USED_AMOUND                = new NumberSerializer(new String[]{"usedAmount", "ua"},  c, serializerMap, JsonParser.NumberType.DOUBLE);
  private NumberSerializer RESERVED_AMOUND            = new NumberSerializer(new String[]{"reservedAmount", "ra"},  c, serializerMap, JsonParser.NumberType.DOUBLE);
  private NumberSerializer TOTAL_USED_AMOUND          = new NumberSerializer(new String[]{"totalUsedAmount", "tua"},  c, serializerMap, JsonParser.NumberType.DOUBLE);
  private NumberSerializer TOTAL_RESERVED_AMOUND      = new NumberSerializer(new String[]{"totalReservedAmount", "tra"},  c, serializerMap, JsonParser.NumberType.DOUBLE);

  /**
   * The available reserve and limit amounts are doubles too; availableReserveAmount's short name
   * is "lra".
   */
  private NumberSerializer AVAIL_RESERVED_AMOUND            = new NumberSerializer(new String[]{"availableReserveAmount", "lra"},  c, serializerMap, JsonParser.NumberType.DOUBLE);
  private NumberSerializer LIMIT_AMOUND               = new NumberSerializer(new String[]{"limitAmount", "la"},  c, serializerMap, JsonParser.NumberType.DOUBLE);
  /**
   * lastAction and buySell are each written as a single character.
   */
  private CharacterSerializer LAST_ACTION              = new CharacterSerializer(new String[]{"lastAction", "lastAct"}, c, serializerMap);
  /**
   * The credit utilization is handed to its own CreditUtilizationSerializer.
   */
  private CreditUtilizationSerializer CREDIT_UTIL               = new CreditUtilizationSerializer(new String[]{"creditUtilization",  "creditUt"}, c,serializerMap);
  /**
   * The counterparty credit limit rule, trading party, its organization and the legal entity are
   * kept as named-entity references, each given an interface type and a concrete class.
   */
  private NamedEntitySerializer COUNTERPARTY_CREDIT_LIMIT_RULE    = new NamedEntitySerializer(new String[]{"counterpartyCreditLimitRule",  "ccrl"},  c, CounterpartyCreditLimitRule.class, CounterpartyCreditLimitRuleC.class,serializerMap);
  private StringSerializer  ERROR_CODE = new StringSerializer(new String[] {"errorCode", "er"},c,serializerMap);
  /**
   * The instrument and the currencies use ShortnameSerializer, which also takes an interface type
   * and a concrete class.
   */
  private ShortnameSerializer INSTRUMENT       = new ShortnameSerializer(new String[]{"instrument", "inst"}, c, Instrument.class,CurrencyC.class, serializerMap);
  private CharacterSerializer BUYSELL    = new CharacterSerializer(new String[]{"buySell", "bs"},  c, serializerMap);

  private NamedEntitySerializer TRADING_PARTY    = new NamedEntitySerializer(new String[]{"tradingParty", "tP"},  c, TradingParty.class,TradingPartyC.class,serializerMap);
  private NamedEntitySerializer TP_ORG          = new NamedEntitySerializer(new String[]{"tradingPartyOrganization", "tpo"},  c, Organization.class,OrganizationC.class,serializerMap);
  NamedEntitySerializer LEGAL_ENTITY = new NamedEntitySerializer(new String[]{"legalEntity", "le"}, c, LegalEntity.class, LegalEntityC.class, serializerMap);

  /**
   * Trade details follow: settlement and trade dates, principal and price as doubles with their
   * currencies, and the trade leg name.
   */
  protected DateSerializer SETTLEMENT_DATE        = new DateSerializer(new String[]{"settlementDate", "sd"}, c, serializerMap);
  protected DateSerializer TRADE_DATE             = new DateSerializer(new String[]{"tradeDate", "td"}, c, serializerMap);
  protected NumberSerializer PRINCIPAL              = new NumberSerializer(new String[]{"principal","p"}, c, serializerMap, JsonParser.NumberType.DOUBLE);
  protected ShortnameSerializer PRINCIPAL_CURRENCY   = new ShortnameSerializer(new String[]{"principalCurrency", "prinC"}, c, Currency.class,CurrencyC.class, serializerMap);
  protected NumberSerializer PRICE                  = new NumberSerializer(new String[]{"price","pr"}, c, serializerMap, JsonParser.NumberType.DOUBLE);
  protected ShortnameSerializer PRICE_CURRENCY       = new ShortnameSerializer(new String[]{"priceCurrency", "priC"}, c, Currency.class, CurrencyC.class, serializerMap);
  private StringSerializer TRADE_LEG_NAME         = new StringSerializer(new String[] {"tradeLegName", "tln"}, c,serializerMap);
  public ShortnameSerializer BASE_CURRENCY        = new ShortnameSerializer(new String[]{"baseCurrency", "bc"}, c, Currency.class,CurrencyC.class, serializerMap);

  public ShortnameSerializer VARIABLE_CURRENCY    = new ShortnameSerializer(new String[]{"variableCurrency", "vc"}, c, Currency.class,CurrencyC.class, serializerMap);

  /**
   * The trade rate, spot rate and forward points are doubles, and the rate convention is handled
   * by short name.
   */
  private NumberSerializer TRADE_RATE             = new NumberSerializer(new String[]{"tradeRate", "trt"},  c, serializerMap, JsonParser.NumberType.DOUBLE);
  public NumberSerializer TRADE_SPOT_RATE         = new NumberSerializer(new String[]{"tradeSpotRate", "sr"}, c, serializerMap, JsonParser.NumberType.DOUBLE);
  public NumberSerializer TRADE_FWD_POINTS        = new NumberSerializer(new String[]{"tradeFwdPoints", "fp"}, c, serializerMap, JsonParser.NumberType.DOUBLE);
  public ShortnameSerializer FX_RATE_CONVENTION = new ShortnameSerializer(new String[]{"fxRateConvention", "fxRCov"}, c, FXRateConvention.class,FXRateConventionC.class, serializerMap);
  /**
   * The credit utilization calculator is kept as a named-entity reference.
   */
  private NamedEntitySerializer CREDIT_UTIL_CALC    = new NamedEntitySerializer(new String[]{"creditUtilizationCalculator",  "cucl"},  c, CreditUtilizationCalculator.class, CreditUtilizationCalculatorC.class,serializerMap);

  /**
   * Position and market snapshots and the transaction id are stored as plain strings.
   */
  private StringSerializer POSITION_SNAPSHOT = new StringSerializer(new String[] {"positionSnapshot", "ps"},c,serializerMap);
  private StringSerializer MARKET_SNAPSHOT = new StringSerializer(new String[] {"marketSnapshot", "ms"},c,serializerMap);
  private StringSerializer TRANSACTION_ID = new StringSerializer(new String[] {"transactionId", "txId"},c,serializerMap);
  /**
   * The original principal and price amounts are doubles, with short names "opa" and "oca".
   */
  private NumberSerializer ORIGINAL_PRINCIPAL_AMOUNT = new NumberSerializer(new String[]{"originalPrincipalAmount", "opa"},  c, serializerMap, JsonParser.NumberType.DOUBLE);
  private NumberSerializer ORIGINAL_PRICE_AMOUNT = new NumberSerializer(new String[]{"originalPriceAmount", "oca"},  c, serializerMap, JsonParser.NumberType.DOUBLE);


  /**
   * Skips generateGetterAndSetter, so no parent-property getter or setter is cached, though the
   * field initializers still build every field serializer.
   */
  public FXCreditUtilzationSerializer(String[] attributeNames, SerializerMap serializerMap){
    super(attributeNames, serializerMap);
  }

  /**
   * Caches the getter and setter for an FXCreditUtilizationEvent-typed property of
   * sourceClassName; the collection serializer passes null here.
   */
  public FXCreditUtilzationSerializer(String[] attributeNames, Class<? extends Object> sourceClassName, SerializerMap serializerMap){
    super(attributeNames, serializerMap);
    super.generateGetterAndSetter(sourceClassName, FXCreditUtilizationEvent.class);
  }

  protected Object createNewInstance() {
    // New events come from CreditLimitFactory rather than from a direct constructor call.
    return CreditLimitFactory.newFXCreditUtilizationEvent();
  }


}
