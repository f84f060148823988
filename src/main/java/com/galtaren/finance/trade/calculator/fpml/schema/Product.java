package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the FpML products: the product ids and asset classes.
 */
@XmlType(name = "Product", propOrder = {"productId", "primaryAssetClass", "secondaryAssetClass"})
public abstract class Product {

    // This abstract base is never written on its own. Its three fields come before the fields of
    // fxSingleLeg or fxSwap.
    protected List<ProductId> productId;
    protected AssetClass primaryAssetClass;
    protected List<AssetClass> secondaryAssetClass;

    // Created on the first call, so callers never get null.
    public List<ProductId> getProductId() {
        if (productId == null) {
            productId = new ArrayList<ProductId>();
        }
        return productId;
    }

    public void setPrimaryAssetClass(AssetClass value) {
        this.primaryAssetClass = value;
    }

    // Created on the first call, like getProductId.
    public List<AssetClass> getSecondaryAssetClass() {
        if (secondaryAssetClass == null) {
            secondaryAssetClass = new ArrayList<AssetClass>();
        }
        return secondaryAssetClass;
    }
}
