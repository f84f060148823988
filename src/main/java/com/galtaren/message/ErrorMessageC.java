package com.galtaren.message;

import com.galtaren.exception.IdcThrowable;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/** The ErrorMessage class implements error message functionality.
  */
public class ErrorMessageC extends MessageC implements ErrorMessage {

  /**
   * setCode and setErrorCode write this same field, and getCode and getErrorCode both read it.
   */
  private String code = null;

  private String filterCode = null;
  private String filterParamName = null;
  private String filterParamValue = null;

  /**
   * An empty array, like null, makes getParameters() fill in code, severity and exception.
   */
  private Object[] parameters = new Object[0];
  private Exception exception = null;

  private String resourceBundleName;
  private int severity = 0;


  /**
   * Sets the error code.
   */
  public void setErrorCode( String newCode ) {
    code = newCode;
  }

  /**
   * Sets the error code.
   */
  public void setCode( String errorCode ) { 
    code = errorCode;
  }


  /**
   * Returns a filter code to be applied to indicate a filter failure
   * mapped to this error message.
   */
  public String getFilterCode() {
    return filterCode;
  }

  /**
   * Sets the filterCode to apply.
   */
  public void setFilterCode( String filterCode ) {
    this.filterCode = filterCode;
  }

  /**
   * Returns a filter param name associated with this ErrorMessage.
   */
  public String getFilterParamName() {
    return filterParamName;
  }

  /**
   * Sets the filter param name.
   */
  public void setFilterParamName( String filterParamName ) {
    this.filterParamName = filterParamName;
  }

  /**
   * Returns the value of the param name that matches this instances
   * filterParamName property.
   */
  public String getFilterParamValue() {
    return filterParamValue;
  }

  /**
   * Sets the filter param value for the associated filter param name.
   */
  public void setFilterParamValue( String filterParamValue ) {
    this.filterParamValue = filterParamValue;
  }


  public String getErrorCode() {
    return code;
  }
  
  public String getCode() {
    return code;
  }
  
  

  /**
   * Sets the parameters for the error message.
   */
  public void setParameters( Object[] errorParameters ) {
    parameters = errorParameters;    
  }


  /**
   * Returns the parameters for this message.
   */
  public Object[] getParameters() {
    if (parameters == null || parameters.length == 0) {
      // The default array is stored, so later calls return it; for example, code "E1", severity 2
      // and no exception give {"E1", 2, null}.
      parameters = new Object[] {getCode(), new Integer(getSeverity()),
                                 getException()};
    }
    return parameters;
  }


  /**
   * Sets the exception of the message.
   */
  public void setException( Exception e ) {
    exception = e;
    // An IdcThrowable overwrites the code, parameters and bundle name with its own, replacing any
    // set earlier.
    if ( e instanceof IdcThrowable ) {
      IdcThrowable t = (IdcThrowable)e; 
      setErrorCode( t.getMessageKey() );
      setParameters( t.getMessageParameters() );
      setResourceBundleName( t.getResourceBundleName() );
    }
  }

  public Exception getException() {
    return exception;
  }
  
  public String getResourceBundleName() {
    // A null name falls back to RESOURCE_BUNDLE; the two-argument getUserMessage overloads ignore
    // this value.
    if ( resourceBundleName == null ) 
      return RESOURCE_BUNDLE;
    return resourceBundleName;
  }
  
  public void setResourceBundleName(String name) {
    resourceBundleName = name;
  }
  
  public int getSeverity() {
    return severity;
  }
  
  public void setSeverity(int level) {
    severity = level;
  }



  public String getUserMessage() {
    try {
      ResourceBundle rb = ResourceBundle.getBundle(getResourceBundleName());
      // A missing bundle, missing key or null code throws, and the message then falls back to the
      // "default" entry.
      return MessageFormat.format(rb.getString(getCode()), getParameters());
    }
    catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.debug(getDebugDetails(), e);
      }
      return getDefaultUserMessage();
    }
  }


  public String getUserMessage( Locale locale ) {
    try {
      ResourceBundle rb = ResourceBundle.getBundle(getResourceBundleName(), locale );
      return MessageFormat.format(rb.getString(getCode()), getParameters());
    }
    catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.debug(getDebugDetails());
        e.printStackTrace();
      }
      return getDefaultUserMessage();
    }
  }



  public String getUserMessage( String resourceName, Locale locale ) {
    try {
      // The bundle given here is used for the lookup, but the fallback still reads
      // getResourceBundleName().
      ResourceBundle rb = ResourceBundle.getBundle(resourceName, locale );
      return MessageFormat.format(rb.getString(getCode()), getParameters());
    }
    catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.debug(getDebugDetails());
        e.printStackTrace();
      }
      return getDefaultUserMessage();
    }
  }

  public String getUserMessage( String resourceName ) {
      try {
        ResourceBundle rb = ResourceBundle.getBundle(resourceName);
        return MessageFormat.format(rb.getString(getCode()), getParameters());
      }
      catch (Exception e) {
        if (log.isDebugEnabled()) {
          log.debug(getDebugDetails());
          e.printStackTrace();
        }
        return getDefaultUserMessage();
      }
  }



  /**
   * Formats the "default" entry of the resource bundle with this message's parameters.
   */
  protected String getDefaultUserMessage() {
    // Not guarded: if the bundle or its "default" key is missing, the exception reaches the caller
    // of getUserMessage.
    return MessageFormat.format(
        ResourceBundle.getBundle(getResourceBundleName())
          .getString( "default" ),
        getParameters());
  }


  protected String getDebugDetails() {
    String paras = "";
     for (Object p : getParameters()) {
      // Gives a comma-separated list, for example "E1, 2, null".
      paras += (paras.length() != 0 ? ", " : "") + p;
    }
    
    return "ErrorMessage: error retrieving user message for key #" + 
      getCode()+
      " params [" + paras + "] using resource bundle " +
      getResourceBundleName();
  }



}
