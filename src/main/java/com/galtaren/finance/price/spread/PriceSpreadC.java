/*
 * Base spread entity that holds a classification through an EclipseLink value holder and a price
 * supplied by subclasses. The price is created on first read through newPrice, which each subclass
 * implements.
 */
package com.galtaren.finance.price.spread;

import com.galtaren.finance.price.Price;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class PriceSpreadC extends EntityC implements PriceSpread {

    private ValueHolderInterface classification;
    private Price price = null;
    
    public PriceSpreadC () {
        super();
        this.classification = new ValueHolder();
    }
    
    public PriceSpreadClassification getClassification() {
        return (PriceSpreadClassification)classification.getValue();
    }

    public void setClassification(PriceSpreadClassification clsf) {
        this.classification.setValue(clsf);
    }

    public Price getPrice() {
        // A null price, either initially or after setPrice(null), is replaced by a fresh newPrice
        // result on the next read.
        if (price == null) {
            this.price = newPrice();
        }
        return this.price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }
    
    protected abstract Price newPrice();
    
}
