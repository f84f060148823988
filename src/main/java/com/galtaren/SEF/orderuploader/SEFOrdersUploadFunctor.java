/*
 * A scheduled job that uploads trade log files from the configured source folder to S3 and then
 * moves them into the destination folder. The first run resolves credentials from the configured
 * user and caches an SEFOrderUploadUtil in a field, which later runs reuse. Each run lists the
 * files whose names start with the log prefix and ensures the bucket and its logging exist. It
 * then uploads each non-empty file under the key date/name@server and renames it into the
 * destination folder. Exceptions and Errors are logged, not passed to the scheduler.
 */
package com.galtaren.SEF.orderuploader;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.scheduler.ScheduleFunctorC;
import com.galtaren.security.CryptC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class SEFOrdersUploadFunctor extends ScheduleFunctorC {

  private final Log log = LogFactory.getLog(getClass());
  /**
   * All of these settings, including the server name, are fixed when the class loads.
   */
  private static final String SEF_SOURCE_LOG_PATH = SEFMBeanC.getInstance().getSefTradeLogSourceDir();
  private static final String SEF_DESTINATION_LOG_PATH = SEFMBeanC.getInstance().getSefTradeLogDestinationDir();
  private static final String SEF_TRADES_BUCKET_NAME_PREFIX = SEFMBeanC.getInstance().getSEFBucketPrefix();
  private static final String SEF_TRADES_LOGGING_BUCKET = SEFMBeanC.getInstance().getSEFAuditBucket();
  private static final String SEF_LOG_PREFIX = SEFMBeanC.getInstance().getSefTradeLogFileNamePrefix();
  private static ServerMBean serverMB = ConfigurationFactory.getServerMBean();
  private static String serverName = serverMB.getVirtualServerName();

  private SEFLognameFilter filter = new SEFLognameFilter();
  /**
   * Created on the first successful run. It stays null after a failed user or secret lookup, so
   * the next run tries again.
   */
  private SEFOrderUploadUtil sefOrderUploadUtil;
 
  class SEFLognameFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
      // With a prefix "abc", the name "abc" is rejected, "abc1.log" is accepted, and "x-abc" is
      // rejected.
      if(name == null || name == "" || name.equals(SEF_LOG_PREFIX)) {
        return false;
      }
      return name.startsWith(SEF_LOG_PREFIX) ? true : false; 
    }
  }
  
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
  
  public void execute(WorkflowMessage msg) {
    try {
      // Only the first run, or a run after a failed initialisation, reaches the database.
      if (sefOrderUploadUtil == null) {
        System.out.println("Initializing SEFOrderUploadUtil");
        String userName =  SEFMBeanC.getInstance().getSEFOrderUploadUserName();
        UserC user = getSEFOrderUploadUser(userName);
        if (user == null) {
          if (log.isDebugEnabled()) {
            log.debug("SEFOrderUploadFunctor: could not retrieve user " + userName + " from database");
          }
          return;
        }
        
        String accessKey = user.getLongName();
        String secretKey = CryptC.decrypt(user.getDigest());
        if (secretKey == null || secretKey.trim().equals("")) {
          if (log.isDebugEnabled()) {
            log.debug("SEFOrderUploadFunctor: Could not retrieve the secretyKey for " +accessKey + " to upload SEF Orders. Hence exiting");
          }
          return;
        }
        sefOrderUploadUtil = new SEFOrderUploadUtil(accessKey, secretKey);
      }
      File sourceFolder =  new File(SEF_SOURCE_LOG_PATH);
      File destFolder = new File(SEF_DESTINATION_LOG_PATH);
      // mkdir creates only the last folder level, and its result is not checked. A missing folder
      // shows up later as a failed rename.
      destFolder.mkdir();
      
      // listFiles returns null when the source path is not a readable directory. The length access
      // then throws, and the outer catch logs a warning.
      File[] listOfFiles = sourceFolder.listFiles(new SEFOrdersUploadFunctor().filter);

      if (log.isDebugEnabled()) {
        StringBuilder sb = new StringBuilder(30);
        sb.append(" Found ").append(listOfFiles.length)
        .append(" files to be uploaded into S3");
        log.debug(sb.toString());
      }
      
      // A run with no files returns before any S3 call.
      if(listOfFiles.length == 0) return;
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      Date currentDate = new Date(System.currentTimeMillis());
      // The date is taken once per run in the default time zone, so all files from one run share a
      // single date folder.
      String dateStr = sdf.format(currentDate);
      
      String bucketName = SEF_TRADES_BUCKET_NAME_PREFIX ;
      // A missing audit bucket throws here, ending the run before any upload.
      sefOrderUploadUtil.CreateBucketIfNotExistingAndAddLogging(bucketName, SEF_TRADES_LOGGING_BUCKET, "Logs/SEFTradeLog-");
      
      for (int i = 0; i < listOfFiles.length; i++)  {
        File file = listOfFiles[i];
        if (file.isFile()) {
          // With server name "srv1", the file "abc1.log" gets the key "yyyy-MM-dd/abc1.log@srv1",
          // with the run's date filled in. This keeps files of the same name from different
          // servers apart.
          String fileName = dateStr + "/"  + file.getName() + "@" + serverName;
          // Empty files are skipped for upload but are still moved below.
          if(file.length() > 0) {     
            long t1 = System.currentTimeMillis();
            // An upload failure ends the loop. Files already handled have been moved, and the rest
            // stay in the source folder for the next run.
            sefOrderUploadUtil.uploadFile(bucketName, fileName, file);
            long t2 = System.currentTimeMillis();
            if (log.isDebugEnabled()) {
              StringBuilder sb = new StringBuilder(30);
              sb.append("Uploading file ").append(fileName).append(" to S3 took ").append(t2-t1).append("ms");
              log.debug(sb.toString());
            }
          }
          // The target path is the destination setting followed directly by the file name, with no
          // separator added. A failed rename leaves the file in place, so it is uploaded again on
          // the next run.
          if (file.renameTo(new File(SEF_DESTINATION_LOG_PATH + file.getName())) == false && log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(50);
            sb.append("SEFTrade file ").append(fileName);
            sb.append(" could not be moved to the backup folder");
            log.debug(sb.toString());
          }
        }
      }
    }
    catch(Exception ex)
    {
      log.warn("Exception while uploading SEFTrade logs to S3 ", ex);
    }
    catch(Error er)
    {
      // Errors are caught as well, so a failing run is logged rather than reaching the scheduler.
      log.error("Error while uploading SEFTrade logs to S3 ", er);
    }
  }
  
  public String getDescription() { 
    return "The job that uploads SEF orders to an unalterable storage";
  }
}
