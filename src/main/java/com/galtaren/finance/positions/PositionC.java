/*
 * Holds one position's data: links to its trade, trade leg, instrument, trading party, that
 * party's organization and legal entity, plus buy/sell side, trade and settlement dates, principal
 * and price. The linked objects sit in EclipseLink value holders, the library's indirection
 * wrapper for lazily loaded references. Each getter unwraps and casts the held object, and each
 * setter replaces it. The plain fields are read and written directly.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.DependentC;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PositionC extends DependentC implements Position
{

  /**
   * Each holder starts empty, so the matching getter returns null until its setter runs; a value
   * of the wrong type fails with ClassCastException only when it is read back and cast.
   */
  private ValueHolderInterface trade = new ValueHolder();
  private ValueHolderInterface tradeLeg = new ValueHolder();
  private ValueHolderInterface instrument = new ValueHolder();
  /**
   * A single char that the constructor defaults to 'B'; the setter accepts any char without
   * checking it.
   */
  private char buySell;
  private ValueHolderInterface tradingParty = new ValueHolder();
  private ValueHolderInterface tradingPartyOrganization = new ValueHolder();
  private ValueHolderInterface legalEntity = new ValueHolder();
  protected IdcDate settlementDate;
  protected IdcDate tradeDate;
  protected AmountOfInstrument principal;
  protected AmountOfInstrument price;
  /**
   * Marked transient, so Java serialization skips it and a deserialized position has a null owner
   * until setOwner is called again.
   */
  protected transient Entity owner;

  /**
   * Package-private, so code outside this package cannot call it and can obtain instances through
   * PositionsFactory.newPosition.
   */
  PositionC()
  {
    buySell = 'B';
  }

  public Entity getOwner()
  {
    return owner;
  }

  public void setOwner( Entity e )
  {
    owner = e;
  }

  public IdcDate getSettlementDate()
  {
    return settlementDate;
  }

  public void setSettlementDate( IdcDate date )
  {
    settlementDate = date;
  }

  public IdcDate getTradeDate()
  {
    return tradeDate;
  }

  public void setTradeDate( IdcDate date )
  {
    tradeDate = date;
  }

  public Trade getTrade()
  {
    return (Trade) trade.getValue();
  }

  public void setTrade( Trade trade )
  {
    this.trade.setValue( trade );
  }

  public TradeLeg getTradeLeg()
  {
    return (TradeLeg) tradeLeg.getValue();
  }

  public void setTradeLeg( TradeLeg tradeLeg )
  {
    this.tradeLeg.setValue( tradeLeg );
  }

  public Instrument getInstrument()
  {
    return (Instrument) instrument.getValue();
  }

  public void setInstrument( Instrument instrument )
  {
    this.instrument.setValue( instrument );
  }

  public TradingParty getTradingParty()
  {
    return (TradingParty) tradingParty.getValue();
  }

  public void setTradingParty( TradingParty tradingParty )
  {
    this.tradingParty.setValue( tradingParty );
  }

  public Organization getTradingPartyOrganization()
  {
    return (Organization) tradingPartyOrganization.getValue();
  }

  public void setTradingPartyOrganization( Organization tradingPartyOrg )
  {
    tradingPartyOrganization.setValue( tradingPartyOrg );
  }

  public LegalEntity getLegalEntity()
  {
    return (LegalEntity) legalEntity.getValue();
  }

  public void setLegalEntity( LegalEntity legalEntity )
  {
    this.legalEntity.setValue( legalEntity );
  }

  public char getBuySell()
  {
    return buySell;
  }

  public void setBuySell( char c )
  {
    buySell = c;
  }

  public AmountOfInstrument getPrincipal()
  {
    return principal;
  }

  public void setPrincipal( AmountOfInstrument ai )
  {
    principal = ai;
  }

  public AmountOfInstrument getPrice()
  {
    return price;
  }

  public void setPrice( AmountOfInstrument ai )
  {
    price = ai;
  }
}
