package com.galtaren.dbms.migration.integral5_5_6;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataElementC;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMask;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 *  This class extracts Oanda market data provided in a csv format and updates
 *  the specified static market data set.
 */
class OandaMarketDataExtractionCalculatorC {

	private Log log = LogFactory.getLog("com.galtaren.marketdata.oanda");
	
	protected FXRateConvention fxRateConv;
	
	protected static final char CSV_DELIMITER = ',';
	protected static final int BASE_CURRENCY_INDEX = 0;
	protected static final int TERM_CURRENCY_INDEX = 1;
	protected static final int AMOUNT_INDEX = 2;
	protected static final int DATE_INDEX = 3;
	protected static final int OFFER_RATE_INDEX = 4;
	protected static final int BID_RATE_INDEX = 5;
	protected static final int COMMIT_BATCH_SIZE = 50;
	protected static final String FXRATE_CONVENTION = "STDQOTCNV";

	/**
	 * Constructor.
	 */
	public OandaMarketDataExtractionCalculatorC() {
	}

	/**
	 * Reads the csv rates from the web service and updates 
	 * the specified static market data set.
	 * 
	 * @param url The Oanda web service url.
	 * @param targetFXMds The target static market data set to be updated.
	 */
    public void extractMarketData(String url, FXMarketDataSet targetFXMds) {

    	try {
	        if (url != null) {

		        HttpURLConnection conn = getHttpUrlConnection(url, "GET", "text/csv");
            
		        conn.connect(); // Connect to Server
	            
	            //Open communications link (network traffic occurs here).
                InputStream response = getResponseFromConnection(conn);

                List<List<String>> rows = new ArrayList<List<String>>(100 /* Initial capacity */);
                
                String nextLine;
                String content = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                while((nextLine = reader.readLine()) != null) {

                	// keep the raw response for logging
                	content += nextLine;
                	
            		List<String> row = extractRowCells(nextLine);
            		
            		// Lines without a comma are not added, so the first kept line is treated as
            		// the header.
            		if (row != null) {
            			rows.add(row);
            		}
                }       		
        		reader.close();

        		if (log.isInfoEnabled()) {
        			log.info("OandaMarketDataExtractionCalculatorC.extractMarketData.INFO : Url=" 
        					+ url + ",content=" + content);
        		}
        		
        		/** update static market data */
        		updateMarketDataSet(rows, targetFXMds);
			}
		} catch (Exception e) {
			log.error("OandaMarketDataExtractionCalculatorC.extractMarketData.ERROR : " +
					"Error extracting Oanda market data." + e);
		}

    }

	/**
	 * Updates the given static market data set using the given rates data.
	 * 
	 * @param rows The rates data.
	 * @param fxMds The static market data set.
	 */
	public void updateMarketDataSet(List<List<String>> rows, FXMarketDataSet fxMds) {

		try {
			if (rows.size() > 1) {

				// The first row is just something like
				// "base","term","amount","date","offer","bid"
				// Skip this header row.
				UnitOfWork uow = null;
				// Holds pair names already applied from this response; a repeated pair is logged
				// and only its first row is used.
				Set ccyPairSet = new HashSet(rows.size() /* initial capacity */);
				FXMarketDataSet registeredFXMds = null;
				
        		// Short names of the existing elements; a new spot element is not created if its
        		// name is already taken by another element.
        		Collection mdes = fxMds.getMarketDataElements();
        		Set mdesNameSet = null;

        		// get mde short name set
        		if (mdes == null || mdes.isEmpty()) {
        			mdesNameSet = new HashSet();
        		} else {
        			mdesNameSet = new HashSet(mdes.size());
        			
        			Iterator mdeIter = mdes.iterator();
        			while (mdeIter.hasNext()) {
        				MarketDataElement mde = (MarketDataElement)mdeIter.next();
        				if (mde.getShortName() != null) {
        					mdesNameSet.add(mde.getShortName());
        				} else {
        					log.warn("OandaMarketDataExtractionCalculatorC.updateMarketDataSet.WARN : " +
        							"Null short name for mde=" + mde);
        				}
        			}
        		}
        		
        		
				int num = 0;
				// Starts at 1 to skip the header row; a response with only a header (size 1) goes
				// to the warning branch.
				for (int i = 1; i < rows.size(); i++) {

					// A unit of work is opened lazily and reset to null after each commit, so the
					// next row opens a fresh session and registers the data set again.
					if (uow == null) {
						uow = PersistenceFactory.newSession().acquireUnitOfWork();
						// The data set and element classes are read-only in the session by
						// default; removing them lets this unit of work change and commit them.
						uow.removeReadOnlyClass(FXMarketDataSetC.class);
						uow.removeReadOnlyClass(FXMarketDataElementC.class);
						registeredFXMds = (FXMarketDataSet) uow.registerObject(fxMds);
					}

					List<String> row = rows.get(i);
					// A row with fewer than six cells throws IndexOutOfBoundsException here or at
					// the rate lookup, which aborts the rest of the update in the outer catch;
					// rows already committed stay committed.
					String baseCcyStr = row.get(BASE_CURRENCY_INDEX);
					String varCcyStr = row.get(TERM_CURRENCY_INDEX);

					if (baseCcyStr != null && varCcyStr != null) {

						// base currency is left side of ccy pair
						Currency baseCcy = CurrencyFactory.getCurrency(baseCcyStr);
						// secondary currency is right side of ccy pair
						Currency varCcy = CurrencyFactory.getCurrency(varCcyStr);

						// Rows with an unknown currency or the same currency on both sides are
						// skipped.
						if (baseCcy != null && varCcy != null && !baseCcy.isSameAs(varCcy)) {

							// look up the rate basis for the pair in the quote convention
							FXRateBasis fxRateBasis = getFXRateConvention().getFXRateBasis(baseCcy,
									varCcy);

							// Pairs absent from the quote convention are not written.
							if (fxRateBasis != null) {

								String bidRateStr = row.get(BID_RATE_INDEX);
								String offerRateStr = row.get(OFFER_RATE_INDEX);

								if (bidRateStr != null && offerRateStr != null) {

									double bidRate = 0;
									double offerRate = 0;
									// A value that fails to parse leaves the rate at 0, so the row
									// is rejected by the positive-rate check below.
									try {
										bidRate = Double.parseDouble(bidRateStr);
										offerRate = Double.parseDouble(offerRateStr);
									} catch (Exception e) {
									}
									// Both rates must be strictly positive; zero, negative or
									// unparsable values are logged and the pair is skipped.
									if (bidRate > 0 && offerRate > 0) {

										String ccyPairName = CurrencyFactory.getCurrencyPairName(
												baseCcy, varCcy);

										/* log a warning if we already have this pair from Oanda */
										if (!ccyPairSet.contains(ccyPairName)) {
											updateFXMarketDataElement(baseCcy, varCcy, registeredFXMds, uow,
													bidRate, offerRate, mdesNameSet);
											ccyPairSet.add(ccyPairName);
										} else {
											log.warn(new StringBuilder(100).append(
													"OandaMarketDataExtractionCalculatorC.updateMarketDataSet.WARN : Duplicate data from Oanda. " + "baseCcy=").append(baseCcy)
													.append(",varCcy=").append(varCcy).append(
															",bidRate=").append(bidRateStr).append(
															",offerRate=").append(offerRateStr).toString());
										}
									} else {
										log.warn(new StringBuilder(100).append(
												"OandaMarketDataExtractionCalculatorC.updateMarketDataSet.WARN : Invalid bid/offer rates for " + "baseCcy=").append(
												baseCcy).append(",varCcy=").append(varCcy).append(
												",bidRate=").append(bidRateStr).append(",offerRate=")
												.append(offerRateStr).toString());
									}
								}
							} else {
								log.info(
										new StringBuilder(100).append(
												"OandaMarketDataExtractionCalculatorC.updateMarketDataSet.INFO : Currency pair not available in quote convention. " +
												"varCcy=").append(varCcy)
												.append(",row=").append(row).toString());
							}
						} else if (log.isInfoEnabled()) {
							log.info(
									new StringBuilder(100).append(
											"OandaMarketDataExtractionCalculatorC.updateMarketDataSet.INFO : Invalid currency. " +
											"varCcy=").append(varCcy)
											.append(",row=").append(row).toString());
						}
					}

					num++;
					// Commits after every row once num reaches COMMIT_BATCH_SIZE, since num is
					// never reset; the second test commits the last data row (rows.size() - 1 data
					// rows after the header). Every row, skipped or not, counts toward num, so the
					// open unit of work is always committed at the end.
					if ((num >= COMMIT_BATCH_SIZE) || (num == rows.size() - 1)) {
						uow.commit();
						uow = null;
					}
				}
			} else {
				log.warn("OandaMarketDataExtractionCalculatorC.updateMarketDataSet.WARN : " +
						"Response does not contain any rates.");
			}
		} catch (Exception e) {
			log.error("OandaMarketDataExtractionCalculatorC.updateMarketDataSet.ERROR : " +
					"error while updating static market data set=" + fxMds + e);
		}
	}

	/**
	 * Creates or updates the spot market data element of the currency pair
	 * with the given bid and offer rates, then updates its forward elements.
	 */
	private void updateFXMarketDataElement(Currency baseCcy, Currency varCcy,
			FXMarketDataSet fxMds, UnitOfWork uow, double bidRate, double offerRate, 
			Collection mdeNameSet) {

		CurrencyPair ccyPair = CurrencyFactory.newCurrencyPair(baseCcy, varCcy);
		FXMask fxMask = FXMarketDataFactory.newFXMask(ccyPair, true, Tenor.SPOT_TENOR);
		// Calculation is turned off on the mask so the lookup finds a stored element instead of
		// deriving one.
		fxMask.setCalculate(false);
		FXMarketDataElement staticFXMde = (FXMarketDataElement) fxMds
				.getMarketDataElement(fxMask);

		FXMarketDataElement registeredFXMde;
		
		// Spot element short name, e.g. a pair named "EUR/USD" gives "EUR/USD_SPOT".
		String mdeName = new StringBuilder().append(ccyPair.getName()).append('_')
			.append("SPOT").toString();
		
		if (staticFXMde == null) {

			// An element with the expected name exists but did not match the spot mask, so adding
			// another would duplicate the short name; the pair is left alone.
			if (mdeNameSet.contains(mdeName)) {
				log.warn("OandaMarketDataExtractionCalculatorC.updateFXMarketDataElement.WARN : " +
						"Market data set already contains the short name=" + mdeName);
				return;
			}
			
			if (log.isInfoEnabled()) {
				log.info("OandaMarketDataExtractionCalculatorC.updateFXMarketDataElement.INFO : "
						+ "Adding new market data element for currency pair=" + ccyPair);
			}
			
			staticFXMde = FXMarketDataFactory.newFXMarketDataElement();
			// New elements are registered in the unit of work before being linked to the
			// registered data set so both are committed together.
			registeredFXMde = (FXMarketDataElement) uow.registerObject(staticFXMde);
			registeredFXMde.setMarketDataSet(fxMds);
			fxMds.addMarketDataElement(registeredFXMde);
		} else {
			registeredFXMde = (FXMarketDataElement) uow.registerObject(staticFXMde);
		}
				
		registeredFXMde.setShortName(mdeName);

		FXPrice fxPrc = registeredFXMde.getFXPrice();

		if (fxPrc == null) {

			fxPrc = FXPriceFactory.newFXPrice();
			registeredFXMde.setFXPrice(fxPrc);
		}

		registeredFXMde.setTenor(Tenor.SPOT_TENOR);
		// The value date is cleared so it is derived from the tenor when the data is read.
		registeredFXMde.setValueDate(null);
		
		// set bid spot rate
		FXRate bid = fxPrc.getBidFXRate();
		if (bid == null) {
			bid = FXFactory.newFXRate();
			fxPrc.setBidFXRate(bid);
		}
		bid.setCurrencyPair(ccyPair);
		bid.setRate(bidRate);
		bid.setFXRateConvention(getFXRateConvention());

		// set offer spot rate
		FXRate offer = fxPrc.getOfferFXRate();
		if (offer == null) {
			offer = FXFactory.newFXRate();
			fxPrc.setOfferFXRate(offer);
		}
		offer.setCurrencyPair(ccyPair);
		offer.setRate(offerRate);
		offer.setFXRateConvention(getFXRateConvention());

		updateMidRate(fxPrc);

		registeredFXMde.setEffectiveDateTime(fxMds.getEffectiveDateTime());

		// update forward element rates
		updateForwardTenorMarketDataElements(ccyPair, fxMds, uow, bidRate, offerRate);
	}

	/**
	 * Sets the given spot rates on the non-spot market data elements
	 * of the currency pair.
	 */
	private void updateForwardTenorMarketDataElements(CurrencyPair ccyPair, FXMarketDataSet fxMds,
			UnitOfWork uow, double bidRate, double offerRate) {

		try {
			Collection<FXMarketDataElement> fxMdes = fxMds.getFXRates(ccyPair, true);

			for (FXMarketDataElement fxMde : fxMdes) {

				Tenor tenor = fxMde.getTenor();
				
				// skip spot elements (already updated)
				if (tenor == null || !tenor.isSpot()) {

					FXMarketDataElement registeredFXMde = 
						(FXMarketDataElement) uow.registerObject(fxMde);
					
					if (tenor != null) {
						// set value date to null so it is rolled at market data 
						// retrieval time
						registeredFXMde.setValueDate(null);
					}

					registeredFXMde.setEffectiveDateTime(fxMds.getEffectiveDateTime());
					
					FXPrice fxPrc = registeredFXMde.getFXPrice();
					FXRate fxRate = registeredFXMde.getFXRate();
					
					// invert only when mde fx rate basis is  
					// opposite to the oanda's one
					if (!ccyPair.getBaseCurrency().isSameAs(fxRate.getBaseCurrency())) {
						fxPrc.invert();
					}

					// set spot rates
					FXRate bid = fxPrc.getBidFXRate();
					if (bid != null) {
						bid.setCurrencyPair(ccyPair);
						// Only the spot part is replaced; forward points already on the element
						// are kept.
						bid.setSpotRate(bidRate);
					}

					FXRate offer = fxPrc.getOfferFXRate();

					if (offer != null) {
						offer.setCurrencyPair(ccyPair);
						offer.setSpotRate(offerRate);
					}
					
					updateMidRate(fxPrc);
				}
			}
		} catch (Exception e) {
			log.error("OandaMarketDataExtractionCalculatorC.updateForwardTenorMarketDataElements.ERROR : " +
					"Error updating forward tenor elements. fxMds=" + fxMds + ",ccyPair=" + ccyPair + e);
		}
	}

	/**
	 * Splits a csv line into its trimmed cells.
	 * 
	 * @param line The csv line.
	 * @return The cells, or null if the line has no delimiter.
	 */
	private List<String> extractRowCells(String line) {

		// Lines without a comma (blank or non-csv) return null and are dropped by the caller.
		// Quotes around cells are not removed, and commas inside quotes still split.
		String s = line.trim();
		int pos = s.indexOf(CSV_DELIMITER);
		if (pos < 0) {
			return null;
		}

		List<String> fieldValues = new ArrayList<String>(5/* initial capacity */);

		// read each field followed by a comma
		while (pos >= 0) {
			String cell = s.substring(0, pos).trim();
			fieldValues.add(cell);
			s = s.substring(pos + 1).trim();
			pos = s.indexOf(CSV_DELIMITER);
		}

		// last field read
		String cell = s;
		fieldValues.add(cell);

		return fieldValues;
	}

	/*
	 * Updates mid rate 
	 */
	private void updateMidRate(FXPrice fxPrc) {
		
		// set mid rate
		FXRate mid = fxPrc.getMidFXRate();
		if (mid == null) {
			fxPrc.setMidFXRate(fxPrc.getComputedMidFXRate());
        } else {
			// Mid is the plain average of bid and offer in both spot and forward points, e.g. spot
			// 1.10 and 1.12 give 1.11. It assumes bid and offer rates are both set.
			mid.setSpotRate((fxPrc.getBidFXRate().getSpotRate() + fxPrc
					.getOfferFXRate().getSpotRate()) / 2.0);
			mid.setForwardPoints((fxPrc.getBidFXRate().getForwardPoints() + fxPrc
					.getOfferFXRate().getForwardPoints()) / 2.0);
		}
	}
	
	/**
	 *
	 * @return fxRateConv
	 */
	protected FXRateConvention getFXRateConvention() {
		try {                                                        
		   // The convention is loaded once and cached; if the lookup fails or finds nothing, null
		   // is returned and the next call tries again.
		   if (fxRateConv == null) {
			   Expression expr = new ExpressionBuilder().get("shortName").equal(FXRATE_CONVENTION);
			   fxRateConv = (FXRateConvention)PersistenceFactory.newSession().readObject(FXRateConvention.class,expr);
		   }
	   }
	   catch (Exception e) {
		   log.error("ExternalMarketDataExtractionCalculatorC.getFXRateConvention.ERROR : " +
		   		"Error getting FXRate convention with name=" + FXRATE_CONVENTION + e);
	   }
	   return fxRateConv;
   }


	/**
	 * Creates an HTTP URL connection with the specified URL, method,
	 * and content type.
	 * 
	 * @param aUrl The url.
	 * @param method The HTTP request method.
	 * @param contentType The request content type. 
	 * 
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	protected HttpURLConnection getHttpUrlConnection(String aUrl,
			String method,
			String contentType)
	throws IOException {
		
		URL url = new URL(aUrl);
		
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        
		conn.setDoInput(true);
		// Output is enabled even for GET; HttpURLConnection switches a GET with output enabled to
		// POST when the output stream is requested, which this code does not do.
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		conn.setRequestProperty("Content-Type", contentType);
		conn.setAllowUserInteraction(false);
		conn.setRequestMethod(method);

		return conn;
	}

	/**
	 * Gets the input stream from the HTTP connection. Returns null
	 * if the response code is not 200 (i.e. not OK).
	 * 
	 * @param conn The HTTP connection.
	 * 
	 * @return InputStream. Null if the response code is not 200.
	 * 
	 * @throws IOException
	 */
	protected InputStream getResponseFromConnection(HttpURLConnection conn) 
	throws IOException {
		
		InputStream responseStream = null;
    
		int resCode = conn.getResponseCode();
    
		if (log.isDebugEnabled())
			log.debug("ExternalMarketDataExtractionCalculatorC.getResponseFromConnection.DEBUG : res code " + resCode);
		
		if (resCode == HttpURLConnection.HTTP_OK) {
			try {
				responseStream = conn.getInputStream();
			} catch (StreamCorruptedException sce) {
				log.error("ExternalMarketDataExtractionCalculatorC.getResponseFromConnection.DEBUG : " +
						"Stream Corrupted Exception. url=" + conn.getURL(), sce);
			} catch (Exception e) {
				log.error("ExternalMarketDataExtractionCalculatorC.getResponseFromConnection.ERROR : " +
						"Exception when reading response from Oanda. " + "url=" + conn.getURL() + e);
			}
		}
    
		return responseStream;
	}
}
