package com.galtaren.finance.trade.format.converter;

import com.galtaren.finance.trade.Trade;

public interface FIXXMLConverter<I, O> {

	O convert(I input) throws FIXXMLConversionException;

	void setValidation(boolean validtaion);

	void setFIXXMLVersion(String fixXMLVersion);

	void setRegulatoryInfo(boolean regInfo);

	void setTrade(Trade trade);

}
