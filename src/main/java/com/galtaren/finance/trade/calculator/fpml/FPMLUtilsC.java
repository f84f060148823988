/*
 * Builds FpML message objects for FX trades (non-public execution reports, their retracted form
 * and request confirmations) from the schema classes and their ObjectFactory. Each message method
 * first calls getPartysList, which creates the Party elements and fills a role-to-PartyReference
 * map. getTradeHeader, getPartyTradeInformation and the product builders then read that map, so it
 * must be filled before any of them runs. A side whose other side is a clearing house becomes an
 * Undisclosed placeholder party, and later steps test the placeholder's node id to leave that
 * party out.
 */
package com.galtaren.finance.trade.calculator.fpml;

import com.galtaren.SEF.SEFUtilC;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeUtilsC;
import com.galtaren.finance.trade.calculator.fpml.FPMLConstants.EventType;
import com.galtaren.finance.trade.calculator.fpml.FPMLConstants.InternalRolesEnum;
import com.galtaren.finance.trade.calculator.fpml.FPMLConstants.PartyRoleEnum;
import com.galtaren.finance.trade.calculator.fpml.schema.Address;
import com.galtaren.finance.trade.calculator.fpml.schema.AllocationReportingStatus;
import com.galtaren.finance.trade.calculator.fpml.schema.AssetClass;
import com.galtaren.finance.trade.calculator.fpml.schema.BusinessCenter;
import com.galtaren.finance.trade.calculator.fpml.schema.BusinessCenterTime;
import com.galtaren.finance.trade.calculator.fpml.schema.BusinessUnit;
import com.galtaren.finance.trade.calculator.fpml.schema.CollateralizationType;
import com.galtaren.finance.trade.calculator.fpml.schema.ConfirmationMethod;
import com.galtaren.finance.trade.calculator.fpml.schema.ContactInformation;
import com.galtaren.finance.trade.calculator.fpml.schema.CorrelationId;
import com.galtaren.finance.trade.calculator.fpml.schema.CountryCode;
import com.galtaren.finance.trade.calculator.fpml.schema.Currency;
import com.galtaren.finance.trade.calculator.fpml.schema.DealtCurrencyEnum;
import com.galtaren.finance.trade.calculator.fpml.schema.ExchangeRate;
import com.galtaren.finance.trade.calculator.fpml.schema.ExecutionDateTime;
import com.galtaren.finance.trade.calculator.fpml.schema.ExecutionVenueType;
import com.galtaren.finance.trade.calculator.fpml.schema.FxCashSettlement;
import com.galtaren.finance.trade.calculator.fpml.schema.FxFixing;
import com.galtaren.finance.trade.calculator.fpml.schema.FxSingleLeg;
import com.galtaren.finance.trade.calculator.fpml.schema.FxSpotRateSource;
import com.galtaren.finance.trade.calculator.fpml.schema.FxSwap;
import com.galtaren.finance.trade.calculator.fpml.schema.FxSwapLeg;
import com.galtaren.finance.trade.calculator.fpml.schema.IdentifiedDate;
import com.galtaren.finance.trade.calculator.fpml.schema.ImplementationSpecification;
import com.galtaren.finance.trade.calculator.fpml.schema.ImplementationSpecificationVersion;
import com.galtaren.finance.trade.calculator.fpml.schema.InformationProvider;
import com.galtaren.finance.trade.calculator.fpml.schema.InformationSource;
import com.galtaren.finance.trade.calculator.fpml.schema.IssuerId;
import com.galtaren.finance.trade.calculator.fpml.schema.MessageAddress;
import com.galtaren.finance.trade.calculator.fpml.schema.MessageId;
import com.galtaren.finance.trade.calculator.fpml.schema.NonNegativeMoney;
import com.galtaren.finance.trade.calculator.fpml.schema.NonpublicExecutionReport;
import com.galtaren.finance.trade.calculator.fpml.schema.NonpublicExecutionReportRetracted;
import com.galtaren.finance.trade.calculator.fpml.schema.ObjectFactory;
import com.galtaren.finance.trade.calculator.fpml.schema.OnBehalfOf;
import com.galtaren.finance.trade.calculator.fpml.schema.OrganizationType;
import com.galtaren.finance.trade.calculator.fpml.schema.OriginatingEvent;
import com.galtaren.finance.trade.calculator.fpml.schema.Party;
import com.galtaren.finance.trade.calculator.fpml.schema.PartyId;
import com.galtaren.finance.trade.calculator.fpml.schema.PartyName;
import com.galtaren.finance.trade.calculator.fpml.schema.PartyReference;
import com.galtaren.finance.trade.calculator.fpml.schema.PartyRole;
import com.galtaren.finance.trade.calculator.fpml.schema.PartyTradeIdentifier;
import com.galtaren.finance.trade.calculator.fpml.schema.PartyTradeInformation;
import com.galtaren.finance.trade.calculator.fpml.schema.Payment;
import com.galtaren.finance.trade.calculator.fpml.schema.Person;
import com.galtaren.finance.trade.calculator.fpml.schema.PersonId;
import com.galtaren.finance.trade.calculator.fpml.schema.ProductId;
import com.galtaren.finance.trade.calculator.fpml.schema.QuoteBasisEnum;
import com.galtaren.finance.trade.calculator.fpml.schema.QuotedCurrencyPair;
import com.galtaren.finance.trade.calculator.fpml.schema.RateSourcePage;
import com.galtaren.finance.trade.calculator.fpml.schema.RelatedParty;
import com.galtaren.finance.trade.calculator.fpml.schema.ReportingPurpose;
import com.galtaren.finance.trade.calculator.fpml.schema.ReportingRegime;
import com.galtaren.finance.trade.calculator.fpml.schema.ReportingRegimeName;
import com.galtaren.finance.trade.calculator.fpml.schema.ReportingRole;
import com.galtaren.finance.trade.calculator.fpml.schema.RequestConfirmation;
import com.galtaren.finance.trade.calculator.fpml.schema.RequestMessageHeader;
import com.galtaren.finance.trade.calculator.fpml.schema.StreetAddress;
import com.galtaren.finance.trade.calculator.fpml.schema.SupervisorRegistration;
import com.galtaren.finance.trade.calculator.fpml.schema.SupervisoryBody;
import com.galtaren.finance.trade.calculator.fpml.schema.TelephoneNumber;
import com.galtaren.finance.trade.calculator.fpml.schema.TelephoneTypeEnum;
import com.galtaren.finance.trade.calculator.fpml.schema.TradeHeader;
import com.galtaren.finance.trade.calculator.fpml.schema.TradeId;
import com.galtaren.finance.trade.calculator.fpml.schema.TradeIdentifier;
import com.galtaren.finance.trade.calculator.fpml.schema.TradeProcessingTimestamps;
import com.galtaren.finance.trade.calculator.fpml.schema.Unit;
import com.galtaren.finance.trade.calculator.fpml.schema.VerificationMethod;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserContact;
import com.galtaren.util.StringUtilC;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBElement;

/**
 * Helper class to create POJO's for different elements in FPML. This makes use of the classes auto generated using JAXB from XSD 
 */
public class FPMLUtilsC {

	/** Used to construct the FPML POJOs */
	private static ObjectFactory objectFactory = new ObjectFactory();
	
	/** Used to format the dateTime in FPML */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	/** Used to format all the amount fields */
	public static final String AMOUNT_FORMAT_STRING = "#.########";

	/**
	 * Written as the party id value of a placeholder party. setOnBehalfOf,
	 * addPartyTradeInformation and getPartyTradeInformation detect the placeholder by comparing
	 * this constant with the party's node id, but that node id is set from UNDISCLOSED_CPTY_NAME.
	 * The two constants must therefore keep the same text, or placeholders stop being recognised.
	 */
	public static final String UNDISCLOSED_CPTY_ID = "Undisclosed";

	/**
	 * getPartysList passes this value to makeThePartyDummy as both the party name and the node id,
	 * and the node id is what the checks against UNDISCLOSED_CPTY_ID compare.
	 */
	public static final String UNDISCLOSED_CPTY_NAME = "Undisclosed";
	
	/** Used while creating partyTradeInformation */
	public static Map<PartyRoleEnum, PartyRole> partyRoleMap = new ConcurrentHashMap<PartyRoleEnum, PartyRole>();
	
	/**
	 * The message builders log party names at info level; most element builders log their inputs
	 * only when debug is enabled.
	 */
	protected static Log log = LogFactory.getLog(FPMLUtilsC.class);
	
	static {
		// The pattern ends in a literal 'Z' rather than a zone field, so the text is only correct
		// UTC while the format itself runs in UTC. Setting the zone in the static block means it
		// is in place before any convertDateToString call.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Each role gets one PartyRole under the shared party-role scheme, built once at class
		// load. getPartyTradeInformation hands these same instances to every RelatedParty it
		// creates, so changing a PartyRole taken from one message would change it in every
		// message.
		partyRoleMap.put(PartyRoleEnum.PrimeBroker, getPartyRole(PartyRoleEnum.PrimeBroker.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.ExecutingBroker, getPartyRole(PartyRoleEnum.ExecutingBroker.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.ClearingFirm, getPartyRole(PartyRoleEnum.ClearingFirm.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.ClearingOrganization, getPartyRole(PartyRoleEnum.ClearingOrganization.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.Counterparty, getPartyRole(PartyRoleEnum.Counterparty.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.TradeSource, getPartyRole(PartyRoleEnum.TradeSource.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.ExecutionFacility, getPartyRole(PartyRoleEnum.ExecutionFacility.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.TradeRepository, getPartyRole(PartyRoleEnum.TradeRepository.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.ReportingParty, getPartyRole(PartyRoleEnum.ReportingParty.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.ClearingExceptionParty, getPartyRole(PartyRoleEnum.ClearingExceptionParty.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.ArrangingBroker, getPartyRole(PartyRoleEnum.ArrangingBroker.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.ClearingBroker, getPartyRole(PartyRoleEnum.ClearingBroker.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.Clearer, getPartyRole(PartyRoleEnum.ReportingParty.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.SettlementAgent, getPartyRole(PartyRoleEnum.SettlementAgent.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.AdditionalRepository, getPartyRole(PartyRoleEnum.AdditionalRepository.toString(), "http://www.fpml.org/coding-scheme/party-role"));
		partyRoleMap.put(PartyRoleEnum.ExecutionAgent, getPartyRole(PartyRoleEnum.ExecutionAgent.toString(), "http://www.fpml.org/coding-scheme/party-role"));
	}

	/**
	 * Creates a List of parties for the different roles based on the counterparty setting in trade
	 * @param fxTrade Trade for which the parties list has to be built 
	 * @param partiesRefMap to store the relation between the role and the party reference
	 * @return List of party elements for the given fxTrade instance
	 */
	public static List<Party> getPartysList(Trade fxTrade, Map<InternalRolesEnum,PartyReference> partiesRefMap) {
		// Parties are appended in a fixed order: taker, taker clearing member, taker sales dealer,
		// maker, maker clearing member unless it is shared, maker sales dealer, clearing house,
		// then the execution facility org. Each added party also gets a PartyReference stored in
		// partiesRefMap under its internal role, and later code finds parties only through that
		// map.
		List<Party> parties = new ArrayList<Party>();
		Party takerParty = null, makerParty = null, takerCMParty = null, makerCMParty = null, clearingHouseParty = null,
				takerSDParty = null, makerSDParty = null, INFXParty = null;
		// Counterparty A is handled as the taker side and B as the maker side; C and D are their
		// respective clearing members.
		Counterparty cptyA = fxTrade.getCounterpartyA();
		Counterparty cptyB = fxTrade.getCounterpartyB();
		Counterparty cptyAClearingMember = fxTrade.getCounterpartyC();
		Counterparty cptyBClearingMember = fxTrade.getCounterpartyD();
		Counterparty cptyASalesDealer = fxTrade.getSalesDealerCounterparty();
		Counterparty cptyBSalesDealer = fxTrade.getMakerSalesDealerCounterparty();
		Organization clearingHouse = fxTrade.getClearingHouse();
		Organization INFX = fxTrade.getSEFOrg();
		Organization SDR = fxTrade.getSDR();
		
		log.info("FPMLUtils.getPartyList(): Parties in trade cptyA=" + FPMLUtilsC.getName(cptyA) + " , cptyB="+ FPMLUtilsC.getName(cptyB)
					+" , cptyAClearingMember="+ FPMLUtilsC.getName(cptyAClearingMember)+ " , cptyBClearingMember="+FPMLUtilsC.getName(cptyBClearingMember)
					+" , cptyASalesDealer="+ FPMLUtilsC.getName(cptyASalesDealer)+ " , cptyBSalesDealer="+FPMLUtilsC.getName(cptyBSalesDealer)
					+" ,clearingHouse="+FPMLUtilsC.getName(clearingHouse)+" ,INFX="+FPMLUtilsC.getName(INFX));
		if (cptyA != null) {
			// The taker's Person normally comes from the trade's entry user. When a sales dealer
			// user is set, the taker org's default dealing user is used instead, and the sales
			// dealer user goes on the separate sales-dealer party.
			User takerUser = fxTrade.getEntryUser();
			// A clearing house on side A is not reported as itself; the else branch below produces
			// an Undisclosed placeholder for this side.
			if (!cptyA.getOrganization().isClearingHouse()) {
				if (fxTrade.getSalesDealerUser() != null) {
					takerUser = cptyA.getOrganization().getDefaultDealingUser();
					log.info("This is a Sales Dealer initiated workflow. Setting taker user as Org default user->"+takerUser);
				}

				// Only a non-null party is added and referenced. Without a CPTYA entry,
				// getTradeHeader, setOnBehalfOf and the product builders have no taker reference.
				takerParty = getParty(CounterpartyUtilC.getLegalEntity(cptyA), takerUser);
				if (takerParty != null) {
					parties.add(takerParty);
					partiesRefMap.put(InternalRolesEnum.CPTYA,getPartyReference(takerParty));
				}
				// The clearing member party carries no Person, because null is passed as the user.
				if (cptyAClearingMember != null) {
					takerCMParty = getParty(CounterpartyUtilC.getLegalEntity(cptyAClearingMember), null);
					if (takerCMParty != null) {
						parties.add(takerCMParty);
						partiesRefMap.put(InternalRolesEnum.CPTYA_CM,getPartyReference(takerCMParty));
					}
				}
				// The sales dealer party carries the trade's sales dealer user as its Person, so
				// that user appears there and not on the taker party.
				if(cptyASalesDealer != null) {
					takerSDParty = getParty(CounterpartyUtilC.getLegalEntity(cptyASalesDealer), fxTrade.getSalesDealerUser());
					if(takerSDParty != null) {
						parties.add(takerSDParty);
						partiesRefMap.put(InternalRolesEnum.CPTYA_SD,getPartyReference(takerSDParty));
					}
				}
			} else {
				// Both sides being clearing houses is only logged. Processing continues, and the
				// maker block below then also produces a placeholder, which leaves no disclosed
				// counterparty.
				if (cptyB.getOrganization().isClearingHouse()) {
					log.error("Configuration Error: Both sides of the trade CPTY A and CPTY B cannot be ClearingHouses simultaneously");
				}
				// Whatever party is built here is reduced by makeThePartyDummy to the Undisclosed
				// placeholder, so only the placeholder id and name reach the message for this
				// side.
				takerParty = getParty(CounterpartyUtilC.getLegalEntity(cptyB), takerUser);
				if (takerParty != null) {
					makeThePartyDummy(takerParty, UNDISCLOSED_CPTY_ID, UNDISCLOSED_CPTY_NAME, UNDISCLOSED_CPTY_NAME);
					parties.add(takerParty);
					partiesRefMap.put(InternalRolesEnum.CPTYA,getPartyReference(takerParty));
				}				
			}
		}
		// The maker side mirrors the taker side. It uses the maker user, the maker sales dealer
		// user and counterparty D as clearing member.
		if (cptyB != null) {
			User makerUser = fxTrade.getMakerUser();
			if (!cptyB.getOrganization().isClearingHouse()) {
				if (fxTrade.getMakerSalesDealerUser() != null) {
					makerUser = cptyB.getOrganization().getDefaultDealingUser();
					log.info("This is a Sales Dealer initiated workflow. Setting maker user as Org default user->"+makerUser);
				}

				makerParty = getParty(CounterpartyUtilC.getLegalEntity(cptyB), makerUser);
				if (makerParty != null) {
					parties.add(makerParty);
					partiesRefMap.put(InternalRolesEnum.CPTYB,getPartyReference(makerParty));
				}
				if (cptyBClearingMember != null) {
					// When both sides clear through the same clearing member, matched by short
					// name, the taker's clearing member party is reused. It is not added a second
					// time, and CPTYB_CM points at the same Party object as CPTYA_CM. If the taker
					// side built no clearing member party, CPTYB_CM stays unset.
					if (isSameCounterParty(cptyAClearingMember, cptyBClearingMember)) {
						makerCMParty = takerCMParty;
					} else {
						makerCMParty = getParty(CounterpartyUtilC.getLegalEntity(cptyBClearingMember), null);
						if (makerCMParty != null) {
							parties.add(makerCMParty);
						}
					}
					if (makerCMParty != null) {
						partiesRefMap.put(InternalRolesEnum.CPTYB_CM,getPartyReference(makerCMParty));
					}
				}
				if (cptyBSalesDealer != null) {
					makerSDParty = getParty(CounterpartyUtilC.getLegalEntity(cptyBSalesDealer),fxTrade.getMakerSalesDealerUser());
					if (makerSDParty != null) {
						parties.add(makerSDParty);
						partiesRefMap.put(InternalRolesEnum.CPTYB_SD,getPartyReference(makerSDParty));
					}
				}
			} else {
				if (cptyA.getOrganization().isClearingHouse()) {
					log.error("Configuration Error: Both sides of the trade CPTY A and CPTY B cannot be ClearingHouses simultaneously");
				}
				makerParty = getParty(CounterpartyUtilC.getLegalEntity(cptyB), makerUser);
				if (makerParty != null) {
					makeThePartyDummy(makerParty, UNDISCLOSED_CPTY_ID, UNDISCLOSED_CPTY_NAME, UNDISCLOSED_CPTY_NAME);
					parties.add(makerParty);
					partiesRefMap.put(InternalRolesEnum.CPTYB,getPartyReference(makerParty));
				}
			}
		}

		// The clearing house and the execution facility org are represented by their default
		// dealing entities and carry no Person.
		if (clearingHouse != null) {
			clearingHouseParty = getParty(clearingHouse.getDefaultDealingEntity(), null);
			if (clearingHouseParty != null) {
				parties.add(clearingHouseParty);
				partiesRefMap.put(InternalRolesEnum.CH,getPartyReference(clearingHouseParty));
			}
		}

		if (INFX != null && INFX.getDefaultDealingEntity() != null && INFX.getDefaultDealingEntity() != null) {
			INFXParty = getParty(INFX.getDefaultDealingEntity(), null);
			if (INFXParty != null) {
				parties.add(INFXParty);
				partiesRefMap.put(InternalRolesEnum.INFX,getPartyReference(INFXParty));
			}
		}

		// external system parties for trading Party
		handleClearingMemberExternalParties(cptyAClearingMember, cptyA, cptyASalesDealer, takerCMParty, takerParty, takerSDParty, clearingHouse);
		// For a shared clearing member a scratch party takes its external ids so they are not
		// appended twice to the same reused party.
		if (!isSameCounterParty(cptyAClearingMember, cptyBClearingMember)) {
			// External ids are attached only after every party has been created, so each call can
			// append ids to Party objects that already exist and are already referenced in
			// partiesRefMap.
			handleClearingMemberExternalParties(cptyBClearingMember, cptyB, cptyBSalesDealer, makerCMParty, makerParty, makerSDParty,  clearingHouse);
		} else {
			handleClearingMemberExternalParties(cptyBClearingMember, cptyB, cptyBSalesDealer, new Party(), makerParty, makerSDParty,  clearingHouse);
		}

		// External system parties for INFX/ CH
		if (INFXParty != null && INFX != null && INFX.getDefaultDealingEntity() != null) {
			// The execution facility and clearing house parties take external ids from their own
			// default dealing entities. The clearing house org decides which clearing-house
			// account id applies.
			INFXParty.getPartyId().addAll(getExternalSystemParties(INFX.getDefaultDealingEntity(), clearingHouse));
		}
		if (clearingHouseParty != null && clearingHouse != null && clearingHouse.getDefaultDealingEntity() != null) {
			clearingHouseParty.getPartyId().addAll(getExternalSystemParties(clearingHouse.getDefaultDealingEntity(), clearingHouse));
		}
		
		// The returned list and partiesRefMap describe the same Party objects. Callers put the
		// list into the message and use the map for every reference.
		return parties;
	}

	/**
	 * Two clearing members count as the same only when both are non-null and their short names are
	 * equal. A null on either side counts as different, so no sharing happens.
	 */
	private static boolean isSameCounterParty(Counterparty cptyAClearingMember, Counterparty cptyBClearingMember) {
		return cptyBClearingMember != null && cptyAClearingMember != null && cptyAClearingMember.getShortName().equals(cptyBClearingMember.getShortName());
	}

	/**
	 * This function takes the Party and makes it undisclosed. This is used when the other side is a ClearingHouse
	 */
	private static void makeThePartyDummy(Party party, String partyIdStr, String partyNameStr,  String nodeIdStr) {
		// Identifying details are stripped or replaced: contact, country, organisation type,
		// business units and persons are cleared, and the name and the single party id are rebuilt
		// with the placeholder values under the participant-internal-identifier scheme. The node
		// id set here is what getPartyNodeId later reads when deciding to omit this party.
		party.setId(nodeIdStr);
		party.setContactInfo(null);
		party.setCountry(null);
		party.setOrganizationType(null);
		party.getBusinessUnit().clear();
		party.getPerson().clear();
		PartyName partyName = new PartyName();
		partyName.setPartyNameScheme(null);
		partyName.setValue(partyNameStr);
		party.setPartyName(partyName);
		party.getPartyId().clear();
		PartyId partyId = new PartyId();
		partyId.setPartyIdScheme("http://www.fpml.org/coding-scheme/participant-internal-identifier");
		partyId.setValue(partyIdStr);
		party.getPartyId().add(partyId);
		return;
	}

	/**
	 * Appends external account ids to the clearing member, trading and sales-dealer Party objects
	 * of one side. With a clearing member, the trading and sales-dealer counterparties are looked
	 * up in the clearing member's organisation. A found counterparty contributes its own ids,
	 * falling back to its legal entity's ids only when that list is empty. A counterparty that is
	 * not found gets nothing. The three outer branches are exclusive, so without a clearing member
	 * the sales-dealer branch runs only when the trading party or its Party is null.
	 */
	public static void handleClearingMemberExternalParties(Counterparty cptyCM, Counterparty tradingParty, Counterparty sdTradingParty, 
															Party cmFpmlParty, Party tradingFpmlParty, Party sdFpmlParty, Organization ch) {

		// This branch needs both the clearing member counterparty and its Party. The clearing
		// member's own ids are appended before those of the trading parties.
		if (cmFpmlParty != null && cptyCM != null) {
			LegalEntity cmLE = CounterpartyUtilC.getLegalEntity(cptyCM);

			// setting external system ids for clearing member
			cmFpmlParty.getPartyId().addAll(getExternalSystemParties(cmLE,ch));
			if (tradingParty != null && tradingFpmlParty != null) {
				// look up the trading party in the clearing member's namespace
				LegalEntity tradingPartyLE = CounterpartyUtilC.getLegalEntity(tradingParty);
				
				// A null result from the lookup in the clearing member's organisation skips the
				// trading party's ids entirely in this branch.
				Counterparty tradingPartyInCM = CounterpartyUtilC.getTradingParty(tradingPartyLE,cmLE.getOrganization());
				if (tradingPartyInCM != null) {
					// trading party external system ids set in the clearing member namespace
					List<PartyId> TPPartyIDs = FPMLUtilsC.getExternalSystemParties(tradingPartyInCM, ch);
					// getExternalSystemParties returns an empty list rather than null when nothing
					// resolves, so the size test is what triggers the legal entity fallback.
					if(TPPartyIDs.size() != 0) {
						tradingFpmlParty.getPartyId().addAll(TPPartyIDs);
					} else {
						log.info("FPMLUtilsC.handleClearingMemberExternalParties():No External system account ID's set in trading party of " 
											+tradingPartyLE.getShortName()+" in Clearing Member: "+cmLE.getShortName()+"'s Namespace , Getting it from Legal entity" );
				    tradingFpmlParty.getPartyId().addAll(FPMLUtilsC.getExternalSystemParties(tradingPartyLE, ch));
					}
				}
			}
			
			//Handle external ID's for Sales Dealer parties
			if(sdTradingParty != null && sdFpmlParty != null) {
				LegalEntity sdTradingPartyLE = CounterpartyUtilC.getLegalEntity(sdTradingParty);
				Counterparty sdTradingPartyInCM = CounterpartyUtilC.getTradingParty(sdTradingPartyLE,cmLE.getOrganization());
				if(sdTradingPartyInCM != null) {
					// SD trading party external system ids set in the clearing member namespace
					List<PartyId> SDTPPartyIDs = FPMLUtilsC.getExternalSystemParties(sdTradingPartyInCM, ch);
					if(SDTPPartyIDs.size()!= 0) {
						sdFpmlParty.getPartyId().addAll(SDTPPartyIDs);
					} else {
						log.info("FPMLUtilsC.handleClearingMemberExternalParties(): No External system account ID's  set in SD trading party of "
											+sdTradingPartyLE.getShortName()+" in Clearing Member: "+cmLE.getShortName()+"'s Namespace , Getting it from Legal entity" );
						sdFpmlParty.getPartyId().addAll(FPMLUtilsC.getExternalSystemParties(sdTradingPartyLE, ch));
					}
				}
			}
		} else if(tradingFpmlParty != null && tradingParty != null) {
			LegalEntity tradingPartyLE = CounterpartyUtilC.getLegalEntity(tradingParty);
			log.info("FPMLUtilsC.handleClearingMemberExternalParties(): No Clearing Member found for trading party: "
								+tradingPartyLE.getShortName()+" Getting External Account ID's from LegalEntity" );
			tradingFpmlParty.getPartyId().addAll(FPMLUtilsC.getExternalSystemParties(tradingPartyLE, ch));
		} else if(sdFpmlParty != null && sdTradingParty != null){
			LegalEntity sdTradingPartyLE = CounterpartyUtilC.getLegalEntity(sdTradingParty);
			log.info("FPMLUtilsC.handleClearingMemberExternalParties(): No Clearing Member found for SD trading party: "
								+sdTradingPartyLE.getShortName()+" Getting External Account ID's from LegalEntity" );

			sdFpmlParty.getPartyId().addAll(FPMLUtilsC.getExternalSystemParties(sdTradingPartyLE, ch));
		}
	}

	/**
	 * The node id is 'ORG_' + org short name + '_' + counterparty short name with special
	 * characters removed, while the party name keeps the raw 'org.counterparty' form. For org
	 * 'A.B' and counterparty 'X-1', the id is 'ORG_AB_X1' and the name is 'A.B.X-1'. The
	 * organisation type comes from the counterparty's legal entity registration type.
	 */
	public static Party getParty(Counterparty counterparty, User user) {
		// Get the BusinessUnits of the Party
		List<BusinessUnit> businessUnits = getBusinessUnits(counterparty);

		List<PartyId> partyIds = getPartyIds(counterparty);

		// Get Person Details
		List<Person> persons = getPersons(user);

		PartyName partyName = getPartyName(counterparty.getOrganization().getShortName() + "."+ counterparty.getShortName());

		Party party = getParty(replaceSpecialChars("ORG_" + counterparty.getOrganization().getShortName() + "_"+ counterparty.getShortName()), 
				partyIds, partyName, businessUnits, persons, CounterpartyUtilC.getLegalEntity(counterparty).getRegType());
		return party;
	}
	
	
	
	/**
	 * Collects up to two PartyIds: a clearing-house account id chosen by the clearing house's
	 * short name, which must match one of two fixed values, and an SDR account id. Each is added
	 * only when its value resolves to non-null. For the first clearing-house name the id is
	 * resolved unconditionally through the fallback in getExternalSystem. The second name and the
	 * SDR id are tried only when the counterparty itself has that external system entry. The
	 * StringBuilder only feeds the info log.
	 */
	private static List<PartyId> getExternalSystemParties(Counterparty party, Organization clearingHouseOrg) {
		List<PartyId> externalSysPartiesList = new ArrayList<PartyId>();
		StringBuilder externalAccIDs = new StringBuilder();
		if(party != null) {
			// get clearingHouseIDs
			if(clearingHouseOrg != null && clearingHouseOrg.getShortName().equals("ICE")) {
				String accId = getExternalSystem(party, "ICE_CHAccountId");
				if(accId != null) {
					externalSysPartiesList.add(getPartyId(accId, "http:://www.fpml.org/ext/CH_AccountID"));
				}
				externalAccIDs.append(" ICE_CHAccountID :").append(accId)
				.append(",");
			} else if(clearingHouseOrg != null && clearingHouseOrg.getShortName().equals("CME")) {
				if(party.getExternalSystemId("CME_CHAccountId") != null) {
					String accId = getExternalSystem(party, "CME_CHAccountId");
					if(accId != null) {
						externalSysPartiesList.add(getPartyId(accId, "http:://www.fpml.org/ext/CH_AccountID"));
					}
					externalAccIDs.append(" CME_CHAccountID:").append(accId)
					.append(",");
				}
			}
	
			//get SDR IDs
			if(party.getExternalSystemId("DTCC_SDRAccountId") != null) {
				String accId = getExternalSystem(party, "DTCC_SDRAccountId");
				if(accId != null) {
					externalSysPartiesList.add(getPartyId(accId, "http:://www.fpml.org/ext/SDR_AccountID"));
				}
				externalAccIDs.append(" DTCC_SDRAccountID:").append(accId);
			}

			log.info("FPMLUtilsC.getExternalSystemParties(): External system Ids for counterparty :"+ party.getShortName() +" are [ "+externalAccIDs.toString()+" ]");
		}
		// The list is never null, only possibly empty; callers test its size to decide whether to
		// fall back to a legal entity.
		return externalSysPartiesList;
	}
	
	/**
	 * This function returns the External Account ID set in the party, its LegalEntity or its Organization, checked in that order.
	 */
	private static String getExternalSystem(Counterparty party, String externalSystem) { 
		// Each step runs only while the value is still null, so the first non-null system id wins.
		// For example, if the counterparty has no entry but its legal entity maps the system to an
		// id, that id is returned and the organisation is never consulted. Once a legal entity
		// exists, its organisation is expected to be non-null.
		LegalEntity le = CounterpartyUtilC.getLegalEntity(party);
		String externalSystemValue = (party.getExternalSystemId(externalSystem) != null ) ? (party.getExternalSystemId(externalSystem).getSystemId()) : null;
		externalSystemValue  	   = ((externalSystemValue == null) && (le != null) && (le.getExternalSystemId(externalSystem) != null)) ? (le.getExternalSystemId(externalSystem).getSystemId()) : externalSystemValue;
		externalSystemValue		   = ((externalSystemValue == null) && (le != null) && (le.getOrganization().getExternalSystemId(externalSystem) != null)) ? (le.getOrganization().getExternalSystemId(externalSystem).getSystemId()) : externalSystemValue;		
		return externalSystemValue;
	}
	
	/**
	 * This function returns the non-public execution report for the given trade
	 * @param fxTrade fxtrade for which the report has to be sent to counterparty
	 * @param downloadingToOrg Org to which the report has to be forwarded
	 * @return JAXBElement containing the message
	 */
	public static JAXBElement<NonpublicExecutionReport> getNonPublicExecutionReport(Trade fxTrade, String downloadingToOrg, EventType event, String implementationVersion, String messageId) {
		// The USI becomes the correlation id. Unlike the retracted variant there is no near-leg
		// fallback, so a trade without a top-level USI gets a correlation id with a null value.
		String USI = SEFUtilC.getUSI(fxTrade);
		// The quoted-pair currencies come from the near leg, swaps included, so both swap legs
		// share one currency pair.
		FXPaymentParameters nearLeg = TradeUtilsC.getFXPayment(fxTrade, true);
		NonpublicExecutionReport report = new NonpublicExecutionReport();
		
		// Version and sequence number are fixed, so every message built here is sequence 1.
		report.setFpmlVersion("5-3");
		report.setSequenceNumber(new BigInteger("1"));
		Map<InternalRolesEnum,PartyReference> partyRefMap = new HashMap<InternalRolesEnum,PartyReference>();
		// The party list must be built before the header, on-behalf-of and trade sections, because
		// all of them read references from partyRefMap.
		List<Party> parties = getPartysList(fxTrade,partyRefMap);
	
		if (log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getNonPublicExecutionReport: Currency1 = "+ nearLeg.getCurrency1().toString() + ", Currency2 = "+ nearLeg.getCurrency2().toString());
		}
		Currency currency1 = getCurrency(nearLeg.getCurrency1().toString());
		Currency currency2 = getCurrency(nearLeg.getCurrency2().toString());

		// MessageHeader
		report.setHeader(getRequestMessageHeader(messageId, "http://www.fxvendor.example/tradeSubmission/msg_id",
				fxTrade.getSEFOrg() != null ? fxTrade.getSEFOrg().getShortName() : "INFX",
				"http://www.fpml.org/coding-scheme/party-id", downloadingToOrg,
				implementationVersion, "http://www.fxvendor.example/fpml_version"));
		// Only an amendment is flagged as a correction here; the request confirmation also flags
		// cancellations.
		report.setIsCorrection(event.equals(EventType.AMENDMENT));
		report.setCorrelationId(getCorrelationId(USI, "http://www.fxvendor.example/tradeSubmission/correlationId"));
		PartyReference cptyAReference = partyRefMap.get(InternalRolesEnum.CPTYA);
		PartyReference cptyBReference = partyRefMap.get(InternalRolesEnum.CPTYB);
		// Parties turned into Undisclosed placeholders are left out of onBehalfOf.
		setOnBehalfOf(report.getOnBehalfOf(), cptyAReference, cptyBReference);
		
		OriginatingEvent originatingEvent = new OriginatingEvent();
		originatingEvent.setValue(event.toString());
		report.setOriginatingEvent(originatingEvent);
		
		// add the trade
		com.galtaren.finance.trade.calculator.fpml.schema.Trade trade = new com.galtaren.finance.trade.calculator.fpml.schema.Trade();
		trade.setTradeHeader(getTradeHeader(fxTrade, partyRefMap));
		// Counterparty B fills the maker slot and A the taker slot of the product builders. Any
		// trade that is not an FXSingleLeg is cast to FXSwap, so another trade type ends in a
		// ClassCastException.
		if (fxTrade instanceof FXSingleLeg) {
			FXSingleLeg fxSingleLeg = (FXSingleLeg)fxTrade;
			trade.setProduct(objectFactory.createFxSingleLeg(getFXSingleLeg(fxSingleLeg, "http://www.fpml.org/coding-scheme-external/product-id", "FOREIGNEXCHANGE", cptyBReference,cptyAReference, currency1, currency2)));
		} else {
			FXSwap fxSwap = (FXSwap)fxTrade;
			trade.setProduct(objectFactory.createFxSwap(getFxSwap(fxSwap, "http://www.fpml.org/coding-scheme-external/product-id","FOREIGNEXCHANGE", cptyBReference,cptyAReference, currency1, currency2)));
		}
		report.setTrade(trade);
	
		// add the parties
		report.getParty().addAll(parties);	
		return objectFactory.createNonpublicExecutionReport(report);
	}

	/**
	 * The reference's href holds the Party object itself, as set by getPartyReference, so the cast
	 * reads the node id directly. A null reference or a non-Party href throws here.
	 */
	private static String getPartyNodeId(PartyReference partyRef){
		return ((Party)partyRef.getHref()).getId();
	}

	/**
	 * Taker comes first, then maker, each only when present and not the Undisclosed placeholder.
	 * With both sides undisclosed, the list gets no entries.
	 */
	private static void setOnBehalfOf(List<OnBehalfOf> onBehalfOflist,PartyReference cptyAReference, PartyReference cptyBReference) {
		
		if (cptyAReference != null && !UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(cptyAReference))) {
			onBehalfOflist.add(getOnBehalfOf(cptyAReference));
		}
		if (cptyBReference != null && !UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(cptyBReference))) {
			onBehalfOflist.add(getOnBehalfOf(cptyBReference));
		}
	}
	


	/**
	 * This function returns the retracted non-public execution report for the given trade
	 * @param fxTrade fxtrade for which the report has to be sent to counterparty
	 * @param downloadingToOrg Org to which the report has to be forwarded
	 * @return JAXBElement containing the message
	 */
	public static JAXBElement<NonpublicExecutionReportRetracted> getNonPublicExecutionReportRetracted(Trade fxTrade, String downloadingToOrg, EventType event, String implementationVersion, String messageId) {
		// The near-leg USI is tried when the trade has no top-level USI, so swaps still get a
		// correlation value. The rest mirrors getNonPublicExecutionReport, except that no
		// correction flag is set.
		String USI = SEFUtilC.getUSI(fxTrade);
		if (USI == null) {
			USI = SEFUtilC.getUSI(fxTrade, "nearLeg");
		}
		FXPaymentParameters nearLeg = TradeUtilsC.getFXPayment(fxTrade, true);
		NonpublicExecutionReportRetracted report = new NonpublicExecutionReportRetracted();
		report.setFpmlVersion("5-3");
		report.setSequenceNumber(new BigInteger("1"));
		Map<InternalRolesEnum,PartyReference> partyRefMap = new HashMap<InternalRolesEnum,PartyReference>();
		List<Party> parties = getPartysList(fxTrade,partyRefMap);
	
		if (log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getNonPublicExecutionReport: Currency1 = "+ nearLeg.getCurrency1().toString() + ", Currency2 = "+ nearLeg.getCurrency2().toString());
		}
		Currency currency1 = getCurrency(nearLeg.getCurrency1().toString());
		Currency currency2 = getCurrency(nearLeg.getCurrency2().toString());

		// MessageHeader
		report.setHeader(getRequestMessageHeader(messageId, "http://www.fxvendor.example/tradeSubmission/msg_id",
				fxTrade.getSEFOrg() != null ? fxTrade.getSEFOrg().getShortName() : "INFX",
				"http://www.fpml.org/coding-scheme/party-id", downloadingToOrg,
				implementationVersion, "http://www.fxvendor.example/fpml_version"));
		report.setCorrelationId(getCorrelationId(USI, "http://www.fxvendor.example/tradeSubmission/correlationId"));
		PartyReference cptyAReference = partyRefMap.get(InternalRolesEnum.CPTYA);
		PartyReference cptyBReference = partyRefMap.get(InternalRolesEnum.CPTYB);
		setOnBehalfOf(report.getOnBehalfOf(), cptyAReference, cptyBReference);
		
		OriginatingEvent originatingEvent = new OriginatingEvent();
		originatingEvent.setValue(event.toString());
		report.setOriginatingEvent(originatingEvent);
		
		// add the trade
		com.galtaren.finance.trade.calculator.fpml.schema.Trade trade = new com.galtaren.finance.trade.calculator.fpml.schema.Trade();
		trade.setTradeHeader(getTradeHeader(fxTrade, partyRefMap));
		if (fxTrade instanceof FXSingleLeg) {
			FXSingleLeg fxSingleLeg = (FXSingleLeg)fxTrade;
			trade.setProduct(objectFactory.createFxSingleLeg(getFXSingleLeg(fxSingleLeg,"http://www.fpml.org/coding-scheme-external/product-id","FOREIGNEXCHANGE", cptyBReference,cptyAReference, currency1, currency2)));
		} else {
			FXSwap fxSwap = (FXSwap)fxTrade;
			trade.setProduct(objectFactory.createFxSwap(getFxSwap(fxSwap, "http://www.fpml.org/coding-scheme-external/product-id","FOREIGNEXCHANGE", cptyBReference,cptyAReference, currency1, currency2)));
		}
		report.setTrade(trade);
	
		// add the parties
		report.getParty().addAll(parties);	
		return objectFactory.createNonpublicExecutionReportRetracted(report);
	}
	
	
	/**
	 * Builds a request confirmation for a single-leg trade only. Unlike the execution reports, the
	 * sender is the fixed 'INFX' value, the correlation id is the trade's transaction id, and both
	 * amendments and cancellations are flagged as corrections. Counterparty B is listed as the
	 * broker party. The product builder receives CPTYA in its maker slot and CPTYB in its taker
	 * slot, the reverse of the execution reports.
	 */
	public static JAXBElement<RequestConfirmation> getRequestConfirmation(FXSingleLeg fxSingleLeg, String downloadingToOrg, EventType event, 
			String implementationVersion, String messageId) throws Exception {
		
		if (log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getRequestConfirmation: downloadingToOrg = "+ downloadingToOrg + ", implementationVersion = "+ implementationVersion
					+ ", messageId = "+ messageId);
		}
		RequestConfirmation requestConfirmation = new RequestConfirmation();
		requestConfirmation.setFpmlVersion("5-3");
		requestConfirmation.setSequenceNumber(new BigInteger("1"));

		FXPaymentParameters nearLeg = TradeUtilsC.getFXPayment(fxSingleLeg,true);
		// add the parties
		Map<InternalRolesEnum,PartyReference> partyRefMap = new HashMap<InternalRolesEnum,PartyReference>();
		List<Party> parties = getPartysList(fxSingleLeg,partyRefMap);
	
		Currency currency1 = getCurrency(nearLeg.getCurrency1().toString());
		Currency currency2 = getCurrency(nearLeg.getCurrency2().toString());

		// MessageHeader
		requestConfirmation.setHeader(getRequestMessageHeader(messageId, "http://www.fxvendor.example/tradeSubmission/msg_id",
				"INFX", "http://www.fpml.org/coding-scheme/party-id", downloadingToOrg,
				implementationVersion, "http://www.fxvendor.example/fpml_version"));
		requestConfirmation.setIsCorrection(event.equals(EventType.AMENDMENT) || event.equals(EventType.CANCEL));
		requestConfirmation.setCorrelationId(getCorrelationId(fxSingleLeg.getTransactionID(), "http://www.fxvendor.example/tradeSubmission/correlationId"));
		setOnBehalfOf(requestConfirmation.getOnBehalfOf(), partyRefMap.get(InternalRolesEnum.CPTYA),partyRefMap.get(InternalRolesEnum.CPTYB) ); 
		OriginatingEvent originatingEvent = new OriginatingEvent();
		originatingEvent.setValue(event.toString());

		requestConfirmation.setOriginatingEvent(originatingEvent);
		
		// add the trade
		com.galtaren.finance.trade.calculator.fpml.schema.Trade trade = new com.galtaren.finance.trade.calculator.fpml.schema.Trade();
		trade.getBrokerPartyReference().add(partyRefMap.get(InternalRolesEnum.CPTYB));
		
		trade.setTradeHeader(getTradeHeader(fxSingleLeg, partyRefMap));

		trade.setProduct(objectFactory.createFxSingleLeg(getFXSingleLeg(fxSingleLeg,"http://www.fpml.org/coding-scheme-external/product-id",
				"FOREIGNEXCHANGE", partyRefMap.get(InternalRolesEnum.CPTYA),partyRefMap.get(InternalRolesEnum.CPTYB), currency1, currency2)));
		requestConfirmation.setTrade(trade);

		requestConfirmation.getParty().addAll(parties);	
		return objectFactory.createRequestConfirmation(requestConfirmation);
	}	
	

	/**
	 * Builds the header from partyReferenceMap in a fixed order. First comes the USI identifier,
	 * then the taker and maker identifiers and trade information, then trade information for both
	 * clearing members, the clearing house and the execution facility. Only the execution
	 * facility's entry is enriched by updatePartyTradeInformation with timestamps, venue and
	 * clearing flags.
	 */
	public static TradeHeader getTradeHeader(Trade fxTrade,Map<InternalRolesEnum,PartyReference> partyReferenceMap) {
		if(log.isDebugEnabled()) {
			log.debug(new StringBuilder().append("FPMLUtils.getTradeHeader(): Creating tradeHeader for parties ")
					.append("[cptyA=").append(partyReferenceMap.get(InternalRolesEnum.CPTYA)).append("]")
					.append(", [cptyB=").append(partyReferenceMap.get(InternalRolesEnum.CPTYB)).append("]")
					.append(", [cptyA_CM=").append(partyReferenceMap.get(InternalRolesEnum.CPTYA_CM)).append("]")
					.append(", [cptyB_CM=").append(partyReferenceMap.get(InternalRolesEnum.CPTYB_CM)).append("]")
					.append(", [CH=").append(partyReferenceMap.get(InternalRolesEnum.CH)).append("]")
					.append(", [cptyA_SD=").append(partyReferenceMap.get(InternalRolesEnum.CPTYA_SD)).append("]")
					.append(", [cptyB_SD=").append(partyReferenceMap.get(InternalRolesEnum.CPTYB_SD)).append("]")
					.append(", [INFX=").append(partyReferenceMap.get(InternalRolesEnum.INFX)).append("]").toString());
		}
		
		TradeHeader tradeHeader = new TradeHeader();
		List<PartyTradeIdentifier> partyTradeIdentifiers = tradeHeader.getPartyTradeIdentifier();
		List<PartyTradeInformation> partyTradeInformations = tradeHeader.getPartyTradeInformation();
		
		String parentUSI = fxTrade.getParentUSI();
		// The near-leg USI and namespace are preferred so that swaps report their near leg;
		// single-leg trades fall back to the trade's own USI and namespace. The namespace becomes
		// the issuer of the USI identifier.
		String nearLegUSI = (SEFUtilC.getUSI(fxTrade, "nearLeg") != null) ? SEFUtilC.getUSI(fxTrade, "nearLeg") : SEFUtilC.getUSI(fxTrade); 
		String nearLegUSINamespace = (SEFUtilC.getUSINamespace(fxTrade, "nearLeg") != null) ? SEFUtilC.getUSINamespace(fxTrade, "nearLeg") : SEFUtilC.getUSINamespace(fxTrade); 
		
		PartyTradeIdentifier usiPartyTradeIdentifier = getUSIPartyTradeIdentifier( nearLegUSINamespace, "http://www.fpml.org/coding-scheme/external/cftc/issuer-identifier",nearLegUSI, null,parentUSI);
		if (fxTrade.getClearingHouseAckId() != null) {
			// A clearing-house acknowledgement replaces the USI trade id with
			// '<ackId>;USI=<near-leg USI>' under the ack reference scheme. For ack 'A7' and USI
			// 'U1' the value is 'A7;USI=U1'.
			String ackId = fxTrade.getClearingHouseAckId() + ";USI=" + nearLegUSI;
			TradeId tradeId = getTradeId(ackId, "http://www.fxvendor.example/tradeSubmission/ack_Referenceid");
			usiPartyTradeIdentifier.setTradeId(tradeId);
		}
		partyTradeIdentifiers.add(usiPartyTradeIdentifier);

		if (partyReferenceMap.get(InternalRolesEnum.CPTYA) != null) {
			addPartyTradeInformation(fxTrade, partyReferenceMap, partyTradeIdentifiers, partyTradeInformations,
										InternalRolesEnum.CPTYA);
		}
		if (partyReferenceMap.get(InternalRolesEnum.CPTYB) != null) {
			addPartyTradeInformation(fxTrade, partyReferenceMap, partyTradeIdentifiers, partyTradeInformations,
										InternalRolesEnum.CPTYB);
		}

		if (partyReferenceMap.get(InternalRolesEnum.CPTYA_CM) != null) {
			PartyTradeInformation partyInformation = getPartyTradeInformation(fxTrade,InternalRolesEnum.CPTYA_CM,partyReferenceMap);
			if(partyInformation != null) {
				partyTradeInformations.add(partyInformation);
			}
		}

		if (partyReferenceMap.get(InternalRolesEnum.CPTYB_CM) != null) {
			PartyTradeInformation partyInformation = getPartyTradeInformation(fxTrade,InternalRolesEnum.CPTYB_CM,partyReferenceMap);
			if(partyInformation != null) {
				partyTradeInformations.add(partyInformation);
			}
		}

		if (partyReferenceMap.get(InternalRolesEnum.CH) != null) {
			PartyTradeInformation partyInformation = getPartyTradeInformation(fxTrade,InternalRolesEnum.CH,partyReferenceMap);
			if(partyInformation != null) {
				partyTradeInformations.add(partyInformation);
			}
		}

		if (partyReferenceMap.get(InternalRolesEnum.INFX) != null) {
			PartyTradeInformation partyInformation = getPartyTradeInformation(fxTrade,InternalRolesEnum.INFX,partyReferenceMap);
			// updatePartyTradeInformation runs before the null check. Because the INFX reference
			// is present here, getPartyTradeInformation always returns an object for this role, so
			// the update never receives null.
			updatePartyTradeInformation(partyInformation, fxTrade);
			if(partyInformation != null) {
				partyTradeInformations.add(partyInformation);
			}
		}

		// trade date
		IdentifiedDate tradeDate = new IdentifiedDate();
		// The trade date and the cleared date are both taken from the trade date with the same
		// formatting.
		tradeDate.setValue(fxTrade.getTradeDate().getFormattedDate(10));
		tradeHeader.setTradeDate(tradeDate);

		//cleared Date
		IdentifiedDate clearedDate = new IdentifiedDate();
		clearedDate.setValue(fxTrade.getTradeDate().getFormattedDate(10));
		tradeHeader.setClearedDate(clearedDate);
		return tradeHeader;
	}

	/**
	 * Adds the side's transaction-id identifier unless the side is the Undisclosed placeholder,
	 * then adds its trade information. getPartyTradeInformation returns null for a placeholder, so
	 * such a side adds nothing to either list. The caller has already checked that the role has a
	 * reference.
	 */
	private static void addPartyTradeInformation(Trade fxTrade,Map<InternalRolesEnum, PartyReference> partyReferenceMap,List<PartyTradeIdentifier> partyTradeIdentifiers, 
			List<PartyTradeInformation> partyTradeInformations, InternalRolesEnum role) {

		PartyReference partyRef = partyReferenceMap.get(role);
		 if (!UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(partyRef))) {
			 partyTradeIdentifiers.add(getPartyTradeIdentifier(partyRef, fxTrade.getTransactionID()));
			}
		PartyTradeInformation partyInformation = getPartyTradeInformation(fxTrade, role, partyReferenceMap);
		if (partyInformation != null) {
			partyTradeInformations.add(partyInformation);
		}
	}


	/**
	 * The first currency is paid by the taker to the maker and the second by the maker to the
	 * taker, whichever side buys. The dealt-currency flag follows the near leg. A single
	 * AssetClass object serves as both the primary and the secondary class.
	 */
	public static FxSingleLeg getFXSingleLeg(FXSingleLeg fxSingleLeg, String productIdScheme, String assetClass, 
			PartyReference makerPartyReference, PartyReference takerPartyReference, Currency currency1, Currency currency2) {
		if(log.isDebugEnabled()){
			log.debug("FPMLUtils.getFXSingleLeg(): Creating FXSingleLeg [productScheme="+productIdScheme+"] , assetClass =["+assetClass +" ]");
		}

		FXPaymentParameters nearLeg = TradeUtilsC.getFXPayment(fxSingleLeg, true);
		
		FxSingleLeg fxLeg = new FxSingleLeg();
		//asset class
		AssetClass fxAssetClass = getAssetClass(assetClass);
		fxLeg.setPrimaryAssetClass(fxAssetClass);
		fxLeg.getSecondaryAssetClass().add(fxAssetClass);
		// add productId
		fxLeg.getProductId().add(getProducId(productIdScheme, fxSingleLeg.getUPI()));
		// add dealt currency
		fxLeg.setDealtCurrency(nearLeg.isDealtCurrency1() ? DealtCurrencyEnum.EXCHANGED_CURRENCY_1 : DealtCurrencyEnum.EXCHANGED_CURRENCY_2);
		// add exchanged currencies
		fxLeg.setExchangedCurrency1(getExchangeCurrency(takerPartyReference, makerPartyReference, nearLeg.getCurrency1Amount(), nearLeg.getCurrency1()));
		fxLeg.setExchangedCurrency2(getExchangeCurrency(makerPartyReference, takerPartyReference, nearLeg.getCurrency2Amount(), nearLeg.getCurrency2()));
		// add the value date
		fxLeg.setValueDate(nearLeg.getValueDate().getFormattedDate(10));
		// add the exchange rate details
		QuotedCurrencyPair quotedCurrencyPair = getQuotedCurrencyPair(currency1, currency2, nearLeg.getFXRate().isRateInverted());
		fxLeg.setExchangeRate(getExchangeRate(quotedCurrencyPair, nearLeg));
		// Only the FXNDF classification adds non-deliverable settlement. The settlement currency
		// is currency1, and getNonDeliverableSettlement looks up its rate source by the pair's
		// currency2.
		if ("FXNDF".equals(fxSingleLeg.getTradeClassification().getShortName())) {
			fxLeg.setNonDeliverableSettlement(getNonDeliverableSettlement(currency1, quotedCurrencyPair, nearLeg.getFixingDate().getFormattedDate(10)));
		}
		return fxLeg;
	}

	/**
	 * Both legs share the pair currencies and product data. Each leg's id is '_' plus its USI, or
	 * '_nearLeg'/'_farLeg' when no USI exists; for USI 'U1' it is '_U1'. This method passes its
	 * taker reference into getFxSwapLeg's maker parameter and its maker reference into the taker
	 * parameter.
	 */
	public static FxSwap getFxSwap(FXSwap fxSwap, String productIdScheme, String assetClass, 
							PartyReference makerPartyReference, PartyReference takerPartyReference, Currency currency1, Currency currency2){
		String nearLegUSI = SEFUtilC.getUSI(fxSwap, "nearLeg");
		String farLegUSI = SEFUtilC.getUSI(fxSwap, "farLeg");
		if(log.isDebugEnabled()){
			log.debug("FPMLUtils.getFxSwap(): Creating FXSwap [productScheme="+productIdScheme+ "] , assetClass =[" +assetClass +" ] , nearLegUSI=["+ nearLegUSI +"] , farLegUSI=[ "+farLegUSI +" ]");
		}

		FxSwap fxSwapMsg = new FxSwap();
		AssetClass fxAssetClass = getAssetClass(assetClass);
		fxSwapMsg.setPrimaryAssetClass(fxAssetClass);
		fxSwapMsg.getSecondaryAssetClass().add(fxAssetClass);
		// add productId
		fxSwapMsg.getProductId().add(getProducId(productIdScheme, fxSwap.getUPI()));
		// add nearLeg
		FXLeg nearLeg = fxSwap.getNearLeg();
		fxSwapMsg.setNearLeg(getFxSwapLeg(nearLeg, takerPartyReference, makerPartyReference, currency1, currency2, "_" + (nearLegUSI != null ? nearLegUSI : "nearLeg")));
		// add farLeg
		FXLeg farLeg = fxSwap.getFarLeg();
		fxSwapMsg.setFarLeg(getFxSwapLeg(farLeg, takerPartyReference, makerPartyReference, currency1, currency2, "_" + (farLegUSI != null ? farLegUSI : "farLeg")));

		return fxSwapMsg;
	}

	/**
	 * @param fxLeg the swap leg whose FXPaymentParameters are converted to FPML msg format 
	 * @param makerPartyReference refers to maker party in fpml msg
	 * @param takerPartyReference refers to taker party in the fpml msg
	 * @param currency1 first currency of the quoted currency pair
	 * @param currency2 second currency of the quoted currency pair
	 * @param legId refers the legId needs to set in the fpml msg
	 */
	public static FxSwapLeg getFxSwapLeg(FXLeg fxLeg, PartyReference makerPartyReference, PartyReference takerPartyReference, Currency currency1,
			Currency currency2, String legId) {
		// Payment direction depends on the leg's own buy flag. When currency1 is not being bought,
		// the reference in the maker parameter pays currency1 and receives currency2; when it is
		// bought, the reference in the taker parameter pays currency1. Because getFxSwap swaps the
		// references on the way in, the maker parameter holds the swap's taker. Each leg formats
		// its own value date and rate, and its quote basis uses the shared currencies with this
		// leg's inversion flag.
		FxSwapLeg fxSwapLeg = new FxSwapLeg();
		fxSwapLeg.setId(legId);
		FXPaymentParameters legPayement = fxLeg.getFXPayment();
		// set dealtCurrency
		fxSwapLeg.setDealtCurrency(legPayement.isDealtCurrency1() ? DealtCurrencyEnum.EXCHANGED_CURRENCY_1 : DealtCurrencyEnum.EXCHANGED_CURRENCY_2);
		if (!legPayement.isBuyingCurrency1()) {
			// set the exchangedCurrencies
			fxSwapLeg.setExchangedCurrency1(getExchangeCurrency(makerPartyReference, takerPartyReference, legPayement.getCurrency1Amount(),	legPayement.getCurrency1()));
			fxSwapLeg.setExchangedCurrency2(getExchangeCurrency(takerPartyReference, makerPartyReference, legPayement.getCurrency2Amount(), legPayement.getCurrency2()));
		} else {
			// set the exchangedCurrencies
			fxSwapLeg.setExchangedCurrency1(getExchangeCurrency(takerPartyReference, makerPartyReference, legPayement.getCurrency1Amount(), legPayement.getCurrency1()));
			fxSwapLeg.setExchangedCurrency2(getExchangeCurrency(makerPartyReference, takerPartyReference, legPayement.getCurrency2Amount(), legPayement.getCurrency2()));
		}
		// set the value date
		fxSwapLeg.setValueDate(legPayement.getValueDate().getFormattedDate(10));
		QuotedCurrencyPair quotedCurrencyPair = getQuotedCurrencyPair(currency1, currency2,	legPayement.getFXRate().isRateInverted());
		// set the exchange rate details
		fxSwapLeg.setExchangeRate(getExchangeRate(quotedCurrencyPair, legPayement));
		return fxSwapLeg;
	}
	
	/**
	 * sendTo gets a value but no scheme, unlike sentBy. The creation timestamp is taken at call
	 * time through convertDateToString, so it is the UTC time the header was built, not the trade
	 * time.
	 */
	public static RequestMessageHeader getRequestMessageHeader(String msdId, String msgIdScheme, String sentByValue,
														String messageAddressScheme, String sendToValue, String implSpecVersion, String implSpecVersionScheme) {
		
		log.info("FPMLUtilsC.getRequestMessageHeader: "				+
				 "msdId = " + msdId									+
				 ", msgIdScheme = " + msgIdScheme					+			
				 ", sentByValue = " + sentByValue					+	
				 ", messageAddressScheme = " + messageAddressScheme +
				 ", sendToValue = " + sendToValue					+
				 ", implSpecVersionScheme = "  + implSpecVersionScheme);			
		
		RequestMessageHeader requestMessageHeader = new RequestMessageHeader();
		// messageId
		MessageId messageId = new MessageId();
		messageId.setMessageIdScheme(msgIdScheme);
		messageId.setValue(msdId);
		requestMessageHeader.setMessageId(messageId);
		// sentBy
		MessageAddress sentBy = new MessageAddress();
		sentBy.setMessageAddressScheme(messageAddressScheme);
		sentBy.setValue(sentByValue);
		requestMessageHeader.setSentBy(sentBy);
		// sendTo
		MessageAddress sendTo = new MessageAddress();
		sendTo.setValue(sendToValue);
		requestMessageHeader.getSendTo().add(sendTo);
		// Message creationTime
		requestMessageHeader.setCreationTimestamp(convertDateToString(new Date()));
		// fpml implementation specification
		ImplementationSpecification implementationSpecification = new ImplementationSpecification();
		ImplementationSpecificationVersion implementationSpecificationVersion = new ImplementationSpecificationVersion();
		implementationSpecificationVersion.setImplementationSpecificationVersionScheme(implSpecVersionScheme);
		implementationSpecificationVersion.setValue(implSpecVersion);
		implementationSpecification.setVersion(implementationSpecificationVersion);
		requestMessageHeader.setImplementationSpecification(implementationSpecification);
		return requestMessageHeader;
	}

	public static Currency getCurrency(String ccyName) {
		Currency currency = new Currency();
		currency.setValue(ccyName);
		return currency;
	}
	
	/**
	 * Returns null for a null reference. setOnBehalfOf only calls it with non-null references, so
	 * no null entries reach the list.
	 */
	public static OnBehalfOf getOnBehalfOf(PartyReference onBehalfOfParty) {
		if (onBehalfOfParty != null) {
			OnBehalfOf onBehalfOf = new OnBehalfOf();
			onBehalfOf.setPartyReference(onBehalfOfParty);
			return onBehalfOf;
		}
		return null;
	}


	public static CorrelationId getCorrelationId(String value, String correlationIdScheme) {
		
		if (log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getCorrelationId: value = "+ value + ", correlationIdScheme = " + correlationIdScheme);
		}
		CorrelationId correlationId = new CorrelationId();
		correlationId.setCorrelationIdScheme(correlationIdScheme);
		correlationId.setValue(value);
		return correlationId;
	}

	/**
	 * The issuer namespace applies to the USI trade id and, when a parent USI is given, to an
	 * originating trade id that reuses the same IssuerId object. A far-leg USI would go into the
	 * trade-id-or-versioned list, but getTradeHeader passes null for it, so only the near-leg USI
	 * is set there.
	 */
	public static PartyTradeIdentifier getUSIPartyTradeIdentifier(String issuerID, String issuerIdScheme, String nearLegUSI, String farLegUSI, String parentUSI){
		if (log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getUSIPartyTradeIdentifier : issuerID = "+ issuerID + ", nearLegUSI = "+ nearLegUSI);
		}
		PartyTradeIdentifier partyTradeIdentifier = new PartyTradeIdentifier();
		// add the issuer
		IssuerId issuerId = new IssuerId();
		issuerId.setIssuerIdScheme(issuerIdScheme);
		issuerId.setValue(issuerID);
		partyTradeIdentifier.setIssuer(issuerId);
		// add the tradeId (nearLegUSI)
		partyTradeIdentifier.setTradeId(getTradeId(nearLegUSI, "http://www.fpml.org/coding-scheme/external/unique-transaction-identifier"));
		// add the versionedTradeId (farLegUSI if present)
		if (farLegUSI != null) {
			partyTradeIdentifier.getTradeIdOrVersionedTradeId().add(getTradeId(farLegUSI, "http://www.fpml.org/coding-scheme/external/unique-transaction-identifier"));
		}
		if (parentUSI != null) {
			TradeIdentifier originTradeId = new TradeIdentifier();
			originTradeId.setIssuer(issuerId);
			originTradeId.setTradeId(getTradeId(parentUSI, "http://www.fpml.org/coding-scheme/external/unique-transaction-identifier"));
			partyTradeIdentifier.getOriginatingTradeId().add(originTradeId);
		}
		return partyTradeIdentifier;
	}

	public static TradeId getTradeId(String tradeIdValue,String tradeIdScheme) {
		if (log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getTradeId : tradeIdValue = " + tradeIdValue);
		}
		TradeId tradeId = new TradeId();
		tradeId.setTradeIdScheme(tradeIdScheme);
		tradeId.setValue(tradeIdValue);
		return tradeId;
	}

	/**
	 * Ties a party reference to the internal transaction id, under the trade reference scheme, as
	 * an identifier separate from the USI one.
	 */
	public static PartyTradeIdentifier getPartyTradeIdentifier(PartyReference partyReference, String transactionId) {
		
		if (log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getPartyTradeIdentifier : transactionId = "+ transactionId);
		}
		PartyTradeIdentifier partyTradeIdentifier = new PartyTradeIdentifier();
		// add the partyRef
		partyTradeIdentifier.setPartyReference(partyReference);
		partyTradeIdentifier.getTradeIdOrVersionedTradeId().add(getTradeId(transactionId, "http://www.fxvendor.example/tradeSubmission/trade_Referenceid"));				
		return partyTradeIdentifier;
	}

	public static RelatedParty  getRelatedParty(PartyRole role, PartyReference partyReference) {
		RelatedParty relatedParty = new RelatedParty();
		relatedParty.setPartyReference(partyReference);
		relatedParty.setRole(role);
		return relatedParty;
	}
	
	/**
	 * SimpleDateFormat is not thread-safe, so the shared instance is locked for each format call.
	 * The pattern appends a literal 'Z' and the format's time zone is set to UTC, so the text is
	 * in UTC.
	 */
	public static String convertDateToString(Date date) {
		synchronized (dateFormat) {
			return dateFormat.format(date);
		}
	}

	/**
	 * Fills the reporting flags on an execution-facility entry and needs a non-null entry.
	 * Execution time is set only when present. The confirmation timestamp prefers the confirmation
	 * time and falls back to the verification-received time. A clearing house marks the trade as
	 * intended to clear; otherwise it is not, and an end-user exception is flagged only for SEF
	 * trades. Collateralisation, verification and confirmation use fixed literals, and the venue
	 * type is SEF or OffFacility depending on the trade's SEF flag.
	 */
	public static void updatePartyTradeInformation(PartyTradeInformation partyTradeInformation, Trade fxTrade) {
		
		// execution date/ time
		if(fxTrade.getExecutionDateTime() != null) {
			ExecutionDateTime executionDateTime = new ExecutionDateTime();
			executionDateTime.setValue(convertDateToString(fxTrade.getExecutionDateTime()));
			partyTradeInformation.setExecutionDateTime(executionDateTime);
		}
		Date cnfTime = fxTrade.getConfirmationDateTime();
		if (cnfTime == null) {
			cnfTime = fxTrade.getVrfyRecvdFrmPrvdr();
		}
		if (cnfTime != null) {
			TradeProcessingTimestamps timestamps = new TradeProcessingTimestamps();
			timestamps.setConfirmed(convertDateToString(cnfTime));
			partyTradeInformation.setTimestamps(timestamps);
		}
		
		partyTradeInformation.setIntentToAllocate(false);
		if (fxTrade.getClearingHouse() != null) {
			partyTradeInformation.setIntentToClear(true);
		} else {
			partyTradeInformation.setIntentToClear(false);
			if (fxTrade.isSEF()) {
				partyTradeInformation.setEndUserException(true);
			}
		}
		CollateralizationType collateralizationType = new CollateralizationType();
		collateralizationType.setValue("Uncollateralized");
		partyTradeInformation.setCollateralizationType(collateralizationType);
		partyTradeInformation.setNonStandardTerms(false);
		partyTradeInformation.setOffMarketPrice(false);
		ExecutionVenueType executionVenueType = new ExecutionVenueType();
		executionVenueType.setValue(fxTrade.isSEF() ? "SEF" : "OffFacility");
		partyTradeInformation.setExecutionVenueType(executionVenueType);
		VerificationMethod verificationMethod = new VerificationMethod();
		verificationMethod.setValue("Electronic");
		partyTradeInformation.setVerificationMethod(verificationMethod);
		ConfirmationMethod confirmationMethod = new ConfirmationMethod();
		confirmationMethod.setValue("Electronic");
		partyTradeInformation.setConfirmationMethod(confirmationMethod);
	}

	/**
	 * Builds one party's trade information from the shared reference map. Only INFX, CPTYA and
	 * CPTYB have branches; any other role, or one of these whose reference is missing, returns
	 * null, which callers skip. The taker is the reporting party when the trade's reporting party
	 * equals counterparty A's legal entity; otherwise the maker is. An allocation trade gets
	 * PreAllocation status before the branch is chosen.
	 */
	public static PartyTradeInformation getPartyTradeInformation(Trade fxTrade, InternalRolesEnum role, Map<InternalRolesEnum, PartyReference> partyReferenceMap){
		
		PartyTradeInformation partyTradeInformation = new PartyTradeInformation(); 
	
		List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
		// get the partyReferences 
		PartyReference takerRef = partyReferenceMap.get(InternalRolesEnum.CPTYA);
		PartyReference makerRef = partyReferenceMap.get(InternalRolesEnum.CPTYB);
		PartyReference takerCMRef = partyReferenceMap.get(InternalRolesEnum.CPTYA_CM);
		PartyReference makerCMRef = partyReferenceMap.get(InternalRolesEnum.CPTYB_CM);
		PartyReference CHRef = partyReferenceMap.get(InternalRolesEnum.CH);
		PartyReference INFXRef = partyReferenceMap.get(InternalRolesEnum.INFX);
		PartyReference SDRRef = partyReferenceMap.get(InternalRolesEnum.SDR);
		PartyReference takerSDRef = partyReferenceMap.get(InternalRolesEnum.CPTYA_SD);
		PartyReference makerSDRef = partyReferenceMap.get(InternalRolesEnum.CPTYB_SD);
		
		// check which is the reporting party
		boolean isTakerReportingParty = (fxTrade.getReportingParty() != null && fxTrade.getReportingParty().equals(CounterpartyUtilC.getLegalEntity(fxTrade.getCounterpartyA())));
		boolean addReportingPurpose = false;
		
		if (fxTrade.isAllocation()) {
			AllocationReportingStatus allocationStatus = new AllocationReportingStatus(); 
			allocationStatus.setValue("PreAllocation");
			partyTradeInformation.setAllocationStatus(allocationStatus);
		}
		// The execution facility's entry lists the reporting side first and the other side as
		// Counterparty, skipping placeholders. It then adds the maker again as ExecutingBroker and
		// the facility as both ExecutionFacility and TradeSource. Its regime marks it as
		// non-reporting with no reporting purpose, and mandatorily clearable is true exactly when
		// a clearing house reference exists.
		if (role.equals(InternalRolesEnum.INFX) && INFXRef != null) {
			partyTradeInformation.setPartyReference(partyReferenceMap.get(role));
		
			// undisclosed parties are left out of the related parties
			if (isTakerReportingParty) {
				if (takerRef != null && !UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(takerRef))) {
					relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.ReportingParty), takerRef ));
				}
				if (makerRef != null && !UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(makerRef))) {
					relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.Counterparty), makerRef ));
				}
			} else {
				if (makerRef != null && !UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(makerRef))) {
					relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.ReportingParty), makerRef ));
				}
				if (takerRef != null && !UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(takerRef))) {
					relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.Counterparty), takerRef ));
				}
			}
			// add the maker as executing broker
			if (makerRef != null && !UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(makerRef))) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.ExecutingBroker), makerRef ));
			}
			
			if (INFXRef != null) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.ExecutionFacility), INFXRef ));
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.TradeSource), INFXRef ));
			}
			if (SDRRef != null) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.TradeRepository), SDRRef ));
			}
			partyTradeInformation.getRelatedParty().addAll(relatedParties);
			partyTradeInformation.getReportingRegime().add(getReportingRegime("DoddFrank", "CFTC", false, "RT-PET-CONFIRM", (partyReferenceMap.get(InternalRolesEnum.CH) != null), addReportingPurpose));
			return partyTradeInformation;
		} else if (role.equals(InternalRolesEnum.CPTYA) && takerRef != null) {
			PartyReference partyRef = partyReferenceMap.get(role);
			if (UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(partyRef))) {
				return null;
			}
			partyTradeInformation.setPartyReference(partyRef);
			if (makerRef != null) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.Counterparty), makerRef ));	
			}
			if (takerCMRef != null) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.ClearingFirm), takerCMRef ));
			}
			if(takerSDRef != null) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.ExecutionAgent), takerSDRef ));
			}
			if (CHRef != null) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.ClearingOrganization), CHRef ));
			}
			if (INFXRef != null) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.ExecutionFacility), INFXRef ));
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.TradeSource), INFXRef ));
			}
			if	(UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(makerRef))) {
				addReportingPurpose = true;
			}
			partyTradeInformation.setLargeSizeTrade(fxTrade.isBlockTrade());
			partyTradeInformation.getRelatedParty().addAll(relatedParties);
			partyTradeInformation.getReportingRegime().add(getReportingRegime("DoddFrank", "CFTC", isTakerReportingParty, "RT-PET-CONFIRM", (partyReferenceMap.get(InternalRolesEnum.CH) != null), addReportingPurpose));
			return partyTradeInformation;
		} else if (role.equals(InternalRolesEnum.CPTYB) && makerRef != null) {
			PartyReference partyRef = partyReferenceMap.get(role);
			if (UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(partyRef))) {
				return null;
			}
			partyTradeInformation.setPartyReference(partyRef);
			if (takerRef != null) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.Counterparty), takerRef ));	
			}
			if (makerCMRef != null) {
				relatedParties.add(getRelatedParty(partyRoleMap.get(PartyRoleEnum.ClearingFirm), makerCMRef ));
			}
			if (CHRef != null) {
				relatedParties.add(getRelatedParty( partyRoleMap.get(PartyRoleEnum.ClearingOrganization), CHRef ));
			}
			if (makerSDRef != null) {
				relatedParties.add(getRelatedParty( partyRoleMap.get(PartyRoleEnum.ExecutionAgent), makerSDRef ));
			}
			if (INFXRef != null) {
				relatedParties.add(getRelatedParty( partyRoleMap.get(PartyRoleEnum.ExecutionFacility), INFXRef ));
				relatedParties.add(getRelatedParty( partyRoleMap.get(PartyRoleEnum.TradeSource), INFXRef ));
			}
			if	(UNDISCLOSED_CPTY_ID.equals(getPartyNodeId(takerRef))) {
				addReportingPurpose = true;
				partyTradeInformation.setLargeSizeTrade(fxTrade.isBlockTrade());
			}
			partyTradeInformation.getRelatedParty().addAll(relatedParties);
			partyTradeInformation.getReportingRegime().add(getReportingRegime("DoddFrank", "CFTC", !isTakerReportingParty, "RT-PET-CONFIRM", (partyReferenceMap.get(InternalRolesEnum.CH) != null), addReportingPurpose));
			return partyTradeInformation;
		}	
		return null;
	}

	
	/**
	 * Content entries are appended in schema order: regime name, supervisor registration,
	 * reporting role, reporting purpose, mandatorily clearable. The role is ReportingParty when
	 * isReporting is true and VoluntaryParty otherwise. A purpose is added only with a supervisory
	 * body and when either isReporting or addReportingPurpose holds; the execution facility's call
	 * passes false for both and gets no purpose. The boxed mandatorilyClearable is omitted only
	 * when null, which none of the calls in this class pass.
	 */
	public static ReportingRegime getReportingRegime(String reportingRegimeNameValue, String supervisoryBodyValue, 
													boolean isReporting, String reportingPurposeValue,	Boolean mandatorilyClearable, boolean addReportingPurpose) {
	
		if (log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getReportingRegime : "								  +
					 "reportingRegimeNameValue = "	+	reportingRegimeNameValue		  +	
					", supervisoryBodyValue = "		+	supervisoryBodyValue			  +
					", isReportingParty = "			+   isReporting					  +
					", reportingPurposeValue = "		+   reportingPurposeValue		  +
					", mandatorilyClearable = "		+   mandatorilyClearable);
		}
		ReportingRegime reportingRegime = new ReportingRegime();
		// add the reportingRegimeNameValue
		if (reportingRegimeNameValue != null) {
			ReportingRegimeName reportingRegimeName = new ReportingRegimeName();
			reportingRegimeName.setValue(reportingRegimeNameValue);
			reportingRegime.getContent().add(objectFactory.createReportingRegimeName(reportingRegimeName));
		}
		// add the reportingRegimeSupervisorRegistration
		if (supervisoryBodyValue != null) {
			SupervisorRegistration supervisorRegistration = new SupervisorRegistration();
			SupervisoryBody supervisoryBody = new SupervisoryBody();
			supervisoryBody.setValue(supervisoryBodyValue);
			supervisorRegistration.setSupervisoryBody(supervisoryBody);
			reportingRegime.getContent().add(objectFactory.createReportingRegimeSupervisorRegistration(supervisorRegistration));
		}
		// add the reportingRegimeReportingRole
		if (supervisoryBodyValue != null) {
			ReportingRole reportingRole = new ReportingRole();
			reportingRole.setValue(isReporting ? PartyRoleEnum.ReportingParty.toString() : PartyRoleEnum.VoluntaryParty.toString());
			reportingRegime.getContent().add(objectFactory.createReportingRegimeReportingRole(reportingRole));
		}
		// add the reportingRegimeReportingPurpose
		// only for the reporting party, or when the caller asks for it (other side undisclosed)
		if (supervisoryBodyValue != null && (addReportingPurpose || isReporting)) {
			ReportingPurpose reportingPurpose = new ReportingPurpose();
			reportingPurpose.setValue(reportingPurposeValue);
			reportingRegime.getContent().add(objectFactory.createReportingRegimeReportingPurpose(reportingPurpose));
		}
		// add the mandatorilyClearable
		if (mandatorilyClearable != null) {
			reportingRegime.getContent().add(objectFactory.createReportingRegimeMandatorilyClearable(mandatorilyClearable));
		}
		return reportingRegime;
	}

	/**
	 * A null value yields null rather than a ProductId with no value.
	 */
	public static ProductId getProducId(String productIdScheme, String productIdValue){
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getProducId : productIdScheme = "+productIdScheme+ ", productIdValue = "+productIdValue);
		}
		if(productIdValue == null) {
			return null;
		}
		ProductId productId = new ProductId();
		productId.setProductIdScheme(productIdScheme);
		productId.setValue(productIdValue);
		return productId;
	}

	/**
	 * A null type yields null, which getFXSingleLeg and getFxSwap then set as both primary and
	 * secondary class.
	 */
	public static AssetClass getAssetClass(String assetClassType) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getAssetClass : assetClassType = "+assetClassType);
		}	
		if(assetClassType == null) {
			return null;
		}
		AssetClass assetClass = new AssetClass();
		assetClass.setValue(assetClassType);
		return assetClass;
	}

	/**
	 * The amount is first rounded by the currency's own rounding and then formatted with the
	 * currency's decimal format for AMOUNT_FORMAT_STRING. Payer and receiver are taken in argument
	 * order, so each caller sets the direction of a payment by the order in which it passes the
	 * references.
	 */
	public static Payment getExchangeCurrency(PartyReference payerPartyReference,
											PartyReference receiverPartyReference,
											double amount,
											 com.galtaren.finance.currency.Currency curr) {
		String formattedAmount = curr.getDecimalFormat(AMOUNT_FORMAT_STRING).format(curr.round(amount));
		if (log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getExchangeCurrency : amount = "+formattedAmount+ ", curr = "+curr);
		}
		Payment exchangeCurrency = new Payment();
		// add the payer and receiver party reference
		exchangeCurrency.setPayerPartyReference(payerPartyReference);
		exchangeCurrency.setReceiverPartyReference(receiverPartyReference);
		NonNegativeMoney paymentAmount = new NonNegativeMoney();
		// add the amount
		paymentAmount.setAmount(formattedAmount);
		Currency dealtCurrency = new Currency();
		dealtCurrency.setValue(curr.getShortName());
		paymentAmount.setCurrency(dealtCurrency);
		exchangeCurrency.setPaymentAmount(paymentAmount);
		return exchangeCurrency;
	}

	/**
	 * The href holds the referenced Party object, not an id string; getPartyNodeId relies on this
	 * to read the node id back.
	 */
	public static PartyReference getPartyReference(Object party) {
		PartyReference partyReference = new PartyReference();
		partyReference.setHref(party);
		return partyReference;
	}

	/**
	 * The quote basis follows the rate's inversion flag. False gives CURRENCY_2_PER_CURRENCY_1, so
	 * for currency1 c1 and currency2 c2 the rate quotes c2 units per c1; true flips it to c1 per
	 * c2.
	 */
	public static QuotedCurrencyPair getQuotedCurrencyPair(Currency currency1, Currency currency2, boolean isInverted) {
		if(log.isDebugEnabled()){
			log.debug("FPMLUtilsC.getQuotedCurrencyPair : currency1 = "+ currency1 + ", currency2 = " +currency2 + ", isInverted = "+ isInverted);
		}
		QuotedCurrencyPair quotedCurrencyPair = new QuotedCurrencyPair();
		// add the currency
		quotedCurrencyPair.setCurrency1(currency1);
		// add the currency
		quotedCurrencyPair.setCurrency2(currency2);
		quotedCurrencyPair.setQuoteBasis(isInverted ? QuoteBasisEnum.CURRENCY_1_PER_CURRENCY_2: QuoteBasisEnum.CURRENCY_2_PER_CURRENCY_1);
		return quotedCurrencyPair;
	}

	/**
	 * Rate and spot rate share the rate's own format built for AMOUNT_FORMAT_STRING, while forward
	 * points use the forward-points format requested with a null pattern. The parameter is named
	 * for the near leg, but getFxSwapLeg passes each swap leg's own payment, so a far leg reports
	 * its own rate.
	 */
	public static ExchangeRate getExchangeRate(QuotedCurrencyPair quotedCCY, FXPaymentParameters nearLeg) {
		FXRate acceptedFXRate = nearLeg.getFXRate();
		String rate = acceptedFXRate.getRateFormat(AMOUNT_FORMAT_STRING).format(acceptedFXRate.getRate());
		String spotRate = acceptedFXRate.getRateFormat(AMOUNT_FORMAT_STRING).format(acceptedFXRate.getSpotRate());
		String fwdPoints =  acceptedFXRate.getForwardPointsFormat(null).format(acceptedFXRate.getForwardPoints());
		
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getExchangeRate : rate = " + rate+ ", spotRate = "+spotRate+", fwdPoints = "+fwdPoints);
		}
		ExchangeRate exchangeRate = new ExchangeRate();
		exchangeRate.setQuotedCurrencyPair(quotedCCY);
		exchangeRate.setRate(rate);
		exchangeRate.setSpotRate(spotRate);
		exchangeRate.setForwardPoints(fwdPoints);
		return exchangeRate;
	}

	
	/**
	 * Adds one fixing with the given date and pair. The spot rate source is added only when a rate
	 * source is configured for the pair's second currency. Its page may be null, in which case
	 * getInformationSource leaves the page out, and the fixing time is set only when both business
	 * center and time are known. Empty strings are passed as the provider and page schemes.
	 */
	public static FxCashSettlement getNonDeliverableSettlement(Currency settlCCY, QuotedCurrencyPair quotedCCY, String fixingDate) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getNonDeliverableSettlement : fixingDate = "+ fixingDate);
		}
		
		FxCashSettlement nonDeliverableSettlement = new FxCashSettlement();
		// add the settlement currency
		nonDeliverableSettlement.setSettlementCurrency(settlCCY);
		FxFixing fixing = new FxFixing();
		// add the fixing date
		fixing.setFixingDate(fixingDate);
		// add the quotedCurrencyPair
		fixing.setQuotedCurrencyPair(quotedCCY);
		nonDeliverableSettlement.getFixing().add(fixing);
	
		// add the spot rate source
		String ndfCurrency = quotedCCY.getCurrency2().getValue();
		String rateSource = SEFUtilC.getCurrencyRateSource(ndfCurrency);
		if (rateSource != null) {
			FxSpotRateSource fxSpotRateSource = new FxSpotRateSource();
			String rateSourcePage = SEFUtilC.getCurrencyRateSourcePage(ndfCurrency); 
			InformationSource informationSource = getInformationSource(rateSource, "", rateSourcePage, "");
			fxSpotRateSource.setPrimaryRateSource(informationSource);
			
			String businessCenterValue = SEFUtilC.getCurrencyBusinessCenter(ndfCurrency);
			String businessCenterTimeValue = SEFUtilC.getCurrencyBusinessCenterTime(ndfCurrency);
			if (log.isDebugEnabled()) {
				log.debug("FPMLUtilsC.getNonDeliverableSettlement : NDF Currency = " + ndfCurrency + " , rateSource=" + rateSource + " , rateSourcePage="+ rateSourcePage 
					+ " , businessCenter="+ businessCenterValue +  " , businessCenterTime="+ businessCenterTimeValue);
			}
			if (businessCenterValue != null && businessCenterTimeValue != null) {
				BusinessCenter businessCenter = getBusinessCenter(null, businessCenterValue, "http://www.fpml.org/coding-scheme/business-center");
				BusinessCenterTime businessCenterTime = getBusinessCenterTime(businessCenter, businessCenterTimeValue);
				fxSpotRateSource.setFixingTime(businessCenterTime);
			}
			fixing.setFxSpotRateSource(fxSpotRateSource);
		}
		return nonDeliverableSettlement;
	}

	public static BusinessCenterTime getBusinessCenterTime(BusinessCenter businessCenter, String hourMinuteTime) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getBusinessCenterTime: hourMinuteTime = "+hourMinuteTime);
		}
		BusinessCenterTime businessCenterTime = new BusinessCenterTime();
		businessCenterTime.setBusinessCenter(businessCenter);
		businessCenterTime.setHourMinuteTime(hourMinuteTime);
		return businessCenterTime;
	}

	public static BusinessCenter getBusinessCenter(String id, String value, String businessCenterScheme) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getBusinessCenter: id = "+id+", value = "+value+", businessCenterScheme = "+businessCenterScheme);
		}
		BusinessCenter businessCenter = new BusinessCenter();
		businessCenter.setBusinessCenterScheme(businessCenterScheme);
		businessCenter.setId(id);
		businessCenter.setValue(value);
		return businessCenter;
	}

	public static FxSpotRateSource getFxSpotRateSource(BusinessCenterTime fixingTime, 
			InformationSource primarySource,
			InformationSource secondarySource) {
		FxSpotRateSource fxSpotRateSource = new FxSpotRateSource();
		fxSpotRateSource.setFixingTime(fixingTime);
		fxSpotRateSource.setPrimaryRateSource(primarySource);
		fxSpotRateSource.setSecondaryRateSource(secondarySource);
		return fxSpotRateSource;
	}

	/**
	 * The provider is always set, even with a null value. The page and its scheme are added only
	 * when a page value is given.
	 */
	public static InformationSource getInformationSource(String rateSourceValue, String informationProviderScheme, 
			String rateSourcePageValue, String rateSourcePageScheme) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getInformationSource: rateSourceValue = "+ rateSourceValue + ", informationProviderScheme = "+informationProviderScheme
					+ ", rateSourcePageValue = "+rateSourcePageValue +", rateSourcePageScheme = " +rateSourcePageScheme);
		}
	
		InformationSource informationSource = new InformationSource();
		// add the rate source
		InformationProvider informationProvider = new InformationProvider();
		informationProvider.setInformationProviderScheme(informationProviderScheme);
		informationProvider.setValue(rateSourceValue);
		informationSource.setRateSource(informationProvider);
		if(rateSourcePageValue != null) {
			// add the rate source page only if a page value is given
			RateSourcePage rateSourcePage = new RateSourcePage();
			rateSourcePage.setRateSourcePageScheme(rateSourcePageScheme);
			rateSourcePage.setValue(rateSourcePageValue);
			informationSource.setRateSourcePage(rateSourcePage);
		}
		return informationSource;
	}

	/**
	 * A null or blank id returns null, so no party is created without a node id. Null or empty
	 * lists leave the matching party lists empty, and a null organisation type leaves that element
	 * unset.
	 */
	public static Party getParty(String id, List<PartyId> partyIds, PartyName partyName, List<BusinessUnit> businessUnits, List<Person> persons, String orgType) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getParty : id = "+id);
		}
		if(id == null || id.trim().length() == 0) {
			return null;
		}
		Party party = new Party();
		party.setId(id);

		party.setPartyName(partyName);

		if(businessUnits != null && businessUnits.size() > 0) {
			party.getBusinessUnit().addAll(businessUnits);
		}
		if(persons != null && persons.size() > 0) {
			party.getPerson().addAll(persons);
		}
		if(partyIds != null && partyIds.size() > 0) {
			party.getPartyId().addAll(partyIds);
		}
		if(orgType != null) {
			OrganizationType organizationType = new OrganizationType();
			organizationType.setValue(orgType);
			party.setOrganizationType(organizationType);
		}
		return party;
	}

	public static PartyName getPartyName(String name) {
		PartyName partyName = new PartyName();
		partyName.setValue(name);
		return partyName;
	}

	/**
	 * The id is 'BUSINESSUNIT_' + counterparty + '_' + org + '_' with special characters removed;
	 * for counterparty 'X.1' and org 'O' it is 'BUSINESSUNIT_X1_O_'. The country comes from the
	 * counterparty's organisation and is dropped when null. Any exception is logged and returns
	 * null, which getParty treats as no business units.
	 */
	public static List<BusinessUnit> getBusinessUnits(Counterparty le) {
		try {
			List<BusinessUnit> businessUnits = new ArrayList<BusinessUnit>();
			String businessUnitId = replaceSpecialChars("BUSINESSUNIT_" + le.getShortName() + "_" + le.getOrganization().getShortName() + "_"); 

			if(log.isDebugEnabled()) {
				log.debug("FPMLUtilsC.getBusinessUnits: businessUnitId = "+businessUnitId+", Country = "+le.getOrganization().getCountry());
			}
			businessUnits.add(getBusinessUnit(businessUnitId, getCountryCode(le.getOrganization().getCountry(), "http://www.fpml.org/coding-scheme/external/iso3166"), null));
			return businessUnits;
		} catch(Exception e) {
			log.error("FPMLUtils.getBusinessUnits(): Error while getting businessUnit element:", e);
			return null;
		}
	}

	/**
	 * A null user yields null rather than an empty list; getParty treats both the same and adds no
	 * persons.
	 */
	public static List<Person> getPersons(User user) {
		if (user == null) {
			return null;
		}
		List<Person> persons = new ArrayList<Person>();
		Person person = getPerson(user);
		if (person != null) {
			persons.add(person);
		}
		return persons;
	}

	/**
	 * The unit and the country are optional and are set only when non-null.
	 */
	public static BusinessUnit getBusinessUnit(String id, CountryCode country, Unit unit) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getBusinessUnit: id = "+id);
		}

		BusinessUnit businessUnit = new BusinessUnit();
		if(id == null || id.trim().length() < 0) {
			return null;
		}
		businessUnit.setId(id);
		if(unit != null) {
			businessUnit.setBusinessUnitId(unit);
		}
		if(country !=null) {
			businessUnit.setCountry(country);
		}
		return businessUnit;
	}

	/**
	 * A null country value yields null. Callers then omit the country and, in getPerson, the
	 * contact information as well.
	 */
	public static CountryCode getCountryCode(String value, String countryCodeScheme) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getCountryCode: value = "+value+", countryCodeScheme = "+countryCodeScheme);
		}
		if(value != null) {
			CountryCode countryCode = new CountryCode();
			countryCode.setCountryScheme(countryCodeScheme);
			countryCode.setValue(value);
			return countryCode;
		}
		return null;
	}

	/**
	 * Without an LEI, the id is built from the counterparty and organisation short names with
	 * special characters removed, under the internal identifier scheme; for counterparty 'X.1' and
	 * org 'O' the value is 'X1_O'. With an LEI, the scheme depends on whether the counterparty
	 * marks it interim. The value is never null on either path, so the result holds exactly one
	 * id.
	 */
	public static List<PartyId> getPartyIds(Counterparty le) {
		String lei = CounterpartyUtilC.getLEI(le);
		String partyIdScheme;
		if (lei == null || lei.trim().length() == 0) {
			// no LEI: build an internal id from the counterparty and org short names
			lei = replaceSpecialChars(le.getShortName()+"_"+le.getOrganization().getShortName());
			partyIdScheme = "http://www.fpml.org/coding-scheme/participant-internal-identifier";
		} else {
			if (le.isInterimLEI()) {
				partyIdScheme = "http://www.fpml.org/coding-scheme/external/cftc/interim-compliant-identifier";
			} else {
				partyIdScheme = "http://www.fpml.org/coding-scheme/external/iso17442";
			}
		}

		PartyId partyId = getPartyId(lei, partyIdScheme);
		if (partyId == null) {
			return null;
		}
		List<PartyId> partyIds = new ArrayList<PartyId>();
		partyIds.add(partyId);
		return partyIds;
	}

	/**
	 * A null value gives null; getExternalSystemParties checks its values for null before calling,
	 * so it never adds a null id.
	 */
	public static PartyId getPartyId(String value, String partyIdScheme) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getPartyId: value = "+value+", partyIdScheme = "+partyIdScheme);
		}
		if(value == null) {
			return null;
		}
		PartyId partyId = new PartyId();
		partyId.setPartyIdScheme(partyIdScheme);
		partyId.setValue(value);
		return partyId;
	}


	/**
	 * The person id is 'PERSON_' + user short name + '_' + org short name. A failure while reading
	 * the long name or the contact details is logged and only drops those parts, while a failure
	 * anywhere else returns null, which getPersons leaves out of the list. First and last names
	 * are set only as a pair, and contact information is added only when the contact's country is
	 * known.
	 */
	public static Person getPerson(User user) {

		try {
			if(user == null) {
				return null;
			}
			String id = String.valueOf("PERSON_" + user.getShortName() + "_"
					+ user.getOrganization().getShortName());

			if(log.isDebugEnabled()) {
				log.debug("FPMLUtilsC.getPerson: Id = "+id+", LongName = "+user.getLongName());
			}

			Person person = new Person();
			person.setId(id);

			try {
				String longName = user.getLongName();
				if(longName!= null) {
					PersonId personId = new PersonId();
					personId.setValue(user.getLongName());
					person.getPersonId().add(personId);
				}
			} catch(Exception e1) {
				log.error("FPMLUtils.getPerson() :Cannot retrieve user's longName hence not setting the id.");
			}


			if(user.getContact() != null) {
				try {
					String firstName = user.getContact().getFirstName();
					String lastName = user.getContact().getLastName();
					if(firstName != null && lastName != null) {
						person.setFirstName(firstName);
						person.setSurname(lastName);
					}

					String countryCode = user.getContact().getCountry();
					CountryCode userCountry = FPMLUtilsC.getCountryCode(countryCode,"http://www.fpml.org/coding-scheme/external/iso3166");
					if (userCountry != null) {
						person.setCountry(userCountry);
						person.setContactInfo(getContactInformation(user, userCountry));
					}
					if(log.isDebugEnabled()) {
						log.debug("FPMLUtilsC.getPerson: Country = "+countryCode+", FirstName "+firstName+", LastName "+ lastName);
					}
				} catch(Exception e2) {
					log.error("FPMLUtils.getPerson() :Cannot retrieve user's first name/ last name/ contactInfo.");
				}
			}
			return person;
		} catch(Exception e) {
			log.error("FPMLUtils.getPerson() : Error while creating person element in FPML.", e);
			return null;
		}
	}
	
	/**
	 * Address, telephone and email are added independently, and an empty phone or email is
	 * skipped. Any exception discards the whole contact information and returns null.
	 */
	public static ContactInformation getContactInformation(User user, CountryCode country) {
		try {
			ContactInformation contactInfo = new ContactInformation();
			contactInfo.setAddress(getAddress(user, country));
			String telephoneNo = user.getContact().getPhoneNumber();
			if(!StringUtilC.isNullOrEmpty(telephoneNo)) {
				contactInfo.getTelephone().add(getTelephoneNumber(telephoneNo));
			}
			if(!StringUtilC.isNullOrEmpty(user.getContact().getEmailAddress())) {
				contactInfo.getEmail().add(user.getContact().getEmailAddress());
			}
			if(log.isDebugEnabled()) {
				log.debug(" TelephoneNum = "+user.getContact().getPhoneNumber()+ ", EmailAddress = "+user.getContact().getEmailAddress());
			}
			return contactInfo;
		} catch (Exception e) {
			log.error("FPMLUtils.getContactInformation() :Cannot retrieve user's contact info hence not setting.");
			return null;
		}
	}

	/**
	 * Every number is marked as a work telephone.
	 */
	public static TelephoneNumber getTelephoneNumber(String number) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getTelephoneNumber: number = "+number);
		}

		TelephoneNumber telephoneNumber = new TelephoneNumber();
		telephoneNumber.setType(TelephoneTypeEnum.WORK);
		telephoneNumber.setNumber(number);

		return telephoneNumber;
	}

	/**
	 * An empty postal code is stored as null so no empty element is written. The street address
	 * may itself be null when no address lines are set.
	 */
	public static Address getAddress(User user, CountryCode country) {
		try {
			Address address = new Address();
			address.setCountry(country);
			address.setPostalCode(StringUtilC.isNullOrEmpty(user.getContact().getPostalCode()) ? null : user.getContact().getPostalCode());	
			address.setStreetAddress(getStreetAddress(user.getContact()));
			return address;
		} catch(Exception e) {
			log.error("FPMLUtils.getAddress() :Cannot retrieve user's address hence not setting.");
			return null;
		}
	}

	/**
	 * Non-empty lines are kept in the order 1 to 4 and empty ones are skipped. With none present,
	 * the method returns null instead of an empty street address.
	 */
	public static StreetAddress getStreetAddress(UserContact userContact) {
		try {
			boolean containsAddress = false;
			StreetAddress streetAddress = new StreetAddress();
			if(!StringUtilC.isNullOrEmpty(userContact.getAddressLine1())) {
				streetAddress.getStreetLine().add(userContact.getAddressLine1());
				containsAddress = true;
			}
			if(!StringUtilC.isNullOrEmpty(userContact.getAddressLine2())) {
				streetAddress.getStreetLine().add(userContact.getAddressLine2());
				containsAddress = true;
			}
			if(!StringUtilC.isNullOrEmpty(userContact.getAddressLine3())) {
				streetAddress.getStreetLine().add(userContact.getAddressLine3());
				containsAddress = true;
			}
			if(!StringUtilC.isNullOrEmpty(userContact.getAddressLine4())) {
				streetAddress.getStreetLine().add(userContact.getAddressLine4());
				containsAddress = true;
			}
			return (containsAddress ? streetAddress : null);
		} catch(Exception e) {
			log.error("FPMLUtils.getStreetAddress() :Cannot retrieve user's street address hence not setting.");
			return null;
		}
	}

	/**
	 * Called by the static initialiser, which passes the same party-role scheme for every role in
	 * partyRoleMap.
	 */
	public static PartyRole getPartyRole(String role, String partyRoleScheme) {
		if(log.isDebugEnabled()) {
			log.debug("FPMLUtilsC.getPartyRole: role = "+role+", partyRoleScheme = "+partyRoleScheme);
		}
		PartyRole partyRole = new PartyRole();
		partyRole.setPartyRoleScheme(partyRoleScheme);
		partyRole.setValue(role);
		return partyRole;
	}


	/**
	 * Returns the entity's short name for log lines, or the literal 'NULL' for a missing entity,
	 * so the party log line in getPartysList does not throw on absent parties.
	 */
	public static String getName(NamedEntity entity){
		if(entity != null){
			return entity.getShortName();
		}
		return "NULL";
	}

	/**
	 * Removes the characters not supported in fpml identifiers (+-.^:,%&*@).
	 */
	public static String replaceSpecialChars(String value){
		// Underscores, letters and digits are kept, so 'ORG_A.B_X-1' becomes 'ORG_AB_X1'. A null
		// value throws NullPointerException.
		return value.replaceAll("[-+.^:,%&*@]", "");		
	}
	
	
	///////////////////////////
    // Dummy methods for tests
	///////////////////////////
	
	public static Party getTestParty(String id) {
		// The test party's node id and name are the given id, and its single party id is the id
		// plus 'LEI' under the ISO 17442 scheme.
		Party party = new Party();
		party.setId(id);
		party.setPartyName(getPartyName(id));
		party.getPartyId().add(getPartyId(id+"LEI","http://www.fpml.org/coding-scheme/external/iso17442"));
		return party;
	}

	/**
	 * Builds a fixed report from two test parties, constant currencies and constant header values,
	 * without any trade object. As in getNonPublicExecutionReport, cptyB goes into the maker slot
	 * and cptyA into the taker slot.
	 */
	public static JAXBElement<NonpublicExecutionReport> getTestNonPublicExecutionReport() {
		String USI = "DummyUSI";
		NonpublicExecutionReport report = new NonpublicExecutionReport();
		report.setFpmlVersion("5-3");
		report.setSequenceNumber(new BigInteger("1"));
		Party partyA = getTestParty("cptyA");
		Party partyB = getTestParty("cptyB");
		
		PartyReference cptyAReference = getPartyReference(partyA);
		PartyReference cptyBReference = getPartyReference(partyB);
	
		Currency currency1 = getCurrency("USD");
		Currency currency2 = getCurrency("INR");

		// MessageHeader
		report.setHeader(getRequestMessageHeader("1", "http://www.fxvendor.example/tradeSubmission/msg_id",
				"INFXTEST",	"http://www.fpml.org/coding-scheme/party-id", "TESTORG",
				"1.24", "http://www.fxvendor.example/fpml_version"));
		report.setIsCorrection(false);
		report.setCorrelationId(getCorrelationId(USI, "http://www.fxvendor.example/tradeSubmission/correlationId"));
		
		OriginatingEvent originatingEvent = new OriginatingEvent();
		originatingEvent.setValue("TEST");
		report.setOriginatingEvent(originatingEvent);
		
		// add the trade
		com.galtaren.finance.trade.calculator.fpml.schema.Trade trade = new com.galtaren.finance.trade.calculator.fpml.schema.Trade();
		trade.setTradeHeader(getTestTradeHeader(cptyAReference, cptyBReference));
		// add the product
		trade.setProduct(objectFactory.createFxSingleLeg(getTestFXSingleLeg("http://www.fpml.org/coding-scheme-external/product-id","FOREIGNEXCHANGE", cptyBReference,cptyAReference, currency1, currency2)));
		report.setTrade(trade);
	
		// add the parties
		report.getParty().add(partyA);	
		report.getParty().add(partyB);	
		return objectFactory.createNonpublicExecutionReport(report);
	}
	
	/**
	 * The test header uses the USI text as each party's transaction id, uses fixed trade and
	 * cleared dates, and adds no party trade information.
	 */
	public static TradeHeader getTestTradeHeader(PartyReference partyReferenceA, PartyReference partyReferenceB) {
		
		TradeHeader tradeHeader = new TradeHeader();
		List<PartyTradeIdentifier> partyTradeIdentifiers = tradeHeader.getPartyTradeIdentifier();
		
		String nearLegUSI = "USI1";
		String nearLegUSINamespace = "1030NAMESPACE";
		
		PartyTradeIdentifier usiPartyTradeIdentifier = getUSIPartyTradeIdentifier(nearLegUSINamespace,	"http://www.fpml.org/coding-scheme/external/cftc/issuer-identifier", nearLegUSI, null, null);
		partyTradeIdentifiers.add(usiPartyTradeIdentifier);
		partyTradeIdentifiers.add(getPartyTradeIdentifier(partyReferenceA, nearLegUSI));
		partyTradeIdentifiers.add(getPartyTradeIdentifier(partyReferenceB, nearLegUSI));

		// trade date
		IdentifiedDate tradeDate = new IdentifiedDate();
		tradeDate.setValue("2013-09-09");
		tradeHeader.setTradeDate(tradeDate);
		
		//cleared Date
		IdentifiedDate clearedDate = new IdentifiedDate();
		clearedDate.setValue("2013-09-09");
		tradeHeader.setClearedDate(clearedDate);

		return tradeHeader;
	}

	/**
	 * The Payment objects are built inline rather than through getExchangeCurrency, so no rounding
	 * or currency formatting is applied to the fixed amounts, and the rate values are constant
	 * strings.
	 */
	public static FxSingleLeg getTestFXSingleLeg(String productIdScheme, String assetClass, 
											PartyReference makerPartyReference, PartyReference takerPartyReference, 
												Currency currency1, Currency currency2) {
		if(log.isDebugEnabled()){
			log.debug("FPMLUtils.getFXSingleLeg(): Creating FXSingleLeg [productScheme="+productIdScheme+"] , assetClass =["+assetClass +" ]");
		}

		FxSingleLeg fxLeg = new FxSingleLeg();
		//asset class
		AssetClass fxAssetClass = getAssetClass(assetClass);

		fxLeg.setPrimaryAssetClass(fxAssetClass);
		fxLeg.getSecondaryAssetClass().add(fxAssetClass);
		// add productId
		fxLeg.getProductId().add(getProducId(productIdScheme, "USDINR3M"));
		// add dealt currency
		fxLeg.setDealtCurrency(DealtCurrencyEnum.EXCHANGED_CURRENCY_1);

		Payment exchangeCurrency1 = new Payment();
		exchangeCurrency1.setPayerPartyReference(makerPartyReference);
		exchangeCurrency1.setReceiverPartyReference(takerPartyReference);
		Currency dealtCurrency = new Currency();
		dealtCurrency.setValue("USD");
		NonNegativeMoney paymentAmount = new NonNegativeMoney();
		paymentAmount.setCurrency(dealtCurrency);
		paymentAmount.setAmount("100000");
		exchangeCurrency1.setPaymentAmount(paymentAmount);

		Payment exchangeCurrency2 = new Payment();
		exchangeCurrency2.setPayerPartyReference(takerPartyReference);
		exchangeCurrency2.setReceiverPartyReference(makerPartyReference);
		Currency dealtCurrency2 = new Currency();
		dealtCurrency2.setValue("INR");
		NonNegativeMoney paymentAmount2 = new NonNegativeMoney();
		paymentAmount2.setCurrency(dealtCurrency2);
		paymentAmount2.setAmount("100000");
		exchangeCurrency2.setPaymentAmount(paymentAmount2);
		
		// add exchanged currencies
		fxLeg.setExchangedCurrency1(exchangeCurrency1);
		fxLeg.setExchangedCurrency2(exchangeCurrency2);
		
		// add the value date
		fxLeg.setValueDate("2013-08-08");
		// add the exchange rate details
		QuotedCurrencyPair quotedCurrencyPair = getQuotedCurrencyPair(currency1, currency2, false);
		ExchangeRate exchangeRate = new ExchangeRate();
		exchangeRate.setQuotedCurrencyPair(quotedCurrencyPair);
		exchangeRate.setRate("54.12344");
		exchangeRate.setSpotRate("54");
		exchangeRate.setForwardPoints("0.1234");
		fxLeg.setExchangeRate(exchangeRate);
		return fxLeg;
	}
}
