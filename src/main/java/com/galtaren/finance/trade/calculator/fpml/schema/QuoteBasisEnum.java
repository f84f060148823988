package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML quote basis of a currency pair: how many of one currency per unit of the other.
 */
@XmlType(name = "QuoteBasisEnum")
@XmlEnum
public enum QuoteBasisEnum {

    /**
     * The XmlEnumValue strings, not the constant names, are what appear in the XML.
     */
    @XmlEnumValue("Currency1PerCurrency2")
    CURRENCY_1_PER_CURRENCY_2,
    @XmlEnumValue("Currency2PerCurrency1")
    CURRENCY_2_PER_CURRENCY_1;
}
