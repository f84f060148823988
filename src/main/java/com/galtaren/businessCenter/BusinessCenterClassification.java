package com.galtaren.businessCenter;

import com.galtaren.classification.Classification;

/**
 * An interface to represent a Classification class for BusinessCenter.
 */
public interface BusinessCenterClassification extends Classification {
}
