package com.galtaren.finance.dealing.ejb;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.session.ejb.ServiceFactoryC;
import com.galtaren.user.Organization;

/**
 * Factory service to get the <code>QuoteService</code> instance
 * based on the target object.
 */
public class QuoteServiceFactoryC extends ServiceFactoryC
{
   protected static String SERVICE_NAME = "QuoteService";
   protected static String DEFAULT_SERVICE_NAME = "QuoteService";
   public static String QUOTE_SERVICE_ORGANIZATION = "QuoteServiceOrganization";
   
   /* (non-Javadoc)
    * @see com.galtaren.session.ejb.ServiceFactoryC#getService(java.lang.Object)
    */
   public Object getService(Object target)
   {
      String name = null;
      Object result = null;

       if (target instanceof Organization) {
           name = getServiceName((Organization) target, SERVICE_NAME);
       } else if (target instanceof Quote) { 
           //pick the channel if the request is initiated as part of an external system
           Request r = ((Quote) target).getRequest();
           // A quote with no request is looked up as if it had no channel.
           ExternalSystem channel = (r == null) ? null : r.getChannel();
           // A channel, when present, is part of the name, so the same organization can map to
           // different services per channel.
           if (null != channel ) {
               name = getServiceName(((Quote) target).getOrganization(), channel, SERVICE_NAME);
           } else {
               name = getServiceName(((Quote) target).getOrganization(), SERVICE_NAME);
           }
       }

       // If the named service is missing, falls back to the default name before trying any
       // underscore form.
       if (name != null) {
           result = getReferenceService(name);
           
           if (result == null)
           {
              result = getReferenceService(DEFAULT_SERVICE_NAME);
           } 
       }

       // Reached only when neither the name nor the default resolved; both are then retried with
       // '.' replaced by '_', e.g. "a.b" becomes "a_b".
       if ((name != null) && (result == null)) {

           //retry with dots replaced by underscores
           name = name.replace('.', '_');

           result = getReferenceService(name);

           if (result == null) {
               name = DEFAULT_SERVICE_NAME.replace('.', '_');
               result = getReferenceService(name);
           }
       }      
      return result;
   }
      /**
       * Method to get a <code>QuoteService</code> based on the Target object and a source object
       * (like a <code>ExternalSystem </code> representing a channel from which it is accessed)
       * @param target objective target object for the reference lookup (<i>Organization</i> or 
       * a <i>Quote</i> object)
       * @param channel object representing the "source" or channel of the request
       * 
       * @return a <code>Object</code> that is mapped to the target
       */
      @Override
      public Object getService(Object target, Object channel) {
    	   ExternalSystem extSys = null ;
    	  
    	   if (channel instanceof ExternalSystem) {
    		   extSys = (ExternalSystem)channel;
    	   }
    	  
          String name = null;
          Object result = null;

   		if (target instanceof Organization) {
   			name = getServiceName((Organization) target, extSys, SERVICE_NAME);
   		} else if (target instanceof Quote) {
   			name = getServiceName(((Quote) target).getOrganization(), extSys, SERVICE_NAME);
   		}

          if (name != null) {

              result = getReferenceService(name);

              if (result == null) {
                  result = getReferenceService(DEFAULT_SERVICE_NAME);
              }
          }

          if ((name != null) && (result == null)) {

              //retry with dots replaced by underscores
              name = name.replace('.', '_');

              result = getReferenceService(name);

              if (result == null) {
                  name = DEFAULT_SERVICE_NAME.replace('.', '_');
                  result = getReferenceService(name);
              }
          }
         return result;
         }


}
