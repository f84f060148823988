/*
 * Creates file appenders whose output file is a template path with a qualifier substring replaced
 * by a specialization string. A configured base appender acts as a factory: specializedClone
 * resolves the name, builds a new appender with its own encoder copied from the base, calls
 * activateOptions and then start, and caches the result in a static map shared by every instance.
 * activateOptions attaches a time-based rolling policy named after the resolved file plus the date
 * pattern, and start does nothing until that call has happened and the file name no longer holds
 * the qualifier.
 */
package com.galtaren.log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.encoder.Encoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class XRollingFileAppender<E> extends GZipFileAppender<E> {

    
    /**
     * Substring of filenameRoot to be replaced; String.replaceFirst reads it as a regular
     * expression and reads the specialization as a replacement string.
     */
    public String filenameQualifier = "";

    public void setFilenameQualifier(String q) {
        this.filenameQualifier = q;
    }

    /**
     * File name template; the qualifier in it is replaced by the specialization.
     */

    public String filenameRoot = "";

    public void setFilenameRoot(String q) {
        this.filenameRoot = q;
    }

    public String specialization = "";
    
    public void setSpecialization(String s) {
        this.specialization = s;
    }

    /**
     * The multiple of the standard date patterns.  Used in conjunction with this, an
     * appender can log every 'periodMultiple' x period.
     */
    private int periodMultiple = 1;
    
    public void setPeriodMultiple(int i) {
      this.periodMultiple = i;
    }
    
    /**
     * Used for a configured base appender; each clone copies its encoder settings, root, qualifier
     * and date pattern.
     */
    public XRollingFileAppender () {
      this.updateAllowed = false;
      this.baseAppender = true;
    }

    public XRollingFileAppender (
      Encoder encoder, 
      String filename,
      String filenameRoot,
      String filenameQualifier,
      String datePattern,
      String specialization,
      int bufferSize,
      boolean gzip)
    throws IOException
    {
      this.bufferSize = bufferSize;
      this.gzip = gzip;
      this.updateAllowed = true;
      this.baseAppender = false;

      this.filenameRoot = filenameRoot;
      this.filenameQualifier = filenameQualifier;
      this.datePattern = datePattern;
      this.specialization = specialization;
      
      super.setEncoder(encoder);
      // Example: root logs/app-QUAL.log, qualifier QUAL and specialization fx give the file
      // logs/app-fx.log.
      super.setFile(filenameRoot.replaceFirst(filenameQualifier, specialization));
    }

    public XRollingFileAppender specializedClone (final String specialization) throws IOException {
      
      // Uncompressed by default; gzip is part of the cache key, so this never returns a compressed
      // clone.
      return specializedClone(specialization, false);
    }

    /**
     * Returns the cached appender for the given specialization, creating and starting it if needed.
     */
    public XRollingFileAppender specializedClone (final String specialization, final boolean gzip) throws IOException {
      // Lookup, creation and insertion share one lock, so concurrent calls for the same name get a
      // single appender.
      synchronized (appenderMap) {
      
      // Cache key is the resolved file name plus '~' and the gzip flag, e.g.
      // logs/app-fx.log~false.
      String spName = 
        new StringBuilder(100)
        .append(filenameRoot.replaceFirst(filenameQualifier, specialization))
        .append('~')
        .append(gzip)
        .toString();

      XRollingFileAppender sc = appenderMap.get(spName);
      if (sc == null) {
        // Buffer size comes from LogMBeanC at creation time, not from this base appender.
        int bufferSize = LogMBeanC.getInstance().getBufferSize();

        // Requires the base encoder to be a PatternLayoutEncoder, else a ClassCastException; each
        // clone gets its own started encoder instead of sharing the base one.
        PatternLayoutEncoder encoderOrig = (PatternLayoutEncoder)getEncoder();
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setCharset(encoderOrig.getCharset());
        encoder.setContext(encoderOrig.getContext());
        encoder.setPattern(encoderOrig.getPattern());
        encoder.start();
        
        sc = new XRollingFileAppender(
           encoder, 
           this.fileName, 
           filenameRoot, 
           filenameQualifier, 
           datePattern, 
           specialization, 
           bufferSize,
           gzip
           );
        
        // activateOptions must come first: start checks the flag it sets and otherwise does
        // nothing.
        sc.activateOptions();
        sc.start();
        
        appenderMap.put(spName, sc);
      } else if (!sc.isStarted())
        sc.start();

      return sc;
      }
    }
    
    /**
     * Starts only after options are activated and the file name no longer holds the qualifier.
     */
    public void start() {
      // A null file or an empty qualifier skips the name check; a base whose file is still the
      // template, such as logs/app-QUAL.log, stays unstarted.
      if (this.isActivateOptionsCalled && (this.getFile() == null || "".equals(this.filenameQualifier) || !this.getFile().contains(this.filenameQualifier))) {
        super.start();
      }
    }

    /**
     * The rolling period format, as accepted by SimpleDateFormat.
     */
    private String datePattern = "'.'yyyy-MM-dd";

    public void setDatePattern(String pattern) {
      this.datePattern = pattern;
    }

    public String getDatePattern() {
      return this.datePattern;
    }

    public void activateOptions() {
      // With an empty qualifier no rolling policy is attached here.
      if (!"".equals(filenameQualifier)) {
        TimeBasedRollingFilePolicy rollingFilePolicy = new TimeBasedRollingFilePolicy();
        rollingFilePolicy.setContext((LoggerContext) LoggerFactory.getILoggerFactory());
        if (this.gzip) {
          // Example: logs/app-fx.log with the default pattern gives
          // logs/app-fx.log.'.'yyyy-MM-dd.gz as the policy's file name pattern.
          rollingFilePolicy.setFileNamePattern(filenameRoot.replaceFirst(filenameQualifier, specialization) + '.' + datePattern + ".gz");
        } else {
          rollingFilePolicy.setFileNamePattern(filenameRoot.replaceFirst(filenameQualifier, specialization) + '.' + datePattern);
        }
        rollingFilePolicy.setParent(this);
        rollingFilePolicy.setPeriodMultiple(this.periodMultiple);
        rollingFilePolicy.start();
        this.setRollingPolicy(rollingFilePolicy);
      }
      if (this.getName() == null && this.getFile() != null) {
        this.setName("XRollingFileAppender-" + this.getFile());
      }
      
      isActivateOptionsCalled = true;
    }

    private boolean isActivateOptionsCalled = false;
    
    /**
     * Shared by all instances and guarded by its own lock in specializedClone.
     */
    private static Map<String, XRollingFileAppender> appenderMap = new HashMap<String, XRollingFileAppender>(10);
}
