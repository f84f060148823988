/*
 * Holds one shared three-thread pool, created when the class loads and rebuilt on request only if
 * the field has become null.
 */
package com.galtaren.jmsx.heartbeats;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactoryC {
   private static ExecutorService threadExecutor = Executors.newFixedThreadPool(3);

   public static ExecutorService getThreadExecutor() {
      if(threadExecutor == null) {
         threadExecutor = Executors.newFixedThreadPool(3);
      }

      return threadExecutor;
   }

}
