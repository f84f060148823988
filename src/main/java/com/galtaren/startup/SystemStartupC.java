package com.galtaren.startup;

import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for preinitializing necessary components before virtual server 
 * startup checks are performed.
 */

public class SystemStartupC implements StartupTask
{
	/**
	 * Entry point for system startup. Some preinitialization actions will 
	 * be performed.
	 * 
	 * @see com.galtaren.system.runtime.StartupTask#startup(java.lang.String, java.util.Hashtable)
	 */
	public String startup(String aName, Hashtable args)
	{
		String result = "System Startup";

		//make sure the server MBean is loaded
		ConfigurationFactory.getServerMBean();	

		result += "\n" + setDefaultLocale();
		
		result += "\n" +  initFactories();	

		return result;
	}
    /**
     * Sets the default time zone to GMT and the system locale to the configured language and country
     */
	public String setDefaultLocale()
	{
		String localeLanguage = ConfigurationFactory.getServerMBean().getSystemLocaleLanguage();
		String localeCountry = ConfigurationFactory.getServerMBean().getSystemLocaleCountry();
        String localeInfoString = null;
        
        try
        {
        	final TimeZone tm=TimeZone.getTimeZone("GMT");
        	// The default time zone is always set to GMT, whatever the configured locale is.
        	TimeZone.setDefault(tm);
        	
    		// A null language or country makes the Locale constructor throw, and the message then
    		// shows the values that were tried.
    		Locale.setDefault(new Locale(localeLanguage, localeCountry));
    		localeInfoString = " System locale set to: " +  Locale.getDefault().toString();
       	}
		catch (Exception e) 
		{
			localeInfoString = " Error setting system locale set to: " + localeLanguage + '/' + localeCountry +'\n';
			localeInfoString += (" Exception message: " + e + '\n');
		}
		return localeInfoString;
	}
	
    /**
     * Initializes singleton factory classes defined in preinitialized factories property.
     */
	public String initFactories()
	{
		String result = " Preloaded factory classes: \n";
		int index;
		String name;
		String[] factoryNames = ConfigurationFactory.getServerMBean().getPreloadedFactoryClasses();
	
		if (factoryNames == null)
		{
			result += "\tno factory classes to preload\n";
			return result;
		}
	
		if(factoryNames.length == 0)
		{
			result += "\tno factory classes to preload\n";
			return result;
		}
	
		for(index=0; index<factoryNames.length; ++index)
		{
			name = factoryNames[index];
			try
			{
				// Class.forName runs the class's static initializers, which is what preloads each
				// factory. A name that fails is reported, and the loop goes on with the next one.
				Class.forName(name);
				result += '\t' + factoryNames[index] + '\n';
			}
			catch (Exception e) 
			{
				result += "\tError loading factory class " + name + '\n';
			}
			catch (LinkageError e)
			{
				result += "\tError loading factory class " + name + '\n';
			}
		}
		return result;
	}
}
