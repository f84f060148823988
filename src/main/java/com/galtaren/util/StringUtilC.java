package com.galtaren.util;

import com.galtaren.persistence.NamedEntity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

/**
 * The <b>StringUtilC</b> is the utility class for string.
 * 
 * @see com.galtaren.util
 * 
 */
public class StringUtilC {
	/**
	 * Constructor for StringUtilC.
	 * This is made protected to avoid any general instantiation.
	 */
	protected StringUtilC() {

	}

	/**
	 * Return the value of this object as a string. In case the object is null,
	 * then empty string returned. otherwise calling this method will yield the
	 * result of invoking toString of this object.
	 * 
	 * @param aObject
	 *            Object.
	 * @return String
	 */
	public static String valueOf(Object aObject) {
		if (aObject == null) {
			return "";
		}
		else {
			return aObject.toString();
		}
	}
	/**
	 * Return the value of this object as a string. In case the object is null,
	 * then null returned. otherwise calling this method will yield the
	 * result of invoking toString of this object.
	 * 
	 * @param aObject
	 *            Object.
	 * @return String
	 */
	public static String valueOfOrNull(Object aObject) {
		if (aObject == null) {
			return null;
		}
		else {
			return aObject.toString();
		}
	}
	
	/**
	 * Check whether a string contains Upper case character.
	 * @param name Object.
	 * @return boolean.
	 */
	public static boolean containsUpperCaseCharacter(String name){
		// A null name throws NullPointerException; every contains method returns false for an
		// empty name.
		int length = name.length();
		for(int i=0 ;i<length;i++){
			if(Character.isUpperCase(name.charAt(i))){
				System.out.println("upper identified " + name.charAt(i));
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether a string contains Lower case character.
	 * @param name Object.
	 * @return boolean.
	 */
	public static boolean containsLowerCaseCharacter(String name){
		int length = name.length();
		for(int i=0 ;i<length;i++){ 
			if(Character.isLowerCase(name.charAt(i))){
				System.out.println("lower identified " + name.charAt(i));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check whether a string contains digits.
	 * @param name Object.
	 * @return boolean.
	 */
	public static boolean containsDigits(String name){
		int length = name.length();
		for(int i=0 ;i<length;i++){
			if(Character.isDigit(name.charAt(i))){
				System.out.println("digit identified " + name.charAt(i));
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Check whether a string contains special characters.
	 * @param name Object.
	 * @param specialChars String.
	 * @return boolean.
	 */
	public static boolean containsSpecialCharacter(String name,String specialChars){
		int length = name.length();
		for(int i=0 ;i<length;i++){
			char[] specialCharsArray = specialChars.toCharArray();
			char specialCh = name.charAt(i);
			for(int j=0;j < specialCharsArray.length;j++){
				if(specialCh == specialCharsArray[j]){
					System.out.println("special char identified " + name.charAt(i));
					return true;					
				}
			}
		}
		return false;
	}
	
	/**
	 * The two arrays are parallel, so index i of the symbols pairs with index i of the values, and
	 * both must keep the same length and order.
	 */
	private static String[] SHORTCUT_SYMBOLS = new String[]{"k","m","b","t"};
	private static double[] SHORTCUT_VALUES = new double[]{1000,1000000,1000000000,Math.pow(1000,4)};
	
	/**
	 * Parse the string containing shortcut notation k, m, b or t.
	 * It ignores spaces and non proper formats.   
	 * @param aStr String - Ex : 1k
	 * @return double - Ex : 1000.00
	 */
	public static double parseShortCut(String aStr){
		int timesFactorIndex = aStr.length();
		double timesFactor = 1;
		
		for(int i=0;i<SHORTCUT_SYMBOLS.length;i++){
			// Symbols are tried in k, m, b, t order, and the first symbol found anywhere in the
			// string stops the search; for example, 5mt finds m at index 1, which is not the last
			// character, so no factor is applied and "5mt" fails to parse and gives 0.
			int index = aStr.toLowerCase().lastIndexOf(SHORTCUT_SYMBOLS[i]);
			if(index == -1){
				continue;
			}
			// A multiplier applies only as the final character, e.g. 1.34k becomes 1.34 × 1000 =
			// 1340.0.
			if(index >= aStr.length()-1){
				timesFactorIndex = index;
				timesFactor = SHORTCUT_VALUES[i];
			}
			break;
		}
		
		double returnValue = 0;

		try{
			// Unparsable text returns 0 instead of throwing, and an empty string also gives 0.
			returnValue = Double.parseDouble(aStr.substring(0, timesFactorIndex));
			returnValue = BigDecimal.valueOf(returnValue).multiply(BigDecimal.valueOf(timesFactor)).doubleValue();
		}catch(NumberFormatException ex){
			
		}
		
		return returnValue;
		
	}
	
	
 	/**
	 * To get a CSV from a collection of values. The values should implement NamedEntity
	 * and the short names shall be used to make a CSV.
	 * @param colValues Collection
	 * @return String CSV of the short names
	 */
	public static <T extends NamedEntity> String getCSV(Collection<T> colValues){
		String retVal = "";

		if(null != colValues && colValues.size()>0){
			StringBuilder builder = new StringBuilder();
            Iterator<T> entities = colValues.iterator();
            while(true){
            	// Short names are joined with no spaces and no quoting; a null or empty collection
            	// gives "".
            	builder.append(entities.next().getShortName());
            	if(entities.hasNext()){
            		builder.append(",");
            	}
            	else{
            		break;
            	}
            }
            retVal = builder.toString();
			}
		
		return retVal;
	}

	/**
	 * To check whether the string passed is null.
	 * @param value String
	 * @return boolean isNull
	 */
	public static boolean isNull(String value) {
		if(null == value){
			return true;
		}
		return false;
	} 
	

	/**
	 * To check whether the string passed is null or empty.
	 * @param value String
	 * @return boolean isNull
	 */
	public static boolean isNullOrEmpty(String value) {
		if(null == value){
			return true;
		}
		else if(value.trim().length() == 0){
			return true;
		}
		return false;
	} 
      
	// Testing the converter
	public static void main(String[] args){
        String input = "1M";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));
        
        input = "1k";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));
        
        input = "1b";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));
        
        input = "1t";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));
        
        input = "10000";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));
        
        input = "13m";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));

        input = "b";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));
        
        input = "5mt";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));
       

        input = "1.34k";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));
        
        input = "500.23b";
        System.out.println(input + " = "+StringUtilC.parseShortCut(input));
	}
	
	
}
