package com.galtaren.model.ems;

/**
 * ID of an EMS book.
 */
public interface BookId {
  /**
   * Numeric id as a primitive long, so a book id can never be null.
   */
  long getId();
}
