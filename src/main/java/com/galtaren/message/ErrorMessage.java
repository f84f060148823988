package com.galtaren.message;

import java.util.Locale;

/**
 * An error carried on a Message; its text comes from a resource bundle entry keyed by the code,
 * with the parameters filled in.
 */
public interface ErrorMessage extends Message {

    /** The name of the resource bundle identifier for default messages.   This
      * is the resource bundle where the default or system messages can be
      * retrieved.
      */
    public static final String RESOURCE_BUNDLE = "com.galtaren.message.ErrorMessages";
    
    
    /**
     * Sets the error code.
     */
    void setErrorCode( String newCode );

    /**
     * Sets the error code.
     */
    void setCode( String errorCode );

    /**
     * Returns the error code.
     */
    String getCode( );
    
    /**
     * Returns the error code.
     */
    String getErrorCode( );

    /**
     * Returns a filter code to be applied to indicate a filter failure
     * mapped to this error message.
     */
    String getFilterCode();

    /**
     * Sets the filterCode to apply.
     */
    void setFilterCode( String filterCode );

    /**
     * Returns a filter param name associated with this ErrorMessage.
     */
    String getFilterParamName();

    /**
     * Sets the filter param name.
     */
    void setFilterParamName( String filterParamName );

    /**
     * Returns the value of the param name that matches this instances
     * filterParamName property.
     */
    String getFilterParamValue();

    /**
     * Sets the filter param value for the associated filter param name.
     */
    void setFilterParamValue( String filterParamValue );

    /**
     * Sets the parameters for the error message.   The parameter array is an
     * object array that will be used in the formatting of the error message.
     * Parametric replacement is made using the string replacement mechanism
     * of MessageFormat.
     *
     * @param params is the parameter array used for formatting the error
     * message.
     */
    void setParameters( Object[] params );

    /**
     * Sets the exception on this message.
     */
    void setException( Exception e );

    /**
     * Descr: Returns the exception if one was set.
     * 
     * @return the exception or null
     */
    Exception getException();
        
    
    /**
     * Returns a user friendly message description for this error message.
     */
    String getUserMessage();
    
    /**
     * Returns a user friendly message description for this error message.
     *
     * @param locale is the Locale for retrieving the resource bundle.
     */
    String getUserMessage(Locale locale);
    


    /**
     * Returns a user friendly message for this error given the specified
     * resource bundle and locale.  
     * 
     * @param resourceName is the resource bundle to use in retrieving the format string.
     * @param locale is the Locale for retrieving the resource bundle.
     */
    String getUserMessage( String resourceName, Locale locale );

  
    /**
     * Returns a user friendly message description for this error message.
     */    
    String getUserMessage( String resourceBundle );

    
    /**
     * Returns the resource bundle name used to retrieve the formatted message 
     * string.   The resource bundle defaults to the common application 
     * resource bundle if not set.
     *
     * @return a fully qualified resource bundle path for this message.
     */
    String getResourceBundleName();

    /**
     * Sets the resource bundle name used to retrieve the formatted message 
     * string.   The resource bundle defaults to the common application 
     * resource bundle if not set.  If retrieving custom resource bundles for 
     * specific messages or for convenience, the user should set the fully 
     * qualified path here.
     *
     */
    void setResourceBundleName( String resourceBundleName );

    
    /**
     * Descr: Returns the severity level of this error
     *  
     * @return the severity level of this error.
     */
     int getSeverity();
     
     /**
     * Sets the severity level 
     */
     void setSeverity( int level );

     /**
      * Returns the parameters for this message.
      */
     Object[] getParameters();
    
}
