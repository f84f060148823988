package com.galtaren.finance.dealing;

import com.galtaren.classification.HierarchicalClassification;

/**
 * This is the RequestClassification Interface
 * 
 */
public interface RequestClassification extends HierarchicalClassification
{
}
