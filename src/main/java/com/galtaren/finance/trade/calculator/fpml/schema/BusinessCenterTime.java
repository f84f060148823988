package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML time of day in a business centre.
 */
@XmlType(name = "BusinessCenterTime", propOrder = {"hourMinuteTime", "businessCenter"})
public class BusinessCenterTime {

    // Kept as the text given; nothing here parses it or checks the hour and minute.
    protected String hourMinuteTime;
    protected BusinessCenter businessCenter;

    public void setHourMinuteTime(String value) {
        this.hourMinuteTime = value;
    }

    public void setBusinessCenter(BusinessCenter value) {
        this.businessCenter = value;
    }
}
