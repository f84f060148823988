package com.galtaren.dbms.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.counterparty.CounterpartyContact;
import com.galtaren.finance.counterparty.ParentRelationshipClassification;
import com.galtaren.finance.counterparty.SettlementParty;
import com.galtaren.finance.dealing.QuotePortfolio;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrument;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentC;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentDefinition;
import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.instrument.InstrumentConvention;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationSet;
import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.finance.methodologyConfiguration.MonteCarloConfiguration;
import com.galtaren.finance.riskFactor.RiskFactorSetC;
import com.galtaren.finance.statisticalData.StatisticalDataMapC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.finance.swapIndex.ParSwapIndex;
import com.galtaren.system.data.DataSet;
import com.galtaren.user.OrganizationFunction;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfaceBuilderC;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfaceDefinition;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurface;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurface;
import com.galtaren.finance.fxVolatility.FXVolatilitySurfaceBuilderC;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;
import com.galtaren.finance.fxVolatility.FXVolatilitySurfaceDefinition;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfacePricingDataElement;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurfacePricingDataElement;
import com.galtaren.finance.pricing.PricingDataElement;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.zeroCurve.ZeroCurvePricingDataElement;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.user.Organization;
import com.galtaren.finance.accrualDayCount.AccrualDayCount;
import com.galtaren.finance.aggregationRule.MaturityDateBandAggregationAttributeRuleC;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.maturityBand.MaturityBandDefinitionSet;
import com.galtaren.finance.methodologyConfiguration.DriftCurveMap;
import com.galtaren.finance.methodologyValuation.MethodologyValuationScheduler;
import com.galtaren.finance.statisticalData.VcvMatrixGenerator;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.user.PriceProvision;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dateGeneration.BusinessCalendarSettlementDateRule;
import com.galtaren.finance.dateGeneration.ExDividendDateCalculator;
import com.galtaren.finance.dateGeneration.ExDividendDateCalculatorC;
import com.galtaren.finance.dateGeneration.MoveableFeast;
import com.galtaren.finance.dateGeneration.PeriodicDateRule;
import com.galtaren.finance.dateGeneration.WeekDayInMonthDateRule;
import com.galtaren.finance.fx.FXSettlementDateRule;
import com.galtaren.finance.interestRate.CompoundingCalculator;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.price.PriceTypeCalculator;
import com.galtaren.finance.trade.TradeChannelC;
import com.galtaren.jsp.JSPApplication;
import com.galtaren.rule.AttributeRuleCondition;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleSet;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.system.versioncontrol.PlatformVersion;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.system.versioncontrol.PlatformVersionC;
import com.galtaren.transport.multicast.MulticastGroupConfC;
import com.galtaren.user.OrganizationC;
import com.galtaren.workflow.NamedWorkflowState;
import com.galtaren.workflow.WorkflowAction;
import com.galtaren.workflow.WorkflowMethod;
import com.galtaren.workflow.WorkflowParameter;
import com.galtaren.businessCenter.BusinessCenterClassification;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.BookClassification;
import com.galtaren.finance.counterparty.CounterpartyClassification;
import com.galtaren.finance.counterparty.CounterpartyGroup;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.PartyCreditRatingC;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditRating.CreditRatingLevel;
import com.galtaren.finance.creditRating.Industry;
import com.galtaren.finance.currency.CurrencyGroup;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.HolidayDateRuleC;
import com.galtaren.finance.dayCount.Thirty360DayCountC;
import com.galtaren.finance.dealing.QuoteClassification;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.financialEvent.FinancialEventClassification;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.portfolio.Portfolio;
import com.galtaren.finance.price.spread.PriceSpreadClassification;
import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.riskFactor.RiskFactorClassification;
import com.galtaren.finance.settlement.PaymentSystem;
import com.galtaren.finance.statisticalData.StatisticalDataMapClassification;
import com.galtaren.finance.statisticalData.StatisticalDataSet;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.finance.trade.TradeStatus;
import com.galtaren.naturalLanguage.NaturalLanguage;
import com.galtaren.persistence.ExternalSystemIdC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.NamespaceGroup;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.rule.RuleConditionClassification;
import com.galtaren.rule.RuleSetClassification;
import com.galtaren.system.io.CSVExportC;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.property.SystemPropertyMetaDataC;
import com.galtaren.transport.multicast.MulticastPortC;
import com.galtaren.user.ContactClassification;
import com.galtaren.user.LegalAgreement;
import com.galtaren.user.OrganizationContact;
import com.galtaren.user.OrganizationRelationshipC;
import com.galtaren.user.OrganizationRelationshipClassification;
import com.galtaren.user.StructuredComment;
import com.galtaren.user.User;
import com.galtaren.user.UserClassification;
import com.galtaren.user.UserGroup;
import com.galtaren.user.UserRole;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowStateClassification;
import com.galtaren.workgroup.WorkGroup;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The CSV loaders as a family, behind the licence check: one package (its manifest and a file for
 * each loader, with rows made for it) is loaded through the package loader on top of the starter
 * package (a second data root); each loader resolves the names its rows give against what the
 * starter package or an earlier file wrote, and the rows are read back through the query service
 * from the database (the cache is emptied after the load). Loaders run one file at a time through
 * their own mains (structured comments, versions, the multicast configuration, the XML remover) and
 * the CSV export of what a loader wrote are tested on the same data.
 */
public class PackageLoaderFamilyTest {

    /** The package's files in manifest order: a name alone is the starter package's file (the second data root). */
    private static final String[][] PACKAGE = {
        {"Namespace"}, {"VirtualServerType"}, {"VirtualServer"},
        {"Organization", "ShortName,LongName,Description", "MAIN,Main,The organization of the server's own users", "BANK2,Bank Two,A bank"},
        {"User"}, {"Currency"},
        {"CreditRatingAgency", "ShortName,LongName,Description", "SP,Standard and Poors,Agency", "MDY,Moodys,Agency"},
        {"CreditRatingLevel", "ShortName,LongName,RatingAgency,RatingString,SortOrder", "SP-AAA,AAA,SP,AAA,1",
                "SP-AA,AA,SP,AA,2", "MDY-Aaa,Aaa,MDY,Aaa,1"},
        {"IndustryGroup", "ShortName,LongName,RatingAgency", "FIN,Financials,SP", "ENE,Energy,MDY"},
        {"Industry", "ShortName,LongName,IndGroup", "BANK,Banks,FIN", "OIL,Oil and gas,ENE"},
        {"UserPermission", "ShortName,LongName", "TRADE,Trade", "VIEW,View"},
        {"UserRole", "ShortName,LongName,UserPermissions", "TRADER,Trader,TRADE", ",,VIEW", "VIEWER,Viewer,VIEW"},
        {"UserGroup", "ShortName,LongName,Classification,UserRole", "TRADERS,Traders,,TRADER", "VIEWERS,Viewers,,VIEWER"},
        {"TradeStatus", "ShortName,LongName", "NEW,New", "DONE,Done"},
        {"DayCount", "ShortName,LongName", "Act/360,Actual 360", "30/360,Thirty 360"},
        {"CurrencyGroup", "ShortName,LongName,Included Currency", "MAJORS,Majors,USD", ",,EUR", ",,GBP", "G2,G2,USD", ",,EUR"},
        {"HolidayCalendar", "ShortName,LongName,Saturday,Sunday", "NYC,New York,FALSE,FALSE", "LON,London,FALSE,TRUE"},
        {"BusinessCenter", "ShortName,LongName,Organization,ReportingCurrency,LocalCurrency,HolidayCalendar1,HolidayCalendar2,TimeZone,RollTime",
                "NY,New York,MAIN,USD,USD,NYC,,America/New_York,17:00:00 EST", "LN,London,MAIN,USD,GBP,LON,NYC,Europe/London,17:00:00 GMT"},
        {"LegalEntity", "ShortName,LongName,Organization,BusinessCenter,Country", "MAINNY,Main NY,MAIN,NY,US", "MAINLN,Main London,MAIN,LN,GB"},
        {"WorkGroup", "ShortName,LongName,Organization,BusinessCenter", "DESK1,Desk 1,MAIN,NY", "DESK2,Desk 2,MAIN,LN"},
        {"SystemProperty", "ShortName,Value,Scope,VirtualServer,ServerGroup", "Idc.Family.Global,1,GLOBAL,,",
                "Idc.Family.Local,two,LOCAL,galtaren1,"},
        {"TradingParty", "ShortName,LongName,Organization", "TP1,Party one,MAIN", "TP2,Party two,MAIN"},
        {"ExternalSystem", "ShortName,LongName,Namespace", "SWIFT,Swift,MAIN", "BLOOMBERG,Bloomberg,MAIN"},
        {"ids/Organization", "ShortName,LongName,ExtSystem,ExtSystemIdName", "BANK2,Bank Two,SWIFT,SWIFTBANK2", "BANK2,Bank Two,SWIFT,SWIFTBANK2"},
        {"CounterpartyGroup", "ShortName,LongName,Organization,Namespace,Counterparty", "GRP1,Group one,MAIN,MAIN,TP1", ",,,,TP2",
                "GRP2,Group two,MAIN,MAIN,TP2"},
        {"OrganizationRelationship", "Organization,RelatedOrganization", "MAIN,BANK2", "BANK2,MAIN"},
        {"PartyCreditRating", "Cpty,RatingLevel,IndGroup,Industry,Country", "TP1,SP-AA,FIN,BANK,US", "TP2,MDY-Aaa,ENE,OIL,GB"},
        {"ExternalSystemId", "ShortName,ExternalSystem,ClassName,Value,Namespace",
                "TP1,SWIFT,com.galtaren.finance.counterparty.TradingPartyC,SWIFTTP1,MAIN", "TP2,BLOOMBERG,com.galtaren.finance.counterparty.TradingPartyC,BBTP2,MAIN"},
        {"OrganizationContact", "ShortName,LongName,Organization,FirstName,Email", "OPS,Operations,MAIN,Ann,ops@main.example",
                "DESKC,Desk,BANK2,Bob,desk@bank2.example"},
        {"UserContact", "ShortName,User,FirstName,Email", "INTC1,Integral,Ida,ida@main.example", "INTC2,Integral,Ian,ian@main.example"},
        {"SystemPropertyMetaData", "ShortName,Default,ValidValues,ServerType,RequiresRestart", "Idc.Meta.One,1,1|2,FXIServer,true",
                "Idc.Meta.Two,a,,,false"},
        {"MulticastPort", "LogicalName,Port", "RATES,30001", "TRADES,30002"},
        {"HolidayDateRule", "ShortName,LongName,HolidayCalendar,Day,Month,SatRoll,SunRoll", "NYNY,New Year,NYC,1,1,F,F",
                "NYXM,Christmas,NYC,25,12,F,F"},
        {"ccy/Currency", "ShortName,LongName,Holiday Cal 1", "USD,US Dollar,NYC", "GBP,Pound Sterling,LON"},
        {"HolidayDateRuleForCcy", "ISOCurrencyCode,EventDate,EventName", "USD,20270705,Independence Day", "GBP,20271227,Boxing Day",
                "XXX,20270101,Unknown currency"},
        {"RollConvention", "ShortName,LongName", "F,Following", "MF,Modified following"},
        {"FixedDateRule", "ShortName,LongName,Months,Day,Weekday", "THANKS,Thanksgiving,11,4,5", ",,11,4,5", "MAYDAY,May holidays,5,1,2", ",,8,1,2"},
        {"IMMDateRule", "ShortName,Months,Day,Weekday", "IMMQ,3,3,4", ",6,3,4", ",9,3,4", ",12,3,4", "IMMH,6,3,4", ",12,3,4"},
        {"PeriodicDateRule", "ShortName,LongName,Term,EndOfMonth", "P3M,Three months,3m,Yes", "P1Y2D,Year and two days,1y2d,No"},
        {"MoveableFeast", "ShortName,LongName,Year,Month,Day", "EASTER,Easter Monday,2026,4,6", ",,2027,3,29", "WHIT,Whit Monday,2026,5,25", ",,2027,5,17"},
        {"SettlementDateRule", "ShortName,LongName,Holiday Cal 1,Holiday Cal 2,Lag,Lag Type,Roll Conv", "SPOTNY,Spot NY,NYC,,2,Business,F",
                "SPOTLN,Spot LN,LON,NYC,1,Calendar,MF"},
        {"FXSettlementDateRule", "ShortName,Settlement Days,Roll Conv,EndOfMonthRoll", "FXT2,2,MF,true", "FXT1,1,F,false"},
        {"ExDividendDateCalculator", "ShortName,LongName,HolCal1,Lag,LagType,RollConvention", "UKGILT7,Gilt seven,LON,7,Business,MF", "NONE,None,,,,"},
        {"Calculator", "ShortName,Class,PriceReversed", "BULLET,com.galtaren.finance.amortization.BulletAmortizationCalculatorC,",
                "PRICE,com.galtaren.finance.price.fx.FXPriceTypeCalculatorC,true",
                "MCENGINE,com.galtaren.finance.scenarioEngine.MonteCarloScenarioEngineC,", "ZERODRIFT,com.galtaren.finance.scenarioEngine.ZeroDriftCalculatorC,", "REQUIRED,com.galtaren.transaction.RequiredTransactionCalculatorC,"},
        {"CompoundingCalculator", "ShortName,LongName", "Continuous,Continuous", "Simple,Simple"},
        {"InterestRateOptionCalculator", "ShortName,LongName", "CAP,Cap", "FLOOR,Floor"},
        {"RuleSet", "ShortName,LongName", "RS1,Rule set one", "RS2,Rule set two"},
        {"Rule", "ShortName,LongName,Class,RuleSet", "R1,Rule one,com.galtaren.validation.ValidationRuleC,RS1",
                "R2,Rule two,com.galtaren.validation.ValidationRuleC,RS2"},
        {"JspApplication", "ShortName,LongName,RuleSetName,WorkflowRuleSet,UserName", "TRADERAPP,Trader pages,RS1,RS1,Integral", "ADMINAPP,Admin pages,,RS1,dealer1"},
        {"ScheduleEvent", "ShortName,OwnerClass,OwnerNamespace,OwnerShortName,RuleSetNamespace,RuleSetShortName,EventTime,Period",
                "EODROLL,com.galtaren.user.OrganizationC,MAIN,MAIN,MAIN,RS1,17:00:00,86400", "NOONCHECK,com.galtaren.user.OrganizationC,MAIN,BANK2,MAIN,RS2,12:00:00,3600"},
        {"AttributeRuleCondition", "Rule,Key,Value", "R1,currency,USD", ",side,BUY", "R2,amount,1000"},
        {"NamedWorkflowState", "Name", "PENDING", "VERIFIED"},
        {"WorkflowAction", "GUID,Rule,SortOrder,ExceptionSeverity,TransactionCalculator", "A1,R1,1,2,REQUIRED", "A2,R1,2,,"},
        {"WorkflowMethod", "GUID,ActionGUID,ObjectName,MethodName,SortOrder,IsEjb,ResultProperty", "M1,A1,tradeService,verify,1,false,result",
                "M2,A1,tradeService,book,2,true,", "M3,A2,auditService,log,1,false,"},
        {"WorkflowParameter", "ParentMethodGUID,ParameterMethodGUID,ParameterName,SortOrder,ConstantValue,ConstantClass",
                "M1,,amount,1,100,java.lang.Integer", "M2,M1,trade,1,,"},
        {"MulticastConf", "NextMulticastAddress,NextPort", "239.1.1.1,40000"},
        {"CustomField", "Class,Namespace,ShortName,Key,StringValue,IntValue,StringListValue",
                "com.galtaren.user.OrganizationC,MAIN,MAIN,DirectFX_AllowablePermissionGroups,,,ADMINS",
                "com.galtaren.user.OrganizationC,MAIN,BANK2,Desk,Spot desk,,", "com.galtaren.finance.currency.CurrencyC,MAIN,USD,Rank,,1,"},
        {"UserGroupV2", "ShortName,LongName,UserRole,OrganizationType", "DEALERS,Dealers,TRADER,MAIN", "WATCHERS,Watchers,VIEWER,FI",
                "NOTYPE,No type,VIEWER,"},
        {"TradeChannel", "Channel,ClientApp,AppServerType,WorkflowType,UIComponent,Display,Product", "DNET/ESP,DealerNet,FXIServer,ESP,spot,Dealer ESP,FX",
                "API/RFS,Api,FXIServer,RFS,none,Api RFS,FX", "API/LOST,Api"},
        {"DealingUser", "ShortName,LongName,Password,Organization,City,Status,UserGroup,WorkGroup",
                "dealer1,Dealer One,secret1,MAIN,New York,A,DEALERS,DESK1", ",,,,,,WATCHERS,", "dealer2,Dealer Two,secret2,BANK2,London,A,WATCHERS,"},
        {"Interpolator", "ShortName,LongName", "Linear,Linear", "FlatFwd,Flat forward", "VolLinear,Volatility linear"},
        {"Classification", "ShortName,LongName,Class,SortOrder", "SPOT,Spot,com.galtaren.finance.trade.TradeClassificationC,1",
                "FWD,Forward,com.galtaren.finance.trade.TradeClassificationC,2"},
        {"CounterpartyParentRelationshipClassification", "ShortName,LongName,Type", "SUB,Subsidiary,com.galtaren.finance.counterparty.ParentRelationshipClassificationC",
                "BRANCH,Branch,com.galtaren.finance.counterparty.ParentRelationshipClassificationC"},
        {"ModifierType", "ShortName,LongName,Type", "ABS,Absolute,AbsoluteModifierTypeC", "MULT,Multiplicative,MultiplicativeModifierTypeC"},
        {"OrganizationFunction", "Name,Organization", "TakerOrganizationFunction,MAIN", "BrokerOrganizationFunction,BANK2"},
        {"DataSet", "ShortName,LongName,TradeClassification", "TRADES,Trade classes,SPOT", ",,FWD", "SPOTS,Spot only,SPOT"},
        {"MarketDataSet", "ShortName,LongName,Parent,BusinessCenter,BaseDate", "MDS1,Market one,,NY,2026-12-11", "MDS2,Market two,MDS1,LN,2026-12-12"},
        {"QuotePortfolio", "ShortName,LongName,WorkGroup", "QP1,Quotes one,DESK1", "QP2,Quotes two,DESK2"},
        {"CounterpartyContact", "ShortName,LongName,Counterparty,Phone,Email", "TPC1,Contact one,TP1,111,one@tp1.example", "TPC2,Contact two,TP2,222,two@tp2.example"},
        {"LegalEntityContact", "ShortName,LongName,LegalEntity,Namespace,Phone,Email", "LEC1,Contact NY,MAINNY,MAIN,333,ny@main.example",
                "LEC2,Contact LN,MAINLN,MAIN,444,ln@main.example"},
        {"SettlementParty", "ShortName,LongName,Type,Parent", "CME,Chicago,Exchange,", "LIFFE,London,Exchange,"},
        {"DepositIndex", "ShortName,LongName,Ccy,Term,Day Count,Comp Calc,Settle Hol,Settle Roll,Settle Lag,Settle Lag Type",
                "USD3M,USD three months,USD,3m,Act/360,Simple,NYC,MF,2,Business", "GBP6M,GBP six months,GBP,6m,Act/360,Simple,LON,F,0,Business"},
        {"DepositFuture", "ShortName,LongName,Ccy,Index,Date Rule,Exchange,Trade Cal Hol,Trade Cal Roll,Trade Cal Lag,Trade Cal Lag Type",
                "ED,Eurodollar,USD,USD3M,IMMQ,CME,NYC,F,2,Business", "SS,Short sterling,GBP,GBP6M,IMMQ,LIFFE,LON,F,0,Business"},
        {"DepositFutureContract", "ShortName,LongName,Futures,Last Trade,Settlement", "EDH7,Eurodollar March,ED,2027-03-15,2027-03-17",
                "SSH7,Sterling March,SS,2027-03-17,2027-03-17"},
        {"ParSwapIndex", "ShortName,LongName,Ccy,Term,Day Count,Comp Calc", "USD5Y,USD five years,USD,5y,30/360,Simple",
                "GBP10Y,GBP ten years,GBP,10y,Act/360,Simple"},
        {"InstrumentConvention", "ShortName,LongName,Instrument,RoundingType,TickValue,Holiday Cal 1,Lag,Lag Type,Roll Conv",
                "USDCONV,USD convention,USD,1,0.01,NYC,2,Business,F", "GBPCONV,GBP convention,GBP,2,0.001,LON,0,Calendar,MF"},
        {"FXVolatilitySurfaceBuilder", "ShortName,LongName", "FXVB1,FX builder one", "FXVB2,FX builder two"},
        {"CapFloorVolatilitySurfaceBuilder", "ShortName,LongName", "CFVB1,Cap floor builder one", "CFVB2,Cap floor builder two"},
        {"FXVolatilityDefinition", "ShortName,LongName,DC,SC,DayCnt,Tenor,Pcnt of ATM Strike", "EURUSDVOL,EUR/USD vols,EUR,USD,Act/360,1m,100", ",,,,,3m,110",
                "GBPUSDVOL,GBP/USD vols,GBP,USD,Act/360,1y,"},
        {"FXVolatilitySurfaceDefinition", "ShortName,LongName,DealtCurrency,SettledCurrency,Tenors,DayCount,Builder,Interpolation",
                "FXVSD1,FX surface one,EUR,USD,1M,Act/360,FXVB1,VolLinear", ",,,,3M,,,", "FXVSD2,FX surface two,GBP,USD,6M,Act/360,FXVB2,"},
        {"CapFloorVolatilityDefinition", "ShortName,LongName,Currency,Term,CapFloorType,Tenors,DayCount,Builder",
                "USDCAPS,USD caps,USD,3M,CAP,1Y,Act/360,CFVB1", ",,,,,2Y,,", "GBPFLOORS,GBP floors,GBP,6M,FLOOR,1Y,Act/360,CFVB2"},
        {"PricingObjective", "ShortName,LongName,Type", "DiscFactor,Discount factor,DiscFactorPO", "Payment,Payment,PaymentPO"},
        {"PricingModel", "ShortName,LongName,Type", "PAYPM,Payment model,PaymentEPM", "PRINPM,Principal model,PrincipalPaymentEPM"},
        {"PricingDataMap", "ShortName,LongName,Type,Parent", "PDM1,Data map one,Plain,", "PDM2,Data map two,Plain,PDM1", "SMART,Smart data map,Smart,"},
        {"CapFloorVolatilitySurface", "ShortName,LongName,MDS,SurfaceDefinition,VolatilityTenorPoints,VolatilityValues",
                "USDCAPVOL,USD cap vols,MDS1,USDCAPS,1Y,0.20", ",,,,2Y,0.22", "GBPFLOORVOL,GBP floor vols,MDS2,GBPFLOORS,1Y,0.18"},
        {"FXImpliedVolatilitySurface", "ShortName,LongName,MDS,SurfaceDefinition,DealtCurrency,SettledCurrency,VolatilityTenorPoints,VolatilityValues,"
                + "CorrectionTenors,StrikeCorrections,VolatilityCorrections", "EURUSDIV,EUR/USD implied,MDS1,FXVSD1,EUR,USD,1M,0.08,1M,0.5,0.01",
                ",,,,,,3M,0.09,,,", "GBPUSDIV,GBP/USD implied,MDS2,FXVSD2,GBP,USD,6M,0.10,,,"},
        {"PricingDataElement", "Data Map,Type,Purpose,Rqt Instr,Rqt Index,Mask Instr,Rqt Settled Instr,Mask Settled Instr,Rqt CapFloor Type,Mask CapFloor Type,Rqt Term,Mask Term",
                "PDM1,ZeroCurvePricingDataElement,1,USD,USD3M,USD,,,,,,", "PDM1,CapFloorVolatilitySurfacePricingDataElement,2,USD,,USD,,,CAP,CAP,3M,3M",
                "PDM2,FXImpliedVolatilitySurfacePricingDataElement,3,EUR,,EUR,USD,USD,,,,"},
        {"AccrualDayCount", "ShortName,LongName,ClassName,DayCount,DaysInYear", "ACT360,Actual 360,com.galtaren.finance.accrualDayCount.FixedYearAccrualDayCountC,Act/360,360",
                "ACTACT,Actual actual,com.galtaren.finance.accrualDayCount.ActualAccrualDayCountC,30/360,", "NODC,No day count,com.galtaren.finance.accrualDayCount.ActualAccrualDayCountC,,"},
        {"FXRateConvention", "ShortName,LongName", "STDQOTCNV,Standard quotes", "ALTQOTCNV,Alternative quotes"},
        {"FXRateBasis", "FXRateConvention,BaseCurrency,BaseCurrencyQuoteFactor,VariableCurrency,PipsFactor,SpotPrecision,PointsPrecision,DisplayPointsOffset,"
                + "InverseSpotPrecision,InversePointsPrecision,InversePipsFactor,InverseDisplayPointsOffset,AllowInverse,OverrideHolidayCalendar1",
                "STDQOTCNV,EUR,1,USD,10000,5,2,4,5,2,10000,4,Y,NYC", "STDQOTCNV,GBP,1,USD,10000,5,2,4,5,2,10000,4,N,LON", "STDQOTCNV,XYZ,1,USD,10000,5,2,4,5,2,10000,4,N,"},
        {"PriceProvision", "Owner,Organization,CurrencyPair,SpreadValue", "MAIN,BANK2,EUR/USD,0.0002", "MAIN,BANK2,GBP/USD,0.0003"},
        {"FXMarketDataSet", "ShortName,LongName,Base,Var,BusinessCenter,BaseDate,Spot,1W,1M", "FXMDS1,FX rates one,EUR,USD,NY,2026-12-11,1.05,0.0002,0.0010",
                "FXMDS2,FX rates two,GBP,USD,LN,2026-12-11,1.27,0.0001,0.0005"},
        {"MaturityBandDefinitionSet", "ShortName,LongName,PERIOD1,PERIOD2,PERIOD3,PERIOD4", "BANDS,Maturity bands,1M,3M,1Y,END", "SHORT,Short bands,1W,1M,END,"},
        {"MatDateBandAggAtrbRule", "ShortName,LongName,Class,MaturityBandDefinitionSet",
                "BANDRULE,Band rule,com.galtaren.finance.aggregationRule.MaturityDateBandAggregationAttributeRuleC,BANDS",
                "SHORTRULE,Short band rule,com.galtaren.finance.aggregationRule.MaturityDateBandAggregationAttributeRuleC,SHORT"},
        {"FinancialEventBuilder", "ShortName,LongName", "SWAPFEB,Swap Fin Event Builder", "FRAFEB,FRA Trade Event Builder"},
        {"MethodologyValuationScheduler", "ShortName,LongName,Max Number Runs,Max Requests Per User", "NIGHTLY,Nightly runs,4,2", "INTRADAY,Intraday runs,8,1"},
        {"VcvMatrixGenerator", "ShortName,LongName", "VCV1,Matrix one", "VCV2,Matrix two"},
        {"DriftCurveMap", "ShortName,LongName,CCY,INTRTIDX", "DRIFT1,Drift one,USD,", "DRIFT2,Drift two,EUR,"},
        {"PriceRegenerationParameters", "Namespace,TradingParty,Organization,RegenerationType,Interval,Frequency,Amount", "MAIN,TP1,MAIN,1,5,2,1000000",
                "MAIN,,BANK2,2,10,1,500000"},
    };

    /** Loaders of named reference data that need no more than names: each writes two rows of its entity. */
    private static final Class[] NAMED = {BookClassification.class, BusinessCenterClassification.class, ContactClassification.class,
        CounterpartyClassification.class, CreditLimitClassification.class, FinancialEventClassification.class,
        InterestRateIndexClassification.class, OrganizationRelationshipClassification.class, PriceSpreadClassification.class,
        PricingClassification.class, QuoteClassification.class, RequestClassification.class, RiskFactorClassification.class,
        RuleConditionClassification.class, RuleSetClassification.class, StatisticalDataMapClassification.class,
        TradeLegClassification.class, UserClassification.class, WorkflowStateClassification.class, PaymentSystem.class,
        NamespaceGroup.class, TradeClassification.class, Portfolio.class, NaturalLanguage.class, State.class,
        StatisticalDataSet.class, Book.class, CurrencyPairGroup.class, LegalAgreement.class};

    private static final ListAppender<ILoggingEvent> LOGGED = new ListAppender<ILoggingEvent>();

    private static QueryService queries;

    @BeforeClass
    public static void loadThePackage() throws Exception {
        ServerSession session = PersistenceTestSupport.beginBehindLicenceCheck();
        Path folder = Files.createTempDirectory("family");
        StringBuilder manifest = new StringBuilder();
        for (String[] file : PACKAGE) {
            manifest.append(file[0]).append('\n');
            if (file.length == 1) {
                continue;
            }
            StringBuilder rows = new StringBuilder();
            for (int i = 1; i < file.length; i++) {
                rows.append(file[i]).append('\n');
            }
            Files.createDirectories(folder.resolve(file[0]).getParent());
            Files.write(folder.resolve(file[0] + ".csv"), rows.toString().getBytes());
        }
        for (Class named : NAMED) {
            String file = named.getSimpleName();
            manifest.append(file).append('\n');
            Files.write(folder.resolve(file + ".csv"), ("ShortName,LongName\n" + file + "1," + file + " one\n" + file + "2," + file + " two\n").getBytes());
        }
        Files.write(folder.resolve("manifest.txt"), manifest.toString().getBytes());
        String starter = new File(PackageLoaderFamilyTest.class.getResource("starter/manifest.txt").toURI()).getParent();
        LOGGED.start();
        Logger loadersLog = (Logger) LoggerFactory.getLogger("com.galtaren.dbms.loader");
        loadersLog.addAppender(LOGGED);
        try {
            PackageLoaderC.main(new String[] {"-standalone", "-v", "-d", folder.toString(), "-d", starter});
        } finally {
            loadersLog.detachAppender(LOGGED);
        }
        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        queries = QueryFactory.getQueryService();
    }

    @Test
    public void eachLoaderWritesItsRowsWithTheReferencesTheyName() throws Exception {
        assertEquals("SP", ((CreditRatingLevel) queries.find(CreditRatingLevel.class, "SP-AA")).getCreditRatingAgency().getShortName());
        assertEquals(3, queries.findAll(CreditRatingLevel.class).size());
        assertEquals("ENE", ((Industry) queries.find(Industry.class, "OIL")).getIndustryGroup().getShortName());
        assertEquals(2, ((UserRole) queries.find(UserRole.class, "TRADER")).getUserPermissions().size());
        assertEquals("VIEWER", shortNames(((UserGroup) queries.find(UserGroup.class, "VIEWERS")).getUserRoles()).get(0));
        assertEquals(2, queries.findAll(TradeStatus.class).size());
        assertEquals("Thirty 360", queries.find(Thirty360DayCountC.class, "30/360").getLongName());
        assertEquals(3, ((CurrencyGroup) queries.find(CurrencyGroup.class, "MAJORS")).getIncludedCurrencies().size());
        assertEquals("London", ((HolidayCalendar) queries.find(HolidayCalendar.class, "LON")).getLongName());
        BusinessCenter london = (BusinessCenter) queries.find(BusinessCenter.class, "LN");
        assertEquals("MAIN", london.getOrganization().getShortName());
        assertEquals("GBP", london.getLocalCurrency().getShortName());
        assertEquals("LN", ((LegalEntity) queries.find(LegalEntity.class, "MAINLN")).getBusinessCenter().getShortName());
        assertEquals("NY", ((WorkGroup) queries.find(WorkGroup.class, "DESK1")).getBusinessCenter().getShortName());
        SystemPropertyC local = (SystemPropertyC) queries.find(SystemPropertyC.class, "Idc.Family.Local");
        assertEquals("galtaren1", local.getVirtualServer().getShortName());
        assertEquals("GLOBALVS", ((SystemPropertyC) queries.find(SystemPropertyC.class, "Idc.Family.Global")).getVirtualServer().getShortName());
    }

    @Test
    public void theLoadersOfLinkedRowsResolveTheNamesTheyGive() throws Exception {
        assertEquals(2, ((CounterpartyGroup) queries.find(CounterpartyGroup.class, "GRP1")).getCounterparties().size());
        List<String> related = new ArrayList<String>();
        for (Object relationship : queries.findAll(OrganizationRelationshipC.class)) {
            OrganizationRelationshipC link = (OrganizationRelationshipC) relationship;
            related.add(((NamedEntity) link.getOwner()).getShortName() + '>' + link.getRelatedOrganization().getShortName());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("MAIN>BANK2", "BANK2>MAIN")), new TreeSet<String>(related));
        List<String> ratings = new ArrayList<String>();
        for (Object rating : queries.findAll(PartyCreditRatingC.class)) {
            PartyCreditRatingC party = (PartyCreditRatingC) rating;
            ratings.add(party.getCreditRatingLevel().getShortName() + ':' + party.getIndustry().getShortName() + ':' + party.getCountry());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("SP-AA:BANK:US", "MDY-Aaa:OIL:GB")), new TreeSet<String>(ratings));
        List<String> ids = new ArrayList<String>();
        for (Object id : queries.findAll(ExternalSystemIdC.class)) {
            ids.add(((ExternalSystemIdC) id).getExternalSystem().getShortName() + ':' + ((ExternalSystemIdC) id).getName());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("SWIFT:SWIFTTP1", "BLOOMBERG:BBTP2", "SWIFT:SWIFTBANK2")), new TreeSet<String>(ids));
        assertEquals(1, Collections.frequency(ids, "SWIFT:SWIFTBANK2"));   // the second BANK2 row reloads it: still one
        assertEquals("BANK2", ((OrganizationContact) queries.find(OrganizationContact.class, "DESKC")).getOrganization().getShortName());
        assertEquals("INTC2", ((User) queries.find(User.class, "Integral")).getContact().getShortName());
        assertEquals("1|2", ((SystemPropertyMetaDataC) queries.find(SystemPropertyMetaDataC.class, "Idc.Meta.One")).getValidValues());
        List<String> ports = new ArrayList<String>();
        for (Object port : queries.findAll(MulticastPortC.class)) {
            ports.add(((MulticastPortC) port).getLogicalPortName() + ':' + ((MulticastPortC) port).getPort());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("RATES:30001", "TRADES:30002")), new TreeSet<String>(ports));
        assertEquals("NYC", ((HolidayDateRuleC) queries.find(HolidayDateRuleC.class, "NYXM")).getHolidayCalendar().getShortName());
        assertEquals("LON", ((HolidayDateRuleC) queries.find(HolidayDateRuleC.class, "20271227")).getHolidayCalendar().getShortName());
        assertEquals("Independence Day", ((HolidayDateRuleC) queries.find(HolidayDateRuleC.class, "20270705")).getLongName());
    }

    @Test
    public void theDateRuleAndCalculatorLoadersWriteTheirRulesWithTheirBusinessCalendars() throws Exception {
        assertEquals(Arrays.asList("20270705", "20271227", "IMMH", "IMMQ", "MAYDAY", "THANKS"), sorted(shortNames(queries.findAll(WeekDayInMonthDateRule.class))));
        assertEquals(4, ((WeekDayInMonthDateRule) queries.find(WeekDayInMonthDateRule.class, "IMMQ")).getDayOfWeek());
        assertEquals(Arrays.asList("P1Y2D", "P3M"), sorted(shortNames(queries.findAll(PeriodicDateRule.class))));
        MoveableFeast whit = (MoveableFeast) queries.find(MoveableFeast.class, "WHIT");
        assertEquals(DateTimeFactory.newDate(5, 25, 2026), whit.getBaseDate());
        assertEquals(DateTimeFactory.newDate(5, 17, 2027), whit.moveableFeastDateForYear(2027));
        assertEquals(2, whit.getDates().size());
        BusinessCalendar london = ((BusinessCalendarSettlementDateRule) queries.find(BusinessCalendarSettlementDateRule.class, "SPOTLN")).getBusinessCalendar();
        assertEquals(Arrays.asList("LON", "NYC"), shortNames(london.getHolidayCalendars()));
        assertEquals("MF", london.getRollConvention().getShortName());
        assertEquals(1, london.getLag());
        assertEquals(Arrays.asList(5), ((HolidayCalendar) queries.find(HolidayCalendar.class, "LON")).getNonBusinessDaysOfWeek());
        assertEquals(2, ((FXSettlementDateRule) queries.find(FXSettlementDateRule.class, "FXT2")).getSettlementDays().intValue());
        BusinessCalendar gilt = ((ExDividendDateCalculatorC) queries.find(ExDividendDateCalculator.class, "UKGILT7")).getBusinessCalendar();
        assertEquals(Arrays.asList("LON"), shortNames(gilt.getHolidayCalendars()));
        assertEquals(7, gilt.getLag());
        assertTrue(((PriceTypeCalculator) queries.find(Calculator.class, "PRICE")).isPriceReversed());
        assertEquals(Arrays.asList("Continuous", "Simple"), sorted(shortNames(queries.findAll(CompoundingCalculator.class))));
        assertEquals(Arrays.asList("CAP", "FLOOR"), sorted(shortNames(queries.findAll(InterestRateOptionCalculator.class))));
    }

    @Test
    public void theRuleAndWorkflowLoadersLinkRulesActionsMethodsAndParameters() throws Exception {
        JSPApplication pages = (JSPApplication) queries.find(JSPApplication.class, "TRADERAPP");
        assertEquals("RS1", pages.getJspRuleSet().getShortName());
        assertEquals(Arrays.asList("Integral"), shortNames(pages.getUsers()));
        assertEquals(2, queries.findAll(ScheduleEvent.class).size());
        Rule rule = (Rule) queries.find(Rule.class, "R1");
        assertEquals("RS1", rule.getRuleSet().getShortName());
        assertEquals(2, ((AttributeRuleCondition) rule.getCondition()).getAttributes().size());
        assertEquals(2, queries.findAll(NamedWorkflowState.class).size());
        List<String> methods = new ArrayList<String>();
        for (Object found : queries.findAll(WorkflowAction.class)) {
            WorkflowAction action = (WorkflowAction) found;
            assertEquals("R1", action.getRule().getShortName());
            for (Object method : action.getWorkflowMethods()) {
                WorkflowMethod workflowMethod = (WorkflowMethod) method;
                methods.add(workflowMethod.getMethodName() + ':' + workflowMethod.getWorkflowParameters().size());
            }
        }
        assertEquals(new TreeSet<String>(Arrays.asList("verify:1", "book:1", "log:0")), new TreeSet<String>(methods));
        for (Object found : queries.findAll(WorkflowParameter.class)) {
            WorkflowParameter parameter = (WorkflowParameter) found;
            if (parameter.getParameterName().equals("trade")) {
                assertEquals("verify", parameter.getParameterMethod().getMethodName());
            }
        }
    }

    @Test
    public void theInstrumentAndMarketDataLoadersResolveTheirIndexesCalendarsAndSets() throws Exception {
        DepositIndex index = (DepositIndex) queries.find(DepositIndex.class, "USD3M");
        assertEquals(3, index.getTerm().getMonths());
        DepositFuturesInstrumentDefinition future = (DepositFuturesInstrumentDefinition) queries.find(DepositFuturesInstrumentDefinition.class, "SS");
        assertEquals("GBP6M", future.getDepositIndex().getShortName());
        assertEquals("SS", ((DepositFuturesInstrumentC) queries.find(DepositFuturesInstrument.class, "SSH7")).getFuturesInstrumentDefinition().getShortName());
        assertEquals(10, ((ParSwapIndex) queries.find(ParSwapIndex.class, "GBP10Y")).getMaturityTerm().getYears());
        InstrumentConvention convention = (InstrumentConvention) queries.find(InstrumentConvention.class, "USDCONV");
        assertEquals("USD", convention.getInstrument().getShortName());
        assertEquals(Arrays.asList("NYC"), shortNames(convention.getBusinessCalendar().getHolidayCalendars()));
        assertEquals(Arrays.asList("FWD", "SPOT"), sorted(shortNames(((DataSet) queries.find(DataSet.class, "TRADES")).getObjectValues())));
        MarketDataSet market = (MarketDataSet) queries.find(MarketDataSet.class, "MDS2");
        assertEquals("MDS1", market.getParentMarketDataSet().getShortName());
        assertEquals("LN", market.getBusinessCenter().getShortName());
        assertEquals("Flat forward", queries.find(Calculator.class, "FlatFwd").getLongName());
        for (Class loaded : new Class[] {TradeClassification.class, ParentRelationshipClassification.class, ModifierType.class,
                OrganizationFunction.class, QuotePortfolio.class, SettlementParty.class}) {
            assertTrue(loaded.getName(), queries.findAll(loaded).size() >= 2);
        }
        assertEquals(Arrays.asList("LEC1", "LEC2", "TPC1", "TPC2"), sorted(shortNames(queries.findAll(CounterpartyContact.class))));
    }

    @Test
    public void theVolatilityAndPricingLoadersWriteTheirDefinitionsModelsAndParameters() throws Exception {
        assertEquals(2, queries.findAll(FXVolatilitySurfaceBuilderC.class).size());
        assertEquals(2, queries.findAll(CapFloorVolatilitySurfaceBuilderC.class).size());
        FXVolatilitySurfaceDefinition vols = (FXVolatilitySurfaceDefinition) queries.find(FXVolatilitySurfaceDefinition.class, "EURUSDVOL");
        assertEquals("EUR", vols.getDealtCurrency().getShortName());
        assertEquals(2, vols.getDefaultTenors().size());
        FXVolatilitySurfaceDefinition surface = (FXVolatilitySurfaceDefinition) queries.find(FXVolatilitySurfaceDefinition.class, "FXVSD1");
        assertEquals(2, surface.getDefaultTenors().size());
        assertEquals("FXVB1", surface.getVolatilitySurfaceBuilder().getShortName());
        CapFloorVolatilitySurfaceDefinition caps = (CapFloorVolatilitySurfaceDefinition) queries.find(CapFloorVolatilitySurfaceDefinition.class, "USDCAPS");
        assertEquals(2, caps.getDefaultTenors().size());
        assertEquals("CAP", caps.getCapFloorType().getShortName());
        ImpliedVolatilitySurface capVols = (ImpliedVolatilitySurface) queries.find(CapFloorVolatilitySurface.class, "USDCAPVOL");
        assertEquals("USDCAPS", capVols.getVolatilitySurfaceDefinition().getShortName());
        assertEquals("MDS1", capVols.getMarketDataSet().getShortName());
        assertEquals(0.22, capVols.getAtTheMoneyVolatility(DateTimeFactory.newDatePeriod(2, 0, 0)), 1e-9);
        assertEquals(2, queries.findAll(CapFloorVolatilitySurface.class).size());
        FXImpliedVolatilitySurface fxVols = (FXImpliedVolatilitySurface) queries.find(FXImpliedVolatilitySurface.class, "EURUSDIV");
        assertEquals("EUR/USD", fxVols.getDealtCurrency().getShortName() + '/' + fxVols.getSettledCurrency().getShortName());
        assertEquals(2, fxVols.getTenors().size());
        assertEquals(1, fxVols.getStrikeCorrections().size());
        assertEquals("FXVSD2", ((FXImpliedVolatilitySurface) queries.find(FXImpliedVolatilitySurface.class, "GBPUSDIV"))
                .getVolatilitySurfaceDefinition().getShortName());
        List<String> elements = new ArrayList<String>();
        for (Object found : queries.findAll(PricingDataElement.class)) {
            String element = ((PricingDataElement) found).getPricingDataMap().getShortName() + ':';
            if (found instanceof ZeroCurvePricingDataElement) {
                element += ((ZeroCurvePricingDataElement) found).getRequirementRateIndex().getShortName();
            } else if (found instanceof CapFloorVolatilitySurfacePricingDataElement) {
                CapFloorVolatilitySurfacePricingDataElement capFloor = (CapFloorVolatilitySurfacePricingDataElement) found;
                element += capFloor.getRequirementCapFloorType().getShortName() + capFloor.getRequirementIndexTerm().getMonths();
            } else {
                element += ((FXImpliedVolatilitySurfacePricingDataElement) found).getRequirementSettledCurrency().getShortName();
            }
            elements.add(element);
        }
        assertEquals(new TreeSet<String>(Arrays.asList("PDM1:USD3M", "PDM1:CAP3", "PDM2:USD")), new TreeSet<String>(elements));
        assertEquals(Arrays.asList("DiscFactor", "Payment"), sorted(shortNames(queries.findAll(PricingObjective.class))));
        assertEquals(Arrays.asList("PAYPM", "PRINPM"), sorted(shortNames(queries.findAll(PricingModel.class))));
        assertEquals(Arrays.asList("DiscFactor", "Payment"),
                shortNames(((PricingModel) queries.find(PricingModel.class, "PAYPM")).getDependentPricingObjectives()));
        assertEquals("PDM1", ((PricingDataMap) queries.find(PricingDataMap.class, "PDM2")).getParentPricingDataMap().getShortName());
        assertEquals("Smart data map", ((PricingDataMap) queries.find(PricingDataMap.class, "SMART")).getLongName());
        assertEquals(5, ((TradingParty) queries.find(TradingParty.class, "TP1")).getPriceRegenerationParameters().getInterval());
        assertEquals(10, ((Organization) queries.find(Organization.class, "BANK2")).getPriceRegenerationParameters().getInterval());
        AccrualDayCount accrual = (AccrualDayCount) queries.find(AccrualDayCount.class, "ACT360");
        assertEquals(360, accrual.getNumberOfDaysInYear());
        assertEquals("Act/360", accrual.getDayCountCalculator().getShortName());
        List<String> pairs = new ArrayList<String>();
        for (FXRateBasis basis : ((FXRateConvention) queries.find(FXRateConvention.class, "STDQOTCNV")).getFXRateBasis()) {
            pairs.add(basis.getBaseCurrency().getShortName() + '/' + basis.getVariableCurrency().getShortName() + ':' + basis.isAllowInverse());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("EUR/USD:true", "GBP/USD:false")), new TreeSet<String>(pairs));
        assertEquals(4, queries.findAll(PriceProvision.class).size());
        FXMarketDataSet rates = (FXMarketDataSet) queries.find(FXMarketDataSet.class, "FXMDS2");
        assertEquals("LN", rates.getBusinessCenter().getShortName());
        assertEquals(Arrays.asList("BANDS", "SHORT"), sorted(shortNames(queries.findAll(MaturityBandDefinitionSet.class))));
        assertEquals(2, queries.findAll(MaturityDateBandAggregationAttributeRuleC.class).size());
        assertEquals(Arrays.asList("FRAFEB", "SWAPFEB"), sorted(shortNames(queries.findAll(FinancialEventBuilder.class))));
        assertEquals(1, ((MethodologyValuationScheduler) queries.find(MethodologyValuationScheduler.class, "INTRADAY")).getMaximumNumberOfRequestsPerUser());
        assertEquals(Arrays.asList("VCV1", "VCV2"), sorted(shortNames(queries.findAll(VcvMatrixGenerator.class))));
        assertEquals(Arrays.asList("DRIFT1", "DRIFT2"), sorted(shortNames(queries.findAll(DriftCurveMap.class))));
    }

    @Test
    public void theActualActualAccrualDayCountGivesAFractionOfYearsAcrossYears() throws Exception {
        AccrualDayCount actAct = (AccrualDayCount) queries.find(AccrualDayCount.class, "ACTACT");
        // 1 Jul 2023 to 1 Jul 2025 is two years, whatever its day count makes of the days
        assertEquals(2.0, actAct.getFractionOfYear(DateTimeFactory.newDate(7, 1, 2023), DateTimeFactory.newDate(7, 1, 2025), null), 1e-9);
    }

    @Test
    public void theMonteCarloConfigurationAndSetLoadersRunThroughTheirMainsOnWhatTheirRowsName() throws Exception {
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Namespace main = (Namespace) uow.registerObject(queries.find(NamespaceC.class, "MAIN"));
        NamedEntity factors = new RiskFactorSetC();
        NamedEntity statistics = new StatisticalDataMapC();
        for (NamedEntity entity : new NamedEntity[] {factors, statistics}) {
            entity.setShortName(entity == factors ? "RFS1" : "SDM1");
            entity.setNamespace(main);
            uow.registerObject(entity);
        }
        uow.commit();
        Path file = Files.createTempFile("MonteCarloConfiguration", ".csv");
        Files.write(file, ("ShortName,LongName,MCScenEng,VcvMxGn,ModType,RskFSet,DftCvMp,Market Data Set,Effective Date,Statistical Mapping Set,"
                + "SEffective Date,NoOfScenarios,Drift,RandomSeed,Horizon\n"
                + "MC1,Monte Carlo one,MCENGINE,VCV1,ABS,RFS1,DRIFT1,MDS1,T,SDM1,T-1,1000,ZERODRIFT,Automatic,1-10\n"
                + "MC2,Monte Carlo two,MCENGINE,VCV2,MULT,RFS1,DRIFT2,MDS1,T,SDM1,T-1,500,ZERODRIFT,42,5\n").getBytes());
        MonteCarloConfigurationLoaderC.main(new String[] {"-standalone", "-f", file.toString()});
        Path sets = Files.createTempFile("MethodologyConfigurationSet", ".csv");
        Files.write(sets, "ShortName,LongName,MethConfig\nSET1,Set one,MC1\nSET2,Set two,MC2\n".getBytes());
        MethodologyConfigurationSetLoaderC.main(new String[] {"-standalone", "-f", sets.toString()});

        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
        assertEquals(Arrays.asList("MC1", "MC2"), sorted(shortNames(queries.findAll(MonteCarloConfiguration.class))));
        MonteCarloConfiguration first = (MonteCarloConfiguration) queries.find(MonteCarloConfiguration.class, "MC1");
        assertEquals("MCENGINE:ZERODRIFT:RFS1:SDM1:MDS1", first.getMonteCarloScenarioEngine().getShortName() + ':'
                + first.getDriftCalculator().getShortName() + ':' + first.getRiskFactorSet().getShortName() + ':'
                + first.getStatisticalDataMap().getShortName() + ':' + first.getMarketDataSet().getShortName());
        assertEquals(1000, first.getNumberOfScenarios());
        assertEquals(2, first.getNumberOfHorizons());
        assertEquals(42, ((MonteCarloConfiguration) queries.find(MonteCarloConfiguration.class, "MC2")).getRandomSeed());
        ListIterator configurations = ((MethodologyConfigurationSet) queries.find(MethodologyConfigurationSet.class, "SET2")).getMethodologyConfigurations();
        assertEquals("MC2", ((NamedEntity) configurations.next()).getShortName());
        assertTrue(!configurations.hasNext());
    }

    @Test
    public void theXmlRemoverTakesTheRulesOfTheRuleSetItNamesOut() throws Exception {
        XMLRemoverC.main(new String[] {"-standalone", "-user", "Integral", "-type", "RuleSet", "-name", "RS2"});
        XMLRemoverC.main(new String[] {"-standalone", "-user", "Integral", "-type", "RuleSet", "-name", "NOSUCHRULES"});
        assertEquals(0, ((RuleSet) queries.find(RuleSet.class, "RS2")).getRules().size());
        assertEquals(Arrays.asList("R1"), shortNames(queries.findAll(Rule.class)));
    }

    @Test
    public void theUserChannelAndCustomFieldLoadersWriteWhatTheirRowsName() throws Exception {
        assertEquals(1, queries.find(CurrencyC.class, "USD").getCustomFieldValue("Rank"));
        assertEquals("Spot desk", queries.find(OrganizationC.class, "BANK2").getCustomFieldValue("Desk"));
        assertEquals(Arrays.asList("ADMINS", "DEALERS"), queries.find(OrganizationC.class, "MAIN").getCustomFieldValue("DirectFX_AllowablePermissionGroups"));
        assertEquals("VIEWER", shortNames(((UserGroup) queries.find(UserGroup.class, "WATCHERS")).getUserRoles()).get(0));
        assertEquals("TRADER", shortNames(((UserGroup) queries.find(UserGroup.class, "DEALERS")).getUserRoles()).get(0));
        List<String> channels = new ArrayList<String>();
        for (Object channel : queries.findAll(TradeChannelC.class)) {
            channels.add(((TradeChannelC) channel).getChannel() + ':' + ((TradeChannelC) channel).getWorkflowType());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("DNET/ESP:ESP", "API/RFS:RFS")), new TreeSet<String>(channels));
        assertEquals(Arrays.asList("DEALERS", "WATCHERS"), sorted(shortNames(((User) queries.find(User.class, "dealer1")).getUserGroups())));
        assertEquals("BANK2", ((User) queries.find(User.class, "dealer2")).getOrganization().getShortName());
        List<String> messages = new ArrayList<String>();
        for (ILoggingEvent event : LOGGED.list) {
            messages.add(event.getFormattedMessage().trim().split("\n")[0]);
        }
        assertTrue(messages.toString(), messages.contains("TCL : invalid value AppServerType, [ null ]"));
        assertTrue(messages.toString(), messages.contains("Error processing UserGroup NOTYPE"));
    }

    @Test
    public void theVersionAndMulticastConfLoadersRunOneAtATimeThroughTheirMains() throws Exception {
        VersionLoaderC.main(new String[] {"-standalone", "-Integral.shortName=5.9", "-Integral.dbVersion=59", "-Integral.buildNumber=101"});
        VersionLoaderC.main(new String[] {"-standalone", "-Integral.shortName=6.0", "-Integral.dbVersion=60", "-Integral.buildNumber=102"});
        assertEquals("102", ((PlatformVersion) queries.find(PlatformVersionC.class, "6.0")).getBuildNumber());
        assertEquals(2, queries.findAll(PlatformVersionC.class).size());
        Path file = Files.createTempFile("MulticastConf", ".csv");
        Files.write(file, "NextMulticastAddress,NextPort\n239.1.1.9,40010\n".getBytes());
        MulticastConfLoaderC.main(new String[] {"-standalone", "-f", file.toString()});
        Collection confs = queries.findAll(MulticastGroupConfC.class);
        assertEquals(1, confs.size());
        assertEquals("239.1.1.9:40010", ((MulticastGroupConfC) confs.iterator().next()).getNextMulticastAddress() + ':'
                + ((MulticastGroupConfC) confs.iterator().next()).getNextPort());
    }

    @Test
    public void theCsvExportWritesTheRowsThatALoaderWroteInItsColumns() throws Exception {
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger exportLog = (Logger) LoggerFactory.getLogger(CSVExportC.class);
        exportLog.addAppender(logged);
        try {
            CSVExportC.main(new String[] {"-class", "com.galtaren.businessCenter.BusinessCenterC", "-header", "ShortName,LongName,Organization"});
        } finally {
            exportLog.detachAppender(logged);
        }
        String[] csv = logged.list.get(0).getFormattedMessage().split("\n");
        assertEquals("NUM,ShortName,LongName,Organization", csv[2]);
        assertEquals(new TreeSet<String>(Arrays.asList("NY,New York,MAIN", "LN,London,MAIN")),
                new TreeSet<String>(Arrays.asList(csv[3].substring(2), csv[4].substring(2))));
    }

    @Test
    public void eachNamedReferenceLoaderWritesBothRows() throws Exception {
        for (Class named : NAMED) {
            String file = named.getSimpleName();
            assertEquals(file + " two", queries.find(named, file + "2").getLongName());
            assertEquals(file + " one", queries.find(named, file + "1").getLongName());
        }
    }

    @Test
    public void aRowNamingAnUnknownOrganizationIsReportedByItsNumberAndNotWritten() throws Exception {
        Path file = Files.createTempFile("StructuredComment", ".csv");
        Files.write(file, ("ShortName,LongName,Organization,SortOrder\nLATE,Late booking,MAIN,1\n"
                + "LOST,Lost,NOSUCHORG,2\nAMEND,Amended,MAIN,3\n").getBytes());
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger loadersLog = (Logger) LoggerFactory.getLogger("com.galtaren.dbms.loader");
        loadersLog.addAppender(logged);
        try {
            StructuredCommentLoaderC.main(new String[] {"-standalone", "-v", "-f", file.toString()});
        } finally {
            loadersLog.detachAppender(logged);
        }

        List<String> messages = new ArrayList<String>();
        for (ILoggingEvent event : logged.list) {
            messages.add(event.getFormattedMessage().trim().split("\n")[0]);
        }
        assertTrue(messages.toString(), messages.contains("organization name not specified. LOST"));
        assertTrue(messages.toString(), messages.contains("error instantiating object from input line #1"));
        assertEquals("Amended", ((StructuredComment) queries.find(StructuredComment.class, "AMEND")).getLongName());
        assertEquals("MAIN", ((StructuredComment) queries.find(StructuredComment.class, "LATE")).getOrganization().getShortName());
        try {
            queries.find(StructuredComment.class, "LOST");
            fail("the rejected row was written");
        } catch (IdcNoSuchObjectException expected) {
            // not written
        }
    }

    @Test
    public void eachPartyCreditRatingIsStoredWithTheCounterpartyItsRowNames() throws Exception {
        List<String> parties = new ArrayList<String>();
        for (Object rating : queries.findAll(PartyCreditRatingC.class)) {
            PartyCreditRatingC party = (PartyCreditRatingC) rating;
            parties.add((party.getCounterparty() == null ? "none" : party.getCounterparty().getShortName()) + ':'
                    + party.getCreditRatingLevel().getShortName());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("TP1:SP-AA", "TP2:MDY-Aaa")), new TreeSet<String>(parties));
    }

    @Test
    public void reloadingAnFXMarketDataSetMovesTheSpotRateOfEachTenor() throws Exception {
        Path file = Files.createTempFile("FXMarketDataSet", ".csv");
        Files.write(file, ("ShortName,LongName,Base,Var,BusinessCenter,BaseDate,Spot,1W,1M\n"
                + "FXMDS1,FX rates one,EUR,USD,NY,2026-12-11,1.1,0.0002,0.0010\n").getBytes());
        FXMarketDataSetLoaderC.main(new String[] {"-standalone", "-f", file.toString()});

        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
        List<String> spots = new ArrayList<String>();
        for (Object found : ((FXMarketDataSet) queries.find(FXMarketDataSet.class, "FXMDS1")).getMarketDataElements()) {
            FXMarketDataElement element = (FXMarketDataElement) found;
            spots.add(element.getShortName() + '=' + element.getFXPrice().getMidFXRate().getSpotRate());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("EURUSD1M=1.1", "EURUSD1W=1.1", "EURUSDSpot=1.1")), new TreeSet<String>(spots));
    }

    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    private static List<String> shortNames(Iterable entities) {
        List<String> names = new ArrayList<String>();
        for (Object entity : entities) {
            names.add(((NamedEntity) entity).getShortName());
        }
        return names;
    }
}
