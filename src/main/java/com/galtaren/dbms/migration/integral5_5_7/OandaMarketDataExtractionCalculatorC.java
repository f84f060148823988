/*
 * Downloads comma-separated FX quotes from a URL and writes them as spot bid, offer and mid rates
 * into a market data set through an EclipseLink unit of work. extractMarketData reads the HTTP
 * response line by line and splits each line into cells with extractRowCells. updateMarketDataSet
 * then skips the header row, checks each row's currency pair against a looked-up quote convention
 * and parses its rates. For each valid pair, updateFXMarketDataElement creates or updates the
 * pair's spot element, and updateForwardTenorMarketDataElements copies the new spot rates onto the
 * pair's non-spot elements. The convention is cached in a field once it has been read.
 */
package com.galtaren.dbms.migration.integral5_5_7;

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

class OandaMarketDataExtractionCalculatorC {

	private Log log = LogFactory.getLog("com.galtaren.marketdata.oanda");

	/**
	 * Cache for the quote convention found by getFXRateConvention; it stays null until a lookup
	 * returns a result.
	 */
	protected FXRateConvention fxRateConv;

	protected final static char CSV_DELIMITER = ',';

	/**
	 * Column positions within each parsed row; the offer rate sits in the column before the bid
	 * rate.
	 */
	protected final static int BASE_CURRENCY_INDEX = 0;

	protected final static int TERM_CURRENCY_INDEX = 1;

	protected final static int AMOUNT_INDEX = 2;

	protected final static int DATE_INDEX = 3;

	protected final static int OFFER_RATE_INDEX = 4;

	protected final static int BID_RATE_INDEX = 5;

	/**
	 * Number of data rows processed before the current unit of work is committed.
	 */
	protected final static int COMMIT_BATCH_SIZE = 50;

	/**
	 * Short name used to look up the quote convention applied to every rate written.
	 */
	protected final static String FXRATE_CONVENTION = "STDQOTCNV";

	public OandaMarketDataExtractionCalculatorC() {
	}

	/**	Extracts the market data from the given url.
	 */
	public void extractMarketData(final String url,
			final FXMarketDataSet targetFXMds) {
		// Any failure while connecting, reading or updating is logged and not rethrown, so the
		// caller cannot tell that nothing was written.
		try {
			if (url != null) {
				final HttpURLConnection conn = getHttpUrlConnection(url, "GET", "text/csv");
				conn.connect();
				final InputStream response = getResponseFromConnection(conn);
				final List<List<String>> rows = new ArrayList<List<String>>(100);
				String line = null;
				// Joins the raw lines with no separators between them, and is used only for the
				// info log below.
				String content = "";
				final BufferedReader reader = new BufferedReader(new InputStreamReader(response));
				while ((line = reader.readLine()) != null) {
					content += line;
					// Lines with no comma come back as null and are dropped, so blank or
					// single-value lines never become rows.
					final List<String> row = extractRowCells(line); 
					if (row != null) {
						rows.add(row);
					}
				}
				reader.close();

				if (log.isInfoEnabled()) {
					log.info("OandaMarketDataExtractionCalculatorC.extractMarketData.INFO : "
							+ "Url=" + url + ",content=" + content);
				}
				updateMarketDataSet(rows, targetFXMds);
			}
		} catch (Exception e) {
			log.error("OandaMarketDataExtractionCalculatorC.extractMarketData.ERROR : "
					+ "Error extracting Oanda market data." + e);
		}
	}

	/**
	 * Writes parsed rows into the data set in batches of committed units of work, with each
	 * accepted currency pair turned into a spot element.
	 */
	public void updateMarketDataSet(final List<List<String>> rows, final FXMarketDataSet fxMds) {
		UnitOfWork uow = null;
		try {
			// Row 0 is the header, so a response with only a header row writes nothing and logs a
			// warning.
			if (rows.size() > 1) {
				// Holds the names of pairs already written in this call; a later row for the same
				// pair is logged and ignored, so the first row wins.
				final Set ccyPairSet = new HashSet(rows.size());
				FXMarketDataSet registeredFXMds = null;
				Collection mdes = fxMds.getMarketDataElements();
				Set mdesNameSet = null;

				// Collects the short names of existing elements, so that a new spot element is not
				// created under a name the set already uses.
				if (mdes == null || mdes.isEmpty()) {
					mdesNameSet = new HashSet();
				} else {
					mdesNameSet = new HashSet(mdes.size());

					Iterator mdeIter = mdes.iterator();
					while (mdeIter.hasNext()) {
						final MarketDataElement mde = (MarketDataElement) mdeIter.next();
						if (mde.getShortName() != null) {
							mdesNameSet.add(mde.getShortName());
						} else {
							log.warn("OandaMarketDataExtractionCalculatorC.updateMarketDataSet.WARN : "
									+ "Null short name for mde=" + mde);
						}
					}
				}

				// the 0 row contains the headers that must be skipped
				int num = 0;
				for(int i = 1; i < rows.size(); i++) {
					// A new unit of work is opened at the start of each batch, and the data set is
					// registered in it to get a working copy. Read-only status is removed from the
					// set and element classes so that edits to them are tracked and committed.
					if (uow == null) {
						uow = PersistenceFactory.newSession().acquireUnitOfWork();
						uow.removeReadOnlyClass(FXMarketDataSetC.class);
						uow.removeReadOnlyClass(FXMarketDataElementC.class);
						registeredFXMds = (FXMarketDataSet)uow.registerObject(fxMds);
					}

					final List<String> row = rows.get(i);
					final String baseCcyStr = row.get(BASE_CURRENCY_INDEX);
					final String varCcyStr = row.get(TERM_CURRENCY_INDEX);

					if (baseCcyStr != null && varCcyStr != null) {
						final Currency baseCcy = CurrencyFactory.getCurrency(baseCcyStr);
						final Currency varCcy = CurrencyFactory.getCurrency(varCcyStr);
						// Rows with unknown currencies or the same currency on both sides are
						// skipped.
						if (baseCcy != null && varCcy != null && !baseCcy.isSameAs(varCcy)) {
							// A null basis means the convention does not quote this pair, so the
							// row is only logged.
							final FXRateBasis fxRateBasis = getFXRateConvention().getFXRateBasis(baseCcy, varCcy);
							if (fxRateBasis != null) {
								final String bidRateStr = row.get(BID_RATE_INDEX);
								final String offerRateStr = row.get(OFFER_RATE_INDEX);
								if (bidRateStr != null && offerRateStr != null) {
									// A rate that fails to parse stays 0 and fails the check
									// below. For example, a bid cell of "n/a" gives 0 and the row
									// is logged as having invalid rates.
									double bidRate = 0, offerRate = 0;
									try {
										bidRate = Double.parseDouble(bidRateStr);
										offerRate = Double.parseDouble(offerRateStr);
									} catch (Exception e) {
										// ignore
									}

									if (bidRate > 0 && offerRate > 0) {
										final String ccyPairName = CurrencyFactory.getCurrencyPairName(baseCcy, varCcy);
											if (!ccyPairSet.contains(ccyPairName)) {
												updateFXMarketDataElement(baseCcy, varCcy, registeredFXMds, uow, 
																			bidRate, offerRate, mdesNameSet);
												ccyPairSet.add(ccyPairName);
											} else {
												log.warn(new StringBuilder(100)
																.append("OandaMarketDataExtractionCalculatorC." +
																		"updateMarketDataSet.WARN : Duplicate data from Oanda. ")
																.append("baseCcy").append('=').append(baseCcy).append(',')
																.append("varCcy").append('=').append(varCcy).append(',')
																.append("bidRate").append('=').append(bidRateStr).append(',')
																.append("offerRate").append('=').append(offerRateStr)
																.toString());
										}
									} else {
										log.warn(new StringBuilder(100)
														.append("OandaMarketDataExtractionCalculatorC.updateMarketDataSet.WARN")
														.append(" : Invalid bid/offer rates for ")
														.append("baseCcy").append('=').append(baseCcy).append(',')
														.append("varCcy").append('=').append(varCcy).append(',')
														.append("bidRate").append('=').append(bidRateStr).append(',')
														.append("offerRate").append('=').append(offerRateStr)
														.toString());
									}
								}
							} else {
								log.info(new StringBuilder(100)
												.append("OandaMarketDataExtractionCalculatorC.updateMarketDataSet.")
												.append("INFO : Currency pair not available in quote convention. ")
												.append("varCcy").append('=').append(varCcy).append(',')
												.append("row").append('=').append(row)
												.toString());
							}
						} else {
							if (log.isInfoEnabled()) {
								log.info(new StringBuilder(100)
												.append("OandaMarketDataExtractionCalculatorC.updateMarketDataSet.INFO : ")
												.append("Invalid currency. ")
												.append("varCcy").append('=').append(varCcy).append(',')
												.append("row").append('=').append(row)
												.toString());
							}
						}
					}
					// Counts every data row, whether or not it was written. With 11 rows (a header
					// plus 10 data rows), the commit happens when num reaches 10, on the last row.
					num++;
					if (num >= COMMIT_BATCH_SIZE || num == (rows.size() - 1)) {
						uow.commit();
						uow = null;
					}
				}
			} else {
				log.warn("OandaMarketDataExtractionCalculatorC.updateMarketDataSet." +
						"WARN : Response does not contain any rates.");
			}
		} catch (Exception e) {
			log.error("OandaMarketDataExtractionCalculatorC.updateMarketDataSet." +
					"ERROR : error while updating static market data set=" + fxMds + e);
		}
	}

	/**
	 * Finds the spot element for the pair by mask, or creates one, and sets its bid, offer and mid
	 * rates. It then passes the same spot rates to the pair's forward elements.
	 */
	private void updateFXMarketDataElement(final Currency baseCcy, final Currency varCcy, 
							final FXMarketDataSet fxMds, final UnitOfWork uow,
							final double bidRate, final double offerRate, final Collection mdeNameSet) {
		final CurrencyPair ccyPair = CurrencyFactory.newCurrencyPair(baseCcy, varCcy);
		final FXMask fxMask = FXMarketDataFactory.newFXMask(ccyPair, true, Tenor.SPOT_TENOR);
		fxMask.setCalculate(false);
		FXMarketDataElement staticFXMde =
			(FXMarketDataElement)fxMds.getMarketDataElement(fxMask);
		FXMarketDataElement registeredFXMde;
		// Short name of the form "<pair name>_SPOT", which is compared against the existing names
		// collected by the caller.
		final String mdeName = new StringBuilder().append(ccyPair.getName())
							.append('_').append("SPOT").toString();

		final boolean newMde = staticFXMde == null;
		if (newMde) {
			// Returns early, so this pair gets no spot price and its forward elements are not
			// updated either.
			if (mdeNameSet.contains(mdeName)) {
				log.warn("OandaMarketDataExtractionCalculatorC.updateFXMarketDataElement.WARN : " 
						+ "Market data set already contains the short name=" + mdeName);
				return;
			}

			if (log.isInfoEnabled()) {
				log.info("OandaMarketDataExtractionCalculatorC.updateFXMarketDataElement.INFO : "
						+ "Adding new market data element for currency pair=" + ccyPair);
			}

			// add it so it doesn't create multiple elements
			staticFXMde = FXMarketDataFactory.newFXMarketDataElement();
			// The new element is registered so that the unit of work inserts it on commit, and it
			// is linked to the registered data set.
			registeredFXMde = (FXMarketDataElement)uow.registerObject(staticFXMde);
			registeredFXMde.setMarketDataSet(fxMds);
		} else {
			registeredFXMde = (FXMarketDataElement)uow.registerObject(staticFXMde);
		}

		// The name, tenor and value date are set again on existing elements too, so every spot
		// element ends up in the same shape.
		registeredFXMde.setShortName(mdeName);
		FXPrice fxPrc = registeredFXMde.getFXPrice();
		// A missing price or rate object is created, so the rate update also works on an element
		// that is only partly built.
		if (fxPrc == null) {
			fxPrc = FXPriceFactory.newFXPrice();
			registeredFXMde.setFXPrice(fxPrc);
		}
		registeredFXMde.setTenor(Tenor.SPOT_TENOR);
		// A spot element keeps no fixed value date.
		registeredFXMde.setValueDate(null);

		FXRate bid = fxPrc.getBidFXRate();
		if (bid == null) {
			bid = FXFactory.newFXRate();
			fxPrc.setBidFXRate(bid);
		}
		bid.setCurrencyPair(ccyPair);
		bid.setRate(bidRate);
		bid.setFXRateConvention(getFXRateConvention());

		FXRate offer = fxPrc.getOfferFXRate();
		if (offer == null) {
			offer = FXFactory.newFXRate();
			fxPrc.setOfferFXRate(offer);
		}
		offer.setCurrencyPair(ccyPair);
		offer.setRate(offerRate);
		offer.setFXRateConvention(getFXRateConvention());

		// The mid rate is only recomputed after both bid and offer have been updated, because it
		// is derived from them.
		updateMidRate(fxPrc);
		registeredFXMde.setEffectiveDateTime(fxMds.getEffectiveDateTime());
		// The new element is added to the data set once its price is set (the set's currency
		// index reads its pair), so a later lookup by mask in this unit of work finds it and does
		// not create a second one.
		if (newMde) {
			fxMds.addMarketDataElement(registeredFXMde);
		}

		updateForwardTenorMarketDataElements(ccyPair, fxMds, uow, bidRate, offerRate);
	}

	private void updateForwardTenorMarketDataElements(final CurrencyPair ccyPair, final FXMarketDataSet fxMds,
														final UnitOfWork uow, 
														final double bidRate, final double offerRate) {
		try {
			// Gets the pair's elements from the set, skips spot-tenor ones and treats an element
			// with no tenor as non-spot.
			final Collection<FXMarketDataElement> fxMdes = fxMds.getFXRates(ccyPair, true);
			for(FXMarketDataElement fxMde : fxMdes) {
				final Tenor tenor = fxMde.getTenor();
				if (tenor == null || !tenor.isSpot()) {
					final FXMarketDataElement registeredFXMde = (FXMarketDataElement)uow.registerObject(fxMde);
					if (tenor != null) {
						// The value date is cleared only when a tenor is present.
						registeredFXMde.setValueDate(null);
					}
					registeredFXMde.setEffectiveDateTime(fxMds.getEffectiveDateTime());

					final FXPrice fxPrc = registeredFXMde.getFXPrice();
					final FXRate fxRate = registeredFXMde.getFXRate();
					// If the element is stored with the other currency as base, its price is
					// inverted first, so the new spot rates are applied in the direction of the
					// incoming pair.
					if (!ccyPair.getBaseCurrency().isSameAs(fxRate.getBaseCurrency())) {
						fxPrc.invert();
					}
					final FXRate bid = fxPrc.getBidFXRate();
					if (bid != null) {
						bid.setCurrencyPair(ccyPair);
						// Only the spot component is replaced; forward points are kept, and the
						// mid below is rebuilt from the new spot and the existing points.
						bid.setSpotRate(bidRate);
					}
					final FXRate offer = fxPrc.getOfferFXRate();
					if (offer != null) {
						offer.setCurrencyPair(ccyPair);
						offer.setSpotRate(offerRate);
					}
					updateMidRate(fxPrc);
				}
			}
		} catch (Exception e) {
			// A failure here is logged and not rethrown, so any spot update already made in the
			// same unit of work still gets committed by the caller.
			log.error("OandaMarketDataExtractionCalculatorC.updateForwardTenorMarketDataElements.ERROR : "
					+ "Error updating forward tenor elements. fxMds=" + fxMds + ",ccyPair=" + ccyPair + e);
		}
	}

	/**
	 * Splits a trimmed line on every comma and trims each cell. For example, " USD ,
	 * EUR,1,d,1.2,1.1 " gives [USD, EUR, 1, d, 1.2, 1.1]. An empty cell or a trailing comma gives
	 * an empty string, and quoted commas are not treated specially.
	 */
	private List<String> extractRowCells(String line) {
		line = line.trim();
		int pos = line.indexOf(CSV_DELIMITER);
		if (pos < 0) {
			// no delimited cells on this line
			return null;
		}

		List<String> fieldValues = new ArrayList<String>(5);
		String cell = null;
		while(pos >= 0) {
			cell = line.substring(0, pos).trim();
			fieldValues.add(cell);
			line = line.substring(pos+1).trim();
			pos = line.indexOf(CSV_DELIMITER);
		}
		// Whatever follows the last comma becomes the final cell.
		cell = line;
		fieldValues.add(cell);
		return fieldValues;
	}

	/**
	 * When the price has no mid rate, the computed mid is stored. Otherwise the existing mid is
	 * set to the average of bid and offer, both for spot and for forward points. For example, a
	 * bid of 1.1000 and an offer of 1.1002 give a spot mid of 1.1001.
	 */
	private void updateMidRate(final FXPrice fxPrc) {
		final FXRate mid = fxPrc.getMidFXRate();
		if (mid == null) {
			fxPrc.setMidFXRate(fxPrc.getComputedMidFXRate());
		} else {
			mid.setSpotRate(((fxPrc.getBidFXRate().getSpotRate() 
							+ fxPrc.getOfferFXRate().getSpotRate()) / 2));
			mid.setForwardPoints(((fxPrc.getBidFXRate().getForwardPoints() 
							+ fxPrc.getOfferFXRate().getForwardPoints()) / 2));
		}
	}

	/* Protected methods */
	protected FXRateConvention getFXRateConvention() {
		// Lazy lookup by short name. If the read fails or finds nothing, the field stays null and
		// the next call tries again; meanwhile callers receive null.
		try {
			if (fxRateConv == null) {
				final Expression expr = new ExpressionBuilder().get("shortName").equal(FXRATE_CONVENTION);
				fxRateConv = (FXRateConvention)PersistenceFactory.newSession()
										.readObject(FXRateConvention.class, expr);
			}
		} catch (Exception e) {
			log.error("ExternalMarketDataExtractionCalculatorC.getFXRateConvention.ERROR : " +
						"Error getting FXRate convention with name=" + FXRATE_CONVENTION + e);
		}
		return fxRateConv;
	}

	/**
	 * Builds a connection without opening it; the caller must call connect and then read the
	 * response.
	 */
	protected HttpURLConnection getHttpUrlConnection(final String aUrl, 
										final String method, final String contentType) throws IOException {
		final URL url = new URL(aUrl);
		final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", contentType);
		conn.setAllowUserInteraction(false); 
		conn.setRequestMethod(method);
		return conn;
	}

	/**
	 * Returns the response body only for HTTP 200. Any other status, or an error while getting the
	 * stream, gives null after logging.
	 */
	protected InputStream getResponseFromConnection(final HttpURLConnection conn) throws IOException {	
		InputStream responseStream = null;
		final int resCode = conn.getResponseCode();
		if (log.isDebugEnabled()) {
			log.debug("ExternalMarketDataExtractionCalculatorC.getResponseFromConnection.DEBUG : res code " + resCode);
		}
		if (resCode == HttpURLConnection.HTTP_OK) {
			try {
				responseStream = conn.getInputStream();
			} catch (StreamCorruptedException sce) {
				log.error("ExternalMarketDataExtractionCalculatorC.getResponseFromConnection.DEBUG : " +
							"Stream Corrupted Exception. url=" + conn.getURL(), sce);
			} catch (Exception e) {
				log.error("ExternalMarketDataExtractionCalculatorC.getResponseFromConnection.ERROR : " +
								"Exception when reading response from Oanda. url=" + conn.getURL() + e);
			}
		}
		return responseStream;
	}
}
