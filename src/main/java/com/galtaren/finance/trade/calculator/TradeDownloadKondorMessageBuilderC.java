package com.galtaren.finance.trade.calculator;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXCoverRate;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 *  Implementation of TradeDownloadMessageBuilder
 *  Builds the download message for Kondor.
 *  <pre>
 *  ACTION "INS"
 *  TBL Table Name
 *  Field1name format "FielValue"
 *  FieldnName FieldValue
 *  ...
 *  EOT [EOT]
 *  </pre>
 */
public class TradeDownloadKondorMessageBuilderC
    extends CalculatorC
    implements TradeDownloadMessageBuilder
{

  /* Constants */
  public static final String SPOT_DEAL    = "SpotDeals";
  public static final String FORWARD_DEAL = "ForwardDeals";
  public static final String SWAP_DEAL    = "FxSwapDeals";

  /* FX Swap Scheme Constants */
  public static final String SPOT_FOLDER_REF  = "\"CC_SPT/CRS\"";
  public static final String FWD_FOLDER_REF   = "\"FWD_TRDNG\"";
  public static final String AMOUNT_1         = "1 \"Amount 1\"";
  public static final String AMOUNT_2         = "2 \"Amount 2\"";
  public static final String ACTION           = "ACTION";
  public static final String ACTION_NEW_DEFAULT_V ="\"INS\"";
  public static final String ACTION_DEL_DEFAULT_V = "\"DEL\"";
  public static final String ACTION_UPD_DEFAULT_V = "\"UPD\"";
  public static final String TRD_TYPE         = "TBL";
  public static final String DEAL_STATUS      = "DealStatus";
  public static final String TRD_DATE         = "TradeDate";
  public static final String EVENT_TYPE       = "TypeOfEvent";
  public static final String COMMENTS         = "Comments";
  public static final String AMT_1            = "Amount1";
  public static final String AMT_2            = "Amount2";
  public static final String FIXING_TYPE      = "FixingType";
  public static final String SPOT_RATE        = "SpotRate";
  /** Field for the cover spot rate */
  public static final String COVER_SPOT_RATE  = "CoverSpotRate";
  /** Field for the cover forward rate */
  public static final String COVER_FORWARD_RATE = "CoverFwdRate";
  public static final String CAPTURED_AMT     = "CapturedAmount";
  public static final String CAPTURED_FAR_RATE= "CapturedFarRate";
  public static final String FORWARD_RATE     = "FwdRate";
  public static final String POINTS           = "Points";
  /** Field for the cover forward points */
  public static final String COVER_POINTS     = "CoverPoints";
  /** Fields for the cover near and far points of swap trades */
  public static final String COVER_NEAR_POINTS = "CoverNearPts";
  public static final String COVER_FAR_POINTS = "CoverFarPts";
  public static final String VALUE_DATE       = "ValueDate";
  public static final String MATURITY_DATE    = "MaturityDate";
  public static final String MATURITY_TYPE    = "MaturityType";
  public static final String MARGIN_SSALE     = "MarginSale";
  public static final String IS_CLS           = "IsCLS";
  public static final String EOT              = "EOT";
  public static final String USER_REF         = "Users.Ref";
  public static final String CPTY_REF         = "Cpty.Ref";
  public static final String FI               = "FI";
  public static final String FOLER_REF        = "Folders.Ref";
  public static final String CCYPAIR_REF      = "Pairs.Ref";
  public static final String END_OF_RECORD    = "EOR";

  public static final String DEAL_STATUS_DAFAULT_V = "V \"Valid\"";
  public static final String EVENT_TYPE_DEFAULT_V = "N \"None\"";
  public static final String FIXING_TYPE_DEFAULT_V = "F \"Free\"";
  public static final String POINTS_DEFAULT_V = "P \"Points\"";
  public static final String MATURITY_TYPE_DEFAULT_V = "S \"Short-Term\"";
  public static final String MARGIN_SSALE_DEFAULT_V = "N \"No\"";
  public static final String IS_CLS_DEFAULT_V = "N \"No\"";

  /* FX Swap Specific Constants */
  public static final String EVENT_TYPE_SWAP  = "A \"Round Swap\"";
  /** Event type for forward-forward swaps */
  public static final String EVENT_TYPE_FWDFWD= "G \"Forward-Forward Swap\"";
  public static final String CAPTURED_INT_1_V = "\"Interest 1\"";
  public static final String SWAP_TYPE       = "SwapType";
  public static final String AMT_CCY_1       = "Amount1Cur1";
  public static final String AMT_CCY_2       = "Amount1Cur2";
  public static final String CAPTURED_AMT_1  = "CapturedAmount 1";
  public static final String CAPTURED_INT_1  = "CapturedInterest 1";
  public static final String FAR_LEG_POINTS  = "FarPts";
  public static final String NEAR_LEG_POINTS = "NearPts";
  public static final String SWAP_TYPE_DEFAULT_V = "R \"Round\"";
  /** Swap type for forward-forward swaps */
  public static final String FWDFWD_TYPE_DEFAULT_V = "F \"Forward-Forward Round\"";



  public static final String MINUS_SIGN       = "-";


  public static final String SPOT_USER_ID_COMMNETS = "PaymentComments";
  public static final String SWAP_USER_ID_COMMNETS = "PaymentComments_Near";

  /** Broker reference field of the Kondor interface */
  public static final String BROKER_REF = "Brokers.Ref";
  public static final String BROKER_REF_SPOT_V = "";
  public static final String BROKER_REF_FWD_V = "";
  public static final String BROKER_REF_SWAPS_V = "";


  /** counterparty and ClientDealId constants */
  public static final String COUNTERPARTY_B = "counterpartyB";
  public static final String CLIENT_DEAL_ID = "ClientDealId";
  public static final String CPTY_NAME      = "Cpty_Name";
  public static final String CPTY           = "Cpty";


  /* Externalised string Format */
  public static final String POINT_FORMAT_STRING = "#.########";
  public static final String AMOUNT_FORMAT_STRING = "0.00";

  /** Formatter constants */
  public static final char SS = ' ';
  public static final String NEW_LINE = "\n";

  /* Externalised String Constants */
  public static final String GMT = "GMT";

  /**
   * Leg names
   */
  public static final String SINGLE_LEG = "singleLeg";
  public static final String NEAR_LEG = "nearLeg";
  public static final String FAR_LEG = "farLeg";


  /** Request types */
  public static final String COVER_REQUEST = "COVERREQUEST";
  public static final String COUNTERPARTY_REQUEST = "COUNTERPARTYREQUEST";
  public static final String PROXY_REQUEST = "PROXYREQUEST";

  /**
   * Role constants for download
   */
  public static final String DIRECTFX_ROLE = "DirectFX_Role";
  public static final String SALES_DEALER = "SALESDEALER";

  //Constants for NDF Trades
  public static final String FORWARD_TYPE = "ForwardType";
  public static final String LIQUIDATION_DATE = "LiquidationDate";
  public static final String NDF_FIXING_TYPE = "NDFFixingType";
  public static final String NDF_FORWARD_TYPE_VALUE = "N \"Non Deliverable\"";
  public static final String NDF_FIXING_TYPE_VALUE = "F \"Free\"";


  /** Utility to log output */
  protected Log log = LogFactory.getLog(getClass());

  /**
   *  Build a string for the download.
   *  The first line to be written is of the format ACTION ACTION_STRING
   *  ACTION_STRING is one of INS, UPD and DEL.
   *  This Implemenation calls the correspndng generate download message according
   *  to whether the trade is FX or Swap.
   *  @param  wfMessage WorkFlowmessage of the request, containing the trade
   *  @param  StyleSheet Style Sheet to be used for building document.
   *  @return Download message
   *  @exception Exception If cannot build the download message.
   */
  public String buildDownloadMessage(WorkflowMessage wfMessage, String stylesheet)
      throws Exception
  {
    /* Cast to Trade and check if Fx or FXSwap */
    String download ="";
    // A null message yields an empty string rather than an exception.
    if ( null!= wfMessage)
    {
      Trade trade = (Trade)wfMessage.getObject();
      /* Set the cpty trade for the message */
      TradeDownloadMessageBuilderC.setCptyTrade(wfMessage);
      // Anything that is not an FXSingleLeg is cast to FXSwap, so any other trade type fails here
      // with a ClassCastException.
      if (trade instanceof FXSingleLeg)
      {
        download = generateDownloadMessage((FXSingleLeg)trade, wfMessage);
      }
      else
      {
        download = generateDownloadMessage((FXSwap)trade, wfMessage);
      }
    }
    return download;
  }


  /**
   * Formats a date with the pattern in the org's KONDOR_DateFormat external system value. Only the
   * patterns listed are accepted; any other value, or a formatting failure, falls back to
   * date.getFormattedDate(1). The warning is skipped when the value equals the org short name, so
   * that case falls back without logging.
   */
  private String getFormattedDate(IdcDate date, Organization downloadingToOrg )
  {
    final String format = IdcUtilC.getExternalSystemValue(downloadingToOrg, "KONDOR_DateFormat");
    // The value is compared case-sensitively, so "YYYY-MM-DD" is not accepted and takes the
    // fallback. A null value from the external system lookup would throw here.
    if( format.equals( "yyyy/MM/dd" ) ||
        format.equals( "MM/dd/yy" )   ||
        format.equals( "MM/dd/yyyy" ) ||
        format.equals( "yy/MM/dd" )   ||
        format.equals( "dd/MM/yy" )   ||
        format.equals( "MM-dd-yy" )   ||
        format.equals( "yyyy-MM-dd" ) ||
        format.equals( "dd/MM/yyyy") ||
        format.equals( "MM-dd-yyyy") ||
        format.equals( "dd-MMM-yy")  ||
        format.equals( "yy-MM-dd")   ||
        format.equals( "dd-MM-yy")   ||
        format.equals( "dd-MM-yyyy"))
    {
      try
      {
        SimpleDateFormat formatter = new SimpleDateFormat (format);
        // Non-lenient parsing only affects parse, not format, so formatting a valid date is
        // unaffected by this setting.
        formatter.setLenient(false);
        return formatter.format( date.asJdkDate() );
      }
      catch (Exception e)
      {
        log.warn("TradeDownloadKondorMessageBuilderC.getFormattedDate::WARN : Invalid date format "+format +
            " specified in external System KONDOR_DateFormat for org "+downloadingToOrg);
      }
    }
    else
    {
       if(!format.equalsIgnoreCase(downloadingToOrg.getShortName()))
       {
        log.warn("TradeDownloadKondorMessageBuilderC.getFormattedDate::WARN : Invalid date format "+format +
           " specified in external System KONDOR_DateFormat for org "+downloadingToOrg);
       }
    }
    // Reached both after a failed format and for any pattern outside the accepted list.
    return date.getFormattedDate(1);
  }



  /**
   * Generates the FX Trade Message to show download message for Kondor
   * @param trade FXTrade for which a picture is to be displayed
   * @return Download Message for Kondor
   */
  public String generateDownloadMessage(FXSingleLeg trade,
        WorkflowMessage wfMsg)
  {
    // Builds the Kondor record for a spot or outright forward trade. Spot versus forward decides
    // the table name and whether the forward-only fields (CapturedFarRate, FwdRate, Points,
    // MaturityDate, MaturityType and the cover forward fields) are written.
    String transactionId  = trade.getTransactionID();

    /* Get Accepted Rates */
    FXRate acceptedFXRate = trade.getFXLeg().getFXPayment().getFXRate();
    boolean isDealtCcy1   = trade.getFXLeg().getFXPayment().isDealtCurrency1();
    String ccyPair        = trade.getFXLeg().getFXPayment().getFXRate().getCurrencyPair().getDisplayName();
    boolean isSpot = isSpot(trade.getFXLeg().getFXPayment(), trade);
    boolean isBuying =isBuyingCurrency1(trade.getFXLeg().getFXPayment(),trade);
    String tradeType = isSpot ? SPOT_DEAL : FORWARD_DEAL;
    DecimalFormat decFormat = new DecimalFormat(AMOUNT_FORMAT_STRING);
    String ccy1Amt = decFormat.format(trade.getFXLeg().getFXPayment().getCurrency1Amount());
    String ccy2Amt =decFormat.format(trade.getFXLeg().getFXPayment().getCurrency2Amount());

    // The folder reference is always written as an empty quoted value.
    String folderRef = "\"\"";
    String counterParty = getCounterPartyRef(trade);
    /*  Kondor download of Amount1 and Amount2 should be positive and negative
     *  depending on Buy or Sell Respectively
     */
    String amt1 = isBuying ? ccy1Amt :MINUS_SIGN+ccy1Amt;
    String amt2 =  isBuying ? MINUS_SIGN +ccy2Amt : ccy2Amt;

     /* Captured Amount depends on the dealt currency */
    String capturedAmt;
    // Tells Kondor which amount was dealt: currency 1 maps to AMOUNT_1, otherwise AMOUNT_2.
    if (isDealtCcy1)
    {
      capturedAmt = AMOUNT_1;
    }
    else
    {
      capturedAmt = AMOUNT_2;
    }
    /*
     * V20 layout is used if the download format is Kondor+V20
     * or the org's KONDOR_V20 ext sys is true
      */
    boolean kondorv20STPFormat = (wfMsg.getParameterValue("downloadFormat")!=null && wfMsg.getParameterValue("downloadFormat").equals("Kondor+V20"));
    boolean kondorv20 =  IdcUtilC.getExternalSystemValue((Organization)wfMsg.getProperty("organization"), "KONDOR_V20").equalsIgnoreCase("true") || kondorv20STPFormat;
    /* Build the StringBuffer with the values */
    StringBuilder strBuff = new StringBuilder(300);

        // Appending Client dealD id
    if(kondorv20)
    {
      strBuff.append( CLIENT_DEAL_ID ).append( SS ).append('"').append(transactionId).append('"').append( NEW_LINE );
      strBuff.append("REC").append(SS).append(isSpot?SPOT_DEAL:FORWARD_DEAL).append( NEW_LINE );
    }

    // The first line of each deal block is the action: INS for new, UPD for amend and DEL for
    // cancel.
    strBuff.append( ACTION ).append( SS ).append(getTradeState((FXTrade)trade,wfMsg)).append( NEW_LINE ); // ACTION
    strBuff.append( TRD_TYPE ).append( SS ).append( tradeType).append( NEW_LINE ); // TBL
    strBuff.append( DEAL_STATUS ).append( SS ).append( DEAL_STATUS_DAFAULT_V ).append( NEW_LINE ); // DealStatus
    strBuff.append( TRD_DATE ).append( SS ).append(getFormattedDate(
    trade.getTradeDate(), (Organization)wfMsg.getProperty("organization"))).append( NEW_LINE );
    strBuff.append( EVENT_TYPE ).append( SS ).append( EVENT_TYPE_DEFAULT_V ).append( NEW_LINE ); // TypeOfEvent
    strBuff.append( COMMENTS ).append( SS ).append(  '"').append(transactionId).append( '"').append( NEW_LINE ); // Comments
    strBuff.append( AMT_1 ).append( SS ).append( amt1 ).append( NEW_LINE ); // Amount 1 a buy deal is positive, a sell deal is negative
    strBuff.append( AMT_2 ).append( SS ).append( amt2 ).append( NEW_LINE ); // Amount 2 a sell deal is positive, a buy deal is negative
    strBuff.append( FIXING_TYPE ).append( SS ).append( FIXING_TYPE_DEFAULT_V ).append( NEW_LINE ); // FixingType
    strBuff.append( FI ).append( SS ).append(  ((Organization)wfMsg.getProperty("organization")).getShortName()).append( NEW_LINE ); // FI
    /*  Cover Values */
    FXCoverRate coverRate = trade.getFXLeg().getFXPayment().getFXCoverRate();
    if (log.isDebugEnabled())
    {
      log.debug("TradeDownloadKondorMessageBuilderC.generateDownloadMessage: FXCoverrate=" + coverRate);
    }
     /* Cover values are written only if the cover rate belongs to the
      * namespace of the downloading org
     */
    if(coverRate  != null )
    {
     if (log.isDebugEnabled())
     {
      log.debug("TradeDownloadKondorMessageBuilderC.generateDownloadMessage: coverRate.getNamespace()=" + coverRate.getNamespace() + " ,org.getNamespace()=" +((Organization)wfMsg.getProperty("organization")).getNamespace());
     }
       
     if((((Organization)wfMsg.getProperty("organization")).getNamespace()).isSameAs(coverRate.getNamespace()))
     {
      FXRate coverFXRate = coverRate.getFXRate();

      if (log.isDebugEnabled())
      {
        log.debug("TradeDownloadKondorMessageBuilderC.generateDownloadMessage: coverFXRate=" + coverFXRate);
      }

      // The cover spot rate is written for spot and forward trades alike. The cover forward rate
      // and points are written only for forwards.
      strBuff.append( COVER_SPOT_RATE ).append( SS ).append( coverFXRate.getSpotRate() ).append( NEW_LINE );

      // Forward rate and points of the cover for non spot trades
      if (!isSpot)
      {
        strBuff.append( COVER_FORWARD_RATE ).append( SS ).append( coverFXRate.getRate() ).append( NEW_LINE );
        strBuff.append( COVER_POINTS ).append( SS ).append( getPoints(coverFXRate) ).append( NEW_LINE );
      }
     }
    }
    strBuff.append( SPOT_RATE ).append( SS ).append( acceptedFXRate.getSpotRate() ).append( NEW_LINE );
    strBuff.append( CAPTURED_AMT ).append( SS ).append( capturedAmt ).append( NEW_LINE );
    if (!isSpot)
    {
      // For forwards the captured far rate is always reported as points, which matches writing
      // Points after the forward rate.
      strBuff.append( CAPTURED_FAR_RATE ).append( SS ).append( POINTS_DEFAULT_V ).append( NEW_LINE); // CapturedFarRate
      strBuff.append( FORWARD_RATE ).append( SS ).append( acceptedFXRate.getRate() ).append( NEW_LINE );
      strBuff.append( POINTS ).append( SS ).append( getPoints(acceptedFXRate)).append( NEW_LINE );
    }
    // ValueDate carries the spot date even for forwards. The actual value date goes into
    // MaturityDate.
    strBuff.append( VALUE_DATE ).append( SS ).append( getFormattedDate(
    trade.getFXLeg().getFXPayment().getSpotDate(), (Organization)wfMsg.getProperty("organization"))).append( NEW_LINE ); // ValueDate
    if (!isSpot)
    {
      strBuff.append( MATURITY_DATE ).append( SS ).append( getFormattedDate(
      trade.getFXLeg().getFXPayment().getValueDate(), (Organization)wfMsg.getProperty("organization"))).append( NEW_LINE ); // MaturityDate
      strBuff.append( MATURITY_TYPE ).append( SS ).append( MATURITY_TYPE_DEFAULT_V ).append( NEW_LINE );
    }
    // NDF trades add a non-deliverable forward type and use the fixing date as the liquidation
    // date. The classification short name must be exactly "FXNDF".
    if("FXNDF".equals(trade.getTradeClassification().getShortName()))
    {
      //Setting the Forward Type to Non Deliverable static value
      strBuff.append( FORWARD_TYPE ).append( SS ).append(NDF_FORWARD_TYPE_VALUE).append( NEW_LINE );
      //Getting the Fixing Date and Getting the Formatted Date
      String fixingDateStr = getFormattedDate(trade.getFXLeg().getFXPayment().getFixingDate(), (Organization)wfMsg.getProperty("organization"));
      //Setting the Value of Fixing Date to GUI Liquidation Date
      strBuff.append( LIQUIDATION_DATE ).append( SS ).append( fixingDateStr).append( NEW_LINE );
      strBuff.append( NDF_FIXING_TYPE ).append( SS ).append(NDF_FIXING_TYPE_VALUE).append( NEW_LINE );
    }
    strBuff.append( MARGIN_SSALE ).append( SS ).append( MARGIN_SSALE_DEFAULT_V ).append( NEW_LINE );
    strBuff.append( IS_CLS ).append( SS ).append(getIsCLSShortName(trade)).append( NEW_LINE );
    User takerUser = getUser(trade);
    // A missing user is written as an empty quoted string rather than omitted.
    strBuff.append( SPOT_USER_ID_COMMNETS ).append( SS ).append(  '"').append(takerUser == null ? "" : takerUser.getShortName()).append( '"').append( NEW_LINE );
    // EOT is followed by a blank line that closes the deal table. In V20 a separate Cpty table
    // follows, so the reference fields after it come after both tables.
    strBuff.append( EOT ).append( SS ).append( NEW_LINE ).append( NEW_LINE );
    if(kondorv20)
    {
    strBuff.append( TRD_TYPE ).append( SS ).append( CPTY ).append( NEW_LINE ); // TBL
    strBuff.append( CPTY_NAME ).append( SS ).append( '"').append(counterParty).append('"').append( NEW_LINE ); // cpty_name
    strBuff.append( EOT ).append( SS ).append( NEW_LINE ).append( NEW_LINE );
    }
    strBuff.append( USER_REF ).append( SS ).append(  '"').append(takerUser == null ? "" : takerUser.getShortName()).append( '"').append( NEW_LINE );
    strBuff.append( CPTY_REF ).append( SS ).append(  '"').append(counterParty).append( '"').append( NEW_LINE );
    strBuff.append( FOLER_REF ).append( SS ).append( folderRef ).append( NEW_LINE );
    strBuff.append( CCYPAIR_REF ).append( SS ).append(  '"').append(ccyPair).append( '"').append( NEW_LINE );

      /*  Broker reference of the downloading org */
     if (!isSpot)
     {
        strBuff.append( BROKER_REF ).append(SS).append('"').append(getBrokerReference((Organization)wfMsg.getProperty("organization"))).append('"').append( NEW_LINE ); // Broker

     }
      else
     {
        strBuff.append( BROKER_REF ).append(SS).append('"').append(getBrokerReference((Organization)wfMsg.getProperty("organization"))).append('"').append( NEW_LINE ); // Broker
     }

    // EOR ends the whole record, after all tables and reference lines.
    strBuff.append( END_OF_RECORD ).append( SS ).append(NEW_LINE);

    return strBuff.toString();
  }
  /**
   * Compact method to return the direction neutral user for the trade depending on orgranisation.
   * @param trade Trade trade whose user needed.
   * @return User user for the trade.
   */
  private User getUser(Trade trade)
  {
    /* Request user first, then entry user; maker user if the display order is flipped */
    User out = null;
    // The request user takes precedence over the entry user. When the display order is flipped,
    // the maker user replaces both, even if it is null.
    if (trade.getRequest()!=null && trade.getRequest().getUser()!=null)
    {
      out = trade.getRequest().getUser();
    }
    else if(trade.getEntryUser()!=null)
    {
      out = trade.getEntryUser();
    }

    if (CounterpartyUtilC.isDisplayOrderFlipNeeded(trade))
    {
      out = trade.getMakerUser();
    }
    return out;
  }

  /**
   * Generates the FX Swap Trade Message to show download message for Kondor
   * @param trade FXTrade for which a picture is to be displayed
   * @return Download Message for Kondor
   */
  public String generateDownloadMessage(FXSwap trade, WorkflowMessage wfMsg)
  {
    // Builds the Kondor FxSwapDeals record. The amounts and buy direction come from the near leg,
    // while the dealt currency, spot rate and cover rates come from the far leg.
    String transactionId  = trade.getTransactionID();

    /* Get Accepted Rates */
    FXRate acceptedNearLegFXRate = trade.getNearLeg().getFXPayment().getFXRate();
    FXRate acceptedFarLegFXRate  = trade.getFarLeg().getFXPayment().getFXRate();
    // The captured amount follows the far leg's dealt currency, not the near leg's.
    boolean isDealtCcy1   = trade.getFarLeg().getFXPayment().isDealtCurrency1();
    String ccyPair        = trade.getNearLeg().getFXPayment().getFXRate().getCurrencyPair().getDisplayName();
    String tradeType      = SWAP_DEAL;
    // A near leg at or before spot makes a round swap. A near leg after spot makes a
    // forward-forward swap, and this choice also sets SwapType below.
    String eventType      = isSpotOrPreSpot(trade.getNearLeg().getFXPayment(), trade) ? EVENT_TYPE_SWAP : EVENT_TYPE_FWDFWD;
    boolean isBuying      = isBuyingCurrency1(trade.getNearLeg().getFXPayment(), trade);
    DecimalFormat decFormat = new DecimalFormat(AMOUNT_FORMAT_STRING);
    String ccy1Amt = decFormat.format(trade.getNearLeg().getFXPayment().getCurrency1Amount());
    String ccy2Amt =decFormat.format(trade.getNearLeg().getFXPayment().getCurrency2Amount());

    String folderRef = "\"\"";

    String counterParty = getCounterPartyRef(trade);
    /*  Kondor download of Amount1 and Amount2 should be positive and negative
     *  depending on Buy or Sell Respectively for Near leg
     */
    String amt1 = isBuying ? ccy1Amt :MINUS_SIGN+ccy1Amt;
    String amt2 =  isBuying ? MINUS_SIGN +ccy2Amt : ccy2Amt;
    String capturedInt = CAPTURED_INT_1_V;

     /* Captured Amount depends on the dealt currency */
    String capturedAmt;
    if (isDealtCcy1)
    {
      capturedAmt = AMOUNT_1;
    }
    else
    {
      capturedAmt = AMOUNT_2;
    }
     /* Build the StringBuffer with the values */
    StringBuilder strBuff = new StringBuilder(300);

        /*
         * V20 layout is used if the download format is Kondor+V20
         * or the org's KONDOR_V20 ext sys is true
         */
    boolean kondorv20STPFormat = (wfMsg.getParameterValue("downloadFormat")!=null && wfMsg.getParameterValue("downloadFormat").equals("Kondor+V20"));
    boolean kondorv20 =  IdcUtilC.getExternalSystemValue((Organization)wfMsg.getProperty("organization"), "KONDOR_V20").equalsIgnoreCase("true") || kondorv20STPFormat;
        // Appending Client dealD id
    if(kondorv20)
    {
      strBuff.append( CLIENT_DEAL_ID ).append( SS ).append('"').append(transactionId).append('"').append( NEW_LINE );
      strBuff.append("REC").append(SS).append(SWAP_DEAL).append( NEW_LINE );
    }


    strBuff.append( ACTION ).append( SS ).append(getTradeState((FXTrade)trade,wfMsg)).append( NEW_LINE ); // ACTION
    strBuff.append( TRD_TYPE ).append( SS ).append( tradeType).append( NEW_LINE ); // TBL
    strBuff.append( EVENT_TYPE ).append( SS ).append( eventType ).append( NEW_LINE ); // TypeOfEvent
    strBuff.append( DEAL_STATUS ).append( SS ).append( DEAL_STATUS_DAFAULT_V ).append( NEW_LINE ); // DealStatus
    strBuff.append( TRD_DATE ).append( SS ).append(getFormattedDate(
    trade.getTradeDate(), (Organization)wfMsg.getProperty("organization"))).append( NEW_LINE );
    // The Comments line has two spaces before the value, unlike in the single-leg record.
    strBuff.append( COMMENTS ).append( SS ).append( SS ).append(  '"').append(transactionId).append( '"').append( NEW_LINE ); // Comments
    /* Swap type for round and forward-forward swaps */
    if (eventType.equals(EVENT_TYPE_SWAP))
    {
       strBuff.append( SWAP_TYPE ).append( SS ).append( SWAP_TYPE_DEFAULT_V ).append( NEW_LINE ); // SwapType
    }
    else
    {
       strBuff.append( SWAP_TYPE ).append( SS ).append( FWDFWD_TYPE_DEFAULT_V ).append( NEW_LINE ); // SwapType
    }
    strBuff.append( AMT_CCY_1 ).append( SS ).append( amt1 ).append( NEW_LINE ); // Amount 1 a buy deal is positive, a sell deal is negative
    strBuff.append( AMT_CCY_2 ).append( SS ).append( amt2 ).append( NEW_LINE ); // Amount 2 a sell deal is positive, a buy deal is negative
    strBuff.append( CAPTURED_AMT ).append( SS ).append( capturedAmt ).append( NEW_LINE );
    strBuff.append( CAPTURED_INT_1 ).append( SS ).append( capturedInt ).append( NEW_LINE );

    strBuff.append( FI ).append( SS ).append(  ((Organization)wfMsg.getProperty("organization")).getShortName()).append( NEW_LINE ); // FI
    /* Cover for Near and Far Leg */
    FXCoverRate nearCoverRate =  trade.getNearLeg().getFXPayment().getFXCoverRate();
    FXCoverRate farCoverRate =  trade.getFarLeg().getFXPayment().getFXCoverRate();
    if (log.isDebugEnabled())
    {
      log.debug("TradeDownloadKondorMessageBuilderC.generateDownloadMessage: nearCoverRate="+ nearCoverRate +" ,farCoverRate="+farCoverRate);
    }
    /* Cover values are written only if the far cover rate belongs to the
     * namespace of the downloading org
     */
    if ((farCoverRate != null) && (nearCoverRate!= null))
    { 
     if (log.isDebugEnabled())
     {
      log.debug("TradeDownloadKondorMessageBuilderC.generateDownloadMessage: coverRate.getNamespace()=" + farCoverRate.getNamespace() + " ,org.getNamespace()=" +((Organization)wfMsg.getProperty("organization")).getNamespace());
     }
    
     if((((Organization)wfMsg.getProperty("organization")).getNamespace()).isSameAs(farCoverRate.getNamespace()))
     {
      FXRate nearFXCoverRate = nearCoverRate.getFXRate();
      FXRate farFXCoverRate = farCoverRate.getFXRate();

      if (log.isDebugEnabled())
      {
        log.debug("TradeDownloadKondorMessageBuilderC.generateDownloadMessage: nearFXCoverRate="+nearFXCoverRate+" ,farFXCoverRate="+farFXCoverRate);
      }

      // The cover spot and forward rates are taken from the far leg. Points are written for each
      // leg separately.
      strBuff.append( COVER_SPOT_RATE ).append( SS ).append( farFXCoverRate.getSpotRate() ).append( NEW_LINE );
      strBuff.append( COVER_FORWARD_RATE ).append( SS ).append( farFXCoverRate.getRate() ).append( NEW_LINE );
      strBuff.append( COVER_NEAR_POINTS ).append( SS ).append( getPoints(nearFXCoverRate) ).append( NEW_LINE );
      strBuff.append( COVER_FAR_POINTS ).append( SS ).append( getPoints(farFXCoverRate) ).append( NEW_LINE );
     }
    }
    // The spot rate is taken from the far leg's accepted rate.
    strBuff.append( SPOT_RATE ).append( SS ).append( acceptedFarLegFXRate.getSpotRate() ).append( NEW_LINE ); // Far leg spot rate
    strBuff.append( FAR_LEG_POINTS ).append( SS ).append( getPoints(acceptedFarLegFXRate) ).append( NEW_LINE);
    // Unlike single-leg trades, ValueDate here is the near leg's value date and MaturityDate is
    // the far leg's.
    strBuff.append( VALUE_DATE ).append( SS ).append( getFormattedDate(
    trade.getNearLeg().getFXPayment().getValueDate(), (Organization)wfMsg.getProperty("organization"))).append( NEW_LINE ); // ValueDate
    strBuff.append( MATURITY_DATE ).append( SS ).append( getFormattedDate(
    trade.getFarLeg().getFXPayment().getValueDate(), (Organization)wfMsg.getProperty("organization"))).append( NEW_LINE ); // MaturityDate
    strBuff.append( MATURITY_TYPE ).append( SS ).append( MATURITY_TYPE_DEFAULT_V ).append( NEW_LINE );
    strBuff.append( MARGIN_SSALE ).append( SS ).append( MARGIN_SSALE_DEFAULT_V ).append( NEW_LINE );
    strBuff.append( IS_CLS ).append( SS ).append(getIsCLSShortName(trade)).append( NEW_LINE );
    strBuff.append( NEAR_LEG_POINTS ).append( SS ).append( getPoints(acceptedNearLegFXRate) ).append( NEW_LINE);
    User takerUser = getUser(trade);
    strBuff.append( SWAP_USER_ID_COMMNETS ).append( SS ).append(  '"').append(takerUser == null ? "" : takerUser.getShortName()).append( '"').append( NEW_LINE );
    strBuff.append( EOT ).append( SS ).append( NEW_LINE ).append( NEW_LINE );


    if(kondorv20)
    {
    strBuff.append( TRD_TYPE ).append( SS ).append( CPTY ).append( NEW_LINE ); // TBL
    strBuff.append( CPTY_NAME ).append( SS ).append( '"').append(counterParty).append('"').append( NEW_LINE ); // cpty_name
    strBuff.append( EOT ).append( SS ).append( NEW_LINE ).append( NEW_LINE );
    }
    strBuff.append( USER_REF ).append( SS ).append(  '"').append(takerUser == null ? "" : takerUser.getShortName()).append( '"').append( NEW_LINE );
    strBuff.append( CPTY_REF ).append( SS ).append(  '"').append(counterParty).append( '"').append( NEW_LINE );
    strBuff.append( FOLER_REF ).append( SS ).append( folderRef ).append( NEW_LINE );
    strBuff.append( CCYPAIR_REF ).append( SS ).append(  '"').append(ccyPair).append( '"').append( NEW_LINE );

         /*  For Swap Trades Broker Reference from the Org parameter
          *  will be passed to Broker Reference field
          */
        strBuff.append( BROKER_REF ).append(SS).append('"').append(getBrokerReference((Organization)wfMsg.getProperty("organization"))).append('"').append( NEW_LINE ); // Broker


    strBuff.append( END_OF_RECORD ).append( SS ).append(NEW_LINE);

    return strBuff.toString();
  }

  /**
   * getBrokerReference received the final Broker refernce for the rquest
   * @param dowloadingOrg to be retrieved through the ExternalSystem "DirectFX_DownloadExtSys"
   *
   */

  private String  getBrokerReference(Organization dowloadingOrg){

    // Returns an empty string rather than null when the org, its DirectFX_DownloadExtSys external
    // system, or the broker reference field is missing.
    String brokerReference="";
    if((dowloadingOrg!=null) && (dowloadingOrg.containsCustomFieldKey("DirectFX_DownloadExtSys")))
     {
       // The custom field is cast directly to ExternalSystemC, so a value of any other type
       // throws.
       ExternalSystemC extsysC = (ExternalSystemC)dowloadingOrg.getCustomFieldValue("DirectFX_DownloadExtSys");
       if(null != extsysC)
       {
         if(extsysC.containsCustomFieldKey("DirectFX_BrokerReference"))
         {
           brokerReference = (String)extsysC.getCustomFieldValue("DirectFX_BrokerReference");
         }

         // Returing empty String instead of null
         brokerReference = (brokerReference==null)?"":brokerReference;
       }
     }
    return brokerReference;

  }


  /**
   * Method returns the number of ScaledForwardPoints instead of the number of points
   * Helper method to extract points from fxrate.
   * @param rate to retrive for.
   * @return String the forward points.
   */
  public String getPoints(FXRate rate)
  {
    // Uses scaled forward points together with the rate's own scaled-points format, with at most
    // eight decimals and no trailing zeros. For example, 12.5 is written as "12.5".
    double forwardPoints = rate.getScaledForwardPoints();
    return rate.getScaledForwardPointsFormat(POINT_FORMAT_STRING).format(forwardPoints);
  }

  /**
   * Checks whether the trade is a spot deal.
   * @param paymentParameters FXPaymentParameters trade payment amount.
   * @param trade FXTrade trade containing trade date..
   * @return boolean true if trade is spot. false otherwise;
   */

  private boolean isSpot(FXPaymentParameters paymentParameters, FXTrade trade)
  {
    // A SPOT tenor decides directly. Without a tenor, the value date must equal the spot date
    // computed from the trade date with the rate basis conventions. A pre-spot date therefore
    // counts as a forward here.
    Tenor tenor = paymentParameters.getTenor ();
    boolean isSpot=false;
    /* Check if tenor is equal to spot */
    if ( null != tenor && tenor.getName().equals("SPOT"))
    {
      isSpot = true;
    }
    else
    {
    /* Otherwise create the spot date and compare it with value date */
      IdcDate tradeDate = trade.getTradeDate();
      IdcDate valueDate = paymentParameters.getValueDate();

      FXRateBasis fxRateBasis = paymentParameters.getFXRate().getFXRateBasis();
      IdcDate spotDate = fxRateBasis.getSpotDate(tradeDate);

      if (valueDate.equals(spotDate))
      {
        isSpot = true;
      }
    }
    return isSpot;
  }

  /**
   * Checks whether the trade is a spot or pre-spot.
   * @param paymentParameters FXPaymentParameters trade payment amount.
   * @param trade FXTrade trade containing trade date..
   * @return boolean true if trade is spot or pre-spot. false otherwise;
   */
  private boolean isSpotOrPreSpot(FXPaymentParameters paymentParameters, FXTrade trade)
  {
    // Same as isSpot, except that any value date on or before spot qualifies, so near legs dated
    // today or tomorrow still count as a round swap.
    Tenor tenor = paymentParameters.getTenor ();
    boolean isSpotOrPreSpot=false;
    /* Check if tenor is equal to spot */
    if ( null != tenor && tenor.getName().equals("SPOT"))
    {
      isSpotOrPreSpot = true;
    }
    else
    {
    /* Otherwise create the spot date and compare it with value date */
      IdcDate tradeDate = trade.getTradeDate();
      IdcDate valueDate = paymentParameters.getValueDate();
      FXRateBasis fxRateBasis = paymentParameters.getFXRate().getFXRateBasis();
      IdcDate spotDate = fxRateBasis.getSpotDate(tradeDate);

      if (valueDate.isEarlierThanOrEqualTo(spotDate))
      {
        isSpotOrPreSpot = true;
      }
    }
    return isSpotOrPreSpot;
  }


  /**
   * Checks whether we are buying currency1 in this trade
   * @param paymentParameters FXPaymentParameters trade payment amount.
   * @param trade FXTrade trade whose cpty trade decides the buying side.
   * @return boolean true if currency1 is bought. false otherwise;
   */
  private boolean isBuyingCurrency1(FXPaymentParameters paymentParameters,FXTrade trade)
  {
    // The buying currency is taken from the perspective of the cpty trade's side: counterpartyA
    // when it is the taker, otherwise counterpartyB. The cpty trade must already be set.
    Currency buyingCcy = paymentParameters.getBuyingCurrency(trade.getCptyTrade().isTaker()?
        "counterpartyA" : COUNTERPARTY_B);
    return buyingCcy.equals(paymentParameters.getCurrency1());
  }



  /**
   * Returns the settlement code of the counterparty of the trade.
   * For IntraFloor trades the legal entity of the non owning side is used.
   * @param trade FXTrade to be checked.
   * @return settlement code of the Counterparty
   */
  private String getCounterPartyRef(FXTrade trade)
  {
     /* If it is an IntraFloor Trade returns Counterparty on the Unowning Side */
    if (CounterpartyUtilC.isIntraFloorTrade(trade))
    {
        // For intra-floor trades the reference comes from the legal entity on the side opposite
        // the owning cpty ref: A gives B, and anything else gives A.
        char cptyTradeRef = ('A'==trade.getCptyTrade().getOwningCptyRef())?
             'B':'A';
        return IdcUtilC.getExternalSystemValue(trade.getCptyTrade(cptyTradeRef).getLegalEntity(), "SettlementCode");

    }
    /* Otherwise return counterparty trading party */
    else
    {
      Counterparty cpty = trade.getCptyTrade().getTradingParty();
      // If cpty is null, return blank string.
      return (cpty != null)?IdcUtilC.getExternalSystemValue(cpty, "SettlementCode"): "";
    }
  }



  /**
   *  Added to check whether the counterparty involved in the trade
   * additional configuration "CLSCounterparty"
   * is "Y" or not
   * @param Trade
   * @return short name for ClsCounterPArty
   *  Y"Yes"
   *  N"No"
   */

  private String getIsCLSShortName(FXTrade trade)
  {
    Counterparty cpty = trade.getCptyTrade().getTradingParty();
    // Only a non-blank CLSCounterparty value of Y, true or t, in any case, gives Yes. Anything
    // else, including a missing id, gives No.
    if (cpty !=null &&
        cpty.getExternalSystemId("CLSCounterparty")!= null &&
        cpty.getExternalSystemId("CLSCounterparty").getSystemId() !=null &&
        cpty.getExternalSystemId("CLSCounterparty").getSystemId().trim().length()!=0)
    {
      String value = cpty.getExternalSystemId("CLSCounterparty").getSystemId().trim();
      if (value.equalsIgnoreCase("Y")|| value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t"))
        return "Y \"Yes\"";
      else
        return IS_CLS_DEFAULT_V;
    }
    else
      return IS_CLS_DEFAULT_V;

  }
  
   /**
   *  Added to check whether the trade is either Amend, Cancel or New Trade
   * 
   * @param Trade
   * @return action for the trade state
   *  "INS", "UPD" or "DEL"
   */

  private String getTradeState(FXTrade trade , WorkflowMessage wfMsg)
  {
    // A cancelled trade state wins over the event name, so even an AMEND event on a cancelled
    // trade produces DEL. A null event name would throw.
    TradeStateFacade tradeState = (TradeStateFacade)trade.getFacade("TradeStateFacade");
    String event = wfMsg.getEventName();
    if (tradeState.isCancelled() || event.equals("CANCEL"))
      return ACTION_DEL_DEFAULT_V;
    else if(event.equals("AMEND"))
        return ACTION_UPD_DEFAULT_V;
    else
      return ACTION_NEW_DEFAULT_V;  
  }




}
