/*
 * Defines a fixed set of named credit message events, each built once by
 * MessageFactory.newMessageEvent from an upper-case string and shared as a constant. Because these
 * are interface fields that are not compile-time constants, reading any one of them initializes
 * the interface, so every event is created together at that point. The set covers limit operations
 * (check, reserve, use, undo, release), provider and counterparty setup, threshold and address
 * settings, and enable or disable switches for individual credit features.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;

/**
 * Extends MessageEvent, so any implementing type is itself a message event and inherits all these
 * constants.
 */
public interface CreditMessageEvent extends MessageEvent {

  //Standard transaction messages
  public static final MessageEvent NONE   = MessageFactory.newMessageEvent("NONE");
  /**
   * APPLY, REMOVE and RESET, with NONE above, form the standard transaction messages; the string
   * passed to newMessageEvent is the event's name, and code that matches events by name must use
   * that exact string.
   */
  public static final MessageEvent APPLY   = MessageFactory.newMessageEvent("APPLY");
  public static final MessageEvent REMOVE   = MessageFactory.newMessageEvent("REMOVE");
  public static final MessageEvent RESET   = MessageFactory.newMessageEvent("RESET");
  /**
   * RESERVE, USE, CHECK, UNDO and RELEASE are the events for single limit operations.
   */
  public static final MessageEvent RESERVE   = MessageFactory.newMessageEvent("RESERVE");
  public static final MessageEvent USE   = MessageFactory.newMessageEvent("USE");
  public static final MessageEvent ADD   = MessageFactory.newMessageEvent("ADD");
  public static final MessageEvent CHECK   = MessageFactory.newMessageEvent("CHECK");
  public static final MessageEvent UNDO   = MessageFactory.newMessageEvent("UNDO");
  public static final MessageEvent RELEASE   = MessageFactory.newMessageEvent("RELEASE");
  public static final MessageEvent UPDATE   = MessageFactory.newMessageEvent("UPDATE");
  public static final MessageEvent UPDATEAMOUNT   = MessageFactory.newMessageEvent("UPDATEAMOUNT");
  /**
   * The name strings never contain separators, even where the constant name does:
   * UPDATE_PBCOVER_AMOUNT is named UPDATEPBCOVERAMOUNT and UPDATE_MULTIFILL is named
   * UPDATEMULTIFILL, so a lookup by constant name will not match.
   */
  public static final MessageEvent UPDATE_PBCOVER_AMOUNT = MessageFactory.newMessageEvent("UPDATEPBCOVERAMOUNT");
  public static final MessageEvent UPDATE_MULTIFILL = MessageFactory.newMessageEvent("UPDATEMULTIFILL");
  public static final MessageEvent TAKERESERVE   = MessageFactory.newMessageEvent("TAKERESERVE");  
  public static final MessageEvent UPDATELIMIT = MessageFactory.newMessageEvent("UPDATELIMIT");
  public static final MessageEvent UPDATELIMITDAILY = MessageFactory.newMessageEvent("UPDATELIMITDAILY");
  /**
   * The enable and disable events come as separate constants rather than one event carrying a
   * flag; ENABLECREDIT/DISABLECREDIT and INACTIVATECREDIT/ACTIVATECREDIT are distinct pairs.
   */
  public static final MessageEvent ENABLECREDIT = MessageFactory.newMessageEvent("ENABLECREDIT");
  public static final MessageEvent DISABLECREDIT = MessageFactory.newMessageEvent("DISABLECREDIT");  
  public static final MessageEvent INACTIVATECREDIT = MessageFactory.newMessageEvent("INACTIVATECREDIT");
  public static final MessageEvent ACTIVATECREDIT = MessageFactory.newMessageEvent("ACTIVATECREDIT");  
  /**
   * The three calculator events differ only in the utilization being configured: the base one, the
   * daily one and the aggregate one.
   */
  public static final MessageEvent SETCREDITUTILIZATIONCALCULATOR =
		  MessageFactory.newMessageEvent("SETCREDITUTILIZATIONCALCULATOR");
  public static final MessageEvent SETCREDITUTILIZATIONDAILYCALCULATOR =
		  MessageFactory.newMessageEvent("SETCREDITUTILIZATIONDAILYCALCULATOR");
  public static final MessageEvent SETCREDITUTILIZATIONAGGREGATECALCULATOR =
		  MessageFactory.newMessageEvent("SETCREDITUTILIZATIONAGGREGATECALCULATOR");
  
  /**
   * SETORGEXPOSURE and SETCOUNTERPARTYEXPOSURE have default-level counterparts,
   * SETDEFAULTORGEXPOSURE and SETDEFAULTCOUNTERPARTYEXPOSURE.
   */
  public static final MessageEvent SETORGEXPOSURE =
		  MessageFactory.newMessageEvent("SETORGEXPOSURE");
  
  public static final MessageEvent SETCOUNTERPARTYEXPOSURE =
		  MessageFactory.newMessageEvent("SETCOUNTERPARTYEXPOSURE");
  
  public static final MessageEvent QUERYCREDITUTILIZATION =
		  MessageFactory.newMessageEvent("QUERYCREDITUTILIZATION");
  
  public static final MessageEvent SETCREDITRELATIONSHIP =
		  MessageFactory.newMessageEvent("SETCREDITRELATIONSHIP");
  
  public static final MessageEvent REMOVECREDITRELATIONSHIP =
		  MessageFactory.newMessageEvent("REMOVECREDITRELATIONSHIP");
  
  /**
   * SETUPCREDITPROVIDER and the two REINITIALIZE events below it are separate events, so handlers
   * that treat setup and reinitialization alike must match all three.
   */
  public static final MessageEvent SETUPCREDITPROVIDER = MessageFactory.newMessageEvent("SETUPCREDITPROVIDER");
  public static final MessageEvent REINITIALIZECREDITPROVIDER =
          MessageFactory.newMessageEvent("REINITIALIZECREDITPROVIDER");
  public static final MessageEvent REINITIALIZECREDITCOUNTERPARTYORG =
          MessageFactory.newMessageEvent("REINITIALIZECREDITCOUNTERPARTYORG");
  
  /**
   * The notification, warning and suspension percentage events are three separate thresholds, each
   * set by its own event.
   */
  public static final MessageEvent SETNOTIFICATIONPERCENTAGE = MessageFactory.newMessageEvent("SETNOTIFICATIONPERCENTAGE");
  public static final MessageEvent SETWARNINGPERCENTAGE = MessageFactory.newMessageEvent("SETWARNINGPERCENTAGE");
  public static final MessageEvent SETSUSPENSIONPERCENTAGE = MessageFactory.newMessageEvent("SETSUSPENSIONPERCENTAGE");
  public static final MessageEvent SETNOTIFICATIONEMAILADDRESS = MessageFactory.newMessageEvent("SETNOTIFICATIONEMAILADDRESS");
  public static final MessageEvent SETSENDEREMAILADDRESS = MessageFactory.newMessageEvent("SETSENDEREMAILADDRESS");
  public static final MessageEvent SETDEFAULTLIMITCURRENCY = MessageFactory.newMessageEvent("SETDEFAULTLIMITCURRENCY");
  public static final MessageEvent SETDAILYEXPOSUREHORIZON = MessageFactory.newMessageEvent("SETDAILYEXPOSUREHORIZON");
  public static final MessageEvent SETCLIENTREINITIALIZE = MessageFactory.newMessageEvent("SETCLIENTREINITIALIZE");
  public static final MessageEvent SETDEFAULTORGEXPOSURE = MessageFactory.newMessageEvent("SETDEFAULTORGEXPOSURE");
  public static final MessageEvent SETDEFAULTCOUNTERPARTYEXPOSURE = MessageFactory.newMessageEvent("SETDEFAULTCOUNTERPARTYEXPOSURE");
  public static final MessageEvent ENABLEREJECTIONEMAIL = MessageFactory.newMessageEvent("ENABLEREJECTIONEMAIL");
  public static final MessageEvent DISABLEREJECTIONEMAIL = MessageFactory.newMessageEvent("DISABLEREJECTIONEMAIL");
  public static final MessageEvent SETMARGINTEMPLATE = MessageFactory.newMessageEvent("SETMARGINTEMPLATE");  

  public static final MessageEvent SETLEVERAGEFACTOR = MessageFactory.newMessageEvent("SETLEVERAGEFACTOR");
  public static final MessageEvent ENABLEPANDL = MessageFactory.newMessageEvent("ENABLEPANDL");
  public static final MessageEvent DISABLEPANDL = MessageFactory.newMessageEvent("DISABLEPANDL");
  /**
   * These constants wrap their initializers over two lines; the name string still matches the
   * constant name exactly.
   */
  public static final MessageEvent ENABLEIGNORECURRENTDATEPOSITIONS =
      MessageFactory.newMessageEvent("ENABLEIGNORECURRENTDATEPOSITIONS");
  public static final MessageEvent DISABLEIGNORECURRENTDATEPOSITIONS =
          MessageFactory.newMessageEvent("DISABLEIGNORECURRENTDATEPOSITIONS");
  public static final MessageEvent SETMAXIMUMTENOR = MessageFactory.newMessageEvent("SETMAXIMUMTENOR");
  public static final MessageEvent SETMINIMUMTENOR = MessageFactory.newMessageEvent("SETMINIMUMTENOR");
  public static final MessageEvent ENABLEUPDATEBALANCEWITHPL =
		  MessageFactory.newMessageEvent("ENABLEUPDATEBALANCEWITHPL");
  public static final MessageEvent DISABLEUPDATEBALANCEWITHPL =
		  MessageFactory.newMessageEvent("DISABLEUPDATEBALANCEWITHPL");
  /**
   * UPDATEBALANCEWITHPL is a separate event from the ENABLE and DISABLE pair just above it.
   */
  public static final MessageEvent UPDATEBALANCEWITHPL = MessageFactory.newMessageEvent("UPDATEBALANCEWITHPL");
  public static final MessageEvent ENABLEDAILYPL=MessageFactory.newMessageEvent("ENABLEDAILYPL");
  public static final MessageEvent DISABLEDAILYPL=MessageFactory.newMessageEvent("DISABLEDAILYPL");
  public static final MessageEvent SETCREDITSTATUS = MessageFactory.newMessageEvent("SETCREDITSTATUS");  
  /**
   * The trading pair uses ACTIVETRADING, not ACTIVATETRADING, unlike ACTIVATECREDIT.
   */
  public static final MessageEvent SUSPENDTRADING = MessageFactory.newMessageEvent("SUSPENDTRADING");
  public static final MessageEvent ACTIVETRADING = MessageFactory.newMessageEvent("ACTIVETRADING");
  public static final MessageEvent NOCHECK = MessageFactory.newMessageEvent("NOCHECK");
  /**
   * Three currency pair group events: EXEMPTCURRENCYPAIRGROUP, plus a choice between the default
   * group and the counterparty-level group.
   */
  public static final MessageEvent EXEMPTCURRENCYPAIRGROUP = MessageFactory.newMessageEvent("EXEMPTCURRENCYPAIRGROUP");
  public static final MessageEvent USEDEFAULTEXEMPTCURRENCYPAIRGROUP = MessageFactory.newMessageEvent("USEDEFAULTEXEMPTCURRENCYPAIRGROUP");
  public static final MessageEvent USECPTYLEVELEXEMPTCURRENCYPAIRGROUP = MessageFactory.newMessageEvent("USECPTYLEVELEXEMPTCURRENCYPAIRGROUP");
  public static final MessageEvent SETCREDITTENORPROFILE = MessageFactory.newMessageEvent("SETCREDITTENORPROFILE");

}
