/*
 * Administers the products of a configuration: enabling them, removing one, and setting a
 * product's status and its price-making and order-execution active flags; removeProduct reports
 * its outcome as a boolean.
 */
package com.galtaren.broker.admin;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;

public interface ProductService {

    public void setProducts(Configuration config, boolean isEnablingProducts);

    public boolean removeProduct(Product product );

    public void setStatus( Product product, char status );

    /**
     * Sets the product's price making active flag
     */
    public void setPriceMakingActive( Product currencyPairProductTenor, boolean isActive );

    public void setOrderExecutionActive( Product currencyPairProductTenor, boolean isActive );

}
