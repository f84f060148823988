/*
 * Defines a node in a tree of dealing price elements, with a name, sort order, optional base
 * element, parent and children, owning dealing price and calculator. The price can be cleared,
 * tested for null, calculated with or without pricing data, set directly or copied from another
 * element. Each element also carries an organization, work group, user, and bid and offer notional
 * amounts.
 */
package com.galtaren.finance.dealing;

import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

import java.util.Collection;

public interface DealingPriceElement extends Entity, Comparable {

    int getSortOrder();
    void setSortOrder(int sortOrder);

    String getName();
    void setName(String name);

    DealingPriceElement getBasePriceElement();
    void setBasePriceElement(DealingPriceElement dpe);

    Collection getPriceElements();
    void addPriceElement(DealingPriceElement element);
    void setPriceElements(Collection elements);

    DealingPriceElement getParent();
    void setParent(DealingPriceElement dpe);
    
    DealingPriceCalculator getDealingPriceCalculator();
	void setDealingPriceCalculator(DealingPriceCalculator priceCalculator);
    
	DealingPrice getDealingPrice();
	void setDealingPrice(DealingPrice dealingPrice);	
	
	boolean isCalculationRequired();
	void setCalculationRequired(boolean isCalculationRequired);

    /**
     * DealingPriceCalculatorC clears the price first, then uses isPriceNull to decide between
     * cloning a child's price and adding it into the parent's.
     */
    void clearPrice();
    boolean isPriceNull();

    DealingPriceElement getPriceElement(String name);
    void setPriceElement(String name, DealingPriceElement element);

    void calculatePrice();
    void calculatePrice( PricingDataMap pdm );

    Price getPrice();
    void setPrice(Price price);
    void setPrice(DealingPriceElement element);

    DoublePrice getDoublePrice();

    boolean isCalculated();
    void setCalculated(boolean isCalculated);

    Request getForwardRequest();
    void setForwardRequest(Request fwdReq);

    Organization getOrganization();
    void setOrganization(Organization organization);

    WorkGroup getWorkGroup();
    void setWorkGroup(WorkGroup workGroup);

    User getUser();
    void setUser(User user);

    double getBidNotionalAmount();
    void setBidNotionalAmount(double notAmt1);

    double getOfferNotionalAmount();
    void setOfferNotionalAmount(double notAmt2);

}
