package com.galtaren.finance.dealing;

import com.galtaren.classification.Classification;
import com.galtaren.persistence.Dependent;

/**
 * User defined Leg of quote with name and classification
 */
public interface QuoteLeg extends Dependent
{
    /**
     * @return Returns the legName.
     */
    String getLegName();

    /**
     * @param legName The legName to set.
     */
    void setLegName(String legName);

    /**
     * The classification is used to describe this leg.
     */
    Classification getClassification();

    /**
     * Sets the classification that describes this leg; it may be left unset.
     */
    void setClassification(Classification classf);


}
