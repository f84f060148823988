package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML dealt currency: which of the two exchanged currencies was dealt.
 */
@XmlType(name = "DealtCurrencyEnum")
@XmlEnum
public enum DealtCurrencyEnum {

    @XmlEnumValue("ExchangedCurrency1")
    EXCHANGED_CURRENCY_1,
    @XmlEnumValue("ExchangedCurrency2")
    EXCHANGED_CURRENCY_2;
}
