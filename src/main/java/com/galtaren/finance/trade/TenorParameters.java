/*
 * Contract for a record keyed by a Tenor that holds two double values, lower and upper long
 * limits, and an owning entity.
 */
package com.galtaren.finance.trade;

import com.galtaren.persistence.Entity;

public interface TenorParameters extends Entity {

    void setTenor(Tenor tenor);

    Tenor getTenor();

    double getValue1();

    void setValue1(double value1);

    double getValue2();

    void setValue2(double value2);

    void setOwner(Entity owner);

    Entity getOwner();

    long getLowerLimit();

    void setLowerLimit(long limit);

    long getUpperLimit();

    void setUpperLimit(long limit);
}
