/*
 * FX volatility surface definition that stores the dealt side in the inherited instrument and
 * instrument-classification slots and the settled side in two EclipseLink value holders. The dealt
 * accessors are therefore aliases: setDealtCurrency and setInstrument write the same value.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinitionC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class FXVolatilitySurfaceDefinitionC extends VolatilitySurfaceDefinitionC implements FXVolatilitySurfaceDefinition
{
    /**
     * Both holders are created with the object, so the settled accessors never meet a null holder;
     * they start empty, so the getters return null until a value is set.
     */
    protected ValueHolderInterface  settledCurrency = new ValueHolder();
    protected ValueHolderInterface  settledMktDataElmtClsf = new ValueHolder();
public Currency getDealtCurrency()
{
    return (Currency)getInstrument();
}
public MarketDataElementClassification getDealtMarketDataElementClassification()
{
    return getInstrumentMarketDataElementClassification();
}
public Currency getSettledCurrency()
{
    return (Currency)settledCurrency.getValue();
}
public MarketDataElementClassification getSettledMarketDataElementClassification()
{
    return (MarketDataElementClassification)settledMktDataElmtClsf.getValue();
}
public void setDealtCurrency(Currency newDealtCurrency)
{
    setInstrument(newDealtCurrency);    
}
public void setDealtMarketDataElementClassification(MarketDataElementClassification marketDataType)
{
    setInstrumentMarketDataElementClassification(marketDataType);    
}
public void setSettledCurrency(Currency newSettledCurrency)
{
    settledCurrency.setValue(newSettledCurrency);
}
public void setSettledMarketDataElementClassification(MarketDataElementClassification marketDataType)
{
    settledMktDataElmtClsf.setValue(marketDataType);
}
}
