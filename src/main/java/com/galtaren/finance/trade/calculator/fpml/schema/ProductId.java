package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML productId: a text value with its coding scheme.
 */
@XmlType(name = "ProductId")
public class ProductId extends Scheme {

    /**
     * Written as the productIdScheme attribute beside the product id text.
     */
    @XmlAttribute(name = "productIdScheme")
    protected String productIdScheme;

    public void setProductIdScheme(String value) {
        this.productIdScheme = value;
    }
}
