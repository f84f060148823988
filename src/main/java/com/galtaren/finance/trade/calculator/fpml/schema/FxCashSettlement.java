package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML cash settlement of a non-deliverable trade: settlement currency and fixings.
 */
@XmlType(name = "FxCashSettlement", propOrder = {"settlementCurrency", "fixing"})
public class FxCashSettlement {

    protected Currency settlementCurrency;
    protected List<FxFixing> fixing;

    public void setSettlementCurrency(Currency value) {
        this.settlementCurrency = value;
    }

    // Several fixings may be added to the live list returned here; it is created empty on first
    // call, so it is never null.
    public List<FxFixing> getFixing() {
        if (fixing == null) {
            fixing = new ArrayList<FxFixing>();
        }
        return fixing;
    }
}
