/*
 * Converts an empty TradeCaptureReport with default settings and prints the result, so only the
 * root, the defaulted attributes and empty child elements appear.
 */
package com.galtaren.finance.trade.format.converter;

import quickfix.fix43.TradeCaptureReport;

public class FIXXMLConverterTest {
	
	public static void main(String[] args) throws Exception {
		FIXXMLConverter<TradeCaptureReport, String> fixxmlConverter = new FIXXMLConverterC();
		TradeCaptureReport tradeCaptureReport = new TradeCaptureReport();
		String str = fixxmlConverter.convert(tradeCaptureReport);
		
		System.out.println("String representation is :" + str);
	}

}
