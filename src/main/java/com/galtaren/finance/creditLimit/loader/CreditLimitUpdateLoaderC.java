/*
 * Reads a CSV upload of credit limits and applies each row, through a credit limit admin service,
 * to the credit relationship between a provider organization and a counterparty. load opens a
 * transaction and registers the methodology abbreviations. It then declares the expected headers
 * and hands the file to the inherited loader, naming loadCreditLimitUpdate as the row handler, and
 * finally commits or releases the transaction. Each row is checked in turn: counterparty org,
 * methodology, date, limit, legal entity, trading relationship and status. At the first failure
 * the row is logged with its row number and handling stops. The provider organization, the date
 * header and the status chosen per trading party are kept in fields across rows, and the collected
 * error messages decide the status code reported afterwards.
 */
package com.galtaren.finance.creditLimit.loader;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminServiceC;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.io.CSVLoaderExceptionC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.StrictDateFormatC;
import com.galtaren.util.Tuple;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A file loader whose per-row state lives in instance fields, so one instance handles one upload;
 * the counters, caches and status map are never reset between calls to load.
 */
public class CreditLimitUpdateLoaderC extends FileLoaderC   implements DataLoader {

  public static final String NAME = "Integral5 Credit Limit Update Loader";

  
  /**
   * Error text mapped to an exception, in insertion order; because the message is the key, an
   * identical message logged twice keeps a single entry.
   */
  private Map exceptionMessages = new LinkedHashMap( 5 );

  
  public static final String ORGNAME_KEY = "Organization";
  
  
  public static final String LENAME_KEY = "Legal Entity";
  
  
  public static final String METHODOLOGY_KEY = "Methodology";
  
  
  public static final String DATE_KEY = "Date";
  
  
  public static final String LIMIT_KEY = "Limit";

 
  public static final String LEI_KEY = "LEI";
  
  
  public static final String STATUS_KEY = "Status";
  
  public static final String NO_CHECK_STATUS1 = "NoCheck";
  
  public static final String PROVIDER_ORG_ENCID = "providerOrgId";
  
  public static final String PROVIDER_ORG_SHORTNAME = "providerOrgName";

  /**
   * Starts at 1 and grows only when a row reaches the end of loadCreditLimitUpdate without an
   * error, so getStatus reads a value of 1 as nothing loaded.
   */
  private int numberOfObjects =1;  
  
  /** number of objects read for their credit limit upload */
  private int objects = 0;
  
  /** HTTP request parameter - Credit is uploaded for this provider Organization */
  private String providerOrgEncId = null;
  
  /**
   * Resolved from the request parameters on the first row, and on later rows while it has not yet
   * been settled; every validation and service call for a row is made against it.
   */
  private Organization providerOrg = null;

  /**
   * Methodology abbreviation from the upload to its utilization calculator, filled by
   * loadMethodologies before any row is read.
   */
  private HashMap<String, CreditUtilizationCalculator> methodologies = new HashMap<String, CreditUtilizationCalculator>();
  
  public static final String DAILY_SETTLEMENT_LIMIT_CALCULATOR_SHORT_NAME  =  "DailyNetReceivable";
  public static final String GROSS_DAILY_LIMIT_CALCULATOR_SHORT_NAME = "DailyGrossSettlement";

  /**
   * Full header name of the date column, such as "Date(dd/mm/yyyy)", found from the first row's
   * keys and reused for every later row.
   */
  private String dateStrKey = null;
  
  /**
   * Date pattern taken from inside the parentheses of the date header, normalised before it is
   * handed to the strict date parser.
   */
  private String dateFormat = null;
  
  /**
   * Created anew by each call to load; every credit status, methodology and limit change for the
   * upload goes through it.
   */
  private CreditLimitAdminServiceC creditLimitService;
  
  /** The credit status by trading party */
  private Map<TradingParty, Tuple<Integer, Integer>> statusMap = new HashMap<TradingParty, Tuple<Integer, Integer>>();  
  
  public CreditLimitUpdateLoaderC()
  {
	  super(NAME);
  }
  
  public boolean load( String aFileName )
  {
    // The transaction is opened before any row is handled, so all rows commit or roll back
    // together in endTransaction.
    startTransaction();
    creditLimitService = new CreditLimitAdminServiceC();
    
    // The methodology map must be filled before the file is read, because each row looks up its
    // calculator there; passed stays false if either step fails.
    boolean passed = loadMethodologies();
    passed &= loadCreditLimitUpdate4_0( aFileName );
    endTransaction( passed );
    return passed;


  }
  
  /**
  * ANS      =       Aggregate Net Settlement                        
  * AGS      =       Gross Aggregate Limit                           
  * ANR      =       Net Receivable                          
  * ANSPR    =       Net Receivable, Gross Pay Out  (NPR calculator)         
  * DNR      =       Daily Net Receivable    
  * DGS	   =       Daily Gross Settlement  
  * DN	   =	   Daily None			   
  * AN	   =	   Aggregate None	 			           
  */
 public boolean loadMethodologies() {
     // Keys are matched exactly and case-sensitively against the Methodology column, so "dnr" or
     // "DNR " does not match.
     methodologies.put("ANS", CreditLimitConstants.NET_OPEN_POSITION_CALCULATOR);
     methodologies.put("AGS", CreditLimitConstants.GROSS_AGGREGATE_LIMIT_CALCULATOR);
     methodologies.put("ANR", CreditLimitConstants.AGGREGATE_LIMIT_CALCULATOR);
     methodologies.put("ANSPR", CreditLimitConstants.AGGREGATE_NPR_SETTLEMENT_CALCULATOR);
     methodologies.put("DNR", CreditLimitConstants.DAILY_SETTLEMENT_LIMIT_CALCULATOR);
     methodologies.put("DGS", CreditLimitConstants.GROSS_DAILY_LIMIT_CALCULATOR);
     methodologies.put("DN", CreditLimitConstants.DAILY_NONE_CALCULATOR);
     methodologies.put("AN", CreditLimitConstants.AGGREGATE_NONE_CALCULATOR);
     return true;
 }

  
  public Object loadCreditLimitUpdate( HashMap props ) 
	{
	  // Counts every row handed in, including rows that later fail, so row numbers in error
	  // messages follow the file's order.
	  objects++;
	  String cptyOrgName	  		= ( String )props.get( ORGNAME_KEY );
	  String cptyName	      		= ( String )props.get( LENAME_KEY );
	  String methodologyname		= ( String )props.get( METHODOLOGY_KEY );
	  String status                 = ( String )props.get( STATUS_KEY );
	  IdcDate date					= null;
	    TradingParty tradingParty	= null;
	    // we need the provider organization for which the separate controls need to be validated
	    if(providerOrgEncId == null) {
	        // The encrypted id takes priority over the short name; once an org is found and
	        // validated by id, providerOrgEncId is non-null and this whole block is skipped for
	        // later rows.
	        providerOrgEncId = (String)getHttpRequestParameters().get(PROVIDER_ORG_ENCID);
	        if(providerOrgEncId != null) {
		        // The id parameter is decrypted to an object id and looked up in the reference
		        // data cache; any exception in the lookup or validation is reported as a missing
		        // provider organization.
		        long objId = EntityC.decryptId(providerOrgEncId);        	
		        try {
		        	providerOrg = (Organization)ReferenceDataCacheC.getInstance().getEntityByObjectId(objId, Organization.class);
		        	if(providerOrg == null) {
		            	logErrors("Request does not contain provider Organization.");
		        		return null;
		            }
		        	if(!validateUser(providerOrg)) {
		        		log.info("CLUL.loadCreditLimitUpdate : validation failed for credit limit upload for org="+providerOrg);
		        		logErrors("Validation failed for credit limit upload for provider Organization " + "\"" + providerOrg.getShortName() + "\".");
		        		// Both fields are cleared on failed validation so the next row tries the
		        		// resolution and the user check again instead of using an org this user
		        		// may not upload for.
		        		providerOrgEncId = null;
		        		providerOrg = null;
		        		return false;
		        	}
		        }
		        catch (Exception e) {
		        	logErrors("Request does not contain provider Organization.");
	        		return null;
		        }
	        }
	        else {
	        	// With no encrypted id, the org is looked up by short name; providerOrgEncId stays
	        	// null here, so this lookup and the user check are repeated on every row.
	        	String providerOrgShortName = (String)getHttpRequestParameters().get(PROVIDER_ORG_SHORTNAME);
	        	if(providerOrgShortName != null) {
	        		providerOrg = ReferenceDataCacheC.getInstance().getOrganization(providerOrgShortName);
	        		if(providerOrg ==null || !validateUser(providerOrg)) {
	        			log.info("CLUL.loadCreditLimitUpdate : validation failed for credit limit upload for org="+providerOrg);
	        			logErrors("Validation failed for credit limit upload for provider Organization " + "\"" + providerOrgShortName + "\".");
                        return false;
                    }
                }
            }
        }
	    //Format of the date value is figured out with the value of key starting with Date.
	    if(dateStrKey == null) {
	        Set<String> set = props.keySet();
	        for(String s : set) {
	            // The date header carries its format in parentheses, so the key is found by prefix
	            // rather than by exact name.
	            if(s.startsWith(DATE_KEY)) {
	                dateStrKey = s;
	                // For a header "Date(DD/mm/yyyy)" the text between the first '(' and the last
	                // ')' is "DD/mm/yyyy"; lowering it gives "dd/mm/yyyy" and turning every 'm'
	                // into 'M' gives "dd/MM/yyyy", so "m" in the header means month.
	                dateFormat = s.substring(s.indexOf('(')+1, s.lastIndexOf(')'));
	                if(dateFormat != null && dateFormat.length() > 0) {
	                    dateFormat = dateFormat.toLowerCase();
                        dateFormat = dateFormat.replace('m', 'M');
    	            }
    	        }
      	    }
        }
    	    
	    // Read with the cached full header name, because the column's key includes the format
	    // suffix.
	    String dateStr				= ( String )props.get( dateStrKey );
	    String limitStr				= ( String )props.get( LIMIT_KEY );
	    Double limit				= null;
	    boolean dailyType =false;
	    try
	    {
	    	//Validate the organization name.
	    	Organization cptyOrg;
	    	// A blank or whitespace-only org name is rejected before any lookup; the message
	    	// quotes the raw value, which prints as "null" when the column is absent.
	    	if (cptyOrgName == null || cptyOrgName.trim().length()==0 )
	    	{
	    	  	logErrors( "Please enter a valid Organization " + "\"" + cptyOrgName + "\"" + " Name." , objects);
	        	return null;
	        }
	        else
	        {
	        	try
	        	{
	        		// The org must exist in the reference data cache and have a relationship with
	        		// the provider org; an exception from either call is reported as an invalid
	        		// org name.
	        		cptyOrg = ReferenceDataCacheC.getInstance().getOrganization( cptyOrgName );
	            	if (cptyOrg==null)
	              	{
				  		logErrors( "Please enter a valid Organization " + "\"" + cptyOrgName + "\"" + " Name." , objects);
	        			return null;
				  	}
	            	/** validate the trading relationship for the organisations
	            	 * which were uploading the credit limits
	            	 */
	              	else if(!CounterpartyUtilC.isRelationshipExist(providerOrg, cptyOrg))
	              	{
	                	logErrors( cptyOrg.getShortName() + " doesnot have active relationship with "+providerOrg.getShortName()+'.' , objects);
	                	return null;
	              	}
	            }
	        	catch (Exception e)
	        	{
	        			logErrors( "Please enter a valid Organization Name." , objects);
	        		return null;
	        	}
	        }
	    	//Validate the Methodology.
	    	if ( methodologyname == null || methodologyname.trim().length()==0 )
	        {
	          logErrors( "Please enter a valid abbreviation for the Methodology" , objects);
          		return null;
	        }
	        else
	        {
	          	// The lookup uses the name as given, while the check below trims it; a padded "
	          	// AN" misses the map, passes this check, and is then rejected by the else branch
	          	// further down because it equals neither "DN" nor "AN" untrimmed.
	          	CreditUtilizationCalculator methodology = methodologies.get(methodologyname);
	          	if(methodology==null && (methodologyname!=null && 
	          		(!methodologyname.trim().equals("AN")) && !methodologyname.trim().equals("DN")))
	          	{
	            	logErrors( "Please enter a valid abbreviation for the Methodology" , objects);
	            	return null;
	          	}
	        	//Check the credit classification is Gross, Net or Daily Net Receivable/Receivable, Gross Pay-Out
	          	CreditLimitClassification creditClassification;
          		if(null != methodology )
          		{
	        		// Only the daily net receivable and daily gross settlement calculators count
	        		// as daily, which allows a value date and a blank limit later on.
	        		if(methodology.equals(CreditLimitConstants.DAILY_SETTLEMENT_LIMIT_CALCULATOR) 
	        				|| methodology.equals(CreditLimitConstants.GROSS_DAILY_LIMIT_CALCULATOR))
	        		{
	        			dailyType=true;
		            	creditClassification = CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION;
	        		}
	        		else 
	        		{
		            	// Any other calculator found in the map is treated as an aggregate limit
		            	// with the gross notional classification, and a row for it must leave the
		            	// date empty.
		            	creditClassification = CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION;
		            	if((dateStr!=null && dateStr.length()>0))
		            	{
		            		logErrors( "Aggregate Credit Methodologies cannot have a Date" , objects);
		            		return null;
		            	}
	        	    	        		
	        		}
	        	}
	        	else 
	        	{
	        		// Reached only when the map lookup gave null; an exact "DN" or "AN" then picks
	        		// its classification with a null calculator.
	        		if(methodologyname.equals("DN") )
	        		{
	            		creditClassification = CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION;
	        		}
	        		else if (methodologyname.equals("AN"))
	        		{
	            		creditClassification = CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION;
	        		}
	        		else
	        		{
	        			logErrors( "Please enter a valid abbreviation for the Methodology" , objects);
	            		return null;
	        		}
	        	}
	        	//Date of the date value is validated against the format.
	        	if( dateStr != null && dateStr.length()>0)
	            {
		          	try{
	                	// Parsed strictly against the header's pattern; a parse exception and a
	                	// null result are reported with different messages.
	                	StrictDateFormatC strictFormat = new StrictDateFormatC(dateFormat);
	          	  		date = IdcDateC.newDate(strictFormat.parse(dateStr));
		          	}
		          	catch(Exception e)
		          	{
		         		logErrors( "Please enter a valid Value date (as specified in the header)" , objects);
	        			return null;
		            }
		          	if(date==null)
		          	{
		          		logErrors( "Please enter a valid Value date." , objects);
	        			return null;
		          	}
		          	// The value date cannot be earlier than the current trade date.
		          	if (date.isEarlierThan(EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate())) {
		          		logErrors( "Please enter valid value date. The value date cannot be earlier than the business date." , objects);
	        			return null;
		          	}
	            }
	        	// True only for a daily methodology with a value date, the one case where the
	        	// limit column may be blank and limit stays null.
	        	boolean dateLevelLimit = dailyType==true && date!=null;
	        	//If we have a daily limit with date, limit can be null. 
	            if( !dateLevelLimit &&(limitStr == null || limitStr.trim().length()==0))
	            {
	            	logErrors( "Please enter a valid Limit Amount." , objects);
	            	return null;
	            }
	            try
	          	{
	            	// The limit is parsed only when present; Double.valueOf rejects text such as
	            	// "1,000,000", which is reported as an invalid amount.
	            	if(limitStr!=null && limitStr.trim().length()>0)
	            		  limit = Double.valueOf( limitStr );
	          	}
	          	catch (Exception e)
	          	{
                    logErrors( "Please enter a valid Limit Amount."  , objects);
                    return null;
	          	}
	          	//we can have a date level daily limit.
	          	if(!dateLevelLimit && !CreditUtilC.validateCreditLimit( limit ))
	          	{
                    logErrors( "Please enter a valid Limit Amount."  , objects);
                    return null;
	          	}
           	
	          	// The existing exposure level between the two orgs decides the rule: a legal
	          	// entity name is required at legal-entity level and refused at org level, so an
	          	// upload cannot change the level.
	          	boolean isOrgLevelExposure = CreditUtilC.isOrgLevelCredit(providerOrg, cptyOrg);
	          	//If LE level then the cpty le should exist.
	          	if(!isOrgLevelExposure)
	          	{
	          		if(cptyName==null||cptyName.length()==0) {
	                	logErrors( "The Legal Entity is not associated to the Organization specified. Please use the Admin Portal to modify the Legal Entity associations." , objects);
	                	return null;
	          		}
	          	}else {
			        if(cptyName!=null && cptyName.length()>0 ) {
	          			logErrors( "Cannot modify the existing Exposure Level. Please use the Admin Portal to modify the existing Exposure level." , objects);
				        return null;
				    }
				}
	            
	            
	          	//Find out the LE level or Org Level exposure.
	          	if(!isOrgLevelExposure)
	          	{
	            	boolean islegalLE = false;
	            	// The legal entity name must equal, exactly and case-sensitively, the short
	            	// name of one of the trading parties relating the two orgs; the first match
	            	// becomes the row's trading party.
	            	Iterator itr = CounterpartyUtilC.getRelatedOrgTradingParties(providerOrg, cptyOrg).iterator();
	            	while( itr.hasNext() ) {
		              	TradingParty tp = (TradingParty)itr.next();
		              	if( tp.getShortName().equals(cptyName) ) {
		                	islegalLE = true;
		                	tradingParty = tp;
		                	break;
		              	}
	            	}
	            	if(!islegalLE) {
	                	logErrors( "The Legal Entity is not associated to the Organization specified. Please use the Admin Portal to modify the Legal Entity associations." , objects);
	                	return null;
	            	}	
	          	}
	          	else
	          	{
	          		// At org level the credit is kept against the trading party of the
	          		// counterparty org's default dealing entity with the provider org.
	          		tradingParty = CounterpartyUtilC.getTradingParty( cptyOrg.getDefaultDealingEntity(), providerOrg );
	          	}
  	            	
            	// Either lookup can come back empty, and every service call below needs a trading
            	// party.
            	if( tradingParty == null )
            	{
                 	logErrors( "No Trading Relationship established between Legal Entities." , objects);
                 	return null;
            	}
              	boolean isValidTradingRelation = false;
                @SuppressWarnings("unchecked")
                Collection<LegalEntity> providerLes = providerOrg.getLegalEntities();
                
                //Check if the providerOrg and cptyOrg has active trading relationship.  
                Iterator<LegalEntity> itr = providerLes.iterator();
                // The labeled block lets the first valid provider/counterparty legal entity pair
                // leave both nested loops at once with isValidTradingRelation set.
                relationCheck:
                {
	                if(!isOrgLevelExposure)
	                {
		              	while( itr.hasNext() ) {
			                LegalEntity providerLe = itr.next();
			                // At legal-entity level the counterparty entity is looked up by short
			                // name in its org's namespace and tested against each provider legal
			                // entity in turn.
			                LegalEntity cptyLe = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByShortName(cptyName, LegalEntity.class, cptyOrg.getNamespace(), 'A');
			                if (CounterpartyUtilC.isValidRelationShip(providerLe, cptyLe))
			                {
			                	isValidTradingRelation = true;
			                	break relationCheck;
			                }
	              		}
	                }
	                else {
		                while( itr.hasNext() ) {
	              			LegalEntity providerLe = itr.next();
	              			// At org level any pair of one provider legal entity and one
	              			// counterparty legal entity with a valid relationship is enough.
	              			Collection<LegalEntity> cptyOrgLes = cptyOrg.getLegalEntities();
	              			for(LegalEntity cptyOrgLe: cptyOrgLes)
		                	{
		                		if( CounterpartyUtilC.isValidRelationShip(providerLe, cptyOrgLe) ) {
		                			isValidTradingRelation = true;
		                			break relationCheck;
	            				}
	            			}
	              		}
	            	}
	          	}
	          	if(!isValidTradingRelation)
	          	{
		          	if(isOrgLevelExposure) {
		          		logErrors( "No Active Trading Relationship present between any Legal Entity of the Org: " + cptyOrgName + " and any Legal Entity of the Org: " + providerOrg.getShortName() , objects);
		          		return null;
		          	}
		          	else{
		          		logErrors( "No Active Trading Relationship present between the Legal Entity: " + cptyName + " and any Legal Entity of the Org: " + providerOrg.getShortName() , objects);
		          		return null;
		          	}
	          	}
	          	/**
	          	 * Optional column status.
	          	 * Possible values are Active, No Check and Suspend.
	          	 */
	            if(!IdcUtilC.isNullOrEmptyString(status)) {
	                // Matching ignores case, so "suspend", "ACTIVE", "no check" and "nocheck" map
	                // to codes 2, 1, 0 and 0; any other text leaves -1 and fails the row.
	                status = status.trim();
	                int statusCode = -1;
	                if("Suspend".equalsIgnoreCase(status)) {
                        statusCode = 2;
	                }
	                else if("Active".equalsIgnoreCase(status)) {
                        statusCode = 1;
	                }
	  	            else if("No Check".equalsIgnoreCase(status) || NO_CHECK_STATUS1.equalsIgnoreCase(status)) {
                            statusCode = 0;
	            	}
	  	            if(statusCode == -1) {
	                    logErrors( "Please enter a valid value for status. Valid values are No Check, Active and Suspend"  , objects);
	                  	return null;
		            } 
	            	
	                // All rows for one trading party must agree on status: the first sets it and
	                // records its row number, and a later row with another code fails with a
	                // message naming that first row. For example, Active on row 3 then Suspend on
	                // row 7 fails row 7 citing row 3.
	                Tuple<Integer, Integer> statusInfo = statusMap.get(tradingParty);
	            	if(statusInfo==null || (statusInfo!=null && statusInfo.first.intValue() == statusCode)) {
	  	                // Setting the status happens before the methodology and limit are written,
	  	                // so a later exception in this row leaves the status already applied.
	  	                creditLimitService.setCreditStatus(providerOrg, tradingParty, Integer.valueOf(statusCode));
	  	                statusMap.put(tradingParty, new Tuple<Integer, Integer>(statusCode, objects));
	  	            }
	                else {
	                  	logErrors("Status is different from the value specified in row no."+statusInfo.second, objects);
	                  	return null;
	                }
		        }
	        	//Set the methodology
	        	creditLimitService.setNettingMethodology( providerOrg, tradingParty, creditClassification, methodology );
	        	
	          	// A null date means limit was proven non-null above, so unboxing it is safe; the
	          	// dated overload takes the boxed value, which may be null for a dated daily limit.
	          	if(date==null)
	        	{
	        		//Set Credit limit
	        		creditLimitService.setCreditLimit( providerOrg, tradingParty, creditClassification,  limit.doubleValue(), creditLimitService.getCreditLimitCurrency(providerOrg, tradingParty, creditClassification) );
	        	}
	        	else
	        	{
	        		//Set Credit limit with value date
	        		creditLimitService.setCreditLimit( providerOrg, tradingParty, creditClassification,  limit, creditLimitService.getCreditLimitCurrency(providerOrg, tradingParty, creditClassification), date);
	        	}
	    	}
		} 
	    catch (Exception e) {
            // Any exception from the checks or service calls is logged with its stack trace
            // without a row number, and the row is dropped.
            logError("Error processing Credit Limit Updater.", e);
	    	return null;
	    }		
	    // Reached only when every check and service call for the row has succeeded.
	    ++numberOfObjects;
	    return null;
	}
  
  public boolean loadCreditLimitUpdate4_0( String aFileName )
  {
    try
    {     
      addHeader( ORGNAME_KEY );      
      addHeader( LENAME_KEY );      
      addHeader( METHODOLOGY_KEY );
      // The ".*" suffix lets the date header carry its format, as in "Date(dd/MM/yyyy)"; the rest
      // of the row code relies on finding that column by prefix.
      addHeader( DATE_KEY + ".*" );
      addHeader( LIMIT_KEY );
      addHeader( LEI_KEY );
      addHeader( STATUS_KEY );
      // Each parsed row is passed as a map keyed by header name to the method named here, which is
      // why loadCreditLimitUpdate takes a HashMap.
      return loadNewObjects("CreditLimitUpdate" , aFileName, "loadCreditLimitUpdate"  , false );
    }
    catch( CSVLoaderExceptionC e )
    {
       // A header mismatch fails the whole load with a message showing the expected header line,
       // with the date column written with a format placeholder.
       logErrors( "Invalid Header Information. Please make sure the following line is included in the file " +
                    "to be uploaded (LEI and Status columns are optional)- <br> " + ORGNAME_KEY + "," +
                     LENAME_KEY  + "," + METHODOLOGY_KEY  + "," + DATE_KEY + "(" + "DATEFORMAT" + ")" +
                    "," + LIMIT_KEY + "," + LEI_KEY + "," + STATUS_KEY );
      return false;
    }
    catch( Exception e )
    {
    	// Any other exception also ends in false, through the return after the catch blocks.
    	logErrors( "Unknown Error while loading CSV file." );
    }	  
    return false;
  }
  
  public static void main( String[] args ) {
	    
	    CreditLimitUpdateLoaderC loader = new CreditLimitUpdateLoaderC();
	    try {
	      // Command-line options are applied before run; any failure is recorded through logError,
	      // so it also lands in the exception map.
	      loader.setOptions( args );
	      loader.run();
	    } catch ( Exception e ) {
	      loader.logError( "Error loading Credit Limit", e );
	    }
  }
  
  public void logErrors( String message, int row)
  {

	// With file name string "limits.csv", row 4 and reason "Please enter a valid Limit Amount."
	// this builds "limits.csv - Row 4 - Upload Failed - Reason: Please enter a valid Limit
	// Amount.".
	message = new StringBuilder(getFileNameStr()).append(" - Row ").append(row).append(" - Upload Failed - Reason: ").append(message).toString();
    logErrors(message);
  }

  public void logError(  String message, Throwable aThrowable) {
    if (aThrowable instanceof CSVLoaderExceptionC){
      CSVLoaderExceptionC e = (CSVLoaderExceptionC)aThrowable;
    	// Both exception types 0 and 1 are reported with the same text; other types are not
    	// recorded at all.
    	switch(e.getType()) 
      	{
        	case 0 :
	          logErrors( "Contains more than expected fields.",e.getRowNumber());
	          break;
        	case 1 :
          		logErrors( "Contains more than expected fields.",e.getRowNumber());
          		break;
      	}
	}
    else {
      // Non-loader exceptions are logged with their stack trace and also added to the exception
      // map, so they count against getStatus.
      log.error(message, aThrowable);
      logErrors(message);
    }
  }
  
  public void logErrors( String message) {    
    log.error(message);
    // Each message becomes a key, so repeating the exact same text does not add an entry;
    // row-prefixed messages differ per row and are all kept.
    exceptionMessages.put( message, new Exception(message));
  }

  public Map getExceptions() {	  
    // Callers get the live map, not a copy, and it holds every error from every row of this
    // instance.
    return this.exceptionMessages;
  }
  
  public void endTransaction( boolean passed ) {
    try {
      if ( passed )
        getTransaction().commit();
      else {
    	log( "transaction rolled back due to errors" );
        // On failure nothing is committed; releasing drops every change made by the rows of this
        // load.
        getTransaction().release();
      }
      // The transaction reference is cleared only after a successful commit or release; after an
      // exception it is released in the catch instead.
      transaction = null;
    }
    catch ( Exception e ) {
      logError( e.toString() );
      getTransaction().release();
    }
  }
  
   public int getStatus() {
   
    // 0 = no errors, 2 = nothing loaded, 1 = loaded with errors
    if ((getExceptions() != null) && (getExceptions().size() == 0))
      status = 0;      
    else if (numberOfObjects== 1)
      status = 2;      
    else
      status = 1;      
    // Three rows with one failure give numberOfObjects 3 and one error, so status 1; three
    // failures give numberOfObjects 1 and status 2.
    return status;      
  }
   
   /**
    * Validate logged in user and credit organization for credit limit upload.
    * 
    * <p>The User must have CreditMethodologyOverride Permission<br>
    * The User must belong to the Credit Organization or Main Organization 
    *</p>
    * 
    * @param org Credit Organization
    * @return true user is valid, false otherwise
    */
   private boolean validateUser(Organization org) {
       try {
    	         
           // The check uses the user of the current session context, not anything supplied in the
           // upload.
           User loggedInUser = IdcUtilC.getSessionContextUser();
           if ((loggedInUser == null) || (! (loggedInUser.hasPermission("CreditMethodologyOverride")))) {
               logError("The user does not have permission to upload the credit limits.");
               return false;
           }
           
           Organization userOrg = loggedInUser.getOrganization();
           // A user from the org whose short name is "MAIN" may upload for any provider org; any
           // other user only for their own org.
           if (userOrg.getShortName().equals("MAIN") || userOrg.isSameAs(org)) {
               return true;
           }
           logError("The user does not belong to the organization : "+org.getShortName());
           return false;        
       }
       catch (Exception e) {
           // Any exception here, such as a user with no organization, is logged and treated as a
           // failed validation.
           log.error("CLUL.validateUser : exception while validating the user for credit upload. org="+org, e);
           return false;
       }
   } // end of method validateUser

  
}
