package com.galtaren.finance.rule;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.MagnitudeCondition;

/**
 * Rule that compares a tenor as specified by a path from the object being
 * evaluated.
 * 
 */
public interface TenorCondition extends MagnitudeCondition
{
    /**
     * Class equivalent of condition.
     */
    Class DEFAULT_CLASS = TenorConditionC.class;
    
    /**
     * @return Get the lower bound tenor. May be null.
     */
    Tenor getTenor1();

    /**
     * @param dr The lower bound tenor. May be null.
     */
    void setTenor1(Tenor dr);

    /**
     * @return Get the upper bound tanor. May be null.
     */
    Tenor getTenor2();

    /**
     * @param dr The upper bound tenor. May be null.
     */
    void setTenor2(Tenor dr);
}
