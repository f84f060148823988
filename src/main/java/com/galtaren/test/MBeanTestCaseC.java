package com.galtaren.test;

import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Util methods for testing Idc Mbeans
 */
public class MBeanTestCaseC extends TestCaseC {
	// Property Data Types
    public static final int BOOLEAN = 0;
    public static final int INTEGER = 1;
    public static final int LONG = 2;
    public static final int DOUBLE = 3;
    public static final int STRING = 4;
    public static final int COLLECTION_STRING = 5;
    public static final int DOUBLE_OBJ = 6;
    public static final int COLLECTION_INTEGER = 7;
    
    
	public MBeanTestCaseC(String name) {
		super(name);
	}

    /**
     * Method for testing MBean properties
     * @param mbean The IdcMBeanC exposed
     * @param property The property name in the mbean. It should follow bean property naming conventions (without get|is  and the first letter should be in lower case).
     * @param propertyName The name of the property as set in the jmx properties file
     * @param dataType The dataType of the property (Bool, String, Int, long, double or collection)
     * @param defaultNull bean value set to null while init is set to "" 
     * @param useDefault If this is set to true , then default mbean value, and property config value are not tested for being the same. Otherwise they are.
     */
    public void testProperty(IdcMBeanC mbean, String property, String propertyName, int dataType, boolean defaultNull, boolean useDefault) {
        try{
            // Any dataType outside the constants is matched by no case, so the call returns
            // without testing anything and without failing.
            switch(dataType) {
                case BOOLEAN : 
                	testBoolProperty(mbean,property,propertyName, useDefault);
                	break;
                case INTEGER : 
                	testIntegerProperty(mbean,property,propertyName, useDefault);
                	break;
                case LONG : 
                	testLongProperty(mbean,property,propertyName); 
                	break;
                case DOUBLE : 
                	testDoubleProperty(mbean,property,propertyName); 
                	break;
                case STRING : 
                	testStringProperty(mbean,property,propertyName, defaultNull, useDefault); 
                	break;
                case COLLECTION_STRING : 
                	testCollectionStringProperty(mbean,property,propertyName); 
                	break;
                case DOUBLE_OBJ : 
                	testDoubleObjectProperty(mbean,property,propertyName); 
                	break;
                case COLLECTION_INTEGER : 
                	testCollectionIntegerProperty(mbean,property,propertyName);
                	break;
            }
        }catch(Exception e){
            fail("Failed test case : " + mbean.getMBeanName() + " ,property=" + property + " ,propertyName=" + propertyName
                + " Exception = " + e);
        }        
    }

    /**
     * Method for testing MBean properties
     * @param mbean The IdcMBeanC exposed
     * @param property The property name in the mbean. It should follow bean property naming conventions (without get|is  and the first letter should be in lower case).
     * @param propertyName The name of the property as set in the jmx properties file
     * @param dataType The dataType of the property (Bool, String, Int, long, double or collection)
     * 
     * Default Value of useDefault is false and defaultNull is also false
     */
    public void testProperty(IdcMBeanC mbean, String property, String propertyName, int dataType) {
        // This matches the six-argument form with useDefault and defaultNull both false, so every
        // type's default is compared with the configured value.
        try{
            switch(dataType) {
                case BOOLEAN : 
                	testBoolProperty(mbean,property,propertyName, false);
                	break;
                case INTEGER : 
                	testIntegerProperty(mbean,property,propertyName, false);
                	break;
                case LONG : 
                	testLongProperty(mbean,property,propertyName); 
                	break;
                case DOUBLE : 
                	testDoubleProperty(mbean,property,propertyName); 
                	break;
                case STRING : 
                	testStringProperty(mbean,property,propertyName, false, false); 
                	break;
                case COLLECTION_STRING : 
                	testCollectionStringProperty(mbean,property,propertyName); 
                	break;
                case DOUBLE_OBJ : 
                	testDoubleObjectProperty(mbean,property,propertyName); 
                	break;
                case COLLECTION_INTEGER : 
                	testCollectionIntegerProperty(mbean,property,propertyName);
                	break;
            }
        }catch(Exception e){
            fail("Failed test case : " + mbean.getMBeanName() + " ,property=" + property + " ,propertyName=" + propertyName
                + " Exception = " + e);
        }        
    }

    
    /**
     * Test Bool property for mbean.
     * @param mbean the mbean to test
     * @param property the mbean property (should comply with java bean property naming conventions)
     * @param propertyName name of the property as saved in the jmx properties file
     * @param useDefault If this is set to true , then default mbean value, and property config value are not tested for being the same. Otherwise they are.
     */
	public void testBoolProperty(IdcMBeanC mbean, String property, String propertyName, boolean useDefault) {
		try{
            ConfigurationProperty configProp  = IdcMBeanC.getConfigPropertyMap().get(propertyName);

            // The getter must return a Boolean. A null value or a different wrapper type throws
            // here and is reported through fail().
            boolean oldVal = ((Boolean)PropertyUtils.getProperty(mbean, property)).booleanValue();
            // testing that default values in property file and mbean property are the same
            //(note for this to pass, default values in both must be same)
            if(!useDefault)
            	assertEquals("property mismtach for : " + propertyName, Boolean.parseBoolean((configProp != null) ? configProp.getProperty() : null), oldVal); 
            
            // Setting the negation always produces a real change, which the following checks
            // depend on.
            mbean.setProperty(propertyName, Boolean.toString(!oldVal), 0, null);  
            
            boolean newVal = ((Boolean)PropertyUtils.getProperty(mbean, property)).booleanValue();
            // The map is looked up again when the first lookup missed, since setProperty may have
            // registered the entry. If it is still absent, the next use throws and the test fails.
            configProp  = (configProp == null) ? IdcMBeanC.getConfigPropertyMap().get(propertyName) : configProp;
            
            // assertNotSame compares references. Autoboxed values with different contents are
            // never the same reference, but this does not compare them by value.
            assertNotSame(newVal, oldVal);
            assertNotSame(Boolean.parseBoolean(configProp.getProperty()), oldVal);
            
            // The old value is written back so other tests see the original default. Later
            // assertions prove the restore reached both the bean and the configuration.
            mbean.setProperty(propertyName,  Boolean.toString(oldVal), 0, null);  
            newVal = ((Boolean)PropertyUtils.getProperty(mbean, property)).booleanValue();
            assertEquals("property mismtach for : " + propertyName, newVal, oldVal);
            assertEquals("property mismtach for : " + propertyName, Boolean.parseBoolean(configProp.getProperty()), oldVal);
		}catch(Exception e){
            fail("MBeanTestCaseC.testBoolProperty() : Failed test case : " + mbean.getMBeanName() + " ,property=" + property
                + " Exception = " + e);
		}
	}

    /**
     * Test Integer property for mbean.
     * @param mbean the mbean to test
     * @param property the mbean property (should comply with java bean property naming conventions)
     * @param propertyName name of the property as saved in the jmx properties file
     * @param  useDefault If this is set to true , then default mbean value, and property config value are not tested for being the same. Otherwise they are.
     */
	public void testIntegerProperty(IdcMBeanC mbean, String property, String propertyName, boolean useDefault) {
		try{
            ConfigurationProperty configProp  = IdcMBeanC.getConfigPropertyMap().get(propertyName);
            // A null from the getter throws while unboxing, so a property without a default cannot
            // use this helper.
            int oldVal = ((Integer)PropertyUtils.getProperty(mbean, property)).intValue();
            // testing that default values in property file and mbean property are the same
            //(note for this to pass, default values in both must be same)
            if(!useDefault)
            	assertEquals("property mismtach for : " + propertyName, Integer.parseInt((configProp != null) ? configProp.getProperty() : null), oldVal); 
            
            // An offset of 500 makes the new value differ from the old one. At Integer.MAX_VALUE
            // it wraps, for example 2147483647 + 500 = -2147483149, which is still different.
            mbean.setProperty(propertyName, Integer.toString(oldVal+500), 0, null);  
            
            int newVal = ((Integer)PropertyUtils.getProperty(mbean, property)).intValue();
            configProp  = (configProp == null) ? IdcMBeanC.getConfigPropertyMap().get(propertyName) : configProp;
            
            assertTrue(newVal != oldVal);
            assertTrue(Integer.parseInt(configProp.getProperty()) != oldVal);
            
            mbean.setProperty(propertyName,  Integer.toString(oldVal), 0, null);  
            newVal= ((Integer)PropertyUtils.getProperty(mbean, property)).intValue();
            assertEquals("property mismtach for : " + propertyName, newVal, oldVal);
            assertEquals("property mismtach for : " + propertyName, Integer.parseInt(configProp.getProperty()), oldVal);
		}catch(Exception e){
			// This helper logs the full stack trace before failing, and the failure message leaves
			// out the exception.
			log.error("Exception ", e);
            fail("MBeanTestCaseC.testIntegerProperty(): Failed test case : " + mbean.getMBeanName() + " ,property=" + property);
		}
	}

    /**
     * Test Long property for mbean.
     * @param mbean the mbean to test
     * @param property the mbean property (should comply with java bean property naming conventions)
     * @param propertyName name of the property as saved in the jmx properties file
     */
	public void testLongProperty(IdcMBeanC mbean, String property, String propertyName) {
		try{
            ConfigurationProperty configProp  = IdcMBeanC.getConfigPropertyMap().get(propertyName);
            // No useDefault flag exists here, so the configured value must always match the bean's
            // current value.
            long oldVal = ((Long)PropertyUtils.getProperty(mbean, property)).longValue();
            // testing that default values in property file and mbean property are the same
            //(note for this to pass, default values in both must be same)
            assertEquals("property mismtach for : " + propertyName, Long.parseLong((configProp != null) ? configProp.getProperty() : null), oldVal); 
            
            // An offset of 500 is added, for example 1000 becomes "1500". A setter that clamps the
            // value could map it back to the old value.
            mbean.setProperty(propertyName, Long.toString(oldVal+500l), 0, null);  
            
            long newVal = ((Long)PropertyUtils.getProperty(mbean, property)).longValue();
            configProp  = (configProp == null) ? IdcMBeanC.getConfigPropertyMap().get(propertyName) : configProp;
            
            assertTrue(newVal != oldVal);
            assertTrue(Long.parseLong(configProp.getProperty()) != oldVal);
            
            mbean.setProperty(propertyName,  Long.toString(oldVal), 0, null);  
            newVal = ((Long)PropertyUtils.getProperty(mbean, property)).longValue();
            assertEquals("property mismtach for : " + propertyName, newVal, oldVal);
            assertEquals("property mismtach for : " + propertyName, Long.parseLong(configProp.getProperty()), oldVal);
            
		}catch(Exception e){
            fail("MBeanTestCaseC.testLongProperty(): Failed test case : " + mbean.getMBeanName() + " ,property=" + property
                + " Exception = " + e);
		}
	}

    /**
     * Test Double property for mbean.
     * @param mbean the mbean to test
     * @param property the mbean property (should comply with java bean property naming conventions)
     * @param propertyName name of the property as saved in the jmx properties file
     */
	public void testDoubleProperty(IdcMBeanC mbean, String property, String propertyName) {
		try{
            ConfigurationProperty configProp  = IdcMBeanC.getConfigPropertyMap().get(propertyName);
            // Both sides are boxed so assertEquals compares by value. For example, 1.5 parsed from
            // "1.5" equals a bean value of 1.5.
            double oldVal = ((Double)PropertyUtils.getProperty(mbean, property)).doubleValue();
            // testing that default values in property file and mbean property are the same
            //(note for this to pass, default values in both must be same)
            assertEquals("property mismtach for : " + propertyName, Double.valueOf(Double.parseDouble((configProp != null) ? configProp.getProperty() : null)), Double.valueOf(oldVal)); 
            
            // Adding 0.5 always changes ordinary values, for example 2.0 becomes "2.5". It does
            // not change values of a magnitude where 0.5 falls below the precision, or infinite
            // and NaN values.
            mbean.setProperty(propertyName, Double.toString(oldVal+0.5), 0, null);  
            
            double newVal = ((Double)PropertyUtils.getProperty(mbean, property)).doubleValue();
            configProp  = (configProp == null) ? IdcMBeanC.getConfigPropertyMap().get(propertyName) : configProp;
            
            assertTrue(newVal != oldVal);
            assertTrue(Double.parseDouble(configProp.getProperty()) != oldVal);
            
            // Double.toString of the old value parses back to the same double, so the restore is
            // exact.
            mbean.setProperty(propertyName,  Double.toString(oldVal), 0, null);  
            newVal= ((Double)PropertyUtils.getProperty(mbean, property)).doubleValue();
            assertEquals("property mismtach for : " + propertyName, Double.valueOf(newVal), Double.valueOf(oldVal));
            assertEquals("property mismtach for : " + propertyName, Double.valueOf(Double.parseDouble(configProp.getProperty())), Double.valueOf(oldVal));
		}catch(Exception e){
            fail("MBeanTestCaseC.testDoubleProperty(): Failed test case : " + mbean.getMBeanName() + " ,property=" + property
                + " Exception = " + e);
		}
	}
	
	/**
     * Test Double object property for mbean; the property may be null.
     * @param mbean the mbean to test
     * @param property the mbean property (should comply with java bean property naming conventions)
     * @param propertyName name of the property as saved in the jmx properties file
     */
	public void testDoubleObjectProperty(IdcMBeanC mbean, String property, String propertyName) {
		try{
            ConfigurationProperty configProp  = IdcMBeanC.getConfigPropertyMap().get(propertyName);
            // Unlike the primitive helpers, null is a legal current value here.
            Double oldVal =  ((Double)PropertyUtils.getProperty(mbean, property));
            // testing that default values in property file and mbean property are the same
            //(note for this to pass, default values in both must be same)
            if (configProp != null && configProp.getProperty() != null && !configProp.getProperty().trim().equalsIgnoreCase(""))
            	assertEquals("property mismtach for : " + propertyName, Double.valueOf(Double.parseDouble((configProp != null) ? configProp.getProperty() : null)), oldVal); 
            else 
            	assertEquals(null, oldVal);
            
            // A null old value is replaced by 0.5, otherwise 0.5 is added, for example 3.0 becomes
            // "3.5".
            mbean.setProperty(propertyName, Double.toString((oldVal != null) ? oldVal+0.5 : 0.5), 0, null);  
            
            Double newVal = ((Double)PropertyUtils.getProperty(mbean, property));
            configProp  = (configProp == null) ? IdcMBeanC.getConfigPropertyMap().get(propertyName) : configProp;
            
            assertFalse(newVal.equals(oldVal));
            // At this point the entry must exist, because the parse dereferences configProp and a
            // missing entry ends in fail().
            assertFalse(Double.valueOf(Double.parseDouble(configProp.getProperty())).equals(oldVal));
            
            // The restore writes null when the property began unset, so the bean returns to null
            // rather than 0.
            if(oldVal != null)
            	mbean.setProperty(propertyName,  Double.toString(oldVal), 0, null);
            else
            	mbean.setProperty(propertyName,  null, 0, null);
            
            newVal= ((Double)PropertyUtils.getProperty(mbean, property));
            assertEquals("property mismtach for : " + propertyName, newVal, oldVal);
            
            // A configuration left blank after restoring null cannot be parsed, so the check is
            // skipped in that case.
            if (configProp != null && configProp.getProperty() != null && !configProp.getProperty().trim().equalsIgnoreCase("")) {
            	assertEquals("property mismtach for : " + propertyName, Double.valueOf(Double.parseDouble(configProp.getProperty())), oldVal);
            }
		}catch(Exception e){
            fail("MBeanTestCaseC.testDoubleObjectProperty(): Failed test case : " + mbean.getMBeanName() + " ,property=" + property
                + " Exception = " + e);
		}
	}

    /**
     * Test String property for mbean.
     * @param mbean the mbean to test
     * @param property the mbean property (should comply with java bean property naming conventions)
     * @param propertyName name of the property as saved in the jmx properties file
     * @param defaultNull bean value set to null while init is set to ""
     * @param  useDefault If this is set to true , then default mbean value, and property config value are not tested for being the same. Otherwise they are.
     */
	public void testStringProperty(IdcMBeanC mbean, String property, String propertyName, boolean defaultNull, boolean useDefault) {
		try{
            ConfigurationProperty configProp  = IdcMBeanC.getConfigPropertyMap().get(propertyName);
            String oldVal = (String)PropertyUtils.getProperty(mbean, property);

            // testing that default values in property file and mbean property are the same
            //(note for this to pass, default values in both must be same)
            if (!useDefault)
            assertEquals("property mismtach for : " + propertyName, (configProp != null) ? configProp.getProperty()
					: null, (oldVal == null && !defaultNull ) ? "" : oldVal);
            
			// Appending "XXX" always yields a string that differs from the old one, including
			// "XXX" itself when the old value was null.
			mbean.setProperty(propertyName, ((oldVal == null) ? "" : oldVal)
					+ "XXX", 0, null);

            String newVal = (String)PropertyUtils.getProperty(mbean, property);
            configProp  = (configProp == null) ? IdcMBeanC.getConfigPropertyMap().get(propertyName) : configProp;
            
            assertNotSame(newVal, oldVal);
            assertNotSame("property mismtach for : " + propertyName, configProp.getProperty(), oldVal);
            
			// A null old value is restored as "". The bean check then expects null again, which
			// holds only when the setter maps "" to null.
			mbean.setProperty(propertyName,  (oldVal == null) ? "" : oldVal, 0, null);
            newVal = (String)PropertyUtils.getProperty(mbean, property);
            assertEquals("property mismtach for : " + propertyName, newVal, oldVal);
            // The configuration side always keeps "" for an originally null value.
            assertEquals("property mismtach for : " + propertyName, configProp.getProperty(), (oldVal == null) ? "" : oldVal);
		}catch(Exception e){
            fail("MBeanTestCaseC.testStringProperty(): Failed test case for MBean : " + mbean.getMBeanName()
				+ " ,property=" + property + " Exception = " + e);
		}
	}

    /**
     * Test Collection String property for mbean.
     * @param mbean the mbean to test
     * @param property the mbean property (should comply with java bean property naming conventions)
     * @param propertyName name of the property as saved in the jmx properties file
     */
	public void testCollectionStringProperty(IdcMBeanC mbean, String property,
			String propertyName) {
		try {
            ConfigurationProperty configProp  = IdcMBeanC.getConfigPropertyMap().get(propertyName);
            // This is an unchecked cast, so the element types are never verified.
            Collection<String> oldVal = (Collection) PropertyUtils.getProperty(mbean, property);
            String oldStringVal = (configProp != null) ? configProp.getProperty() : null;
            // testing that default values in property file and mbean property are the same
            //(note for this to pass, default values in both must be same)
            assertEquals("property mismtach for : " + propertyName, (oldStringVal != null && oldStringVal.trim().length() > 0 ) ? 
                            IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(oldStringVal,",")) : null, oldVal);
            // The value read back from the properties must equal the configured string, with null
            // treated as "".
            assertEquals("property mismtach for : " + propertyName, mbean.readProperties().getProperty(propertyName), 
                    (oldStringVal == null) ? "" : oldStringVal);
            
			// The collection's toString() plus "XXX" is written back, for example [a, b] becomes
			// "[a, b]XXX". This only guarantees a different value.
			mbean.setProperty(propertyName, ((oldVal == null) ? "" : oldVal) + "XXX", 0, null);

            Collection<String> newVal = (Collection) PropertyUtils.getProperty(mbean, property);
            configProp  = (configProp == null) ? IdcMBeanC.getConfigPropertyMap().get(propertyName) : configProp;
            
            assertFalse(newVal.equals(oldVal));
            assertFalse(configProp.getProperty().equals(oldStringVal));

			// The restore uses the original configured string, not the collection, so it parses
			// back to the same list.
			mbean.setProperty(propertyName, oldStringVal, 0, null);

            newVal = (Collection) PropertyUtils.getProperty(mbean, property);
            assertEquals("property mismtach for : " + propertyName, newVal, oldVal);
            assertEquals("property mismtach for : " + propertyName, configProp.getProperty(), (oldStringVal == null) ? "" : oldStringVal);
		} catch (Exception e) {
			fail("MBeanTestCaseC.testCollectionStringProperty(): Failed test case for MBean : "+ mbean.getMBeanName()
				+ " ,property=" + property + " Exception = " + e);
		}
	}

    /**
     * Test Collection Integer property for mbean.
     * @param mbean the mbean to test
     * @param property the mbean property (should comply with java bean property naming conventions)
     * @param propertyName name of the property as saved in the jmx properties file
     */
	public void testCollectionIntegerProperty(IdcMBeanC mbean, String property,
			String propertyName) {
		try {
            ConfigurationProperty configProp  = IdcMBeanC.getConfigPropertyMap().get(propertyName);
            Collection<Integer> oldVal = (Collection) PropertyUtils.getProperty(mbean, property);
            String oldStringVal = (configProp != null) ? configProp.getProperty() : null;
            // testing that default values in property file and mbean property are the same
            //(note for this to pass, default values in both must be same)
            assertEquals("property mismtach for : " + propertyName, (oldStringVal != null && oldStringVal.trim().length() > 0 ) ? 
                            getIntegerCollection(oldStringVal) : null, oldVal);
            assertEquals("property mismtach for : " + propertyName, mbean.readProperties().getProperty(propertyName), 
                    (oldStringVal == null) ? "" : oldStringVal);
            
			// Appending "3" changes the last number or, when blank, creates the single value 3.
			// For example, "1,2" becomes "1,23".
			mbean.setProperty(propertyName, ((oldStringVal == null) ? "" : oldStringVal) + "3", 0, null);

            Collection<Integer> newVal = (Collection) PropertyUtils.getProperty(mbean, property);
            configProp  = (configProp == null) ? IdcMBeanC.getConfigPropertyMap().get(propertyName) : configProp;
            
            assertFalse(newVal.equals(oldVal));
            assertFalse(configProp.getProperty().equals(oldStringVal));

			// A null oldStringVal is passed as is, and the expected configuration afterwards is
			// "".
			mbean.setProperty(propertyName, oldStringVal, 0, null);

            newVal = (Collection) PropertyUtils.getProperty(mbean, property);
            assertEquals("property mismtach for : " + propertyName, newVal, oldVal);
            assertEquals("property mismtach for : " + propertyName, configProp.getProperty(), (oldStringVal == null) ? "" : oldStringVal);
		} catch (Exception e) {
			fail("MBeanTestCaseC.testCollectionIntegerProperty(): Failed test case for MBean : "+ mbean.getMBeanName()
				+ " ,property=" + property + " Exception = " + e);
		}
	}
    
    /**
     * Helper function to get the integer collection from the property value
     * @param propertyValue
     * @return Collection of integer values
     */
    private Collection<Integer> getIntegerCollection(String propertyValue) {
        try{
            Collection<String> valStringColl = IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(propertyValue,","));
            
            if(valStringColl == null)
                return null;
            else{
                // The initial capacity is the token count. Dropped tokens only leave capacity
                // unused.
                Collection<Integer> valIntegerColl = new ArrayList<Integer>(valStringColl.size());
                for(String value : valStringColl){
                    try{
                        valIntegerColl.add(Integer.parseInt(value));
                    }catch(Exception ex){
                        log.error("MBeanTestCaseC.getIntegerCollection.ERROR : Invalid value=" + value, ex);
                    }
                }
                return valIntegerColl;
            }
        }catch(Exception e){
            log.error("MBeanTestCaseC.getIntegerCollection.ERROR : Invalid property value=" + propertyValue, e);
            return null;
        }
    }
}
