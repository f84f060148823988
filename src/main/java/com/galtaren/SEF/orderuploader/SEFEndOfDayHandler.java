/*
 * When upload is enabled in configuration, the handler looks up the configured upload user and
 * uses its long name as the access key and its decrypted digest as the secret key. With these it
 * builds an SEFOrderUploadUtil and makes sure the trades bucket exists, with access logging sent
 * to the audit bucket. Every path returns null. Exceptions are logged and never rethrown.
 */
package com.galtaren.SEF.orderuploader;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.security.CryptC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class SEFEndOfDayHandler implements MessageHandler {

    /**
     * These settings are read once, when the class loads, so later changes to the MBean are not
     * seen by this handler.
     */
    private static final String SEF_TRADES_BUCKET_NAME_PREFIX = SEFMBeanC.getInstance().getSEFBucketPrefix();
	private static final String SEF_TRADES_LOGGING_BUCKET = SEFMBeanC.getInstance().getSEFAuditBucket();
	private static final boolean SEF_TRADES_UPLOAD_ENABLED = SEFMBeanC.getInstance().isSEFOrderUploadEnabled();
	
	/** Logger. */
    protected Log log = LogFactory.getLog(getClass());
	
	@Override
	public Message handle(Message msg) {
		try {
			// A disabled switch returns before any database or S3 work.
			if (!SEF_TRADES_UPLOAD_ENABLED) return null;
			  
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    Date currentDate = new Date(System.currentTimeMillis());
		    sdf.format(currentDate);
		  
		    // The bucket name is the prefix alone, with no date part, so each call targets the
		    // same bucket.
		    String bucketName = SEF_TRADES_BUCKET_NAME_PREFIX ;

		    String userName =  SEFMBeanC.getInstance().getSEFOrderUploadUserName();
	        UserC user = getSEFOrderUploadUser(userName);
	        // A null here covers both "no such user" and a lookup exception, since
	        // getSEFOrderUploadUser swallows errors. Either way the call ends, logged only at
	        // debug level.
	        if (user == null) {
	          if (log.isDebugEnabled()) {
	            log.debug("SEFEndOfDayHandler: could not retrieve user " + userName + " from database");
	          }
	          return null;
	        }
	        
	        String accessKey = user.getLongName();
	        String secretKey = CryptC.decrypt(user.getDigest());
	        // The SEFOrderUploadUtil constructor would throw on a blank secret; checking here
	        // exits with a debug message instead.
	        if (secretKey == null || secretKey.trim().equals("")) {
	          if (log.isDebugEnabled()) {
	            log.debug("SEFEndOfDayHandler: Could not retrieve the secretyKey for " +accessKey + " to upload SEF Orders. Hence exiting");
	          }
	          return null;
	        }
	        SEFOrderUploadUtil sefOrderUploadUtil = new SEFOrderUploadUtil(accessKey, secretKey);
	        if (log.isDebugEnabled()) {
	        	log.debug("SEFEndOfDayHandler: creating a bucket for today");
	    	}
	        // Logging is configured only when the bucket is newly created. A missing audit bucket
	        // throws, and the catch below logs it.
	        sefOrderUploadUtil.CreateBucketIfNotExistingAndAddLogging(bucketName, SEF_TRADES_LOGGING_BUCKET, "Logs/SEFTradeLog-");
		}
		catch(Exception e) {
			log.error("SEFEndOfDayHandler.handle.ERROR : exception", e);
		}
		return null;
	}
	
	 /**
	  * Matches on both the short name and a namespace objectID of 1. Returns null when no row
	  * matches or the query throws.
	  */
	 private UserC getSEFOrderUploadUser(String userName) {
		    UserC user = null;
		    try {
		      ExpressionBuilder eb = new ExpressionBuilder();
		      Expression expr1 = eb.get("shortName").equal(userName);
		      Expression expr2 = eb.get("namespace").get("objectID").equal(1);
		      Expression expr = expr1.and(expr2);
		      user = (UserC) PersistenceFactory.newSession().readObject(User.class, expr);
		    } catch (Exception e) {
		      log.error("SEFOrderUploadFunctor: error retrieving user", e);
		    }
		    return user;
		  }

}
