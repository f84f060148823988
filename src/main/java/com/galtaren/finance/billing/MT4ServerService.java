/*
 * Reconciles MT4 trades in a MySQL database with FXI dealing requests read through EclipseLink for
 * one time window, and prints comma-separated report sections to standard output. main reads its
 * settings and loads MT4 rows opened or closed in the window, plus tickets still at status 0 in
 * MT4_REC_STATUS. It ties those tickets to FXI order numbers through an HTTP journal query.
 * findFXIDealByTime pairs each request with its MT4 leg, and validate files the pairs into static
 * verified and mismatch collections that are never cleared. main then runs further matching passes
 * and the report, writing MT4_REC_STATUS rows when PERSISTMT4STATE is true and, in any case, for
 * unresolved MT4-only rows.
 */
package com.galtaren.finance.billing;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.fx.FXLegDealingPriceC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ScrollableCursor;

/**
 * All members are static. main drives one run, and the helpers share results through the static
 * collections below and through the local maps main passes in by reference.
 */
public class MT4ServerService
{
	/**
	 * The mismatch collections are filled only by validate, one CompositeRecord per pair that
	 * fails that check. The risk sections of the report print the entries whose
	 * verifiedPostProcess is still false.
	 */
	private static final Collection<CompositeRecord> userMisMatch = new ArrayList<CompositeRecord>();
	private static final Collection<CompositeRecord> mismatchedTickets = new ArrayList<CompositeRecord>();
	/**
	 * Keyed by FXI order number, so the close-leg pass in main can fall back to a price-mismatched
	 * open by that number and still count the open as confirmed.
	 */
	private static final HashMap<String, CompositeRecord> mismatchedPrice = new HashMap<String, CompositeRecord>();
	private static final Collection<CompositeRecord> mismatchedOrderType = new ArrayList<CompositeRecord>();
	private static final Collection<CompositeRecord> cpMisMatch = new ArrayList<CompositeRecord>();
	private static final Collection<CompositeRecord> fillAmountMisMatch = new ArrayList<CompositeRecord>();
	
	/**
	 * Pairs that passed validate, keyed by FXI order number: open legs here and close legs in
	 * FXIClosedVerifiedRecords. A close counts as reconciled only after main also confirms its
	 * open leg, or after it finds that the open lies before the window.
	 */
	private static final HashMap<String, CompositeRecord> FXIOpenVerifiedRecords = new HashMap<String, CompositeRecord>();
	private static final HashMap<String, CompositeRecord> FXIClosedVerifiedRecords = new HashMap<String, CompositeRecord>();
	
	/**
	 * Close pairs whose open leg main could not confirm. The list keeps insertion order for the
	 * chain search, and the map indexes the same objects by MT4 ticket so later passes can mark
	 * them by ticket.
	 */
	private static final List<CompositeRecord> FXIClosedUnVerifiedRecords = new ArrayList<CompositeRecord>();
	private static final HashMap<String, CompositeRecord> FXIClosedUnVerifiedRecordsMap = new HashMap<String, CompositeRecord>();
	
	/**
	 * Fill factor per symbol, parsed from the CPS property. getFillFactor and validate consult it
	 * only for XAU/USD and XAG/USD. An FXI filled amount matches when it equals the MT4 volume
	 * times the factor, which is 1000 for every other symbol.
	 */
	private static final HashMap<String, Integer> cpsHashMap = new HashMap<String, Integer>();

	/**
	 * Expects three arguments: args[0] and args[1] are minute counts back from now for the start
	 * and end of the window, and args[2] is the properties file path. A missing argument or a
	 * non-integer minute count throws right after the banner lines.
	 */
	public static void main(String[] args
	) {
		System.out.println("DEBUG :  MT4 Recon Report Version  : 2.7");
		System.out.println(" REPORT ID   :  " + System.currentTimeMillis());
		System.out.println("\n");
		
		String url = null;
		String dbUser = null ;
		String dbUserPassword = null;
		FileInputStream propsFile = null;
		// Negated so that Calendar.add moves back in time; arguments 30 and 5 give a window from
		// 30 minutes ago to 5 minutes ago.
		int fromMinute = 0-Integer.parseInt(args[0]);
		int toMinute   = 0-Integer.parseInt(args[1]);
		String fileLocation = args[2];
		System.out.println("  DEBUG   :  FILE LOCATION   :  "  +  fileLocation); 
		try {
			propsFile = new FileInputStream(fileLocation);
		} catch (FileNotFoundException fne) {
			System.out.println(" DEBUG  :  Unable to read properties file :" + fne.getLocalizedMessage());
			// A missing file ends the process with exit status 1. A load failure below is only
			// logged, and any property not loaded is then null.
			System.exit(1);
		} 
		
		Properties sqlpropsFile = new Properties();
		try {
			sqlpropsFile.load(propsFile);
		} catch (IOException e1) {
			System.out.println("Exception while reading properties file " +e1.getLocalizedMessage());
		} 
		dbUser = sqlpropsFile.getProperty("username");
		dbUserPassword = sqlpropsFile.getProperty("password");
		url = sqlpropsFile.getProperty("connection");
		// MT4Groups and FXIGroups are semicolon-separated lists. FXIMT4User is combined with each
		// FXI group as user@group when findFXIDealByTime looks up the request owners.
		String MT4Groups = sqlpropsFile.getProperty("MT4Groups");
		String FXIGroups = sqlpropsFile.getProperty("FXIGroups");
		String FXIMT4userId = sqlpropsFile.getProperty("FXIMT4User");
		String cps = sqlpropsFile.getProperty("CPS");
		// Host and port of the journal service that populateCommentsHash queries over HTTP; the
		// port must parse as an integer.
		String mt4LogURL = sqlpropsFile.getProperty("MT4_LOG_HOST");
		String mt4LogPort = sqlpropsFile.getProperty("MT4_LOG_PORT");
		// Boolean.parseBoolean returns false for an absent property, so report rows are persisted
		// only when the value is true in any letter case.
		boolean persistMT4State = Boolean.parseBoolean(sqlpropsFile.getProperty("PERSISTMT4STATE"));
		
		System.out.println("DEBUG   : CPS " + cps); 
		// CPS holds two symbol and factor pairs separated by semicolons, for example
		// XAU/USD;1;XAG/USD;50, and needs at least four tokens. The factors fill cpsHashMap before
		// any matching runs.
		if(cps != null) {
			String cpValues[] = cps.split(";");
			if(cpValues[0] != null && cpValues[1] != null) {
				cpsHashMap.put(cpValues[0], Integer.valueOf(cpValues[1]));
			}
			
			if(cpValues[2] != null && cpValues[3] != null) {
				cpsHashMap.put(cpValues[2], Integer.valueOf(cpValues[3]));
			}
		}
		
		System.out.println("   DEBUG   :  Persistence State Enabled   " + persistMT4State);
		// Statements on MT4_REC_STATUS, which keeps one row per ticket, leg (OPEN or CLOSE) and
		// FXI order. populateMT4Status writes status 1 for reported pairs. reconcileMT4Only writes
		// 0 the first time a row is found unresolved and 2 when it is still unresolved on a later
		// run.
		String insertMT4Status = "   INSERT INTO MT4_REC_STATUS (ORDERTYPE,MT4TICKET, FXIORDERNUMBER,STATUS,OPENTIME,CLOSETIME)  VALUES( ?, ?, ?, ?,?,?)";
		String queryMT4Status = " SELECT COUNT(*) FROM MT4_REC_STATUS WHERE MT4TICKET = ? AND ORDERTYPE = ?";
		String queryMT4TicketStatus = " SELECT STATUS FROM MT4_REC_STATUS WHERE MT4TICKET = ? AND ORDERTYPE = ? AND FXIORDERNUMBER = ? ";
		String updateMT4TicketStatus = " UPDATE MT4_REC_STATUS SET STATUS = ? WHERE MT4TICKET = ? AND ORDERTYPE = ? AND FXIORDERNUMBER = ? ";
		String queryMT4FXIStatus = " SELECT COUNT(*) FROM MT4_REC_STATUS WHERE FXIORDERNUMBER = ? ";
		// Each MT4 group becomes a prefix match on MT4_USERS.GROUP, and the matches are joined
		// with OR. The group text goes into the SQL as written, so groups A and B give GROUP LIKE
		// 'A%' OR GROUP LIKE 'B%'.
		String[] groups = MT4Groups.split(";");
		StringBuilder groupBuilder = new StringBuilder(256);
		int groupCounter = 1;
		// The twelve columns, symbol through ticket, are what deriveRecord reads by position, and
		// the UNION half below repeats the same list. The four placeholders select rows opened or
		// closed inside the window. The same SQL is bound again for the widened open search later,
		// so these must stay its only parameters.
		groupBuilder.append(" SELECT  SYMBOL,  VOLUME, OPEN_TIME, OPEN_PRICE, CLOSE_TIME, CLOSE_PRICE, " )
		.append( " COMMENT, TIMESTAMP, MODIFY_TIME,CMD,  LOGIN, TICKET FROM MT4_TRADES " )
		.append( " WHERE  ((OPEN_TIME BETWEEN ? AND ?) " )
		.append( " OR (CLOSE_TIME BETWEEN ? AND ?)) " )
		.append( " AND LOGIN IN " );
		groupBuilder.append(" (SELECT MT4_USERS.LOGIN FROM MT4_USERS where  ");
		
		for (String group : groups) {
			groupBuilder.append(" MT4_USERS.GROUP LIKE ");
			groupBuilder.append("'").append(group).append("%").append("'");
			if (groupCounter < groups.length) {
				groupBuilder.append("  OR ");
				groupCounter++;
			}
		}
		// CMD 0 and 1 are the only command codes kept; populateForPrices reads 0 as buy and 1 as
		// sell on an open leg.
		groupBuilder.append(" ) AND CMD IN (0,1)   ");
		groupBuilder.append("   UNION  ");
		
		/* tickets still marked unresolved (status 0) in MT4_REC_STATUS */
		groupBuilder.append( " SELECT  SYMBOL,  VOLUME, OPEN_TIME, OPEN_PRICE, CLOSE_TIME, CLOSE_PRICE, " )
		.append( " COMMENT, TIMESTAMP, MODIFY_TIME,CMD,  LOGIN, TICKET FROM MT4_TRADES A, MT4_REC_STATUS B " )
		.append( " WHERE  B.MT4TICKET = A.TICKET " )
		.append( " AND B.STATUS=0 " )
		.append( " ORDER BY OPEN_TIME DESC " );

		// validate looks this facade up by the name TradeStateFacade on each Trade, so the
		// registration has to happen before findFXIDealByTime runs.
		FacadeFactory.setFacade( "TradeStateFacade", Trade.class, TradeStateFacadeC.class );

		Connection conn = null;
		try {
			// Loads the MySQL JDBC driver by class name. URL and credentials come from the
			// properties file, and every later MySQL lookup opens a connection with the same
			// settings.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			conn = DriverManager.getConnection(url, dbUser,dbUserPassword);
			PreparedStatement statement = conn.prepareStatement(groupBuilder.toString());
			
			// minute, second, millisecond
			Calendar fromCal = Calendar.getInstance();
			// The window runs from args[0] minutes before now (second 0) to args[1] minutes before
			// now (second 59) in the JVM's default time zone.
			fromCal.add(Calendar.MINUTE,fromMinute);
			// Seconds and milliseconds are set after the minute shift. With the clock at 10:47:23
			// and arguments 30 and 5, the window runs from 10:17:00.000 to 10:42:59.000.
			fromCal.set(Calendar.SECOND,0);
			fromCal.set(Calendar.MILLISECOND,0);

			Calendar toCal = Calendar.getInstance();
			toCal.add(Calendar.MINUTE,toMinute);
			toCal.set(Calendar.SECOND,59);
			toCal.set(Calendar.MILLISECOND,0);

			Timestamp fromDate = new Timestamp(fromCal.getTime().getTime());
			Timestamp toDate   = new Timestamp(toCal.getTime().getTime());
			System.out.println("DEBUG : fromStartDate  :" + fromDate);
			System.out.println("DEBUG : toDate  :" + toDate);

			// Parameters 1 and 2 bound OPEN_TIME and parameters 3 and 4 bound CLOSE_TIME, so a row
			// qualifies when either time falls in the window, ends included.
			statement.setTimestamp(1, fromDate);
			statement.setTimestamp(2, toDate);
			statement.setTimestamp(3, fromDate);
			statement.setTimestamp(4, toDate);

			//EXECUTE MYSQL 

			HashMap<String, Record> MT4Records = new HashMap<String, Record>();
			// Maps each ticket to every Record derived from its row. One row can give an open leg,
			// a close leg and an unverified or risk entry, each a separate object.
			HashMap<String, ArrayList<Record>> MT4TicketRecords = new HashMap<String, ArrayList<Record>>();
			HashMap<String, Record> FXIRecords = new HashMap<String, Record>();

			// FXI close requests with no matching MT4 leg, keyed by MT4 ticket.
			// FXIUnResolvedOpenRecords below keeps the remaining FXI requests, keyed by FXI order
			// number.
			HashMap<String, Record> FXIUNVerifiedRecords = new HashMap<String, Record>();
			Collection<Record> MT4OnlyRecords = new ArrayList<Record>();

			Collection<Record> MT4RiskPositionRecords = new ArrayList<Record>();
			// Rows whose comment names another ticket after a '#', such as from #12345. The
			// partial-fill and split-ticket passes try to chain these rows together.
			Collection<Record> unVerifiedMT4Tickets = new ArrayList<Record>();
			HashMap<String, Record> FXIUnResolvedOpenRecords = new HashMap<String, Record>();
			// Maps each ticket to its reconciled flag. Every ticket read starts false, and the
			// passes below set it true or false as they decide. A later copy of this map decides
			// which tickets the risk sections print.
			HashMap<String, Boolean> MT4TicketResolved = new HashMap<String, Boolean>();
			// Holds FXI requests refused because another request already claimed the same ticket
			// leg, plus double postings that populateMT4Status finds while the report is being
			// persisted.
			List<Record> FXIRiskPositions = new ArrayList<Record>();

			long now = new Date().getTime();
			System.out.println("DEBUG   : SQL QUERY  : " + statement.toString());
			ResultSet rset = statement.executeQuery(); 
			long endtime = new Date().getTime();
			// Whole seconds only; integer division drops the remainder.
			long delta=(endtime-now)/1000;
			System.out.println("DEBUG: Time taken to execute SQL query - " + delta);
			
			HashMap<String, CommentInfo> commentsHash = new HashMap<String, CommentInfo>(); 
			// Runs before the rows are read, so each ticket can be tied to the FXI order numbers
			// the journal records for its open and its close.
			populateCommentsHash(mt4LogURL, mt4LogPort, fromDate, toDate, commentsHash);
			// populate openComment and close comment hash.
			
			while (rset.next()) {
				
				// deriveRecord builds a new Record on every call, so each leg or entry taken from
				// this row below is its own object with its own flags.
				Record debugRecord = deriveRecord(rset);
				
				System.out.println("DEBUG :  MT4 Ticket RAW:" + debugRecord);
				String comment = rset.getString(7);
				String splitComment[] = comment.split(" ");
				
				String orderNo = null;
				
				ArrayList<Record> records = new ArrayList<Record>(); 
				
				boolean commentChecked = false;
				
				// Keyed by the ticket column as text. populateCommentsHash uses the first
				// comma-separated token after Position in a journal line as the matching key.
				CommentInfo commentInfo = commentsHash.get(debugRecord.MT4Ticket);
				if(commentInfo == null) {
					System.out.println("DEBUG :  Comment info null for MT4Ticket : " + debugRecord.MT4Ticket);
				}
				else {
					// Only the journal's first open order number is used, and the open leg is kept
					// only when its open time lies in the window, ends included. commentChecked is
					// set whenever the open time is not after toDate. An open dropped for being
					// before fromDate therefore still keeps the row out of the fallback risk entry
					// below.
					if(commentInfo.openOrderNoList.size()>0) {
						Record record = deriveRecord(rset);
						record.orderNo = commentInfo.openOrderNoList.get(0);
						if(!record.openTime.after(toDate)) {
							if(!record.openTime.before(fromDate)) {
								record.MT4Open = true;
								populateForPrices(rset, record);
								MT4Records.put(record.orderNo, record);
								records.add(record);
							} //open time and from date validation
							else {
								System.out.println("DEBUG  : dropping Open part of MT4 ticket for open time  : " + record.MT4Ticket);
							}
							commentChecked = true;
						}//open time and todate validation
					}//open comments found in hash
					// The close leg follows the same rule on close time. A trade that is still
					// open carries a 1970 close time, which is earlier than fromDate, so only its
					// open leg is kept. commentChecked is set whenever the journal lists a close,
					// whatever its time.
					if(commentInfo.closeOrderNoList.size()>0) {
						Record record = deriveRecord(rset);
						record.orderNo = commentInfo.closeOrderNoList.get(0);
						if(!record.closeTime.after(toDate)) {
							if(!record.closeTime.before(fromDate)) {
								record.MT4Close = true;
								populateForPrices(rset, record);
								MT4Records.put(record.orderNo, record);
								records.add(record);
							}
								// close time and from date validation

						} // close times and todate validation
						else {
							System.out.println("DEBUG  : dropping Close part of MT4 ticket for close time  : " + record.MT4Ticket);
						}
						commentChecked = true;
					}// close comment found in hash
				} // else of comment info not null 
				
				// A row with no journal leg whose comment has from or to and a '#', but no C:, is
				// treated as an unverified split ticket, for example from #12345.
				if(((comment.contains("from") || comment.contains("to")) && !comment.contains("C:")
				&& !commentChecked  && comment.contains("#"))) {
					Record record = deriveRecord(rset);
					System.out.println("DEBUG : MT4 Unverified Record Entry :" +  record);
					unVerifiedMT4Tickets.add(record); 
					records.add(record);
					commentChecked = true;
				}

				// This check runs whatever happened above. A row closed inside the window whose
				// comment has an O and no C is also listed as a risk position, for example a
				// comment O:123 on a ticket closed at 10:30 in a 10:17 to 10:42 window.
				if(!rset.getTimestamp(5).after(toDate)
				&& !rset.getTimestamp(5).before(fromDate)
				&& rset.getString(7).indexOf("C") == -1
				&& rset.getString(7).indexOf("O") != -1) {
					Record record = deriveRecord(rset);
					System.out.println("DEBUG : MT4 Risk Positions Record Entry Comment :" + rset.getString(7));
					System.out.println("DEBUG : MT4 Risk Positions Record Entry :"    +     record);
					MT4RiskPositionRecords.add(record);
					records.add(record);
					commentChecked = true;
				}

				// Rows not classified above become risk positions. Every row therefore yields at
				// least one Record, unless commentChecked was set by a journal leg that was then
				// dropped, in which case the list stays empty.
				if(!commentChecked) {
					Record record = deriveRecord(rset);
					System.out.println("DEBUG : MT4 Risk Positions Record Entry :"    +     record);
					MT4RiskPositionRecords.add(record);
					records.add(record);
				}
					
				// UNION removes identical rows, so a ticket found both in the window and at status
				// 0 gives one entry here.
				MT4TicketRecords.put(rset.getString(12), records);
				if(records.size()>0) {
					System.out.println("DEBUG : MT4 RECORD :" + records.get(0));
				}
				MT4TicketResolved.put(rset.getString(12),false);
			}

			statement.close();
			conn.prepareStatement(groupBuilder.toString());

			// The MySQL connection is closed before the FXI query, and the later lookups open
			// their own connections.
			conn.close();

			System.out.println("DEBUG : After processing MT4 MySql Records");
			System.out.println("   DEBUG  : TOTAL NUMBER OF MT4 RECORDS  : " + MT4TicketRecords.keySet().size());
			// Loads the FXI requests created in the window and pairs each one with MT4Records by
			// order number. It fills the static verified and mismatch collections and the local
			// unverified, unresolved and risk collections passed here. It does not read the null
			// broker and date arguments.
			findFXIDealByTime(null, null, null, MT4Records, FXIUNVerifiedRecords, FXIRecords, FXIUnResolvedOpenRecords, FXIRiskPositions,fromDate,toDate, FXIGroups, FXIMT4userId, cpsHashMap, MT4TicketResolved);

			// Pass 1: a close pair is reconciled only together with its open. When the ticket's
			// open time is in the window, the open leg must be a verified or price-mismatched
			// pair. Otherwise the open predates the window and the close is accepted on its own.
			for(CompositeRecord compositeRecord : FXIClosedVerifiedRecords.values()) {
				String token = compositeRecord.mt4Record.comment;
				
				boolean validateForTimeStamp = false;
				Timestamp openTimestamp = compositeRecord.mt4Record.openTime; 

				if(!openTimestamp.after(toDate) ) {
					if(!openTimestamp.before(fromDate)) {
						System.out.println("DEBUG : fromDate : " + fromDate + " Open Timestamp : " + openTimestamp);
						validateForTimeStamp = true;
					}//from date validation
				} 
				
				if(validateForTimeStamp) {
					String openOrderNo = null;
					// Returns the order number of the ticket's last MT4Open record, or null when
					// the open leg was dropped or the journal listed none.
					openOrderNo = getOpenOrderNumber(MT4TicketRecords, compositeRecord);
					
					if(null != openOrderNo) {
						System.out.println("    DEBUG   :  comment   close verified process :" + token);
						CompositeRecord openRecord = FXIOpenVerifiedRecords.get(openOrderNo);
						
						boolean priceMismatched = false;
						// The open pair may have failed only on price. Finding it in
						// mismatchedPrice still counts as a confirmed open, through
						// priceMismatched.
						if(openRecord == null) {
							compositeRecord.comment = "Open Order not found for FXI Order No : " + openOrderNo;
							System.out.println("Debug :  " + compositeRecord.comment);
							openRecord = mismatchedPrice.get(openOrderNo);
							if(openRecord != null) {
								priceMismatched = true;
							}
							
						}
						// When neither condition holds, the close keeps verifiedPostProcess false
						// and moves to the unverified lists at the end of this iteration.
						if(openRecord!=null
						&& ((openRecord.FXiRecord.verified
								&& openRecord.mt4Record.verified)||priceMismatched)) {
							System.out.println("Debug :  Open Record  verified" + openRecord.FXiRecord);
							System.out.println("Debug :  close Record  verified" + compositeRecord.FXiRecord);
							compositeRecord.verifiedPostProcess = true;
							openRecord.verifiedPostProcess = true;
							MT4TicketResolved.put(compositeRecord.FXiRecord.MT4Ticket, true);
						} // open verified
					} // open order no found
				} //open time validation
				else {
					
					// The open lies before the window, so the close is accepted. The unresolved
					// FXI open carrying the ticket's open order number, if there is one, is marked
					// verified, and so is every Record of the ticket.
					compositeRecord.verifiedPostProcess = true;
					String openOrderNo = null;
					
					System.out.println("  DEBUG  : Unverified Close " + compositeRecord.FXiRecord);
					
					openOrderNo = getOpenOrderNumber(MT4TicketRecords, compositeRecord);

					if(openOrderNo != null) {
						Record openRecord = FXIUnResolvedOpenRecords.get(openOrderNo);
						
						if(openRecord!=null && !validateForTimeStamp) {
							openRecord.verified = true;
							System.out.println("    DEBUG   :  OPEN RECORD : " + openRecord + "   VERIFED   " +openRecord.verified);
						}
					}
					
					
					System.out.println("  DEBUG  :  MT4 TICKET VERIFIED IN POST OPEN TIME : " + compositeRecord.FXiRecord.MT4Ticket);
					// Looked up by the FXI record's ticket. validate has already required that
					// ticket to equal the MT4 ticket whenever the FXI request carries one other
					// than 0.
					List<Record> records = MT4TicketRecords.get(compositeRecord.FXiRecord.MT4Ticket);
					for(Record record : records) {
						System.out.println("   DEBUG   : FXIUNVERCLOSE MT4 STATUS TRUE :  " + record);
						record.verified =  true;	
					}
					
					MT4TicketResolved.put(compositeRecord.FXiRecord.MT4Ticket, true);
					
				} // open time does not come in the bolt range
				
				// Unconfirmed closes are indexed by MT4 ticket and set back to unresolved,
				// whatever pass 1 recorded for the ticket.
				if(!compositeRecord.verifiedPostProcess) {
					System.out.println("DEBUG : close unverified " +compositeRecord.FXiRecord);
					FXIClosedUnVerifiedRecords.add(compositeRecord);
					FXIClosedUnVerifiedRecordsMap.put(compositeRecord.mt4Record.MT4Ticket, compositeRecord);
					System.out.println("DEBUG   : MT4Ticket un Resolved : " + compositeRecord.FXiRecord.MT4Ticket +  " value :" + false);
					MT4TicketResolved.put(compositeRecord.FXiRecord.MT4Ticket, false);
				}
			}

			//find partial fill mismatches
			System.out.println(" DEBUG :Before fill amount mismatch");
			System.out.println("   DEBUG : Fill amt mismatch records size : " + fillAmountMisMatch.size());

			// Pass 2, partial fills, covers only open pairs that validate flagged because the MT4
			// volume times the fill factor differs from the FXI filled amount. missingFilledAmount
			// is the FXI amount less the MT4 volume times 1000. For example, 3000 less 1.0 times
			// 1000 leaves 2000 to be found on other tickets.
			for(CompositeRecord compositeRecord : fillAmountMisMatch) {
				if(compositeRecord.FXiRecord.checkForPartialFill) {
					if(compositeRecord.mt4Record.MT4Open) {
						System.out.println("  DEBUG  :   FXI Open Record MT4 ticket in partial fill :  " + compositeRecord.FXiRecord.MT4Ticket);
						System.out.println("  DEBUG  :   FXI Open Record in partial fill :  " + compositeRecord.FXiRecord.orderNo);
						
						double avgRate = compositeRecord.FXiRecord.averageRate;
						String symbol = compositeRecord.FXiRecord.symbol;
						double missingFilledAmount = compositeRecord.FXiRecord.missingFilledAmount;
						String mt4Ticket = compositeRecord.mt4Record.MT4Ticket;
						String comment = compositeRecord.mt4Record.comment;
						
						String token[] = comment.split(" ");
						String closedOrder = null;
						
						double mt4OpenFilledAmount = compositeRecord.mt4Record.filledAmount;
						double FXIOpenRequestedAmount = compositeRecord.FXiRecord.filledAmount;
						
						//Get the Closed order number
						List<Record> records = MT4TicketRecords.get(compositeRecord.mt4Record.MT4Ticket);
						for(Record record : records) {
							if(record.MT4Close) {
								closedOrder = record.orderNo;
							}
						}
						//Get the close verified record from  FXICloseVerified
						if(closedOrder != null) {
							CompositeRecord closedVerifiedRecord = FXIClosedVerifiedRecords.get(closedOrder);
						
							if(closedVerifiedRecord != null) {
								System.out.println(" DEBUG : Close Order : " +closedVerifiedRecord.FXiRecord);
								//Check if the details match.
								OpenCloseRecord openCloseRecord = verifyCompositeRecord(
								compositeRecord.mt4Record.MT4userId,
								avgRate, symbol,
								missingFilledAmount, mt4OpenFilledAmount, FXIOpenRequestedAmount, mt4Ticket, closedVerifiedRecord);
	
								System.out.println("DEBUG :  MT4ticket : " + compositeRecord.mt4Record.MT4Ticket);
								System.out.println("DEBUG :  FXI Record: " + closedVerifiedRecord.FXiRecord.orderNo);
								System.out.println("DEBUG :  missing fill amt :" + missingFilledAmount + "run total :" + openCloseRecord.runningTotal);
	
								List<CompositeRecord> closedOderChain = new ArrayList<CompositeRecord>();
								int recordIndex = 1;
	
								// recordIndex grows by one for each element scanned and drops to 0
								// on each link found, so the loop repeats while a close scan still
								// finds links. With an empty unverified-close list the start value
								// 1 already exceeds the size, so neither the close scan nor the
								// split-ticket search runs.
								while(!openCloseRecord.positionClosed && recordIndex<= FXIClosedUnVerifiedRecords.size()) {
	
									for (CompositeRecord unverifiedRecord : FXIClosedUnVerifiedRecords) {
										if(!unverifiedRecord.verifiedPostProcess) {
											// verifyOpenCloseRecord accepts a close whose comment
											// names the chain's current ticket after '#'. It
											// subtracts that close's FXI amount from
											// missingFillAmount and moves the chain to the close's
											// ticket.
											boolean matchFound = verifyOpenCloseRecord(openCloseRecord, compositeRecord.mt4Record.MT4userId, compositeRecord.mt4Record, unverifiedRecord);
											System.out.println("   DEBUG   :  inside fxiclosedrecords  : " + compositeRecord.mt4Record);
											System.out.println("   DEBUG   :  inside fxiclosedrecords  : " + unverifiedRecord.FXiRecord);
											if(matchFound) {
												recordIndex = 0;
												closedOderChain.add(unverifiedRecord);
												System.out.println("DEBUG : matching fxi unverified fillamt  : " + unverifiedRecord);
											}
											System.out.println("   DEBUG   :  inside fxiclosedrecords  : " + compositeRecord.mt4Record + " matched  : " + matchFound);
										}
										recordIndex++;
									}
	
									if(!openCloseRecord.positionClosed) {
	
										// Split-ticket search: takes unverified MT4 rows with the
										// open leg's exact open price and open time, and keeps
										// those whose ticket after '#' is the chain ticket or
										// another candidate's ticket.
										List<Record> filteredRecords = new ArrayList<Record>();
										//keep unverified MT4 records whose comment refers to a ticket in the key set
										Set<String> recordKeySet = new HashSet<String>();
										recordKeySet.add(openCloseRecord.mt4Ticket);
										for ( Record record1 : unVerifiedMT4Tickets)	{
											if (compositeRecord.mt4Record.openPrice == record1.openPrice
													&&  compositeRecord.mt4Record.openTime.compareTo(record1.openTime) == 0){
												filteredRecords.add(record1);
												recordKeySet.add(record1.MT4Ticket);
											}
										}
										List<Record> validRecords = new  ArrayList<Record>();
										for (Record record1 : filteredRecords) {
											System.out.println(" DEBUG   :  FILTERED RECORD :  " + record1);
											if (record1.comment != null && record1.comment.length() > 0) {
												// Compares the text after the first '#', so from
												// #1001 gives 1001. For a comment without '#',
												// indexOf returns -1, the substring starts at 0 and
												// the whole comment is compared.
												if (recordKeySet.contains(record1.comment.substring(record1.comment.indexOf('#') + 1))) {
													System.out.println(" DEBUG   : VALID  FILTERED RECORD :  " + record1);
													validRecords.add(record1);
												}
												else {
													System.out.println(" DEBUG   :  INVALID  FILTERED RECORD :  " + record1);
												}
											}
										}
										for (Record record1 : validRecords){
											// verifyUnverifiedMT4 subtracts the row's volume times
											// the fill factor and reports a match only once the
											// position is closed; the first match ends this loop.
											boolean matched  = verifyUnverifiedMT4(record1, compositeRecord, closedVerifiedRecord, openCloseRecord, FXIUNVerifiedRecords);
											System.out.println("  DEBUG  :  UNVERIFIEDMT4 TICKET :  " + record1 + "   cn" );
											if(matched) {
												// The chain ticket is now the split row's ticket, so
												// this finds an unconfirmed close stored under that
												// ticket.
												CompositeRecord unverifiedRecord = FXIClosedUnVerifiedRecordsMap.get(openCloseRecord.mt4Ticket);
												
												if(unverifiedRecord != null) {
													System.out.println("  DEBUG CLOSED ORDER CHAIN ADD   : " + unverifiedRecord);
													closedOderChain.add(unverifiedRecord);
												}
											}
											if(openCloseRecord.positionClosed ) {
												record1.verified = true;
												MT4TicketResolved.put(record1.MT4Ticket, true);
											}
											if (matched) 
												break;
										}//for
									} //if(!openCloseRecord.positionClosed)
	
									// A closed position resolves the open pair, any unconfirmed
									// close on the same ticket and every close linked into the
									// chain.
									if(openCloseRecord.positionClosed) {
										compositeRecord.verifiedPostProcess = true;
										compositeRecord.FXiRecord.verified = true;
										compositeRecord.mt4Record.verified = true;
										MT4TicketResolved.put(compositeRecord.mt4Record.MT4Ticket, true);
										
										CompositeRecord compositeRecordFromMap = FXIClosedUnVerifiedRecordsMap.get(compositeRecord.mt4Record.MT4Ticket);
										
										if(compositeRecordFromMap != null) {
											compositeRecordFromMap.FXiRecord.verified = true;
											compositeRecordFromMap.mt4Record.verified = true;
											compositeRecordFromMap.verifiedPostProcess  = true;
											MT4TicketResolved.put(compositeRecordFromMap.FXiRecord.MT4Ticket, true);
											
										}
										
										for ( CompositeRecord compositeRecord1 : closedOderChain )	{
											compositeRecord1.FXiRecord.verified = true;
											compositeRecord1.mt4Record.verified = true;
											compositeRecord1.verifiedPostProcess = true;
											MT4TicketResolved.put(compositeRecord1.mt4Record.MT4Ticket, true);
										}
									}
										
								}//while
							} // close compositre record, fill amount mismatch
						} //closed order is present.
					} //mt4 open
				} //if for partial fills.
			}//for	(CompositeRecord compositeRecord : fillAmountMisMatch) {

			System.out.println(" DEBUG :After fill amount mismatch");
			System.out.println("  DEBUG :     ===  FXIClosedUnverified records  processing stage 1 ====");

			// Pass 3: each close still unconfirmed is compared with every unresolved FXI open on
			// user, symbol, filled amount and rate. The FXI amount must equal the MT4 volume times
			// the fill factor, so 0.5 EUR/USD gives 500, and the FXI rate must equal the MT4 open
			// price. The scan does not stop at a match, so several opens can be marked for one
			// close.
			for(CompositeRecord compositeRecord : FXIClosedUnVerifiedRecords) {
				if(!compositeRecord.verifiedPostProcess) {
					System.out.println("   DEBUG   :  inside fxiclosedrecords  : " + compositeRecord.FXiRecord);
					for(Record oracleRecord : FXIUnResolvedOpenRecords.values()) {
						System.out.println("  DEBUG  :  processing loop for  closed Oracle open orderid :" + oracleRecord);
						if(oracleRecord.MT4userId.equals(compositeRecord.mt4Record.MT4userId)  ) {
							if(oracleRecord.MT4Symbol.equals(compositeRecord.mt4Record.MT4Symbol)) {
								int fillFactor = getFillFactor(oracleRecord.MT4Symbol);
								if( oracleRecord.filledAmount == compositeRecord.mt4Record.filledAmount * fillFactor) {
									if(oracleRecord.averageRate == compositeRecord.mt4Record.openPrice) {
										compositeRecord.verifiedPostProcess = true;
										compositeRecord.FXiRecord.verified = true;
										compositeRecord.mt4Record.verified = true;
										MT4TicketResolved.put(compositeRecord.mt4Record.MT4Ticket, true);
										oracleRecord.verified = true;
									}
									else {
										System.out.println("  DEBUG   :  price does not match");
									}
								}
								else {
									System.out.println("   DEBUG   :  volume does not match");
								}
							}
							else {
								System.out.println("  DEBUG  :  Symbol does not match");
							}
						}
						else {
							System.out.println("  DEBUG   :  userid does not match");
						}
					}

					System.out.println("  close unverified : " + compositeRecord.FXiRecord);
				}
			}
			System.out.println("  DEBUG :     ===  FXIClosedUnverified records  processing stage 1 complete ====");

			System.out.println(" DEBUG :After FXI closed un verified records process");

			// Pass 4 covers split tickets not settled yet. A C in the comment names a close order;
			// otherwise the close is found through the ticket after '#'. The close trade's volume
			// is added to this row's volume before matching against unverified FXI closes.
			for(Record record : unVerifiedMT4Tickets) {
				if(!record.riskPosition && !record.verified
				&& (record.comment.contains("to") || record.comment.contains("from"))) {
					
					double unFilledAmount = record.filledAmount;
					CompositeRecord closedVerifiedRecord = null;
					if(record.comment.indexOf('C') != -1) {
						String closedOrder = null;
						//"from C #233326"
						try {
							// Takes the characters from two past the first C up to the first
							// space, so C:123 from #5 gives 123. When the first space comes before
							// that start, substring throws and the order is treated as absent.
							closedOrder = record.comment.substring(record.comment.indexOf('C')+2,record.comment.indexOf(" "));
						}
						catch (StringIndexOutOfBoundsException si) {
							closedOrder = null;
						}
						
						if(closedOrder != null) {
							System.out.println("   DEBUG   :  IN UNVERIFIEDMT4 RECORDS LOOP CLOSED ORDER No  : " + closedOrder);
							closedVerifiedRecord = FXIClosedVerifiedRecords.get(closedOrder);

							System.out.println("   DEBUG   :  IN UNVERIFIEDMT4 RECORDS LOOP CLOSED ORDER  : " + closedVerifiedRecord);
							if(closedVerifiedRecord != null && !closedVerifiedRecord.verifiedPostProcess ) {
	
								if(closedVerifiedRecord.mt4Record.comment.indexOf('O') == -1) {
									// filledAmount is in MT4 lots. The close's lots are added here,
									// and the caller's fill factor converts the sum to the FXI
									// amount, for example (0.5 + 1.0) * 1000 = 1500.
									unFilledAmount = unFilledAmount + closedVerifiedRecord.mt4Record.filledAmount;
								}
							}
							else if(closedVerifiedRecord != null && closedVerifiedRecord.verifiedPostProcess) {
								// A close already settled by an earlier pass passes its result
								// straight to this row.
								record.verified =  closedVerifiedRecord.verifiedPostProcess;
								System.out.println("   DEBUG   :  IN UNVERIFIEDMT4 MT4 RECORD   : " + record);
							}
						}
					}
					else {
						// No C: the ticket after '#' leads to the other ticket's Records. The
						// first of them with a C in its comment triggers the lookup, and the order
						// number is still cut from this row's own comment, as above.
						String MT4Ticket = record.comment.substring(record.comment.indexOf('#')+1, record.comment.length());
						ArrayList<Record> mt4Records = MT4TicketRecords.get(MT4Ticket);

						if(mt4Records!=null && mt4Records.size()>0) {
							for(Record mt4Record : mt4Records) {
								if(mt4Record.comment.indexOf('C')!= -1) {
									String closedOrder = null;
									try { closedOrder = record.comment.substring(record.comment.indexOf('C')+2,record.comment.indexOf(" "));} catch (StringIndexOutOfBoundsException si) {closedOrder=null;}
									
									if(closedOrder != null) {
										closedVerifiedRecord = FXIClosedVerifiedRecords.get(closedOrder);
										if(closedVerifiedRecord != null && closedVerifiedRecord.mt4Record.comment.indexOf('O') == -1) {

											unFilledAmount = unFilledAmount + closedVerifiedRecord.mt4Record.filledAmount;
											
										}
										break;
									}
								}
							}
						}
					}
					
					boolean verified = false;
					
					// Matching runs only when a close pair was found and is not yet settled. The
					// outcome is copied to both sides of that pair, to this row and to the row's
					// ticket.
					if(closedVerifiedRecord!=null && !closedVerifiedRecord.verifiedPostProcess) {
						verified = verifyUnverifiedFXI(FXIUNVerifiedRecords.values(), record, unFilledAmount, fromDate, toDate, MT4Records);
						closedVerifiedRecord.FXiRecord.verified = verified;
						closedVerifiedRecord.mt4Record.verified = verified;
						closedVerifiedRecord.verifiedPostProcess = verified;
						MT4TicketResolved.put(record.MT4Ticket, verified);

						record.verified = verified;
					}
				}
			}	// for(MT4Record : unVerifiedTickets)
			System.out.println(" DEBUG :After unVerifiedMT4Tickets");
			System.out.println("  DEBUG  : Before Processing MT4 Only Records, size of FXIUNVerifiedRecords " + FXIUNVerifiedRecords.size());

			// Each unsettled row is tried against the unverified FXI closes and then, when it
			// opened inside the window, against the unresolved FXI opens; the second result
			// replaces the first.
			for(Record record : MT4OnlyRecords) {
				if(!record.verified) {
					System.out.println("   DEBUG    :   MT4 RECORD INSIDE MT4ONLY :  "  + record);
					boolean verify = verifyUnverifiedFXI(FXIUNVerifiedRecords.values(), record, record.filledAmount, fromDate, toDate, MT4Records);
					record.verified = verify;
					MT4TicketResolved.put(record.MT4Ticket, verify);
					System.out.println("   DEBUG    :   MT4 RECORD INSIDE MT4ONLY after close process  :  "  + record + "  VERIFIED  : " + verify);
					
					boolean validateForTimeStamp = false;
					Timestamp openTimestamp = record.openTime; 

					if(!openTimestamp.after(toDate) ) {
						if(!openTimestamp.before(fromDate)) {
							validateForTimeStamp = true;
						}//from date validation
					}
					else {
						System.out.println("   DEBUG  INVALID OPEN TIME STAMP IN MT4RiskPositionRecords PROCESSING :  "  + openTimestamp);
					}
					
					if(validateForTimeStamp) {
						verify = verifyUnverifiedFXI(FXIUnResolvedOpenRecords.values(), record, record.filledAmount, fromDate, toDate, MT4Records);
						record.verified = verify;
						MT4TicketResolved.put(record.MT4Ticket, verify);
						System.out.println("   DEBUG    :   MT4 RECORD INSIDE MT4ONLY after open process  :  "  + record + "  VERIFIED  : " + verify);
					}
					else {
						System.out.println("   DEBUG OPEN TIME NOT VALID FOR MT4 RISK POSITIONS  :  "  + record);
					}
					System.out.println("  DEBUG   :  MT4Only Record post process Ticket  :  " + record + "  verified  :  "  + verify);
				}
			}

			System.out.println(" DEBUG :After MT4OnlyRecords");
			//after mt4 onlyreconcile, check
			for(Record record : MT4RiskPositionRecords) {
				// A comment containing cancelled settles the ticket without any matching.
				if(record.comment.contains("cancelled")) {
					record.verified = true;
					MT4TicketResolved.put(record.MT4Ticket, true);
					continue;
				}
				
				// Uses the same two steps as the MT4-only pass. notes records which step failed,
				// and the open step's outcome replaces the close step's when it runs. Rows flagged
				// riskPosition are skipped.
				if(!record.riskPosition && !record.verified) {
					boolean verify = false;

					System.out.println(" DEBUG :   MT4 Risk Position Records processing MT4 Record :  " + record);
					verify = verifyUnverifiedFXI(FXIUNVerifiedRecords.values(), record,  record.filledAmount, fromDate, toDate, MT4Records);
					System.out.println(" DEBUG :   MT4 Risk Position post verify for close unverified, verified : " + verify);
					record.verified = verify;
					MT4TicketResolved.put(record.MT4Ticket, verify);
					if(!verify) {
						record.notes = " MT4 verify failed for Close FXI records";
						System.out.println(" DEBUG  : verify failed for Record for close: " + record);
					}

					boolean validateForTimeStamp = false;
					Timestamp openTimestamp = record.openTime; 

					if(!openTimestamp.after(toDate) ) {
						if(!openTimestamp.before(fromDate)) {
							validateForTimeStamp = true;
						}//from date validation
					}
					else {
						System.out.println("   DEBUG  INVALID OPEN TIME STMAP IN MT4RiskPositionRecords PROCESSING :  "  + openTimestamp);
					}
					
					if(validateForTimeStamp) {
						verify = verifyUnverifiedFXI(FXIUnResolvedOpenRecords.values(), record, record.filledAmount, fromDate, toDate, MT4Records);
						record.verified = verify;
						MT4TicketResolved.put(record.MT4Ticket, verify);
					}
					else {
						System.out.println("   DEBUG OPEN TIME NOT VALID FOR MT4 RISK POSITIONS  :  "  + record);
					}
					
					if(!verify) {
						record.notes = " MT4 verify failed failed for Open FXI records";
						System.out.println(" DEBUG  : verify failed for Record : " + record);
					}
					System.out.println("  DEBUG  :   Before putting in MT4TicketResolved  " + record.MT4Ticket + " value  : " + verify);
					MT4TicketResolved.put(record.MT4Ticket, verify);
				}
			}
			
			
			//process the mt4 status records
			HashMap<String, Boolean> MT4TicketResolvedCopy = (HashMap<String, Boolean>) MT4TicketResolved.clone();
			
			// Ticket pass over tickets still unresolved. It reads MT4TicketResolved and writes
			// only MT4TicketResolvedCopy, which the risk sections use. Every key came from a row
			// read above, and that row also stored the ticket's list in MT4TicketRecords.
			for(String key : MT4TicketResolved.keySet()) {
				if(!MT4TicketResolved.get(key) ) {
					System.out.println("  DEBUG   :   MT4Ticket : " + key + "  state  : " + MT4TicketResolved.get(key));
					ArrayList<Record> records = MT4TicketRecords.get(key); 
					
					boolean verified = false;
					// verified and riskPosition are shared by all Records of the ticket. A Record
					// that reaches no branch keeps the previous Record's values, and the copy ends
					// up holding the last Record's result.
					boolean riskPosition = true;
					
					for(Record record : records) {
						String orderNo = record.orderNo;
						System.out.println("  DEBUG  : Order number in MT4 Resolve Copy" +orderNo);
						
						// Open leg with a validated but unsettled open pair, on a trade that also
						// closed in the window: if the comment has no C, the trade is matched
						// against unresolved FXI opens; if it has a C, verified stays false. The
						// open pair's verifiedPostProcess takes the outcome.
						if(record.MT4Open) {
							CompositeRecord openRecord = FXIOpenVerifiedRecords.get(orderNo);
							
							if(openRecord!=null && !openRecord.verifiedPostProcess) {

								if(!record.closeTime.after(toDate) 
								&& !record.closeTime.before(fromDate)) {

									if(record.comment.indexOf('C') != -1) {
										String closedOrder = null;
										try { closedOrder = record.comment.substring(record.comment.indexOf('C')+2,record.comment.indexOf(" "));} catch (StringIndexOutOfBoundsException si) {closedOrder=null;}
										
										if(closedOrder!=null) {
											CompositeRecord closeRecord = FXIClosedVerifiedRecords.get(closedOrder);
											if(closeRecord!= null) {
												System.out.println("  DEBUG   :  closeRecord in MT4Resolve :"  + closeRecord.FXiRecord);
											}
											if(closeRecord != null && !closeRecord.verifiedPostProcess) {

												CompositeRecord unverCloseRecord = FXIClosedUnVerifiedRecordsMap.get(closeRecord.mt4Record.MT4Ticket);
												
												
												if(unverCloseRecord!= null) {
													System.out.println("  DEBUG   :  closeRecord in MT4Resolve :"  + closeRecord.FXiRecord);
												}
												
												if(unverCloseRecord!= null  && !unverCloseRecord.verifiedPostProcess) {

													System.out.println("  DEBUG   :  Inside MT4TicketResolved.keySet() unverclosed : " + unverCloseRecord + " status  :" + verified);
													
													verified = false;
													riskPosition = true;
													
												}
											}
										}	
									}
									else {
										System.out.println("   DEBUG  : Record in MT4Resolve for close process" + record );
										boolean verify = verifyUnverifiedFXI(FXIUnResolvedOpenRecords.values(), record, record.filledAmount, fromDate, toDate, MT4Records);
										System.out.println("  DEBUG   : record in MT4Resolve : ");
										
										verified = verify;
										riskPosition = !verify;
									}
								}

								System.out.println("  DEBUG  : openRecord in MT4Ticket Resolve, : " + openRecord.FXiRecord + "   value  :" + verified );
								openRecord.verifiedPostProcess = verified;
							}
							else if(openRecord!=null && openRecord.verifiedPostProcess){
								verified = true;
								riskPosition = false;
								System.out.println("  DEBUG   :  Open verified close  : " + openRecord + "  " + verified);
							}
						}//open mt4 record
						else {
							// A close leg, or a Record that is not an open leg, is matched against
							// the unverified FXI closes.
							System.out.println("  DEBUG   : record in MT4Resolve  for type close: ");
							boolean verify = verifyUnverifiedFXI(FXIUNVerifiedRecords.values(), record, record.filledAmount, fromDate, toDate, MT4Records);
							System.out.println("  DEBUG   : record in MT4Resolve  for type close: verify status  :" + verify);
							verified = verify;
							riskPosition = !verify;
						}
						System.out.println("  DEBUG  : MT4TicketResolvedCopy Key : " + key + "   value  :" + verified);
						MT4TicketResolvedCopy.put(key, verified);
						record.verified = verified;
						record.riskPosition = riskPosition;
					}
				} //if valid 
			} //for keyset of mt4 tickets.

			// Gathers the MT4 tickets of FXI opens and closes still unmatched, for a direct lookup
			// by ticket whatever the trade time. Opens without a ticket go to openList for the
			// widened-window search.
			List<String> ticketIdsList = new ArrayList<String>();

			List<Record> openList = new ArrayList<Record>();
			
			for (Record record : FXIUnResolvedOpenRecords.values()) {
				if(!record.verified) { //Unresolved to check for genuinely unresolved open records.
					System.out.println("  DEBUG Fxi Unresolved Open  Record :" + record);
					if(record.MT4Ticket != null) {
						System.out.println(" DEBUG  :  open record added for MT4 lookup  :" + record);
						ticketIdsList.add(record.MT4Ticket);
						System.out.println(" DEBUG  : post open record added for MT4 lookup  :" + record);
					}
					else {
						openList.add(record);
						System.out.println("  MT4 Ticket not available for Open Record :  " + record);
					}
				}
			}

			for (Record record : FXIUNVerifiedRecords.values()) {
				if(!record.verified && record.MT4Ticket != null) { //Unverified to check for genuinely unverified close records
					System.out.println("  DEBUG  :  Inside unverified close record" + record.orderNo + " Mt4 Ticket : "  + record.MT4Ticket);
					ticketIdsList.add(record.MT4Ticket);
					System.out.println(" DEBUG Record Type  :" + record);
				}
			}

			List<Record> statusUnResolvedRecords = new ArrayList<Record>();

			// One placeholder per ticket, so three tickets give IN (?,?,?).
			if(ticketIdsList.size()>0){
				StringBuilder ticketQuery = new StringBuilder(128);
				ticketQuery.append( " SELECT  SYMBOL,  VOLUME, OPEN_TIME, OPEN_PRICE, CLOSE_TIME, CLOSE_PRICE, " )
				.append( " COMMENT, TIMESTAMP, MODIFY_TIME,CMD,  LOGIN, TICKET FROM MT4_TRADES " )
				.append(" WHERE  TICKET IN ( " );

				int ticketCount = 1;
				for (String ticket :  ticketIdsList) {
					ticketQuery.append("?");
					if(ticketCount<ticketIdsList.size()) {
						ticketQuery.append(",");
					}
					ticketCount++;
				}
				ticketQuery.append(")");
				Connection tktconn = DriverManager.getConnection(url, dbUser,dbUserPassword);
				PreparedStatement ticketStatement = tktconn.prepareStatement(ticketQuery.toString());
				int ticketIndex = 1;
				for (String ticket :  ticketIdsList) {
					ticketStatement.setString(ticketIndex++, ticket);
				}
				System.out.println("DEBUG   : SQL QUERY  : " + ticketStatement.toString());
				ResultSet tktrset = ticketStatement.executeQuery(); 

				List<Record> ticketList = new ArrayList<Record>();
				while (tktrset.next()) {
					Record ticketRecord = deriveRecord(tktrset);
					ticketList.add(ticketRecord);
					System.out.println("DEBUG   : Inside ticket list  " + ticketRecord);
				}
				ticketStatement.close();
				tktconn.close();

				// resolveMT4Ticket compares each unmatched FXI record with every fetched trade, by
				// open price for opens and by close price for closes, and adds failures to
				// statusUnResolvedRecords.
				for (Record record : FXIUnResolvedOpenRecords.values()){
					resolveMT4Ticket(ticketList, record, true, MT4Records,statusUnResolvedRecords);
				}

				for (Record fxiRecord : FXIUNVerifiedRecords.values()) {
					resolveMT4Ticket(ticketList, fxiRecord, false, MT4Records,statusUnResolvedRecords);
				}
			}

			// Opens with no ticket: the main query runs again over a short span after toDate to
			// catch MT4 trades opened just after the window.
			if(openList.size()>0) {
				System.out.println("   DEBUG   :  Before openList Process start");
				Connection openreqConn = DriverManager.getConnection(url, dbUser,dbUserPassword);
				PreparedStatement statementOpen = openreqConn.prepareStatement(groupBuilder.toString());
				Calendar openCal = Calendar.getInstance();
				// minute, second, millisecond
				openCal.set(Calendar.MINUTE,toDate.getMinutes()+1);
				openCal.set(Calendar.SECOND,toDate.getSeconds());
				openCal.set(Calendar.MILLISECOND,0);
				
				Timestamp openDate = new Timestamp(openCal.getTime().getTime());

				statementOpen.setTimestamp(1, toDate);
				statementOpen.setTimestamp(2, openDate);
				statementOpen.setTimestamp(3, toDate);
				statementOpen.setTimestamp(4, openDate);
				System.out.println("  DEBUG   :   toDate,   openDate " + toDate + "  " + openDate);

				System.out.println("  DEBUG   :  SQL QUERY FOR UNKNOWN OPENS  :"+statementOpen.toString());
				ResultSet rsetOpen = statementOpen.executeQuery(); 

				List<Record> openMT4Records = new ArrayList<Record>();
				while (rsetOpen.next()) {
					Record openRecord = deriveRecord(rsetOpen);
					System.out.println("  DEBUG   MT4 RECORD IN Enhanced time span : "+ openRecord);
					openMT4Records.add(openRecord);
				}

				rsetOpen.close();
				openreqConn.close();

				// matched is shared by all pairs and is not reset for each pair. When the comment
				// gives no order number, the earlier value stays in place.
				boolean matched = false;
				for(Record openRecord : openList) {
					System.out.println("  DEBUG   : FXI RECORD - OPEN LIST  :  " + openRecord);
					for(Record mt4Record : openMT4Records) {
						System.out.println("  DEBUG   : MT4 RECORD - OPEN MT4 RECORDS  :  " + mt4Record );


						int fillFactor = getFillFactor(openRecord.MT4Symbol);
						if(openRecord.MT4userId.equals(mt4Record.MT4userId) ) {
							// Compares the FXI filled amount with the MT4 volume times the fill
							// factor as exact doubles.
							if(openRecord.filledAmount ==  mt4Record.filledAmount*fillFactor) {
								if(openRecord.MT4Symbol.equals(mt4Record.MT4Symbol) && openRecord.averageRate == mt4Record.openPrice) {
									if(mt4Record.comment != null) {
										// getOpenOrderNumber(String) takes the digits after the
										// first token starting with O, so O:456 gives 456. That
										// number must equal the FXI order number.
										String orderNumber = getOpenOrderNumber(mt4Record.comment);

										if(orderNumber != null) {
											if(orderNumber.equalsIgnoreCase(openRecord.orderNo)) {
												matched = true;

											} 
											else {
												matched=false;
												System.out.println("   DEBUG   :  Order no does not match in Enhanced Time  " + mt4Record.orderNo);
											}
										}
									}
									else {
										matched = true;
									}

									if(matched) {
										MT4Records.put(openRecord.orderNo, mt4Record);
										System.out.println("    DEBUG   : Adding MT4 Record for Order No  : " + openRecord.orderNo + "   mt4 record  :" + mt4Record);
									}
									if(!matched) {
										System.out.println("DEBUG   :   ADDING UNRESOLVED  :" + openRecord);
										// Record does not override equals, so contains checks
										// identity and the same FXI object is listed only once.
										if(!statusUnResolvedRecords.contains(openRecord)) {
											statusUnResolvedRecords.add(openRecord);
										}
										System.out.println("    DEBUG   : VALIDATION FAILED IN ENHANCED TIME FOR  " + openRecord.orderNo + "   mt4 record  :" + mt4Record);
										
									} 
									
									openRecord.verified = matched;
									System.out.println("    DEBUG   : Open  Record in unsolved open list :  " + openRecord + "  verified   :" + matched);

								} 
							}
							else {
								System.out.println("   DEBUG     :   FILLED AMT MISMATCH  ");
							}
						}
						else {
							System.out.println(" OPEN LIST USERID DOES NOT MATCH" );
						}						
					}//mt4 records
				}//open list 
			}// open list ends
			
			System.out.println("    DEBUG    :   BEFORE UNRESOLVED MT4 REC STATUS PROCESSING");
			// Unmatched FXI opens are looked up in MT4_REC_STATUS by order number. A status 1 row
			// from an earlier run marks them verified and attaches that row's MT4 trade.
			List<Record> statusUnResolvedOpenRecords = new ArrayList<Record>();

			for(Record record :  FXIUnResolvedOpenRecords.values())  {
				if(!record.verified) 
					statusUnResolvedOpenRecords.add(record);
			}
			
			if(statusUnResolvedOpenRecords.size()>0) {
				List<Object[]> statusRecordsList = executeMT4RecQuery(url, dbUser, dbUserPassword, statusUnResolvedOpenRecords,false);
				validateUnknownFXI( MT4Records,  MT4TicketRecords,  statusUnResolvedOpenRecords, statusRecordsList,  true,  false);
			}

			System.out.println(" BEFORE STATUS UNRESOLVED PROCESSING ");
			System.out.println("  statusUnResolvedRecords size  : " + statusUnResolvedRecords.size());
			if(statusUnResolvedRecords.size()>0) {
				// FXI records that failed the direct ticket match or the widened-window match get
				// the same status lookup.
				List<Object[]> statusRecordsList = executeMT4RecQuery(url, dbUser, dbUserPassword, statusUnResolvedRecords,false);
				validateUnknownFXI( MT4Records,  MT4TicketRecords,  statusUnResolvedRecords, statusRecordsList,  true,  false);
			}//if

			List<Record> statusUnResolvedMT4Records = new ArrayList<Record>();
			for(Record record : MT4OnlyRecords) {
				if(!record.verified) {
					statusUnResolvedMT4Records.add(record);
				}
			}

			if(statusUnResolvedMT4Records.size()>0) {
				// Looked up by order number, without attaching the trade.
				List<Object[]> statusRecordsList = executeMT4RecQuery(url, dbUser, dbUserPassword, statusUnResolvedMT4Records,false);
				validateUnknownFXI( MT4Records,  MT4TicketRecords,  statusUnResolvedMT4Records, statusRecordsList,  false,  false);
			}//if


			List<Record> statusUnResolvedMT4RiskRecords = new ArrayList<Record>();
			for(Record record : MT4RiskPositionRecords) {
				if(!record.verified) {
					statusUnResolvedMT4RiskRecords.add(record);
				}
			}

			if(statusUnResolvedMT4RiskRecords.size()>0) {
				// Risk rows are looked up by MT4 ticket, because deriveRecord sets no order number
				// on them.
				List<Object[]> statusRecordsList = executeMT4RecQuery(url, dbUser, dbUserPassword, statusUnResolvedMT4RiskRecords,true);
				validateUnknownFXI( MT4Records,  MT4TicketRecords,  statusUnResolvedMT4RiskRecords, statusRecordsList,  false,  true);
			}//if

			List<Record> statusUnVerifiedMT4RiskRecords = new ArrayList<Record>();
			for(Record record : unVerifiedMT4Tickets) {
				if(!record.verified) {
					statusUnVerifiedMT4RiskRecords.add(record);
				}
			}

			if(statusUnVerifiedMT4RiskRecords.size()>0) {
				List<Object[]> statusRecordsList = executeMT4RecQuery(url, dbUser, dbUserPassword, statusUnVerifiedMT4RiskRecords,true);
				validateUnknownFXI( MT4Records,  MT4TicketRecords,  statusUnVerifiedMT4RiskRecords, statusRecordsList,  false,  true);
			}

			System.out.println(" Report for MT4 Recon \n");
			System.out.println(" From Date :   " + fromDate + "\n" );
			System.out.println("To  Date  :  " + toDate + "\n");

			// Auto-commit is off, but persistMT4Status and updateMT4Status commit after each
			// statement, so every status row is written on its own.
			Connection insertConn = DriverManager.getConnection(url, dbUser,dbUserPassword);
			insertConn.setAutoCommit(false);
			PreparedStatement queryStatement = insertConn.prepareStatement(queryMT4Status);
			PreparedStatement queryStatusStatement = insertConn.prepareStatement(queryMT4TicketStatus);
			PreparedStatement updateStatusStatement = insertConn.prepareStatement(updateMT4TicketStatus);
			PreparedStatement insertStatement = insertConn.prepareStatement(insertMT4Status.toString());
			PreparedStatement queryFXIStatement = insertConn.prepareStatement(queryMT4FXIStatus);

			// printHeaderOnce makes a section print its header once, before its first row; it is
			// reset to true before each group of sections.
			boolean printHeaderOnce = true;
			if(FXIOpenVerifiedRecords.size()>0) {
				System.out.println("  ==============  FXI Open Verified Records =============  \n\n");
				printHeaders("FXIOPENVERIFIED");
				System.out.println("\n");

				for (CompositeRecord compositeRecord : FXIOpenVerifiedRecords.values()) {
					printMT4Info("FXIOPENVERIFIED", compositeRecord.mt4Record);
					printFXIinfo("",compositeRecord.FXiRecord);
					System.out.println("\n");
					// Rows reach MT4_REC_STATUS only when PERSISTMT4STATE is true.
					// populateMT4Status may instead file the FXI record in FXIRiskPositions as a
					// double posting, and that list is printed in a later section.
					if(persistMT4State)
					populateMT4Status(queryStatement,insertStatement,queryFXIStatement,compositeRecord.FXiRecord, compositeRecord.mt4Record, FXIRiskPositions,"OPEN",insertConn, updateStatusStatement);
				}
				printHeaderOnce = false;
			}

			// FXI opens settled by the later passes. Each one takes its MT4 trade from MT4Records
			// or, failing that, from the first Record stored for the FXI record's ticket.
			for (Record record : FXIUnResolvedOpenRecords.values()) {
				if(record.verified) {
					if(printHeaderOnce) {
						printHeaders("FXIOPENVERIFIED");
						printHeaderOnce = false;
					}
					System.out.println("   DEBUG    :  FXIUnresolved open records print");
					Record mt4Record = MT4Records.get(record.orderNo);
					if(mt4Record == null) {
						mt4Record = MT4TicketRecords.get(record.MT4Ticket).get(0);
					}
					record.notes = "";
					if(mt4Record!= null) {
						printMT4Info("FXIOPENVERIFIED", mt4Record);
						printFXIinfo("",record);
						System.out.println("\n");
						if(persistMT4State)
						populateMT4Status(queryStatement,insertStatement,queryFXIStatement,record, mt4Record, FXIRiskPositions,"OPEN",insertConn, updateStatusStatement);
					}
					else {
						System.out.println("   DEBUG MT4 RECORD NULL FOR  FXI IN PRINTING   :" + record);
						printFXIinfo("FXIOPENVERIFIED", record);
					}
					System.out.println("\n");
				}
			}
			
			printHeaderOnce = true;
			// Partial-fill opens print as open-verified only when a chain closed them; the rest
			// appear in the multiple fill section.
			if(fillAmountMisMatch.size()>0) {
				System.out.println("  ==============  FXI Reconcile partial fill Records ============= \n\n ");

				for(CompositeRecord compositeRecord : fillAmountMisMatch) {
					if(compositeRecord.verifiedPostProcess) {
						printMT4Info("FXIOPENVERIFIED", compositeRecord.mt4Record);
						printFXIinfo("",compositeRecord.FXiRecord);
						System.out.println("\n");
						if(persistMT4State)
						populateMT4Status(queryStatement,insertStatement,queryFXIStatement,compositeRecord.FXiRecord, compositeRecord.mt4Record, FXIRiskPositions,"OPEN",insertConn, updateStatusStatement);

						System.out.println("\n");
					}
				}
			}

			if(FXIOpenVerifiedRecords.size()>0) {
				System.out.println("\n\n");
			}

			if(FXIClosedVerifiedRecords.size()>0) {
				System.out.println("  ==============  FXI Closed Verified Records ============= \n\n ");
				printHeaders("FXICLOSEVERIFIED");
				System.out.println("\n");

				for (CompositeRecord compositeRecord : FXIClosedVerifiedRecords.values()) {
					// A close pair prints only when a later pass settled it and its FXI side is
					// still marked verified.
					if(compositeRecord.verifiedPostProcess && compositeRecord.FXiRecord.verified) {
						printMT4Info("FXICLOSEVERIFIED", compositeRecord.mt4Record);
						printFXIinfo("",compositeRecord.FXiRecord);
						System.out.println("\n");
						if(persistMT4State)
						populateMT4Status(queryStatement,insertStatement,queryFXIStatement,compositeRecord.FXiRecord, compositeRecord.mt4Record, FXIRiskPositions,"CLOSE",insertConn, updateStatusStatement);

						System.out.println("\n");
					}
				}
				printHeaderOnce = false;
			}



			// Closes settled by passes 2 and 3 print in the same section; the header flag carries
			// over from the verified closes above.
			for(CompositeRecord compositeRecord : FXIClosedUnVerifiedRecords) {
				if(compositeRecord.verifiedPostProcess && compositeRecord.FXiRecord.verified) {
					if(printHeaderOnce) {
						printHeaders("FXICLOSEVERIFIED");
						printHeaderOnce = false;
					}
					printMT4Info("FXICLOSEVERIFIED", compositeRecord.mt4Record);
					printFXIinfo("",compositeRecord.FXiRecord);
					compositeRecord.FXiRecord.notes = "";
					System.out.println("\n");
					if(persistMT4State)
					populateMT4Status(queryStatement,insertStatement,queryFXIStatement,compositeRecord.FXiRecord, compositeRecord.mt4Record, FXIRiskPositions,"CLOSE",insertConn, updateStatusStatement);

					System.out.println("\n");
				}
			}

			// FXI closes settled by the later passes, each with its MT4 trade found the same way
			// as for the opens.
			for (Record fxiRecord : FXIUNVerifiedRecords.values()) {
				if(fxiRecord.verified) {
					Record mt4Record = MT4Records.get(fxiRecord.orderNo);
					if(mt4Record == null) {
						mt4Record = MT4TicketRecords.get(fxiRecord.MT4Ticket).get(0);
					}
					if(printHeaderOnce) {
						printHeaders("FXICLOSEVERIFIED");
						printHeaderOnce = false;
					}
					fxiRecord.notes = "";
					if(mt4Record != null) {
						printMT4Info("FXICLOSEVERIFIED", mt4Record);
						printFXIinfo("",fxiRecord);
						System.out.println("\n");
						if(persistMT4State)
						populateMT4Status(queryStatement,insertStatement,queryFXIStatement,fxiRecord, mt4Record, FXIRiskPositions,"CLOSE",insertConn, updateStatusStatement);
	
						System.out.println("\n");
					}
					else {
						System.out.println("   DEBUG   :  MT4 RECORD NULL FOR  FXI IN PRINTING   :" + fxiRecord);
						printFXIinfo("FXICLOSEVERIFIED", fxiRecord);
						System.out.println("\n");
					}
				}
			}

			System.out.println("\n\n");

			printHeaderOnce = true;
			// The three MT4 lists share one header flag, so together they form a single
			// MT4VERIFIED section.
			if(unVerifiedMT4Tickets.size()>0) {

				System.out.println("  ============== MT4 verified records ============= \n\n ");
				System.out.println("\n");
				for (Record record : unVerifiedMT4Tickets) {
					if(record.verified) {
						if(printHeaderOnce) {
							printMT4Header("MT4VERIFIED", true);
							System.out.println("\n");
							printHeaderOnce = false;
						}
						record.notes = "";
						printMT4Info("MT4VERIFIED", record);
						System.out.println("\n");
					}
				}

				System.out.println("\n\n");
			}

			if(MT4OnlyRecords.size()>0) {
				for(Record record : MT4OnlyRecords) {
					if(record.verified) {
						if(printHeaderOnce) {
							printMT4Header("MT4VERIFIED", true);
							System.out.println("\n");
							printHeaderOnce = false;
						}
						record.notes = "";
						printMT4Info("MT4VERIFIED", record);
						System.out.println("\n");
					}
				}
			}

			if(MT4RiskPositionRecords.size()>0) {
				for (Record record : MT4RiskPositionRecords) {
					if(record.verified) {
						if(printHeaderOnce) {
							printMT4Header("MT4VERIFIED", true);
							System.out.println("\n");
							printHeaderOnce = false;
						}
						record.notes = "";
						printMT4Info("MT4VERIFIED", record);
						System.out.println("\n");
					}
				}
			}

			printHeaderOnce = true;
			System.out.println(" ---------------Risk position Records Section------------     \n");
			System.out.println("\n\n");
			
			// Each mismatch section prints every entry that no later pass settled.
			if(userMisMatch.size()>0) {
				System.out.println("----------------  User MisMatch Records. ------------------\n\n ");
				printHeaders("USERMISMATCH");
				System.out.println("\n");
				for(CompositeRecord compositeRecord : userMisMatch) {
					if(!compositeRecord.verifiedPostProcess) {
						printMT4Info("USERMISMATCH", compositeRecord.mt4Record);
						printFXIinfo("",compositeRecord.FXiRecord);
						System.out.println("\n");
					}
				}
				System.out.println("\n\n");
			}

			if(mismatchedPrice.size()>0) {
				System.out.println("----------------  Price MisMatch Records. ------------------\n\n ");
				printHeaders("MISMATCHEDPRICE");
				System.out.println("\n");
				for(CompositeRecord compositeRecord : mismatchedPrice.values()) {
					if(!compositeRecord.verifiedPostProcess) {
						printMT4Info("MISMATCHEDPRICE", compositeRecord.mt4Record);
						printFXIinfo("",compositeRecord.FXiRecord);
						System.out.println("\n");
					}
				}
				System.out.println("\n\n");
			}

			if(mismatchedTickets.size()>0) {
				System.out.println("----------------  Ticket MisMatch Records. ------------------\n\n ");
				printHeaders("MISMATCHEDTICKETS");
				System.out.println("\n");
				for(CompositeRecord compositeRecord : mismatchedTickets) {
					if(!compositeRecord.verifiedPostProcess) {
						printMT4Info("MISMATCHEDTICKETS", compositeRecord.mt4Record);
						printFXIinfo("",compositeRecord.FXiRecord);
						System.out.println("\n");
					}
				}
				System.out.println("\n\n");
			}

			if(mismatchedOrderType.size()>0) {
				System.out.println("----------------  Order Type MisMatch Records. ------------------\n\n ");
				printHeaders("MISMATCHEDORDTYPE");
				System.out.println("\n");
				for(CompositeRecord compositeRecord : mismatchedOrderType) {
					if(!compositeRecord.verifiedPostProcess) {
						printMT4Info("MISMATCHEDORDTYPE", compositeRecord.mt4Record);
						printFXIinfo("",compositeRecord.FXiRecord);
						System.out.println("\n");
					}
				}
				System.out.println("\n\n");
			}

			if(cpMisMatch.size()>0) {
				System.out.println("----------------  Currency Pair MisMatch Records. ------------------\n\n ");
				printHeaders("CPMISMATCH");
				System.out.println("\n");
				for(CompositeRecord compositeRecord : cpMisMatch) {
					if(!compositeRecord.verifiedPostProcess) {
						printMT4Info("CPMISMATCH", compositeRecord.mt4Record);
						printFXIinfo("",compositeRecord.FXiRecord);
						System.out.println("\n");
					}
				}
				System.out.println("\n\n");
			}

			printHeaderOnce = true;
			// FXI opens still unmatched after all the status lookups.
			if(FXIUnResolvedOpenRecords.size() > 0) {
				System.out.println("  ==============  FXI UnResolved Open Positions =============  \n\n");

				for (Record record : FXIUnResolvedOpenRecords.values()) {
					if(!record.verified) {
						if(printHeaderOnce) {
							printFXIHeader("FXIONLYRISK", true);
							System.out.println("\n");
							printHeaderOnce = false;
						}
						System.out.println("  DEBUG   :   From unresolved open  :" + record);
						printFXIinfo("FXIONLYRISK",record);
						System.out.println("\n");
					}
				}
				System.out.println("\n\n");
			}

			printHeaderOnce = true;
			// Requests refused as duplicate postings, including those added while the sections
			// above were persisted.
			if(FXIRiskPositions.size() > 0) {
				System.out.println("  ==============  FXI multiple postings to the same ticket Risk Position Records =============  \n\n");
				printFXIHeader("FXIONLYRISK", true);
				System.out.println("\n");
				for (Record record : FXIRiskPositions) {
					printFXIinfo("FXIONLYRISK",record);
					System.out.println("\n");
				}
				System.out.println("\n\n");
			}
			
			if(FXIClosedUnVerifiedRecords.size()>0) {
				System.out.println("----------------  FXI Closed Unverified Close ------------------\n\n ");
				for(CompositeRecord compositeRecord : FXIClosedUnVerifiedRecords) {
					// An unconfirmed close prints as close-verified when the ticket pass resolved
					// its ticket; otherwise MT4_REC_STATUS is checked for the ticket's open legs.
					if(!compositeRecord.verifiedPostProcess){
						boolean openVerified = false;
						// A ticket resolved true in the copy is printed as close-verified and
						// persisted.
						if(Boolean.TRUE.equals(MT4TicketResolvedCopy.get(compositeRecord.mt4Record.MT4Ticket))) { 
							System.out.println("DEBUG : Verified  FXI Unverified close  from MT4TicketResolve: " + compositeRecord.FXiRecord); 
							
							if(printHeaderOnce) {
								printHeaders("FXICLOSEVERIFIED");
								printHeaderOnce = false;
							}

							printMT4Info("FXICLOSEVERIFIED", compositeRecord.mt4Record);
							printFXIinfo("",compositeRecord.FXiRecord);
							compositeRecord.FXiRecord.notes = "";
							
							System.out.println("\n");

							if(persistMT4State)
							populateMT4Status(queryStatement,insertStatement,queryFXIStatement,compositeRecord.FXiRecord, compositeRecord.mt4Record, FXIRiskPositions,"CLOSE",insertConn, updateStatusStatement);
							
							System.out.println("\n");
							continue;
						}

						List<Record> records = MT4TicketRecords.get(compositeRecord.mt4Record.MT4Ticket);
						List<Record> statusUnResolvedCloseFXIRecords = new ArrayList<Record>();


						// The ticket's open legs are looked up by FXI order number. A status 1 row
						// from an earlier run confirms the open and keeps this close out of the
						// risk section.
						for(Record record : records) {
							if(record.MT4Open)
								statusUnResolvedCloseFXIRecords.add(record);
						}

						if(statusUnResolvedCloseFXIRecords.size() > 0) {
							List<Object[]> statusRecordsList = executeMT4RecQuery(url, dbUser, dbUserPassword, statusUnResolvedCloseFXIRecords,false);

							for (Object[] results : statusRecordsList) {
								 // results[1] is the MT4_REC_STATUS half of each pair that
								 // executeMT4RecQuery returns.
								 StatusRecord statusRecord = (StatusRecord) results[1];
									
								 if(statusRecord.status == 1) {
					    			 openVerified = true;
					    		 }
					        }
						}

						if(!openVerified) {
							
							if(printHeaderOnce) {
								printHeaders("FXIONLYRISK");
								System.out.println("\n");
								printHeaderOnce = false;
							}

							System.out.println("DEBUG :  FXI Unverified close : " + compositeRecord.mt4Record);
							System.out.println("DEBUG :  FXI Unverified close : " + compositeRecord.FXiRecord);
							printMT4Info("FXIONLYRISK", compositeRecord.mt4Record);
							printFXIinfo("",compositeRecord.FXiRecord);
							System.out.println("\n");
						}
					}
				}
				System.out.println("\n\n");
			}
			
			printHeaderOnce=true;
			
			// Partial-fill open pairs that no chain could close.
			if(fillAmountMisMatch.size()>0) {
				System.out.println("  ==============  Possible multiple fill  Risk Position Records ============= \n\n ");
				for(CompositeRecord compositeRecord : fillAmountMisMatch) {
					if(!compositeRecord.verifiedPostProcess) {
						if(printHeaderOnce) {
							printHeaders("FILLAMTMISMATCH");
							System.out.println("\n");
							printHeaderOnce = false;
						}
						printMT4Info("FILLAMTMISMATCH", compositeRecord.mt4Record);
						printFXIinfo("",compositeRecord.FXiRecord);
						System.out.println("\n");
					}
				}
				System.out.println("\n\n");
			}

			   printHeaderOnce = true;
			//print riskposition records also in this section only
		for (Record record : unVerifiedMT4Tickets) {
			// An unverified split row is printed as MT4 risk unless the ticket pass resolved its
			// ticket in the copy.
			if(!record.verified) {
				boolean failed = true;
				System.out.println(" DEBUG  : Inside unverified MT4 tickets   : " + record);
				if(MT4TicketResolvedCopy.containsKey(record.MT4Ticket)) {
					System.out.println("  DEBUG   : Inside MT4TicketResolvedCopy for unverified tickets, ticket :  " + record.MT4Ticket);
					if(MT4TicketResolvedCopy.get(record.MT4Ticket) == true) {
						System.out.println("  DEBUG   : Inside MT4TicketResolvedCopy for unverified tickets, ticket :  " + record.MT4Ticket + " status :" + failed);
						failed  = false;
					}
				}

				if(failed) {
					if(printHeaderOnce) {
						printMT4Header("MT4RISK", true);
						System.out.println("\n");
						printHeaderOnce = false;
					}
					System.out.println("DEBUG :  mt4risk : Unverified MT4 tickets : " + record);
					printMT4Info("MT4RISK", record);
					System.out.println("\n");
				}
			}
		}

		// Risk-position rows follow the same rule, and a row whose ticket is missing from the copy
		// is printed as well.
		for (Record record : MT4RiskPositionRecords) {
			if(!record.verified) {
				boolean failed = true;
				System.out.println(" DEBUG  : Inside MT4RiskPositionRecords  : " + record);
				if(MT4TicketResolvedCopy.containsKey(record.MT4Ticket)) {
					System.out.println("  DEBUG   : Inside MT4TicketResolvedCopy for MT4RiskPositionRecords tickets, ticket :  " + record.MT4Ticket );
					if(MT4TicketResolvedCopy.get(record.MT4Ticket) == true) {
						System.out.println("  DEBUG   : Inside MT4TicketResolvedCopy for MT4RiskPositionRecords tickets, ticket :  " + record.MT4Ticket + " status :" + failed);
						failed  = false;
					}
				}
				else
					System.out.println("   DEBUG    : ticket not found in mt4ticketresolve  " + record);

				if(failed) {
					if(printHeaderOnce) {
						printMT4Header("MT4RISK", true);
						System.out.println("\n");
						printHeaderOnce = false;
					}
					System.out.println("DEBUG :  mt4risk : MT4 risk tickets : " + record);
					printMT4Info("MT4RISK", record);
					System.out.println("\n");
				}
			}
		}

		printHeaderOnce = true;
		if (MT4OnlyRecords.size() > 0) {
			System.out.println("  ==============  MT4 Only Risk Position Records =============  \n\n");
			// failed is reset for each record, so a resolved ticket does not make later records
			// skip reconcileMT4Only.
			boolean failed = true;
			// MT4-only rows still unresolved go to reconcileMT4Only, which prints each row or
			// records it according to its MT4_REC_STATUS history.
			for(Record record : MT4OnlyRecords) {
				if(!record.verified) {//mt4 only risk position records
					failed = true;
					System.out.println("   DEBUG    :  Inside MT4 Only risk positions   :  " + record);
					if(MT4TicketResolvedCopy.containsKey(record.MT4Ticket) ) {
						System.out.println("  DEBUG   : Inside MT4TicketResolvedCopy for MT4RiskPositionRecords tickets, ticket :  " + record.MT4Ticket );
						if(MT4TicketResolvedCopy.get(record.MT4Ticket) == true) {
							System.out.println("  DEBUG   : Inside MT4TicketResolvedCopy for MT4RiskPositionRecords tickets, ticket :  " + record.MT4Ticket + " status :" + failed);
							failed  = false;
						}
					}
					else
						System.out.println("   DEBUG    : ticket not found in mt4ticketresolve  " + record);

					if(failed) {
						printHeaderOnce = reconcileMT4Only(insertConn, queryStatusStatement,updateStatusStatement,insertStatement, printHeaderOnce,record);
					}
				}
			}
			System.out.println("\n\n");
		}
		// Closing the connection also releases the other statements prepared on it.
		insertStatement.close();
		insertConn.close();

		printHeaderOnce = true;
		if(FXIUNVerifiedRecords.size() > 0) {
			System.out.println("  ==============  FXI Only Risk Position Records =============  \n\n");
			printFXIHeader("FXIONLYRISK", true);
			System.out.println("\n");

			for (Record record : FXIUNVerifiedRecords.values()) {
				if(!record.verified) {
					if(printHeaderOnce) {
						printFXIHeader("FXIONLYRISK", true);
						System.out.println("\n");
						printHeaderOnce = false;
					}
					System.out.println("DEBUG :  FxiUnverified Records : " + record);
					printFXIinfo("FXIONLYRISK",record);
					System.out.println("\n");
				}
			}
			System.out.println("\n\n");
		}

		} catch (SQLException e) {
			// Any Exception in the run is logged to standard output and main returns normally;
			// sections not yet reached are not printed.
			System.out.println("DEBUG  : Exception occured  :" + e.getMessage());
		} catch (ClassNotFoundException e) {
			System.out.println("DEBUG  : Exception occured  :" + e.getMessage());
			e.printStackTrace();
		} catch (InstantiationException e) {
			System.out.println("DEBUG  : Exception occured  :" + e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			System.out.println("DEBUG  : Exception occured  :" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("DEBUG  : Exception occured  :" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Tracks an unresolved MT4-only row across runs through MT4_REC_STATUS, by ticket, leg and
	 * order number. With no row (-1) it inserts status 0 without printing; status 0 is updated to
	 * 2 and printed; status 1 or 2 prints nothing. A row unresolved on three runs is therefore
	 * recorded on the first, printed on the second and silent on the third. Returns the updated
	 * header flag.
	 */
	private static boolean reconcileMT4Only(Connection insertConn,
	PreparedStatement queryStatusStatement, PreparedStatement updateStatusStatement,
	PreparedStatement insertStatement, boolean printHeaderOnce, Record record) throws SQLException {
		String fxiState = null;
		fxiState = record.MT4Open?"OPEN":"CLOSE";
		System.out.println("  DEBUG    :  fxiState   : "  + fxiState);
		System.out.println("  DEBUG    :  open or close  : " + fxiState);
		queryStatusStatement.setString(1, record.MT4Ticket);
		queryStatusStatement.setString(2,fxiState);
		queryStatusStatement.setString(3, record.orderNo);

		ResultSet queryResultSet = queryStatusStatement.executeQuery();
		int tktState = -1;
		// With several matching rows, the last one read decides.
		while(queryResultSet.next()) {
			tktState = queryResultSet.getInt(1);
		}

		if(tktState == 0) {
			updateMT4Status( updateStatusStatement, record,  insertConn,  fxiState,  2,  record.orderNo);
			if(printHeaderOnce) {
				printMT4Header("MT4ONLYRISK", true);
				System.out.println("\n");
				printHeaderOnce = false;
			}
			System.out.println("DEBUG :  mt4risk : MT4 Only Tickets : " + record);
			printMT4Info("MT4ONLYRISK", record);
			System.out.println("\n");
		}
		else if(tktState != 1) {
			if(tktState == -1) {
				persistMT4Status( insertStatement,  record,  insertConn,  fxiState,   0,  record.orderNo);
			}
		}
		return printHeaderOnce;
	}

	/**
	 * Scans all Records of the composite's MT4 ticket; the last open leg wins, and null means
	 * there is none.
	 */
	private static String getOpenOrderNumber( HashMap<String,  ArrayList<Record>> MT4TicketRecords, CompositeRecord compositeRecord ) {
		List<Record> records = MT4TicketRecords.get(compositeRecord.mt4Record.MT4Ticket);
		String openOrderNo = null;
		for(Record record : records) {
			if(record.MT4Open) {
				openOrderNo =  record.orderNo;
			}
		}
		return openOrderNo;
	}

	/**
	 * Queries the /journal endpoint for the window and fills commentInfoHashMap with each ticket's
	 * open and close FXI order numbers. The body is split on <br>. A line containing Position is
	 * an open when it contains Open, and otherwise a close when it contains Close.
	 */
	private static void populateCommentsHash(String mt4LogURL, String mt4LogPort, Timestamp fromDate, Timestamp toDate, HashMap<String, CommentInfo> commentInfoHashMap) {
		HttpClient httpClient = new HttpClient();
		HostConfiguration hostConfig = new HostConfiguration();
		hostConfig.setHost(mt4LogURL, Integer.parseInt(mt4LogPort), "http");
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		System.out.println();
		System.out.println();
		StringBuilder nvPair3Value = new StringBuilder();
		String formattedFromDate = sdf.format(fromDate);
		String formattedToDate = sdf.format(toDate);
		int fromIndex = formattedFromDate.indexOf(":");
		int toIndex = formattedToDate.indexOf(":");
		// The filter is :ID: plus the hour and the tens digit of the minute; in MM/dd/yy HH:mm:ss,
		// characters 9 and 10 are HH and the first colon sits at 11. A window from 10:17:00 to
		// 10:42:59 gives :ID:101 OR :ID:104. The second term is added only when the two tens
		// digits differ.
		nvPair3Value.append(":ID:").append(formattedFromDate.substring(9, 11)).append(formattedFromDate.substring(fromIndex + 1, fromIndex + 2));
		if(!formattedFromDate.substring(fromIndex + 1, fromIndex + 2).equals(formattedToDate.substring(toIndex + 1, toIndex + 2))) {
			nvPair3Value.append(" OR ");
			nvPair3Value.append(":ID:").append(formattedToDate.substring(9, 11)).append(formattedToDate.substring(toIndex + 1, toIndex + 2));
		}
		NameValuePair[] nvPairs = new NameValuePair[3];
		GetMethod getMethod = new GetMethod();
		getMethod.setPath("/journal");
		NameValuePair nvPair1 = new NameValuePair();
		nvPair1.setName("from");
		nvPair1.setValue(sdf.format(fromDate));
		NameValuePair nvPair2 = new NameValuePair();
		nvPair2.setName("to");
		nvPair2.setValue(sdf.format(toDate));
		NameValuePair nvPair3 = new NameValuePair();
		nvPair3.setName("filter");
		nvPair3.setValue(nvPair3Value.toString());

        System.out.println("  DEBUG   :   QUERY  PARAMS  : FROM DATE :  " + fromDate);
        System.out.println("  DEBUG   :   QUERY  PARAMS  : TO DATE :  " + toDate);
        System.out.println("  DEBUG   :   QUERY  PARAMS  : filter :  " + nvPair3Value.toString());
		
		nvPairs[0] = nvPair1;
		nvPairs[1] = nvPair2;
		// For a window longer than 60 minutes, the filter is cut back to the bare :ID: prefix.
		if((toDate.getTime() -fromDate.getTime()) / 1000 / 60 > 60) {
			nvPair3.setValue(":ID:");
			nvPairs[2] = nvPair3;
		}
		else {
			nvPairs[2] = nvPair3;
		}
		getMethod.setQueryString(nvPairs);
		
		try
		{
		  int statusCode = httpClient.executeMethod(hostConfig, getMethod);
		  // A non-200 status is only reported on standard error, and the body is parsed anyway.
		  if(statusCode != 200) System.err.println("Method failed: " + getMethod.getStatusLine());
		  System.out.println("  output String  " + getMethod.getResponseBodyAsString());
         String[] records = getMethod.getResponseBodyAsString().split("<br>");
         for(String record : records) {
             System.out.println(record);
			 if(record.contains("Position")
             ) {
				CommentInfo commentInfo = new CommentInfo();
				String comment = null;
				if(record.contains("Open")) {
					comment = "O:";
				}
				else if(record.contains("Close")) {
					comment = "C:";
				}
            		 	// Takes the text from Position onward. The part after its first space is
            		 	// split on commas, and the first token, the ticket, becomes the map key.
            		 	String posRecord = record.substring(record.indexOf("Position"),record.length()); 
				// text after "Position ", the first comma separated token is the MT4 ticket
				String filter = posRecord.substring(posRecord.indexOf(" ") + 1,posRecord.length());
				String[] tokens = filter.split(",");
				for(String token : tokens) {
					if(token.contains("Order ID")) {
						// Skips the eight characters of Order ID and the space after them, so a
						// token Order ID 12345 gives 12345.
						String orderId = token.substring(token.indexOf("Order ID") + 9,token.length());
						// When the line had neither Open nor Close, comment is null and the
						// concatenation gives text starting with n, so the order number goes into
						// neither list.
						comment =  comment + orderId;
						// The first order number seen for a ticket stores this line's CommentInfo
						// under it; later ones are appended to the lists of the stored object.
						if(comment.startsWith("O")) {
							commentInfo.openOrderNoList.add(orderId);
							if(commentInfoHashMap.containsKey(tokens[0])) {
								commentInfoHashMap.get(tokens[0]).openOrderNoList.add(orderId);
							}
							else {
								commentInfoHashMap.put(tokens[0], commentInfo);
							}
							
						}
						else if(comment.startsWith("C")) {
							commentInfo.closeOrderNoList.add(orderId);
							if(commentInfoHashMap.containsKey(tokens[0])) {
								commentInfoHashMap.get(tokens[0]).closeOrderNoList.add(orderId);
							}
							else {
								commentInfoHashMap.put(tokens[0], commentInfo);
							}
						}
						System.out.println(orderId);
					}
					System.out.println("Token  :" + token);
				}
			} //if(record.contains("Position")
         }
		}
		catch(IOException io) {
			// After an I/O failure the map keeps whatever was parsed, and rows without an entry
			// fall through to the comment-based checks in main.
			io.printStackTrace();
		}
	} 

	/**
	 * For each record, scans the status rows for one with the same MT4 ticket (when useMT4Ticket
	 * is set) or the same FXI order number. A matching status 1 row sets verified, and no row
	 * clears it. With populateMT4Record, the record takes that row's ticket, and MT4Records and
	 * MT4TicketRecords are overwritten with that trade alone.
	 */
	private static void validateUnknownFXI(HashMap<String, Record> MT4Records,
	HashMap<String, ArrayList<Record>> MT4TicketRecords,
	List<Record> statusUnResolvedMT4Records,
	List<Object[]> statusRecordsList, boolean populateMT4Record, boolean useMT4Ticket) {
		for (Record fxiUnknown : statusUnResolvedMT4Records) {
			System.out.println("   DEBUG  FXIUNKNOWN RECORD INSIDE LOOP  :  " + fxiUnknown);
			for (Object[] results : statusRecordsList) {
				Record mt4Record = (Record) results[0];
				StatusRecord statusRecord = (StatusRecord) results[1];
				System.out.println("   DEBUG  STATUS RECORD INSIDE LOOP  :  " + statusRecord);
				System.out.println("   DEBUG  MT4 RECORD INSIDE LOOP  :  " + mt4Record);
				boolean matched = false;
				if(useMT4Ticket) {
					if(statusRecord.MT4Ticket.equals(fxiUnknown.MT4Ticket)) {
						matched = true;
					}
				}
				else {
					if(statusRecord.FXIOrderNumber.equals(fxiUnknown.orderNo)) {
						matched = true;
					}
				}
				
				if(matched) {
					if(statusRecord.status == 1) {
						System.out.println("   DEBUG  STATUS RECORD MATCHES FXI, MT4TICKET :  " + statusRecord.MT4Ticket + "  FXI ORDER  :" + fxiUnknown);
						fxiUnknown.verified = true;
						
						System.out.println("   DEBUG   : ADDING MT4 INFO  :   " + mt4Record);
						if(populateMT4Record) {
							//populate mt4record
							fxiUnknown.MT4Ticket = mt4Record.MT4Ticket;
							MT4Records.put(fxiUnknown.orderNo, mt4Record);
							ArrayList<Record> records = new ArrayList<Record>();
							records.add(mt4Record);
							MT4TicketRecords.put(mt4Record.MT4Ticket, records);
						}
					}
					else {
						System.out.println("   DEBUG  STATUS RECORD NOT MATCHES FXI, MT4TICKET :  " + statusRecord.MT4Ticket + "  FXI ORDER  :" + fxiUnknown);
					}
				}
			}
		}

	}

	/**
	 * Joins MT4_TRADES with MT4_REC_STATUS on ticket and returns one two-element array per row:
	 * the trade as a Record and the status row as a StatusRecord. The filter uses the MT4 ticket
	 * or the FXI order number of the given Records. Every caller passes a non-empty list, since an
	 * empty one would leave IN ( ) with no values.
	 */
	private static List<Object[]>  executeMT4RecQuery(String url,String dbUser, String dbUserPassword, List<Record> statusUnResolvedRecords, boolean useMT4Ticket)
		throws SQLException {
		StringBuilder ticketQuery = new StringBuilder(128);
		ticketQuery.append("SELECT  TRADES.SYMBOL,  TRADES.VOLUME, TRADES.OPEN_TIME, TRADES.OPEN_PRICE, TRADES.CLOSE_TIME,")
		.append("TRADES.CLOSE_PRICE,  TRADES.COMMENT, TRADES.TIMESTAMP, TRADES.MODIFY_TIME,TRADES.CMD,  TRADES.LOGIN, TRADES.TICKET ,")
		.append("STATUS.ORDERTYPE,STATUS.MT4TICKET, STATUS.FXIORDERNUMBER,STATUS.STATUS FROM MT4_TRADES TRADES,");
		if(useMT4Ticket) {
			ticketQuery.append("MT4_REC_STATUS  STATUS WHERE TRADES.TICKET=STATUS.MT4TICKET AND  STATUS.MT4TICKET IN ( ");
		}
		else {
			ticketQuery.append("MT4_REC_STATUS  STATUS WHERE TRADES.TICKET=STATUS.MT4TICKET AND  STATUS.FXIORDERNUMBER IN ( ");
		}

		int ticketCount = 1;
		for (Record ticket :  statusUnResolvedRecords) {
			ticketQuery.append("?");
			if(ticketCount<statusUnResolvedRecords.size()) {
				ticketQuery.append(",");
			}
			ticketCount++;
		}
		ticketQuery.append(")");
		Connection tktconn = DriverManager.getConnection(url, dbUser,dbUserPassword);
		PreparedStatement ticketStatement = tktconn.prepareStatement(ticketQuery.toString());
		int ticketIndex = 1;
		for (Record ticket :  statusUnResolvedRecords) {
			if(useMT4Ticket) {
				ticketStatement.setString(ticketIndex++, ticket.MT4Ticket);
			}
			else {
				ticketStatement.setString(ticketIndex++, ticket.orderNo);
			}
		}
		System.out.println("DEBUG   : SQL QUERY FOR UNKNOWN STATUS: " + ticketStatement.toString());
		ResultSet tktrset = ticketStatement.executeQuery(); 

		List<Object[]> statusRecordsList = new ArrayList<Object[]>();
		System.out.println("DEBUG   : SQL QUERY FOR UNKNOWN STATUS AFTER EXECUTE QUERY ");
		while (tktrset.next()) {
			Object[] results  = deriveStatusRecord(tktrset);
			Record mt4Record = (Record) results[0];
			StatusRecord ticketRecord = (StatusRecord) results[1];
			System.out.println("DEBUG   - STATUS RECORD :  " + ticketRecord);
			System.out.println("DEBUG   - MT4 RECORD    :   " + mt4Record);
			statusRecordsList.add(results);
			System.out.println("DEBUG   : Inside status record list  " + ticketRecord);
		}
		tktrset.close();
		tktconn.close();
		return statusRecordsList;
	}

		/**
		 * Writes a status 1 row for one reported pair. The leg is the FXI record's own leg
		 * whenever it differs from the section label. If the ticket leg already has rows and the
		 * FXI order number appears nowhere in the table, the FXI record is filed as a double
		 * posting instead. Otherwise the rows for this order are updated to 1 and the insert still
		 * runs, and a failure of either is only logged.
		 */
		private static void populateMT4Status(PreparedStatement queryStatement, PreparedStatement insertStatement, 
		PreparedStatement queryFXIStatement, Record FXIRecord,  Record mt4Record,  
		List<Record> fxiRiskPositions,  String openOrClose, Connection insertConn, PreparedStatement updateStatusStatement)  
		throws SQLException 
			{
		String ticketState = null;

		String fxiState = null;
		fxiState = FXIRecord.MT4Open?"OPEN":"CLOSE";
		System.out.println("  DEBUG    :  fxiState   : "  + fxiState);
		System.out.println("  DEBUG    :  open or close  : " + openOrClose);
		queryStatement.setString(1, mt4Record.MT4Ticket);
		if(!fxiState.equals(openOrClose)) {
			System.out.println("  DEBUG    : DISCREPENCY  ");
			ticketState = fxiState;
			queryStatement.setString(2,fxiState);

		}
		else {
			ticketState = openOrClose;
			queryStatement.setString(2,openOrClose);
		}
		System.out.println("  DEBUG    :   TICKET STATUS  :  " + ticketState);
		ResultSet queryResultSet = queryStatement.executeQuery();
		System.out.println(" DEBUG   :  FIRST QUERY INSIDE MT4STATUS :  " + queryStatement.toString());
		int count = 0;

		while(queryResultSet.next()) {
			count = queryResultSet.getInt(1);

		}

		int status = 1;
		String orderNo = FXIRecord.orderNo;

		if(count>0) {
			queryFXIStatement.setString(1, FXIRecord.orderNo);
			ResultSet queryFXIResultSet = queryFXIStatement.executeQuery();
			System.out.println("DEBUG  : QUERY FXI STATEMENT  :  " + queryFXIStatement.toString());
			int fxiCount = 0;
			while(queryFXIResultSet.next()) {
				fxiCount = queryFXIResultSet.getInt(1);
			}
			if(fxiCount <=0) {
				System.out.println("  DEBUG   : DUPLICATE ENTRY FOR TICKET  : " + mt4Record.MT4Ticket + " :  " +  (mt4Record.MT4Open?"OPEN":"CLOSE"));
				FXIRecord.notes = " DOUBLE POSTING OF FXI RECORD TO MT4 TICKET : " + mt4Record.MT4Ticket + " :  " +  (mt4Record.MT4Open?"OPEN":"CLOSE") ;
				fxiRiskPositions.add(FXIRecord);
				return;
			}
			updateMT4Status(updateStatusStatement,  mt4Record,  insertConn,  ticketState,   status,  orderNo);

		}

		persistMT4Status( insertStatement,  mt4Record,  insertConn,   ticketState,   status,  orderNo);

	}
		/**
		 * Inserts one status row and commits it. getYear returns years since 1900, so 70 means
		 * 1970, the close time a still-open trade carries. Such times are stored as 1970-01-01
		 * 00:00:01 in the JVM's time zone. A SQLException is logged with its code, and the run
		 * continues.
		 */
		private static void persistMT4Status( PreparedStatement insertStatement, Record mt4Record,  Connection insertConn,  String ticketState,  int status, String orderNo) throws SQLException
		{
		insertStatement.setString(1, ticketState);
		insertStatement.setString(2, mt4Record.MT4Ticket);
		insertStatement.setString(3, orderNo);
		insertStatement.setInt(4, status);
		if(mt4Record.openTime.getYear() == 70) {
			insertStatement.setTimestamp(5, Timestamp.valueOf("1970-01-01 00:00:01"));
		}
		else {
			insertStatement.setTimestamp(5, mt4Record.openTime);
		}

		if(mt4Record.closeTime.getYear() == 70) {
			insertStatement.setTimestamp(6, Timestamp.valueOf("1970-01-01 00:00:01"));
		}
		else {
			insertStatement.setTimestamp(6, mt4Record.closeTime);

		}
		
		try {

		System.out.println("     DEBUG     :  MT4_REC_STATUS INSERT STATEMENT  :  " + insertStatement.toString());
		insertStatement.executeUpdate();			
		insertConn.commit();

		}
		catch(SQLException sqe) {
			System.out.println("   DEBUG    :   FXI Record already exists : " + orderNo + "  SQE   : " + sqe.getErrorCode() + " :" + sqe.getMessage());
		}
		
	}

		/**
		 * Sets the status of the rows matching ticket, leg and order number, then commits. The
		 * parameter order follows the UPDATE text, and failures are logged, not thrown.
		 */
		private static void updateMT4Status( PreparedStatement updateStatement, Record mt4Record,  Connection insertConn,  String ticketState,  int status, String orderNo) throws SQLException
		{
		updateStatement.setInt(1, status);
		updateStatement.setString(2, mt4Record.MT4Ticket);
		updateStatement.setString(3, ticketState);
		updateStatement.setString(4, orderNo);
		
		try {

		System.out.println("     DEBUG     :  MT4_REC_STATUS INSERT STATEMENT  :  " + updateStatement.toString());
		updateStatement.executeUpdate();			
		insertConn.commit();

		}
		catch(SQLException sqe) {
			System.out.println("   DEBUG    :   FXI Record already exists : " + orderNo + "  SQE   : " + sqe.getErrorCode() + " :" + sqe.getMessage());
		}
		
	}

		/**
		 * Columns 1 to 12 are the trade, read by deriveRecord. Columns 13 to 16 are the status
		 * row's order type, ticket, order number and status, in executeMT4RecQuery's select order.
		 */
		private static Object[] deriveStatusRecord(ResultSet tktrset)
			throws SQLException {
		Object[] results = new Object[2];
		Record mt4Record = deriveRecord(tktrset);
		System.out.println("   DEBUG    :  MT4 RECORD INSIDE DERIVE STATUS RECORD   " + mt4Record);
		StatusRecord statusRecord = new StatusRecord();
		statusRecord.OrderType = tktrset.getString(13);
		statusRecord.MT4Ticket = tktrset.getString(14);
		statusRecord.FXIOrderNumber = tktrset.getString(15);
		statusRecord.status = tktrset.getInt(16);
		results[0] = mt4Record;
		results[1] = statusRecord;		
		return results;
		}

		/**
		 * For an FXI record not yet verified, tries each fetched trade in turn: symbol, FXI amount
		 * equal to volume times fill factor, and user must match, and the ticket too when the FXI
		 * record has one. The first full match registers the trade in mt4Records and returns. Each
		 * failed trade clears both verified flags and lists the FXI record as unresolved. An empty
		 * ticketList changes nothing.
		 */
		private static void resolveMT4Ticket(List<Record> ticketList, Record fxiRecord, boolean open, HashMap<String, Record> mt4Records, List<Record> statusUnResolvedRecords) {
		if(!fxiRecord.verified) {
			System.out.println(" DEBUG  :  Unverified FXI in process : " + fxiRecord);
			for(Record record : ticketList) {
				int fillFactor = getFillFactor(record.MT4Symbol);
				System.out.println(" DEBUG   :   fillfactor : " + fillFactor);
				boolean matched = record.MT4Symbol.equals(fxiRecord.symbol) && fxiRecord.filledAmount == record.filledAmount*fillFactor && fxiRecord.MT4userId.equals(record.MT4userId);
				// till here it is a match. Now we need to check the MT4 Ticket Number.
				if(fxiRecord.MT4Ticket != null &&  !record.MT4Ticket.equals(fxiRecord.MT4Ticket)) {
					System.out.println("  DEBUG   :  RESOLVEMT4TICKETS  TICKETS DO NOT MATCH   : FXIrecord :" + fxiRecord + "  MT4 RECORD  : " + record);
					matched = false;
				}
			
				if(matched) {
					if(open) {
						System.out.println(" DEBUG   :  Check in open");
						System.out.println("  DEBUG  :  Comparing Fxi Open Price   :  " + fxiRecord.averageRate +"  MT4 open price : " + record.openPrice);
						// Opens compare the FXI average rate with the trade's open price; closes,
						// below, compare it with the close price.
						if(fxiRecord.averageRate ==  record.openPrice) {
							matched = true;
							mt4Records.put(fxiRecord.orderNo, record);
							System.out.println("   DEBUG    :  Matched Open order  :  " + fxiRecord.orderNo + "    MT4 Record  :   " + record);

						}
						else {
							matched = false;
							fxiRecord.notes = "Open Price mismatch";
						}
					}//for open
					else { // close
						System.out.println(" DEBUG   :  Check in close");
						System.out.println("  DEBUG  :  Comparing Fxi Open Price   :  " + fxiRecord.averageRate +"  MT4 open price : " + record.closePrice);
						if(fxiRecord.averageRate ==  record.closePrice) {
							matched = true;
							mt4Records.put(fxiRecord.orderNo, record);
							System.out.println("   DEBUG   : Putting MT4 Record for Order No : " + fxiRecord.orderNo + "   MT4 record  : "  + record);
						}
						else {
							matched = false;
							fxiRecord.notes = "Open Price mismatch";
						}
					}
				}//match

				System.out.println(" DEBUG  :  matched record post sql process : " + fxiRecord + "  " + record);
				fxiRecord.verified = matched ;
				record.verified = matched;
				if(matched) {
					System.out.println(" DEBUG  :  matched record post sql process : " + fxiRecord + "  " + record + "   verified  " + matched);
					return;
				}
				else {
					System.out.println("   DEBUG    :  ADDING UNRESOLVED   " + fxiRecord);
					if(!statusUnResolvedRecords.contains(fxiRecord)) {
						statusUnResolvedRecords.add(fxiRecord);
					}
				}

				System.out.println(" DEBUG   :  MT4 Ticket in unverified process : " + record);
				System.out.println(" DEBUG  : ==============================  ");
			}
		}
	}

	/**
	 * Matches an unverified MT4 record against the open composite record and
	 * updates the open/close tracking in openCloseRecord.
	 */
	private static boolean verifyUnverifiedMT4(Record record,
	CompositeRecord compositeRecord,
	CompositeRecord closedVerifiedRecord,
	OpenCloseRecord openCloseRecord, HashMap<String, Record> fxiunVerifiedRecords) {
		// Accepts an unverified split row that belongs to the same open: same user and open price
		// as the open trade, the FXI symbol, and the same open time to the millisecond. Its volume
		// times the fill factor is subtracted from missingFillAmount. For a row still open, 2000
		// missing and a 2.0 lot EUR/USD row give 2000, which closes the position and leaves 0.
		boolean matched = false;

		System.out.println("  ===============    ");
		System.out.println(" UNVERIFIED MT4 RECORD  VERIFYUNVERMT4 : " + record);
		System.out.println(" UNVERIFIED MT4 RECORD  VERIFYUNVERMT4 : " + compositeRecord.FXiRecord);
		if(compositeRecord.mt4Record.MT4userId.equals(record.MT4userId)) {
			if(compositeRecord.mt4Record.openPrice == record.openPrice ) {
				if(compositeRecord.FXiRecord.symbol.equals(record.MT4Symbol)) {
					if(compositeRecord.mt4Record.openTime.compareTo(record.openTime) == 0) {

						int fillFactor = getFillFactor(record.MT4Symbol);

						openCloseRecord.openCloseVerified = true;
						openCloseRecord.FXICloseAmount += record.filledAmount*fillFactor;
						openCloseRecord.positionClosed =
						(openCloseRecord.missingFillAmount == record.filledAmount*fillFactor);
						openCloseRecord.missingFillAmount -= record.filledAmount*fillFactor;
						openCloseRecord.mt4Ticket = record.MT4Ticket;

						// When the split row has itself closed, an unverified FXI close posted to
						// its ticket must exist. positionClosed is then worked out again against
						// that close's filled amount times the fill factor, using the missing
						// amount already reduced. With no such FXI close, both the row and the
						// open pair are flagged as risk and the position stays open.
						if(record.closeTime.getYear() > 70) {

							Record oracleRecord = fxiunVerifiedRecords.get(record.MT4Ticket);

							if(oracleRecord !=null ) { 
								if(oracleRecord.MT4userId.equals(compositeRecord.mt4Record.MT4userId)
									&& oracleRecord.openPrice == compositeRecord.mt4Record.openPrice
									&& oracleRecord.MT4Symbol.equals(compositeRecord.FXiRecord.symbol)) {
									openCloseRecord.positionClosed = (openCloseRecord.missingFillAmount == oracleRecord.filledAmount*fillFactor);
									
								} //validate
							}
							else {
								//no corresponding unverified fxi, risk position.
								record.notes = " Unable to find a matching unverified FXI Record";
								record.riskPosition = true;
								compositeRecord.riskPosition = true;
								compositeRecord.comment = " Unable to find a matching unverified FXI Record";
								compositeRecord.mt4Record.notes = " Unable to find a matching unverified FXI Record ";
								compositeRecord.FXiRecord.notes = " Unable to find a matching unverified FXI Record ";
								openCloseRecord.positionClosed = false;
							}
						} 
						if(openCloseRecord.positionClosed) {
							matched = true;
						}
					}
				}
				else {
					System.out.println("    DEBUG  :  Composite fxi symbol   :  " + compositeRecord.FXiRecord.symbol  +   "   MT4 Record Symbol   :  " + record.MT4Symbol);
				}
			}
			else {
				System.out.println("     DEBUG     :   Open Price mismatch    :  composite MT4 open price   :  " + compositeRecord.mt4Record.openPrice  +  " MT4 Record Open Price :  " + record.openPrice );
			}
		}
		else {
			System.out.println("   DEBUG   : user id mismatch    : FXI userid   " + compositeRecord.mt4Record.MT4userId + "  MT4 userid   : "     +  record.MT4userId);
		}

		System.out.println("  ===============    ");

		return matched;
	}

	/**
	 * Looks for an unverified FXI record matching the given MT4 record.
	 */
	private static boolean verifyUnverifiedFXI(Collection<Record> FXIUNVerifiedRecords, Record record, double unFilledAmount, Timestamp from, Timestamp to, HashMap<String, Record> mt4Records) {
		// A candidate FXI record must have the row's symbol and an amount equal to unFilledAmount
		// times the fill factor, so 1.5 EUR/USD needs 1500. A close (order type with C) also needs
		// a closed row, the FXI rate equal to the close price and the same ticket. An open (with
		// O) needs the FXI rate equal to the open price, the same user, and the ticket when the
		// FXI record has one.
		boolean verified = false;
		for (Record fxiRecord : FXIUNVerifiedRecords) {
			System.out.println("   DEBUG :  FXIRECORD INSIDE UNVERRECORDS :  " + fxiRecord);
			if(!fxiRecord.verified) {
				int fillFactor = getFillFactor(record.MT4Symbol);
				
				boolean matched =  record.MT4Symbol.equals(fxiRecord.symbol) && fxiRecord.filledAmount == unFilledAmount*fillFactor;
				
				System.out.println("   DEBUG   :  MT4 symbol   :  " + record.MT4Symbol);
				System.out.println("   DEBUG   :  FXI symbol   :  " + fxiRecord.symbol);
				System.out.println("   DEBUG   :  symbol match  :  " + record.MT4Symbol.equals(fxiRecord.symbol));
				System.out.println("   DEBUG  :  Fillfactor inside verifyUnveifiedFXI " + fillFactor);
				
				// A close candidate that fails an inner test leaves verified as it was. Only a
				// symbol or amount failure resets it to false, and a candidate with neither letter
				// matches on symbol and amount alone.
				if(matched) {
					//check for close
					if(fxiRecord.MT4OrderType.indexOf('C') != -1) {
						if(record.closeTime.getYear() > 70) {
							if(fxiRecord.averageRate == record.closePrice) {
								if(fxiRecord.MT4Ticket != null && fxiRecord.MT4Ticket.equals(record.MT4Ticket)) {
									verified = true;
									fxiRecord.verified = verified;
									mt4Records.put(fxiRecord.orderNo, record);
									System.out.println("   DEBUG   : mt4ticket verified match for :  " + fxiRecord.MT4Ticket  + "   mt4 record : " + record );
									break;
								}
								else {
									System.out.println("   DEBUG   : mt4ticket does not match for :  " + fxiRecord.MT4Ticket  + "   mt4 record : " + record );
								}
							}
							else {
								System.out.println("   DEBUG   : fxirecord average does not match record close price, fxiRecord price  " + fxiRecord.averageRate + "  mt4 close price  " + record.closePrice );
							}
						}
					}//close first part
					else if(fxiRecord.MT4OrderType.indexOf('O') != -1) {
						
						// The open branch ends the scan once the user matches, even when the
						// ticket comparison fails, so the result reached there is final.
						if(fxiRecord.averageRate == record.openPrice ) {
							if(fxiRecord.MT4userId.equals(record.MT4userId)) {
									if(fxiRecord.MT4Ticket != null) {
										verified = fxiRecord.MT4Ticket.equals(record.MT4Ticket);	
									}
									else {
										System.out.println("   DEBUG   : mt4ticket verified match for Open :  " + fxiRecord.MT4Ticket  + "   mt4 record : " + record + "  Fxi Order Number  : " + fxiRecord.orderNo);
										mt4Records.put(fxiRecord.orderNo, record);
										verified = true;
									}
									
									fxiRecord.verified = verified;
									break;
							}
							else {
								System.out.println("  DEBUG : User id mismatch");
							}
						}
						else {
							System.out.println(" Open price mismatch in verifyUnverifiedFXI ");
						}
					}
					else { //open second part
						verified = true;
					}
				}
				else {
					verified = false;
				}
			}
			else {
				// An already verified FXI record is skipped; otherwise the last record examined
				// decides the result unless a break fires first.
				continue;
			}
		}

		return verified;
	}

	/**
	 * Marks the chain closed when a split row has the open trade's price and open time, its volume
	 * times 1000 equals the missing amount, and the ticket after its '#' is the open trade's
	 * ticket.
	 */
	private static void compareOpenUnverified( OpenCloseRecord openCloseRecord, Record record, Record mt4Record) {
		if(record.openPrice == mt4Record.openPrice &&
		record.filledAmount*1000 ==  openCloseRecord.missingFillAmount &&
		record.openTime.compareTo(mt4Record.openTime) == 0 &&
		record.comment.substring(
		record.comment.indexOf('#')+1, record.comment.length()).equals(mt4Record.MT4Ticket)) {
			openCloseRecord.openCloseVerified = true;
			openCloseRecord.positionClosed = true;
		}

	}

	/**
	 * Seeds the chain state for one partial-fill open and checks its close pair against five
	 * conditions: same MT4 ticket as the open; the open trade's user; the close pair's open price
	 * equal to the FXI open rate; the same symbol; and the close FXI amount equal to the open
	 * trade's volume times the fill factor. When all hold, openCloseVerified is set and the close
	 * FXI record is marked verified. Either way the state is returned, with positionClosed false.
	 */
	private static OpenCloseRecord verifyCompositeRecord(String MT4UserId, double avgRate,
	String symbol, double missingFilledAmount, double mt4OpenFilledAmount, double fxiOpenRequestedAmount, String mt4Ticket, 	CompositeRecord closedVerifiedRecord) {

		OpenCloseRecord openCloseRecord = new OpenCloseRecord();
		openCloseRecord.FXICloseAmount = closedVerifiedRecord.FXiRecord.filledAmount;
		openCloseRecord.FXIOpenAmount = fxiOpenRequestedAmount;
		openCloseRecord.missingFillAmount = missingFilledAmount;
		openCloseRecord.runningTotal = closedVerifiedRecord.FXiRecord.filledAmount;
		openCloseRecord.mt4Ticket = mt4Ticket;

		//constrain with the mt4 open record
		if (closedVerifiedRecord.mt4Record.MT4Ticket.equals(mt4Ticket)
		&& MT4UserId.equals(closedVerifiedRecord.FXiRecord.MT4userId)) {
			if(closedVerifiedRecord.mt4Record.openPrice == avgRate) {

				if (closedVerifiedRecord.FXiRecord.symbol.equals(symbol)) {
					int fillFactor = getFillFactor(symbol);
					if (closedVerifiedRecord.FXiRecord.filledAmount == mt4OpenFilledAmount * fillFactor) {
						System.out.println( "DEBUG : inside filledamout "
							+ closedVerifiedRecord.mt4Record.MT4Ticket + " "
							+ "filled amt : " + closedVerifiedRecord.FXiRecord.filledAmount
							+ " remaining amount :" + missingFilledAmount + "  Symbol : "
							+ symbol );
						openCloseRecord.openCloseVerified = true;
						closedVerifiedRecord.FXiRecord.verified = true;
					}// fill amount
					else {

						System.out.println("   DEBUG  : FILL AMOUNT DOES NOT MATCH, PARTIAL CLOSE. " + openCloseRecord.mt4Ticket + " :  " + closedVerifiedRecord.FXiRecord.orderNo );
					}
				}
			}
		}
		return openCloseRecord;
	}

	/**
	 * Links an unconfirmed close into the chain. A close on the chain's current ticket is refused.
	 * Otherwise user, open price and symbol must match, and the ticket after '#' in the close
	 * trade's comment must be the chain ticket. With 2000 missing, a close whose FXI amount is
	 * 1000 leaves 1000 and moves the chain to its ticket; a second 1000 close then closes the
	 * position.
	 */
	private static boolean verifyOpenCloseRecord(OpenCloseRecord openCloseRecord, String mt4UserId, Record record,
	CompositeRecord closedVerifiedRecord) {

		boolean matchFound = false;
		String matchingComment = closedVerifiedRecord.mt4Record.comment;
		if (closedVerifiedRecord != null) {
			if (closedVerifiedRecord.mt4Record.MT4Ticket.equals(openCloseRecord.mt4Ticket)) {
				System.out.println("    DEBUG   :   MT4TICKET EQAULS MT4TICKET" );
				return false;
			}
			if (mt4UserId.equals(closedVerifiedRecord.mt4Record.MT4userId)
			&& closedVerifiedRecord.mt4Record.openPrice == record.openPrice
			&& closedVerifiedRecord.FXiRecord.symbol.equals(record.MT4Symbol)) {

				//check for order match
				if (matchingComment != null && matchingComment.length() > 0) {
					String matchingOrder = extractMatchingOrder(matchingComment);
					System.out.println("  DEBUG  :   MATCHING ORDER : " + matchingOrder);
					if (matchingOrder.equals(openCloseRecord.mt4Ticket)) {
						int fillFactor = getFillFactor(record.MT4Symbol);

						openCloseRecord.openCloseVerified = true;
						openCloseRecord.FXICloseAmount += record.filledAmount*fillFactor;
						openCloseRecord.positionClosed =
						(openCloseRecord.missingFillAmount == closedVerifiedRecord.FXiRecord.filledAmount);
						openCloseRecord.missingFillAmount -= closedVerifiedRecord.FXiRecord.filledAmount;
						openCloseRecord.mt4Ticket = closedVerifiedRecord.mt4Record.MT4Ticket;
						System.out.println("  DEBUG   : MATCH FOUND OPEN CLOSE VERIFIED   :  FXI :" + openCloseRecord.mt4Ticket + "  CLOSE VERIFIED : " + closedVerifiedRecord.FXiRecord);
						matchFound = true;
					}//matchtype
					else {
						System.out.println("   DEBUG   :   MATCHING ORDER DOES NOT MATCH  ");
						System.out.println("   DEBUG  : VEROPENCLOSERECORD :   MATCHING COMMENT  : " +  matchingComment  + " OPEN CLOSE MT4TICKET " +  openCloseRecord.mt4Ticket);
					}
				} //if (matchingComment != null
			}
		} //close verified record check

		return matchFound;
	}

	/**
	 * Returns the text after '#' in the first token that starts with '#', such as 1001 from from
	 * #1001, or a single space when no token does.
	 */
	private static String extractMatchingOrder(String matchingComment) {

		String[] tokens = matchingComment.split(" ");
		for (String token : tokens) {
			if (token.startsWith("#")) {
				return token.substring(1, token.length());
			}
		}
		return " ";

	}

	/**
	 * Builds a Record from one MT4_TRADES row, reading columns by position in the shared select
	 * order. Columns 8 and 9 are read with getDate into java.sql.Date fields. The symbol needs at
	 * least six characters, and EURUSD gives MT4Symbol EUR/USD. openAmt is volume times 1000 times
	 * open price, so 1.5 at 1.2 gives 1800. closeAmt is set only for closed trades, and orderNo is
	 * left null.
	 */
	private static Record deriveRecord(ResultSet rset) throws SQLException{
		Record record = new Record();
		String symbol = rset.getString(1); //col names, symbol
		double volume = rset.getDouble(2); // col name voume
		Timestamp openTime = rset.getTimestamp(3); //open time
		double openPrice = rset.getDouble(4); //open price
		Timestamp closeTime = rset.getTimestamp(5); //close time
		double closePrice = rset.getDouble(6); //close price
		String comment = rset.getString(7); //comment #
		java.sql.Date timeStamp = rset.getDate(8); //timestamp
		java.sql.Date modifyTime = rset.getDate(9); //modifyTime
		record.command = rset.getInt(10);
		String login = rset.getString(11);
		String mt4Ticket = rset.getString(12);


		record.filledAmount = volume;
		record.symbol = symbol;
		record.openPrice = openPrice;
		record.openAmt = volume * 1000 * openPrice;
		record.comment = comment;
		record.closePrice = closePrice;
		record.openTime = openTime;
		if(closeTime.getYear() > 70) {
			//If the close time is 1970 (default value) then it is a open MT4 position that we need to track.
			record.closeAmt = volume * 1000 * closePrice;}
		record.timeStamp = timeStamp;
		record.closeTime = closeTime;
		record.MT4userId = login;
		record.MT4Symbol = symbol.substring(0, 3) + '/'+ symbol.substring(3, 6);
		record.MT4Ticket = mt4Ticket;
		return record;

	}

	private static void populateForPrices(ResultSet rset, Record record)  throws SQLException{

		if(record.MT4Open) {
			// An open leg takes buy or sell straight from CMD, and a close leg takes the reverse,
			// so CMD 0 gives sell. validate compares these flags with the third character of the
			// FXI order type.
			boolean buy = rset.getInt(10) == 0 ? true: false;
			boolean sell = rset.getInt(10) == 1 ? true: false;
			record.buy = buy;
			record.sell = sell;
		}
		else if (record.MT4Close) {
			// we need to reverse the case, i.e, if it a buy the close position is a sell
			if (rset.getInt(10) == 0 ) {
				record.sell = true;
				record.buy = false;
			}
			else if (rset.getInt(10) == 1) {
				record.sell = false;
				record.buy = true;
			}
		}
	}

	/**
	 * The purpose of this  is to update the FXIRecords collection by cross verification with corresponding
	 * MT4 mysql records.
	 */
	public static void 	findFXIDealByTime(Organization broker, java.sql.Date fromDateTime, java.sql.Date toDateTime,
	HashMap<String, Record> MT4Records, HashMap<String, Record> FXIUnverifedRecords, HashMap<String, Record> FXIRecords,
	HashMap<String, Record> FXIUnResolvedOpenRecords, List<Record> fxiRiskPositions,
	Timestamp fromDate, Timestamp toDate, String fxiGroups, String fximt4userId, HashMap<String, Integer> cpsHashMap, HashMap<String, Boolean> mt4TicketResolved) {

		// Accepted request classifications; the query keeps only requests whose classification
		// short name is one of these.
		String[] states = {"LIMIT","STOP","MARKET", "STOPLIMIT","TLSTOP"};

		try {
			Expression exp1 = null;
			Expression exp2 = null;
			Expression exp3 = null;
			Expression exp4 = null;
			Expression  exp7 = null;
			String[] fxiGroupList = fxiGroups.split(";");
			
			// With several FXI groups, the user id@group of each group is looked up, missing users
			// are skipped, and requests owned by any of them are selected. A single group selects
			// by that one user.
			if(fxiGroupList.length>1) {
				List<Long> userIdList = new ArrayList<Long>();
				for(String fxiGroup : fxiGroupList) {
					System.out.println("DEBUG : fximt4userId  : " + fximt4userId + " fxigroup : " + fxiGroup);
					User user = UserFactory.getUser(fximt4userId + "@" +fxiGroup);
					if (null==user) {
						System.out.println("DEBUG  : FATAL user does not exist for  "+fximt4userId + "@" +fxiGroup);
						continue;
					}
					userIdList.add(user.getObjectID());
				}
				exp7 = new ExpressionBuilder().getField("ownerId").in(userIdList);
			}
			else {
				User user  = UserFactory.getUser(fximt4userId + "@" + fxiGroupList[0]);
				exp7 = new ExpressionBuilder().get("user").equal(user);
			}
			
			// Selects requests created within the window, owned by the selected users, with an
			// external request id and an accepted classification. The query is read-only, bypasses
			// the cache and streams rows through a scrollable cursor.
			exp1 = new ExpressionBuilder().get("externalRequestId").notNull();
			exp2 = new ExpressionBuilder().get("externalRequestId").containsSubstring("E;");
			exp3 = new ExpressionBuilder().get("createdDateTime").between(fromDate, toDate);

			exp4 = new ExpressionBuilder().get("requestClassification").get("shortName").in(states);
			ReadAllQuery raq = new ReadAllQuery();
			raq.setSelectionCriteria(exp3.and(exp7).and(exp1).and(exp4));
			raq.useCollectionClass(ArrayList.class);
			raq.setIsReadOnly(true);


			raq.setReferenceClass(RequestC.class);
			raq.dontMaintainCache();
			raq.useScrollableCursor();
			System.out.println("DEBUG : Before calling Oracle Query");
			long now = new Date().getTime();
			ScrollableCursor cursor = (ScrollableCursor)PersistenceFactory.newSession().executeQuery(raq);
			long endtime = new Date().getTime();
			long delta=(endtime-now)/1000;
			System.out.println("DEBUG: Time taken to execute Oracle query - " + delta);
			HashMap<String, Boolean> ticketOpenChecker = new HashMap<String, Boolean>(); 
			HashMap<String, Boolean> ticketCloseChecker = new HashMap<String, Boolean>(); 
			System.out.println("DEBUG : before Processing Oracle Records");
			// Each request becomes an FXI Record. With an MT4 leg from the journal, the first
			// request per ticket leg is kept, later ones go to fxiRiskPositions, and the kept one
			// is checked by validate. Without an MT4 leg, a request with a ticket and no O in its
			// order type is an unverified close keyed by ticket, and any other request is an
			// unresolved open keyed by order id.
			while (cursor.hasNext()) {

				Record record = new Record();
				RequestC request = (RequestC)cursor.next();
				FXLegDealingPriceC dpsingle = (FXLegDealingPriceC)request.getRequestPrice("singleLeg");
				String key =  request.getOrderId();
				// requests without a filled amount are skipped
				if(dpsingle.getFilledAmount() == null)
					continue;
				record.submissionTime = request.getSubmissionTime();
				record.comment = request.getExternalRequestId();
				record.filledAmount = dpsingle.getFilledAmount();
				record.symbol = dpsingle.getFXRate().getCurrencyPair().getName();
				record.orderNo = key;
				record.requestId = request.getObjectID();
				record.averageRate = dpsingle.getAverageRate();
				// Bid-offer mode 0 is a buy and 2 a sell; any other mode leaves both flags false.
				if (dpsingle.getBidOfferMode() == 0) {
					record.buy = true;
					record.sell = false;
				}
				else if (dpsingle.getBidOfferMode() == 2)  {
					record.buy = false;
					record.sell = true;
				}

				System.out.println("DEBUG :  FXI Order No : " + key);
				Record mt4Record = MT4Records.get(key);
				// Fills the FXI record's user, ticket, order type and MT4 symbol from the external
				// request id. A malformed id throws, and through the catch below it ends the whole
				// load, keeping the requests processed so far.
				parseMT4Record(record, request.getExternalRequestId());

				if(mt4Record != null) {
					
					if(mt4Record.MT4Open) {
					
						// The query sets no ordering, so when two requests post the same ticket
						// leg, which one is kept depends on the order the rows arrive in.
						if(ticketOpenChecker.containsKey(mt4Record.MT4Ticket)	) {
							record.riskPosition = true;
							record.notes = "MT4 Ticket : " +  mt4Record.MT4Ticket + " has already an Open Position ";
							fxiRiskPositions.add(record);
							continue;
						}
						System.out.println(" DEBUG   : INSERTING TICKET OPEN CHECKER  " + mt4Record.MT4Ticket);
						ticketOpenChecker.put(mt4Record.MT4Ticket, true);
					}
					
					if(mt4Record.MT4Close) {
						
						if(ticketCloseChecker.containsKey(mt4Record.MT4Ticket)	) {
							record.riskPosition = true;
							record.notes = "MT4 Ticket : " +  mt4Record.MT4Ticket + " has already an Close Position ";
							fxiRiskPositions.add(record);
							continue;
						}
						System.out.println(" DEBUG   : INSERTING TICKET CLOSE CHECKER  " + mt4Record.MT4Ticket);
						ticketCloseChecker.put(mt4Record.MT4Ticket, true);
					}

					// A failed validate leaves the pair in one of the mismatch collections; only a
					// passing pair becomes a composite.
					boolean valid = validate(mt4Record, record, request, cpsHashMap);
					if(valid) {
						if(mt4Record.MT4Open) {
							mt4Record.verified = true;
							record.verified = true;
							// Only opens resolve the ticket here; a verified close still waits for
							// main's open check.
							mt4TicketResolved.put(mt4Record.MT4Ticket, true);
							CompositeRecord compositeRecord = new CompositeRecord(mt4Record, record, null);
							System.out.println("    DEBUG  : Open verified during fxi processing : " + record);
							FXIOpenVerifiedRecords.put(record.orderNo, compositeRecord);
						}
						else if(mt4Record.MT4Close) {
							mt4Record.verified = true;
							record.verified = true;
							CompositeRecord compositeRecord = new CompositeRecord(mt4Record, record, null);
							System.out.println("    DEBUG  : Closed verified during fxi processing : " + record);
							FXIClosedVerifiedRecords.put(record.orderNo, compositeRecord);
						}
					}
				} //if(mt4Record != null)
				else {
					if(record.MT4Ticket != null  && record.MT4OrderType.indexOf('O') == -1) {
						
						if(ticketCloseChecker.containsKey(record.MT4Ticket)	) {
							record.riskPosition = true;
							record.notes = "MT4 Ticket : " +  record.MT4Ticket + " has already an Close Position ";
							fxiRiskPositions.add(record);
							continue;
						}
						System.out.println(" DEBUG   : INSERTING TICKET CLOSE CHECKER  " + record.MT4Ticket);
						ticketCloseChecker.put(record.MT4Ticket, true);
						
						FXIUnverifedRecords.put(record.MT4Ticket, record);
						System.out.println(" DEBUG :  Unresolved close in FXI process :" + record);
					}
					else {
						FXIUnResolvedOpenRecords.put(key, record);
						System.out.println(" DEBUG :  Unresolved Open in FXI process :" + record);
					}
					
				} //else
				System.out.println("DEBUG : FXI RECORD :" + record);

				// Every request that gets this far is stored, whatever its outcome; requests
				// skipped above with continue are not.
				FXIRecords.put(key, record);
			} //while (cursor.hasNext()) {
			System.out.println(" DEBUG  :  Total number of FXI records processed : " + FXIRecords.size());
		}//try 
		catch(Exception e){
			// Any failure ends the load and is only logged; the active server session is logged
			// out below in either case.
			System.out.println("DEBUG  Error while processing oracle records:" + e.getMessage());
			System.out.println("DEBUG  Error while processing oracle records:" + e.toString());
		}

		try {
			PersistenceFactory.getActiveServerSession().logout();
		} catch (PersistenceException e) {
		    
			e.printStackTrace();
		}
		System.out.println("DEBUG : After Oracle row processing ");
	}

		/**
		 * Runs the checks in a fixed order, and the first failure decides where the pair is filed:
		 * user, filled amount, symbol, ticket, price, then order type. Notes set on both sides
		 * become the developer notes column of the report.
		 */
		private static boolean validate(Record mt4Record, Record record,
		RequestC request, HashMap<String, Integer> cpsHashMap) {
		if(!mt4Record.MT4userId.equals(record.MT4userId)) {
			mt4Record.notes = "User mismatch";
			record.notes = "User mismatch";
			userMisMatch.add(new CompositeRecord(mt4Record, record, null));
			return false;
		}

		int fillFactor = 0;

		if(mt4Record.MT4Symbol == null) {
			System.out.println("DEBUG mt4Record.MT4Symbol NULL ");
		}

		System.out.println("DEBUG : before xau check");
		// XAU/USD and XAG/USD take their fill factor from the CPS map. Every other symbol uses
		// 1000, so 1.5 lots must match an FXI amount of 1500.
		if(mt4Record.MT4Symbol.equals("XAU/USD") || mt4Record.MT4Symbol.equals("XAG/USD") ) {
			if(cpsHashMap == null)  {
				System.out.println("DEBUG   : cpsHashMap = NULL");
				if(mt4Record.MT4Symbol.equals("XAU/USD")) {
					fillFactor = 1;
				}
				else if(mt4Record.MT4Symbol.equals("XAG/USD")) {
					fillFactor = 50;
				}
			}
			else {
				fillFactor = cpsHashMap.get(mt4Record.MT4Symbol);
			}
			System.out.println("DEBUG : " + mt4Record.MT4Symbol + "fill Factor : " + fillFactor);
			System.out.println("DEBUG : " + "after xau check");

		}
		else {
			fillFactor = 1000;
		}

		// Amounts are compared as exact doubles. On a mismatch, the verified or confirmed trades
		// of the child requests are kept with the pair, and an open leg is flagged for the
		// partial-fill pass with missingFilledAmount set to the FXI amount less the volume times
		// 1000.
		if(mt4Record.filledAmount*fillFactor != record.filledAmount) {
			System.out.println("  DEBUG  : fillfactor, cp " + fillFactor + "," + mt4Record.MT4Symbol);
			Collection<Trade> tradeList = new ArrayList<Trade>();
			for(Request crequest :  request.getChildrenRequests()) {
				for(Trade trade :  crequest.getTrades()) {
					TradeStateFacade tsf = (TradeStateFacade) trade.getFacade("TradeStateFacade");
					if(tsf.isVerified() || tsf.isConfirmed()) {
						tradeList.add(trade);
					}
				}
			}
			fillAmountMisMatch.add(new CompositeRecord(mt4Record, record, tradeList));
			if(mt4Record.MT4Open) {
				record.checkForPartialFill = true;
				record.missingFilledAmount = record.filledAmount - mt4Record.filledAmount*1000;
			}
			return false;
		}

		if(!mt4Record.MT4Symbol.equals(record.symbol)) {
			cpMisMatch.add(new CompositeRecord(mt4Record, record, null));
			return false;
		} 


		// Checked only when the FXI request names a ticket other than 0.
		if(record.MT4Ticket != null && !record.MT4Ticket.equalsIgnoreCase("0") &&!mt4Record.MT4Ticket.equals(record.MT4Ticket)) {
			mt4Record.notes = "Ticket Number Type mismatch";
			record.notes = "Ticket Number Type mismatch";
			mismatchedTickets.add(new CompositeRecord(mt4Record, record, null));
			return false;
		}
		if(mt4Record.MT4Open) {

			// Prices are compared exactly, except for XAU/USD, XAG/USD and USD/JPY, where the FXI
			// rate is first rounded to the number of decimals the MT4 price shows.
			if(!mt4Record.MT4Symbol.equals("XAU/USD") && !mt4Record.MT4Symbol.equals("XAG/USD") && !mt4Record.MT4Symbol.equals("USD/JPY")) {
				if(mt4Record.openPrice != record.averageRate ) {
					mt4Record.notes = "Open Price mismatch";
					record.notes = "Open Price mismatch";
					System.out.println("  DEBUG  :  Open price match MT4 record price: " + mt4Record.openPrice + "  FXI Open price   :" + record.averageRate);
					mismatchedPrice.put(record.orderNo, new CompositeRecord(mt4Record, record, null));
					return false;
				}
			}
			else {
				if(mt4Record.openPrice != record.averageRate ) {
					// round the FXI price to the number of decimals of the MT4 price
					System.out.println("  DEBUG : CP in price match :" + mt4Record.MT4Symbol);
					String formattedMT4Price = Double.toString(mt4Record.openPrice);
					System.out.println("  DEBUG :  formattedMT4  :" + formattedMT4Price);
					// Counts the digits after the point in Double.toString: 110.25 has 6
					// characters less 4, which gives 2. An FXI rate of 110.2512 then rounds to
					// 110.25 and matches.
					int roundOff = formattedMT4Price.length() -  (formattedMT4Price.indexOf(".")+1);
					double roundValue = getRoundedValue(record,roundOff);
					
					System.out.println(" DEBUG   :   MT4 ROUND OFF VALUE   :  " + roundOff);
					System.out.println(" DEBUG   :   FXI OPEN PRICE VALUE :   " + record.averageRate);
					System.out.println(" DEBUG   :   ROUND OFF FXI OPEN PRICE VALUE  : " + roundValue);
					if(mt4Record.openPrice != roundValue) {
						mt4Record.notes = "Open Price mismatch";
						record.notes = "Open Price mismatch";
						System.out.println("  DEBUG  :  Open price match MT4 record price: " + mt4Record.openPrice + "  FXI Open price   :" + record.averageRate);
						mismatchedPrice.put(record.orderNo, new CompositeRecord(mt4Record, record, null));
						return false;
					}
				}
			}
		}
		else if (mt4Record.MT4Close) {

			// Close legs apply the same rule to the close price.
			if(!mt4Record.MT4Symbol.equals("XAU/USD") && !mt4Record.MT4Symbol.equals("XAG/USD") && !mt4Record.MT4Symbol.equals("USD/JPY")) {
				if(mt4Record.closePrice !=  record.averageRate ) {
					mt4Record.notes = "Close Price mismatch";
					record.notes = "Close Price mismatch";
					System.out.println("  DEBUG  :  Close price match MT4 record price: " + mt4Record.closePrice + "  FXI Close price   :" + record.averageRate);
					mismatchedPrice.put(record.orderNo, new CompositeRecord(mt4Record, record, null));
					return false;
				}
			}
			else {
				if(mt4Record.closePrice != record.averageRate ) {
					System.out.println("  DEBUG : CP in price match :" + mt4Record.MT4Symbol);
					String formattedMT4Price = Double.toString(mt4Record.closePrice);
					System.out.println("  DEBUG :  formattedMT4  :" + formattedMT4Price);
					int roundOff = formattedMT4Price.length() -  (formattedMT4Price.indexOf(".")+1);
					double roundValue = getRoundedValue(record,roundOff);
					
					System.out.println(" DEBUG   :   MT4 ROUND OFF VALUE   :  " + roundOff);
					System.out.println(" DEBUG   :   FXI CLOSE PRICE VALUE :   " + record.averageRate);
					System.out.println(" DEBUG   :   ROUND OFF FXI CLOSE PRICE VALUE  : " + roundValue);
					
					if(mt4Record.closePrice != roundValue ) {
						
						mt4Record.notes = "Close Price mismatch";
						record.notes = "Close Price mismatch";
						System.out.println("  DEBUG  :  Close price match MT4 record price: " + mt4Record.closePrice + "  FXI Close price   :" + record.averageRate);
						mismatchedPrice.put(record.orderNo, new CompositeRecord(mt4Record, record, null));
						return false;
					}
					
				}
			}
		}
		// The third character of the FXI order type must be B for an MT4 buy and S for an MT4
		// sell; a leg with neither flag skips this check.
		if(mt4Record.buy) {
			if(record.MT4OrderType.charAt(2) != 'B') {
				mt4Record.notes = "Order Type mismatch";
				record.notes = "Order Type mismatch";
				mismatchedOrderType.add(new CompositeRecord(mt4Record, record,null));
				return false;
			}
		}
		else if (mt4Record.sell) {
			if(record.MT4OrderType.charAt(2) != 'S') {
				mt4Record.notes = "Order Type mismatch";
				record.notes = "Order Type mismatch";
				mismatchedOrderType.add(new CompositeRecord(mt4Record, record, null));
				return false;
			}
		}
		return true;
	}

  	/**
	 *  Rounds the FXI average rate to the given scale so it can be compared with the MT4 price.
	 * @param record
	 * @param roundOff
	 * @return
	 */
	private static double getRoundedValue(Record record, int roundOff) {
		
		// BigDecimal(double) takes the exact binary value of the double, which is rounded half up
		// at the given scale and converted back; 110.2512 at scale 2 gives 110.25.
		double roundValue = 0;
		BigDecimal bd = new BigDecimal(record.averageRate);
		bd = bd.setScale(roundOff, BigDecimal.ROUND_HALF_UP);
		roundValue = bd.doubleValue();
		return roundValue;
	}

	/**
	 * The external request id is semicolon-separated and needs at least nine fields: index 1 is
	 * the order type, 2 the MT4 user, 5 the ticket, 6 the volume in lots, 7 a time value and 8 a
	 * symbol of at least six characters. MT4requestedAmount is lots times 1000, so 1.5 gives 1500.
	 * The ticket is kept only when it parses to a number above 0.
	 */
	private static void parseMT4Record(Record record, String externalRequestId) {
		String[] mt4recs = externalRequestId.split(";");
		record.MT4OrderType  = mt4recs[1];
		record.MT4requestedAmount  = Double.parseDouble(mt4recs[6])*1000;
		record.MT4userId = mt4recs[2];
		Double time = Double.parseDouble(mt4recs[7])*1.6777216;
		record.MT4Timestamp = new java.sql.Timestamp(time.longValue());
		record.MT4cp = mt4recs[8].substring(0, 6);
		record.MT4volume  = Double.valueOf(mt4recs[6]);
		// An order type containing O counts as open, even if it also contains C.
		if(mt4recs[1].indexOf('O')!= -1) {
			record.MT4Open = true;
		}
		else if (mt4recs[1].indexOf('C')!= -1) {
			record.MT4Close = true;
		}
		record.MT4Symbol = mt4recs[8].substring(0,3) + '/' + mt4recs[8].substring(3,6);
		if(Integer.parseInt(mt4recs[5])>0) {
			record.MT4Ticket = mt4recs[5];
		}
	}

	/**
	 * One shape serves both sides. deriveRecord fills the MT4 fields from a trade row, while
	 * findFXIDealByTime with parseMT4Record fills the FXI fields, so which fields are set depends
	 * on where the Record came from. filledAmount is lots for trades and the dealt amount for FXI
	 * requests. equals is not overridden, so list membership is by identity.
	 */
	static class Record{
		public String orderNo;
		public double filledAmount;
		public double openPrice;
		public String comment;
		public java.sql.Timestamp submissionTime;
		public java.sql.Timestamp closeTime;
		public String symbol;
		public double closePrice;
		public double openAmt;
		public double closeAmt;
		public java.sql.Timestamp openTime;
		public java.sql.Date timeStamp;
		public boolean buy;
		public boolean sell;

		public double MT4requestedAmount;
		public String MT4userId;
		public String MT4OrderType;
		public java.sql.Timestamp MT4Timestamp;
		public String MT4cp;
		public Double MT4volume;
		public boolean MT4Open = false;
		public boolean MT4Close  = false;
		public String MT4Symbol;
		public String MT4Ticket;
		public double averageRate;
		public int  command;
		public double missingFilledAmount;
		public boolean checkForPartialFill;
		/**
		 * Set by validate and the matching passes; the report sections read it to choose between
		 * verified and risk output.
		 */
		public boolean verified;
		public boolean openCloseVerified;
		/**
		 * Set by verifyUnverifiedMT4 and by the ticket pass; pass 4 and the risk-position pass
		 * skip rows that carry it.
		 */
		public boolean riskPosition;
		/**
		 * Shown in the developer notes column, and blanked before verified rows are printed.
		 */
		public String notes;
		public long requestId;

		@Override
		public String toString() {
			// Leaves out fields that are null, zero or negative; the debug lines print Records
			// through this method.
			StringBuilder output = new StringBuilder(); 
			output.append(MT4Ticket!=null? "MT4 Ticket :" + MT4Ticket:"")
			.append(orderNo!=null && !orderNo.equalsIgnoreCase("0")? "Order Number : " +  orderNo: "").append("\t")
			.append(filledAmount>0? "Filled Amount : " + filledAmount:"").append("\t")
			.append(openPrice > 0?"Open Price  : "+openPrice:"").append("\t")
			.append(submissionTime != null? "Submission Time : "+submissionTime:"").append("\t")
			.append(openTime != null?"open Time : "+openTime:"").append("\t")
			.append(closeTime != null?"Close Time : "+closeTime:"").append("\t")
			.append(symbol!=null?"Symbol :"+symbol:"").append("\t")
			.append(closePrice > 0?"Close Price : "+closePrice:"").append("\t")
			.append(openAmt > 0?"Open Amount : "+openAmt:"").append("\t")
			.append(closeAmt > 0?"Close Amount : "+closeAmt:"").append("\t")
			.append(comment!=null?"Comment : "+comment:"").append("\t")
			.append(averageRate > 0?"FXI fill price : "+averageRate: "").append("\t")
			
			.append(command > 0?"command : "+command: "").append("\t")
			.append(notes!=null?"notes : "+notes: "").append("\t")
			.append(" verified ").append(verified);

			return output.toString(); 
		}

	}

	/**
	 * Pairs an MT4 leg with its FXI request. verifiedPostProcess is set by main's later passes and
	 * decides which report section prints the pair; tradesInfo is set only for filled amount
	 * mismatches.
	 */
	static class CompositeRecord{
		public Record mt4Record;
		public Record FXiRecord;
		public Collection<Trade> tradesInfo;
		public boolean verifiedPostProcess;
		public boolean riskPosition;
		public String comment;
		CompositeRecord(Record mt4Record, Record FXiRecord, Collection<Trade> tradesInfo){
			this.mt4Record = mt4Record;
			this.FXiRecord = FXiRecord;
			this.tradesInfo = tradesInfo;
		}
	}

	/**
	 * Running state of one partial-fill chain. missingFillAmount counts down in FXI units as
	 * closes and split rows are linked. positionClosed turns true when a link brings it exactly to
	 * zero. mt4Ticket is the ticket the next link must name.
	 */
	static class OpenCloseRecord{
		public double FXIOpenAmount;
		public double FXICloseAmount;
		public double runningTotal;
		public double missingFillAmount;
		public boolean positionClosed;
		public boolean openCloseVerified;
		public String mt4Ticket;
	}

	/**
	 * Prints the MT4 columns with the tag first, then the FXI columns without it, on one line.
	 * Headers and rows use print, so a line ends only when a following println writes the line
	 * break.
	 */
	private static void printHeaders(String headerTag) {
		printMT4Header(headerTag, true);
		printFXIHeader(headerTag, false);
	}

	private static void printFXIHeader(String headerTag, boolean printTag) {
		if(printTag) {
			System.out.print(headerTag+",FXI Order Id,FXI Request Id,time,price,external order id,volume, ccy,login,developer notes");
		}
		else {
			System.out.print("FXI Order Id,FXI Request Id,time,price,external order id,volume, ccy,login,developer notes");
		}
	}

	private static void printMT4Header(String headerTag,  boolean printTag) {
		if(printTag) {
		System.out.print(headerTag+",Mt4 Ticket Id,open price,close price,open time,close time,comment,volume,ccy,login,developer notes,");
		}
		else {
			System.out.print("Mt4 Ticket Id,open price,close price,open time,close time,comment,volume,ccy,login,developer notes");
		}
	}

	/**
	 * This prints the response to a standard output.
	 * @param fxiRecord
	 */
	private static void printFXIinfo(String tag, Record fxiRecord) {
		// Columns follow printFXIHeader. An empty tag adds no tag column, which is how the FXI
		// half continues an MT4 row. Non-empty notes end the row without a trailing comma.
		StringBuilder printBuilder = new StringBuilder();
		if(tag.length()>0) {
			printBuilder.append(tag).append(",");
		}
		
		printBuilder.append(fxiRecord.orderNo).append(",")
		.append(fxiRecord.requestId).append(",")
		.append(fxiRecord.submissionTime).append(",")
		.append(fxiRecord.averageRate).append(",")
		.append(fxiRecord.comment).append(",")
		.append(fxiRecord.filledAmount).append(",")
		.append(fxiRecord.symbol).append(",")
		.append(fxiRecord.MT4userId).append(",");
		if(fxiRecord.notes!=null && fxiRecord.notes.length()>0) { 
			printBuilder.append(fxiRecord.notes);
		}
		else {
			printBuilder.append("  ").append(",");
		}
		
		System.out.print(printBuilder.toString());
	}

	/**
	 * This prints the response to a standard output.
	 * @param mt4Record
	 */
	private static void printMT4Info(String tag, Record mt4Record) {

		// Columns follow printMT4Header. A close price of zero or less adds no column and only
		// writes a debug line, and an empty comment prints as blanks.
		StringBuilder printBuilder = new StringBuilder();
		if(tag.length()>0) {
			printBuilder.append(tag).append(",");
		}
		printBuilder.append(mt4Record.MT4Ticket).append(",")
		.append(mt4Record.openPrice).append(",");
		
		if(mt4Record.closePrice > 0) {
			printBuilder.append(mt4Record.closePrice).append(",");
		}
		else {
			System.out.println("Close price is 0   Ticket  :" + mt4Record.MT4Ticket + "  close Price  :" + mt4Record.closePrice );
		}
		printBuilder.append(mt4Record.openTime).append(",")
		.append(mt4Record.closeTime).append(",");
		
		if(mt4Record.comment!=null && mt4Record.comment.length()>0) {
			printBuilder.append(mt4Record.comment).append(",");
		}
		else {
			printBuilder.append("      ").append(",");
		}
		printBuilder.append(mt4Record.filledAmount).append(",")
		.append(mt4Record.MT4Symbol).append(",")
		.append(mt4Record.MT4userId).append(",");
		if(mt4Record.notes!=null && mt4Record.notes.length()>0) { 
			printBuilder.append(mt4Record.notes).append(",");
		}
		else {
			printBuilder.append("  ").append(",");
		}
		
		System.out.print(printBuilder.toString());
	}

	/**
	 * Returns the text after the first two characters of the first token that starts with O and
	 * parses as an integer, so O:456 gives 456. A non-numeric candidate, such as en from Open, is
	 * skipped, but the last such candidate is returned when no numeric one follows. null means no
	 * token starts with O.
	 */
	private static String getOpenOrderNumber(String token) {

		String[] tokens = token.split(" ");
		String openOrderNo = null;
		for (String tok : tokens) {
			if (tok.startsWith("O")) {
				openOrderNo = tok.substring(tok.indexOf('O')+2, tok.length());
				try {
					Integer.parseInt(openOrderNo);
					return openOrderNo;
				} catch (NumberFormatException nfe) {
					System.out.println("    DEBUG    :    nfe  " + openOrderNo );
				}//parse to ensure it is a valid order number
			}
		}
		return openOrderNo;
	}

	/**
	 * Returns 1000 for every symbol except XAU/USD and XAG/USD, whose factors come from the CPS
	 * map and must be present there.
	 */
	private static int getFillFactor(String cp) {
		int fillFactor = 1000;
		if(cp.equals("XAU/USD") || cp.equals("XAG/USD") ) {
			
			if(cpsHashMap == null)  {
				System.out.println("DEBUG   : cpsHashMap = NULL");
				if(cp.equals("XAU/USD")) {
					fillFactor = 1;
				}
				else if(cp.equals("XAG/USD")) {
					fillFactor = 50;
				}
			}
			else {
				fillFactor = cpsHashMap.get(cp);
			}
			System.out.println("DEBUG : " + cp + "fill Factor : " + fillFactor);
			System.out.println("DEBUG : " + "after xau check");

		}
		else {
			fillFactor = 1000;
		}
		return fillFactor;
	}

	/**
	 * One MT4_REC_STATUS row: leg, ticket, FXI order number and status.
	 */
	private static class StatusRecord {
		String OrderType,MT4Ticket,FXIOrderNumber;
		int status;

		@Override
		public String toString() {
			return " OrderType   : " + this.OrderType + "   MT4 TICKET :   " + this.MT4Ticket + "   FXIOrder Number  : " + this.FXIOrderNumber + "  STATUS    :" + this.status;
		}
	}
	
	/**
	 * FXI order numbers the journal lists for one ticket's open and close; main uses only the
	 * first of each.
	 */
	private static class CommentInfo {
		List<String> openOrderNoList = new ArrayList<String>();
		List<String> closeOrderNoList = new ArrayList<String>();
		String plainComment;
	}
}
