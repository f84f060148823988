/*
 * Standalone entry point that looks up a fixed user id, builds a session context for that user and
 * installs it as the current one, then obtains the JMS database MBean instance. The context is
 * installed before the instance is fetched. Any exception is printed and the program ends.
 */
package com.galtaren.system.server;

import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

public class VirtualServerStartupDBLoaderC {
    /**
     * main method for creating an instance and running the loader
     * @param args
     */
    public static void main(String[] args) {
        
        VirtualServerStartupDBLoaderC instance = new VirtualServerStartupDBLoaderC();
        instance.load();
    }
    private void load() {
        User user = UserFactory.getUser("Integral1@MAIN");
        try {
            IdcSessionContext sessContext = IdcSessionManager.getInstance().getSessionContext(user); 
            IdcSessionManager.getInstance().setSessionContext(sessContext);   
            JMSDBMBeanC._getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
