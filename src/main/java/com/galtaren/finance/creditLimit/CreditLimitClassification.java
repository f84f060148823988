package com.galtaren.finance.creditLimit;

import com.galtaren.classification.HierarchicalClassification;

//Credit Limit Classification . Interface

public interface CreditLimitClassification extends HierarchicalClassification {

}
