package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML assetClass: a text value.
 */
@XmlType(name = "AssetClass")
public class AssetClass extends Scheme {
}
