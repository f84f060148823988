/*
 * Keeps one RequestServiceC, built when the class is loaded, and gives that same instance to every
 * caller.
 */
package com.galtaren.finance.dealing;

public class RequestServiceFactory {
   private static RequestServiceFactory instance =
      new RequestServiceFactory();
   private RequestService reqService = new RequestServiceC();

   private RequestServiceFactory() {
   }

   public static RequestService getRequestService() {
      return instance.reqService;
   }
}
