/*
 * Simulates a market data feed: a daemon thread publishes, about once a second, a message carrying
 * a fixed EUR/USD spot quote (bid 1.2, offer 1.25) tagged with this source's name. Here enabled
 * false means the feed runs; start clears it and stop sets it. A second start while a thread
 * exists does nothing.
 */
package com.galtaren.rtdata.datasource.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyPairC;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataElementC;
import com.galtaren.finance.price.fx.FXPriceC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.rtdata.ExternalDataSource;
import com.galtaren.rtdata.datasource.ExternalDataSourceC;
import com.galtaren.rtdata.message.RTMessageC;

public class MarketDataSimulator extends ExternalDataSourceC implements ExternalDataSource, Runnable
{
	transient volatile Thread myThread = null;

	public void start()
	{
		if (this.myThread == null)
		{
			this.myThread = new Thread(this);
			this.myThread.setDaemon(true);
			// run loops only while enabled is false, so the flag is cleared before the thread
			// starts.
			this.enabled = false;;
			this.myThread.start();
		}
	}

	public void stop()
	{
		this.enabled = true;
		// Either change ends the loop at its next check, which comes after the current sleep, so
		// up to a second later; clearing the field also lets start create a new thread.
		this.myThread = null;
	}

	public void run()
	{
		while (!this.enabled && Thread.currentThread() == this.myThread)
		{
			FXMarketDataElement fxmde = createMarketDataElement();
			// Each tick builds a new message and a new market data element.
			RTMessageC message = new RTMessageC();
			message.setDataSourceName(getName());
			message.setObject(fxmde);
			this.listener.notify(message);

			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
			}
		}
	}

	private FXMarketDataElement createMarketDataElement()
	{
		Currency baseCurrency = new CurrencyC();
		Currency varCurrency = new CurrencyC();
		baseCurrency.setShortName("EUR");
		varCurrency.setShortName("USD");
		CurrencyPairC ccyPair = new CurrencyPairC();
		ccyPair.setBaseCurrency(baseCurrency);
		ccyPair.setVariableCurrency(varCurrency);

		FXRateC bidFXRate = new FXRateC();
		bidFXRate.setCurrencyPair(ccyPair);
		bidFXRate.setSpotRate(1.2);
		FXRateC offerFXRate = new FXRateC();
		offerFXRate.setCurrencyPair(ccyPair);
		offerFXRate.setSpotRate(1.25);
		
		FXPriceC fxPrice = new FXPriceC();
		fxPrice.setBidFXRate(bidFXRate);
  	fxPrice.setOfferFXRate(offerFXRate);
	
		FXMarketDataElementC fxmde = new FXMarketDataElementC();
		fxmde.setTenor(Tenor.SPOT_TENOR);
		fxmde.setFXPrice(fxPrice);
		// Joins the two codes with '&', giving EUR&USD.
		String shortName = ccyPair.getBaseCurrency().getShortName() + '&' + ccyPair.getVariableCurrency().getShortName();
		fxmde.setShortName(shortName);
		return fxmde;
	}
}
