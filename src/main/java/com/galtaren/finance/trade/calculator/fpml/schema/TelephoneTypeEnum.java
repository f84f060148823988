package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML type of a telephone number.
 */
@XmlType(name = "TelephoneTypeEnum")
@XmlEnum
public enum TelephoneTypeEnum {

    /**
     * Work is the only telephone type this enum can hold.
     */
    @XmlEnumValue("Work")
    WORK;
}
