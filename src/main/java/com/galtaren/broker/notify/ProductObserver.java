package com.galtaren.broker.notify;

import com.galtaren.broker.model.Product;

/**
 * A method to notify interested observers of changes to a broker product.
 */
public interface ProductObserver {

  /**
   * Notifies observers of a newly loaded product. 
   * 
   * @param product A product.
   */
  void addProduct(Product product);

  /**
   * Notifies observers of a removed product. 
   * 
   * @param id The product id.
   */
  void removeProduct(long id);

  /**
   * Notifies observers of a change to a product. 
   * 
   * @param product A product.
   */
  void updateProduct(Product product);
}
