package com.galtaren.finance.dealing;

import com.galtaren.classification.HierarchicalClassificationC;
import com.galtaren.spaces.serialize.ClassSerializer;

/**
 * This is the RequestClassification Class
 *
 */
@ClassSerializer(name="rc")
public class RequestClassificationC extends HierarchicalClassificationC implements RequestClassification
{
}
