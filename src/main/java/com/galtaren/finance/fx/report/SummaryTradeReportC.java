/*
 * Prints a comma-separated summary of FX trades to standard output, one quoted row per trade
 * created at or after the date given with -since. setArguments parses that date. getTrades prints
 * the heading, and only when a date was parsed does it stream matching trades through a cursor. It
 * keeps trades whose request is classified RFQ or QUOTED and builds each row from the helper
 * getters, writing ERROR for any cell whose getter throws. Rows are flushed in batches of 100, and
 * the display preference of the first kept trade's entry user formats dates, times and amounts for
 * every row.
 */
package com.galtaren.finance.fx.report;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.monitor.DiagnosticC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.DisplayPreference;
import com.galtaren.user.User;

import java.sql.Time;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * "Since" time/date is requried ToDate is not implemented.
 *
 */
public class SummaryTradeReportC extends DiagnosticC {
    /**
     * Pattern used only to parse the -since value, month first; a new SimpleDateFormat is made for
     * each parse.
     */
    public static final String DATE_TIME_FORMAT = "MM/dd/yyyy";
    /**
     * Stays null until a -since value parses; while it is null, getTrades prints the heading and
     * nothing else.
     */
    private Date sinceDateTime = null;

    public SummaryTradeReportC() {
        super("Summary Trade Report", "Summary Trade Report", "Summary Trade Report");
    }

    @Override
    public boolean check() {
        // passed turns false only if getTrades lets an exception escape; getTrades catches
        // Exception and Throwable itself and returns true.
        boolean passed = true;
        try {
            getTrades();
        } catch (Exception e) {
            log.error("Exception...", e);
            passed = false;
        }
        return passed;
    }

    @Override
    protected void setArguments(String[] args) {
        super.setArguments(args);
        for (int i = 0; i < args.length; i++) {
            // The value is the argument after -since, and i is advanced so the loop does not treat
            // that value as a flag. A value that fails to parse is reported and leaves
            // sinceDateTime as it was.
            if (args[i].equalsIgnoreCase("-since")) {
                i++;
                try {
                    DateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
                    sinceDateTime = df.parse(args[i]);
                } catch (Exception e) {
                    log.error("incorrect data/time format specified: " + args[i] + " please use the format " + DATE_TIME_FORMAT);
                    System.out.println("incorrect data/time format specified: " + args[i] + " please use the format " + DATE_TIME_FORMAT);
                }
            } 

        }
    }

    protected boolean getTrades() {
        User user = null;
        DisplayPreference pref = null;
        try {
            // The heading order must match the eleven cells appended per row below.
            StringBuilder columnHeadings = new StringBuilder(160);
            columnHeadings.append("Trade Transaction Id");
            columnHeadings.append(',');
            columnHeadings.append("Trade Execution Date");
            columnHeadings.append(',');            
            columnHeadings.append("Trade Execution Time");
            columnHeadings.append(',');
            columnHeadings.append("Organization");
            columnHeadings.append(',');
            columnHeadings.append("Organization Role");
            columnHeadings.append(',');            
            columnHeadings.append("Type");
            columnHeadings.append(',');
            columnHeadings.append("Trade Type");
            columnHeadings.append(',');
            columnHeadings.append("Currency Pair");
            columnHeadings.append(',');
            columnHeadings.append("Dealt Amount");
            columnHeadings.append(',');
            columnHeadings.append("Settled Amount");
            columnHeadings.append(',');
            columnHeadings.append("User Id");
            System.out.println(columnHeadings.toString());

            Session session = PersistenceFactory.newSession();
            ExpressionBuilder eb = new ExpressionBuilder();
            // Together with expr3, this selects trades with status 'A', namespace description FI
            // and a creation time at or after sinceDateTime; the ordering then puts the highest
            // objectID first.
            Expression expr1 = eb.get("status").equal('A');
            Expression expr2 = eb.get("namespace").get("description").equal("FI");
            Expression expr3 = null;
            Expression expr = null;

            if (sinceDateTime != null) {
                expr3 = eb.get("createdDateTime").greaterThanEqual(sinceDateTime);
                expr = expr1.and(expr2).and(expr3);

                Expression order = eb.get("objectID").descending();

                ReadAllQuery raq = new ReadAllQuery(eb);
                raq.setReferenceClass(FXTrade.class);
                raq.setSelectionCriteria(expr);
                raq.addOrdering(order);
                // Reads the first 100 trades and then pages by 100 instead of loading every match
                // up front; releasePrevious below drops objects already read.
                raq.useCursoredStream(100, 100);

                StringBuilder dataRows = new StringBuilder(250);
                int num = 0;
                int numOfTrades = 0;
                CursoredStream cursor = (CursoredStream) session.executeQuery(raq);
                try {
                    while (!cursor.atEnd()) {
                        FXTrade aTrade = (FXTrade) cursor.read();

                        // request classification (REQUEST or QUICK TRADE)
                        if (!getRequestClassification(aTrade).equals("")) {
                            // The first kept trade fixes user and pref for the rest of the report.
                            // If that user has no display preference, the date, time and amount
                            // cells of every row become ERROR.
                            if (user == null) {
                                user = aTrade.getEntryUser();
                                pref = user.getDisplayPreference();
                            }
                            // Each cell is wrapped in double quotes and separated by "," so a
                            // failing getter costs only its own cell; the row ends with CRLF.
                            dataRows.append('"');
                            try {
                                // getTransactionId can return null, which StringBuilder writes as
                                // the text null.
                                dataRows.append(getTransactionId(aTrade));
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }
                            dataRows.append("\",\"");
                            try {
                                dataRows.append(getEntryDate(aTrade, pref));
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }
                            dataRows.append("\",\"");
                            try {
                            	dataRows.append(getEntryTime(aTrade, pref));
                             } catch (Exception e) {
                                 dataRows.append("ERROR");
                             }
                            dataRows.append("\",\"");
                            try {
                                dataRows.append(aTrade.getNamespace().getLongName());
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }
                            dataRows.append("\",\"");
                        	try {
                                dataRows.append(aTrade.getNamespace().getDescription());
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }                            
                            dataRows.append("\",\"");
                            try {
                                // Never empty here, since trades with an empty classification were
                                // skipped above.
                                dataRows.append(getRequestClassification(aTrade));
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }
                            dataRows.append("\",\"");
                            try {
                                dataRows.append(aTrade.getTradeClassification().getShortName().toUpperCase());
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }
                            dataRows.append("\",\"");
                            try {
                                dataRows.append(getCurrencyPair(aTrade));
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }
                            dataRows.append("\",\"");
                            try {
                                dataRows.append(getDealtAmount(aTrade, pref));
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }
                            dataRows.append("\",\"");
                            try {
                                dataRows.append(getSettledAmount(aTrade, pref));
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }
                            dataRows.append("\",\"");                 
                            try {
                                dataRows.append(aTrade.getEntryUser().getShortName());
                            } catch (Exception e) {
                                dataRows.append("ERROR");
                            }                            
                            dataRows.append('"');
                            dataRows.append("\r\n");
                            num++;
                            numOfTrades++;
                        }

                        // num counts rows in the current buffer and numOfTrades counts all rows.
                        // At 100 the buffer is printed, objects already read are released from the
                        // cursor, and a fresh buffer starts.
                        if (num == 100) {
                            num = 0;
                            System.out.println(dataRows.toString());
                            cursor.releasePrevious();
                            dataRows = new StringBuilder(250);
                        }
                    }
                    // Prints the last partial batch; for example, 250 kept trades give two full
                    // batches of 100 and this final 50.
                    if (num > 0) {
                        System.out.println(dataRows.toString());
                    }

                } catch (Exception e) {
                    log.error(" Error writng to the file ", e);
                    System.out.println("ERRRO WRITING FILE" + e);
                }
                cursor.close();
                log.info("Number of trades printed: " + numOfTrades);
            }

        } catch (Exception e) {
            log.error("Error encountered during printing the summary trade report: ", e);
        } catch (Throwable re) {
            log.error("Error encountered during printing the summary trade report: ", re);
        }

        // Always returns true, so failures show only in the log.
        return true;
    }

    protected String getEntryDate(FXTrade aTrade, DisplayPreference pref) {
        // Formats the date part of the entry timestamp with the user's date pattern.
        IdcDate entryDate = aTrade.getEntryDateTime().getDate();
        SimpleDateFormat dateFormat = pref.getDateFormat();
        return dateFormat.format(entryDate.asJdkDate());
    }
    
    protected String getEntryTime(FXTrade aTrade, DisplayPreference pref) {
        // Formats only the time-of-day part of the entry timestamp with the user's time pattern.
        Time entryTime = aTrade.getEntryDateTime().getTime();
        SimpleDateFormat dateFormat = pref.getTimeFormat();
        return dateFormat.format(entryTime);
    }    

    /**
     * Reads the request stored in the trade's "DirectFX_Request" custom field; getFXLegDealingPrice
     * dereferences the result without a null check.
     */
    protected Request getRequest(FXTrade aTrade) {
        return (Request) aTrade.getCustomFieldValue("DirectFX_Request");
    }

    protected CurrencyPair getCurrencyPair(FXTrade aTrade) {
        // A null leg price throws here, and the caller writes ERROR for the cell.
        FXLegDealingPrice fxLegDealingPrice = getFXLegDealingPrice(aTrade);
        return fxLegDealingPrice.getAcceptedFXRate().getCurrencyPair();
    }

    /**
     * Single-leg trades use the singleLeg price and swaps use the farLeg price; any other FXTrade
     * type yields null. Trades reaching here already have a non-null request, because
     * getRequestClassification filtered out the rest.
     */
    protected FXLegDealingPrice getFXLegDealingPrice(FXTrade aTrade) {
        FXLegDealingPrice fxLegDealingPrice = null;
        if (aTrade instanceof FXSingleLeg) {
            fxLegDealingPrice = (FXLegDealingPrice) getRequest(aTrade).getRequestPrice("singleLeg");
        } else if (aTrade instanceof FXSwap) {
            fxLegDealingPrice = (FXLegDealingPrice) getRequest(aTrade).getRequestPrice("farLeg");
        }
        return fxLegDealingPrice;
    }

    /**
     * Produces the currency short name, a space and the amount in the user's decimal pattern; for
     * example, a pattern #,##0.00 and 1500000 dealt in EUR give EUR 1,500,000.00.
     */
    protected String getDealtAmount(FXTrade aTrade, DisplayPreference pref) {
        FXLegDealingPrice fxLegDealingPrice = getFXLegDealingPrice(aTrade);
        String ccy = fxLegDealingPrice.getDealtCurrency().getShortName();
        DecimalFormat df = pref.getDecimalFormat();
        String amount = df.format(fxLegDealingPrice.getDealtAmount());
        return ccy + ' ' + amount;
    } 
    
    /**
     * Same layout as the dealt amount, but taken from the settled currency and the accepted
     * settled amount.
     */
    protected String getSettledAmount(FXTrade aTrade, DisplayPreference pref) {
        FXLegDealingPrice fxLegDealingPrice = getFXLegDealingPrice(aTrade);
        String ccy = fxLegDealingPrice.getSettledCurrency().getShortName();
        DecimalFormat df = pref.getDecimalFormat();
        String amount = df.format(fxLegDealingPrice.getAcceptedSettledAmount());
        return ccy + ' ' + amount;
    } 

    protected String getTransactionId(FXTrade aTrade) {
       // Only the DIRECTFX external id is used; without it the cell reads null.
       ExternalSystemId es = aTrade.getExternalSystemId("DIRECTFX");
        if (es != null) {
            return es.getSystemId();
        } else {
            return null;
        }
    }

    /**
     * Maps RFQ to Request and QUOTED to Quick Trade. Any other classification, or no request at
     * all, gives an empty string, and getTrades then skips the trade. getTrades calls this twice
     * for each kept trade.
     */
    protected String getRequestClassification(FXTrade aTrade) {
        String formattedName = "";
        Request request = getRequest(aTrade);
        if (request == null || request.getRequestClassification() == null) {
            return formattedName;
        }
        String clsfShortName = request.getRequestClassification().getShortName();
        if (clsfShortName.equals("RFQ"))
            formattedName = "Request";
        else if (clsfShortName.equals("QUOTED"))
            formattedName = "Quick Trade";
        return formattedName;
    }

    public static void main(String[] args) {

        SummaryTradeReportC report = new SummaryTradeReportC();
        try {
            // setArguments runs before run so that any -since date is already in place.
            report.setArguments(args);
            report.run();
        } catch (Exception e) {
            // A logger is looked up here because main is static and cannot reach the instance log.
            Log slog = LogFactory.getLog(SummaryTradeReportC.class);
            slog.error("Error when creating report", e);
        }
    }
}
