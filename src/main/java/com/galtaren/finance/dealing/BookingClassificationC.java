package com.galtaren.finance.dealing;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * Implementation of Booking Classification
 */
public class BookingClassificationC extends HierarchicalClassificationC 
   implements BookingClassification {
}
