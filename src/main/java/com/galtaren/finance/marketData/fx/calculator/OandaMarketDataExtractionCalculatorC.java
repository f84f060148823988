/*
 * Downloads a CSV of FX quotes over HTTP and writes them as spot bid, offer and mid rates into an
 * FX market data set, then copies the new spot rates onto that set's forward tenor elements for
 * the same pair. extractMarketData reads every line into cell lists and hands them to
 * updateMarketDataSet, which skips the first row as a header, checks currencies and rates, and
 * calls updateFXMarketDataElement once per pair. That method finds or creates the spot element,
 * fills its prices, turns them to the convention's direction and calls
 * updateForwardTenorMarketDataElements. All changes go through a persistence unit of work
 * committed in batches, and a name set and spot-element map shared across calls stop duplicate
 * elements within a run.
 */
package com.galtaren.finance.marketData.fx.calculator;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataElementC;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Calculator for extracting Oanda rates for currency pairs.
 */
public class OandaMarketDataExtractionCalculatorC
		extends ExternalMarketDataExtractionCalculatorC {



	/**
	 * For CSV
	 */
	protected static final char CSV_DELIMITER = ',';

	/**
	 * Zero-based cell positions within a parsed row; offer is read from cell 4 and bid from cell
	 * 5, and the other cells are ignored.
	 */
	protected static final int BASE_CURRENCY_INDEX = 0;

	protected static final int TERM_CURRENCY_INDEX = 1;

	protected static final int OFFER_RATE_INDEX = 4;

	protected static final int BID_RATE_INDEX = 5;

	/**
	 * Data rows handled per unit of work before it is committed; 12001 data rows commit after rows
	 * 5000, 10000 and 12001.
	 */
	protected static final int COMMIT_BATCH_SIZE = 5000;

	public OandaMarketDataExtractionCalculatorC() {
		super();
		// Sets the inherited log field that every method here writes to.
		log = LogFactory.getLog("com.galtaren.marketdata.oanda");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galtaren.finance.marketData.fx.calculator.ExternalMarketDataExtractionCalculatorC
	 * #extractMarketData(java.lang.String,
	 * com.galtaren.finance.marketData.fx.FXMarketDataSet)
	 */
	@Override
	public void extractMarketData(String url, FXMarketDataSet targetFXMds) {
		// Any failure in connecting, reading or updating is caught and logged, so callers never
		// see an exception; a null url does nothing.
		try {
			if (url != null) {
				HttpURLConnection conn = getHttpUrlConnection(url, "GET",
						"text/csv");
				conn.connect();
				InputStream response = getResponseFromConnection(conn);
				// Read the response elements into a list
				List<List<String>> rows = new ArrayList<>(100);
				// content gathers every line with no separators, only for the log message below;
				// lines without a comma still reach content but are dropped from rows.
				String content = "";
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response));
				String nextLine;
				while ((nextLine = reader.readLine()) != null) {
					content += nextLine;
					List<String> row = extractRowCells(nextLine);
					if (row != null) {
						rows.add(row);
					}
				}
				reader.close();

				// content is never null here, so the capacity is always its length plus 300.
				int mzxLength = content != null ? content.length() + 300 : 300;
				this.log.info(new StringBuilder(mzxLength)
						.append("OMDEC.extractMarketData : Url=").append(url)
						.append(",content=").append(content).toString());

				// rows still holds the first line, which updateMarketDataSet treats as a header.
				updateMarketDataSet(rows, targetFXMds);
			}
		} catch (Exception e) {
			this.log.error("OMDEC.extractMarketData : Error extracting Oanda market data.", e);
		}

	}

	public void updateMarketDataSet(List<List<String>> rows,
			FXMarketDataSet fxMds) {
		try {
			// Iterate through the response strings
			if (rows.size() > 1) {
				UnitOfWork uow = null;
				// Pairs already applied in this call; a later row for the same pair is logged and
				// ignored, so the first valid row wins.
				Set<String> ccyPairSet = new HashSet<>(rows.size());
				FXMarketDataSet registeredFXMds = null;
				// Build market data element names for existing elements. This
				// set is needed to ensure that new elements with duplicate
				// names
				// are not added to the database
				Collection mdes = fxMds.getMarketDataElements();
				// Short names keep a new element from reusing an existing name, and the spot map
				// lets a quote match an element stored in either currency direction.
				Set<String> mdesNameSet = new HashSet<>(500);
				Map<String, FXMarketDataElement> spotElementsMap = new HashMap<>(
						500);
				if (mdes != null && !mdes.isEmpty()) {
					Iterator mdeIter = mdes.iterator();
					while (mdeIter.hasNext()) {
						FXMarketDataElement mde = (FXMarketDataElement) mdeIter
								.next();
						if (mde.getTenor() != null && mde.getTenor().isSpot()) {
							spotElementsMap.put(
									mde.getCurrencyPair().getName(), mde);
						}
						if (mde.getShortName() != null) {
							mdesNameSet.add(mde.getShortName());
						} else {
							this.log.warn(
									"OMDEC.updateMarketDataSet : Null short name for mde="
											+ mde);
						}
					}
				}
				// A size mismatch means some elements had null or repeated short names.
				if (mdes != null && mdes.size() != mdesNameSet.size()) {
					this.log.warn(new StringBuilder(200)
							.append("OMDEC.updateMarketDataSet : Mismatch in number of items in mde. mde size=")
							.append(mdes.size()).append(",shortname set=")
							.append(mdesNameSet.size()).toString());
				}
				int total = 0;
				// Count to indicate the number of entities created in the
				// commit
				// currently being processed
				int batchTotal = 0;
				// Starts at 1 to skip the header row.
				for (int i = 1; i < rows.size(); i++) {
					// A fresh unit of work opens at the start of each batch; the set is registered
					// into it, and new elements attach to that registered copy.
					if (uow == null) {
						// Acquire the unit of work for usage
						uow = PersistenceFactory.newSession().acquireUnitOfWork();
						// Cache support only in case of non-static entities
						uow.addReadOnlyClass(CurrencyC.class);
						uow.removeReadOnlyClass(FXMarketDataSetC.class);
						uow.removeReadOnlyClass(FXMarketDataElementC.class);
						registeredFXMds = (FXMarketDataSet) uow
								.registerObject(fxMds);
						registeredFXMds.update();
					}
					List<String> row = rows.get(i);
					// Rows need at least six cells; a shorter row throws, which the outer catch
					// logs, ending the loop before the open batch is committed.
					String baseCcyStr = row.get(BASE_CURRENCY_INDEX);
					String varCcyStr = row.get(TERM_CURRENCY_INDEX);
					if (baseCcyStr != null && varCcyStr != null) {
						Currency baseCcy = CurrencyFactory
								.getCurrency(baseCcyStr);
						Currency varCcy = CurrencyFactory
								.getCurrency(varCcyStr);
						if (baseCcy != null && varCcy != null
								&& !baseCcy.isSameAs(varCcy)) {
							// Pairs for which the rate convention gives no basis are skipped.
							FXRateBasis fxRateBasis = getFXRateConvention()
									.getFXRateBasis(baseCcy, varCcy);
							if (fxRateBasis != null) {
								String bidRateStr = row.get(BID_RATE_INDEX);
								String offerRateStr = row.get(OFFER_RATE_INDEX);
								if (bidRateStr != null
										&& offerRateStr != null) {
									// Both start at 0, so a parse failure falls into the
									// invalid-rate branch; a bid of "1.10" with an unparseable
									// offer leaves offer at 0 and logs both the parse error and
									// the invalid rates.
									double bidRate = 0;
									double offerRate = 0;
									try {
										bidRate = Double
												.parseDouble(bidRateStr);
										offerRate = Double
												.parseDouble(offerRateStr);
									} catch (Exception e) {
										this.log.error(
												new StringBuilder(
														200).append(
														"OMDEC.updateMarketDataSet : parsing error. bidRateStr=")
														.append(bidRateStr)
														.append(",offerRateStr=")
														.append(offerRateStr)
														.toString(),
												e);
									}
									if (bidRate > 0 && offerRate > 0) {
										String ccyPairName = CurrencyFactory
												.getCurrencyPairName(baseCcy,
														varCcy);
										if (!ccyPairSet
												.contains(ccyPairName)) {
											updateFXMarketDataElement(baseCcy,
													varCcy, registeredFXMds,
													uow, bidRate, offerRate,
													mdesNameSet,
													spotElementsMap);
											ccyPairSet.add(ccyPairName);
										} else {
											this.log.info(
													new StringBuilder(
															100).append(
															"OMDEC.updateMarketDataSet : Duplicate data from Oanda. baseCcy=")
															.append(baseCcy)
															.append(",varCcy=")
															.append(varCcy)
															.append(",bidRate=")
															.append(bidRateStr)
															.append(",offerRate=")
															.append(offerRateStr)
															.toString());
										}
									} else {
										this.log.info(new StringBuilder(100)
												.append(
														"OMDEC.updateMarketDataSet : Invalid bid/offer rates for baseCcy=")
												.append(baseCcy)
												.append(",varCcy=")
												.append(varCcy)
												.append(",bidRate=")
												.append(bidRateStr)
												.append(",offerRate=")
												.append(offerRateStr)
												.toString());
									}
								}
							} else if (this.log.isDebugEnabled()) {
								this.log.debug(new StringBuilder(100)
										.append(
												"OMDEC.updateMarketDataSet : Currency pair not available in quote convention. varCcy=")
										.append(varCcy).append(",row=")
										.append(row).toString());
							}
						} else if (this.log.isDebugEnabled()) {
							this.log.debug(
									new StringBuilder(100)
											.append(
													"OMDEC.updateMarketDataSet : Invalid currency. varCcy=")
											.append(varCcy).append(
											",row=")
											.append(row).toString());
						}
					}
					// Every data row is counted, skipped or not, so the final commit fires on the
					// last row whatever its outcome.
					total++;
					batchTotal++;
					// Commits when the batch is full or on the last data row; with rows.size() of
					// 4, the commit comes when total reaches 3. Clearing uow makes the next row
					// open a new one.
					if (batchTotal >= COMMIT_BATCH_SIZE || total == rows.size() - 1){
						uow.commit();
						uow = null;
						batchTotal = 0;
					}
				}
			} else {
				this.log.warn("OMDEC.updateMarketDataSet : Response does not contain any rates.");
			}
		} catch (Exception e) {
			this.log.error(
					"OMDEC.updateMarketDataSet : error while updating static market data set="
							+ fxMds,
					e);
		}
	}

	/**
	 * Writes one quote into the spot element for its pair: the element is looked up in both
	 * directions, rates are filled in the quoted direction, then the whole price is inverted if
	 * the convention's base differs, and the resulting spot rates are pushed to the pair's forward
	 * tenor elements.
	 */
	private void updateFXMarketDataElement(Currency baseCcy, Currency varCcy,
			FXMarketDataSet fxMds, UnitOfWork uow, double bidRate,
			double offerRate, Set<String> mdeNameSet,
			Map<String, FXMarketDataElement> spotElementsMap) {

		CurrencyPair oandaCcyPair = CurrencyFactory.getCurrencyPair(baseCcy,
				varCcy);

		// Check if a spot element exists for the currency pair in either direction
		FXMarketDataElement staticFXMde = spotElementsMap
				.get(oandaCcyPair.getName());
		if (staticFXMde == null) {
			staticFXMde = spotElementsMap.get(CurrencyFactory
					.getCurrencyPair(varCcy, baseCcy).getName());
		}

		// Get currency pair from convention. Name may be different from the
		// Oanda currency pair.
		FXRateBasis fxRateBasis = getFXRateConvention().getFXRateBasis(baseCcy,
				varCcy);
		// The basis is not null here because the caller skipped rows whose basis was null for the
		// same currencies.
		Currency convBase = fxRateBasis.getBaseCurrency();
		Currency convVar = fxRateBasis.getVariableCurrency();
		CurrencyPair convCcyPair = CurrencyFactory.newCurrencyPair(convBase,
				convVar);

		// The short name is the convention pair name followed by _SPOT, whichever direction the
		// quote came in.
		String mdeName = new StringBuilder().append(convCcyPair.getName())
				.append('_').append("SPOT").toString();

		// Set only for newly added elements, which must then be added to the
		// market data set and the spot elements map.
		boolean newMde = false;

		FXMarketDataElement registeredFXMde;

		// With no spot element in either direction, a name already in use means nothing is written
		// for this row.
		if (staticFXMde == null) {
			if (mdeNameSet.contains(mdeName)) {
				this.log.info("OMDEC.updateFXMarketDataElement : Market data set already contains the short name="
						+ mdeName);
				return;
			}

			if (this.log.isDebugEnabled()) {
				this.log.debug("OMDEC.updateFXMarketDataElement : Adding new market data element for currency pair="
						+ oandaCcyPair);
			}

			// The new element is registered and linked to the set now, but only added to the set
			// and the spot map after its prices are filled.
			staticFXMde = FXMarketDataFactory.newFXMarketDataElement();
			registeredFXMde = (FXMarketDataElement) uow
					.registerObject(staticFXMde);
			registeredFXMde.setMarketDataSet(fxMds);
			mdeNameSet.add(mdeName);
			newMde = true;
		} else {
			registeredFXMde = (FXMarketDataElement) uow
					.registerObject(staticFXMde);
		}

		// Set short name which uses convention currency pair name
		registeredFXMde.setShortName(mdeName);

		FXPrice fxPrc = registeredFXMde.getFXPrice();
		if (fxPrc == null) {
			fxPrc = FXPriceFactory.newFXPrice();
			registeredFXMde.setFXPrice(fxPrc);
		}
		// Tenor is forced to spot and the value date cleared, for existing elements too.
		registeredFXMde.setTenor(Tenor.SPOT_TENOR);
		registeredFXMde.setValueDate(null);
		// Create the bid and offer rates if missing and fill in all their fields
		FXRate bid = fxPrc.getBidFXRate();
		if (bid == null) {
			bid = FXFactory.newFXRate();
			fxPrc.setBidFXRate(bid);
		}
		// Rates are first written in the quoted direction with zero forward points, so each all-in
		// rate equals its spot rate.
		bid.setFXRateConvention(getFXRateConvention());
		bid.setBaseCurrency(oandaCcyPair.getBaseCurrency());
		bid.setVariableCurrency(oandaCcyPair.getVariableCurrency());
		bid.setSpotRate(bidRate);
		bid.setForwardPoints(0);
		bid.setRate(bidRate);
		fxPrc.setBidFXRate(bid);
		FXRate offer = fxPrc.getOfferFXRate();
		if (offer == null) {
			offer = FXFactory.newFXRate();
			fxPrc.setOfferFXRate(offer);
		}
		offer.setFXRateConvention(getFXRateConvention());
		offer.setBaseCurrency(oandaCcyPair.getBaseCurrency());
		offer.setVariableCurrency(oandaCcyPair.getVariableCurrency());
		offer.setSpotRate(offerRate);
		offer.setForwardPoints(0);
		offer.setRate(offerRate);
		fxPrc.setOfferFXRate(offer);
		// The mid becomes the bid/offer average; bid 1.1000 and offer 1.1002 give 1.1001.
		updateMidRate(fxPrc, oandaCcyPair, registeredFXMde.getTenor());

		registeredFXMde.setEffectiveDateTime(fxMds.getEffectiveDateTime());

		// Write in base/variable of convention
		if (!baseCcy.isSameAs(convBase)) {
			fxPrc.invert();
		}
		updateForwardTenorMarketDataElements(convCcyPair, fxMds, uow, fxPrc
				.getBidFXRate().getSpotRate(), fxPrc.getOfferFXRate()
				.getSpotRate());
		// The map key uses the element's own pair name, so later rows for this pair in either
		// direction find it.
		if (newMde) {
			fxMds.addMarketDataElement(registeredFXMde);
			spotElementsMap.put(registeredFXMde.getCurrencyPair().getName(),
					registeredFXMde);
		}

	}

	/**
	 * Update all tenor based FXRates for a given currency pair.These elements
	 * are written in base/var of convention, but base/var of the static
	 * market data entity must be taken into consideration for setting spot
	 * rates. Hence, bidRate and offerRate params should also be set accordingly
	 *
	 * @param convCcyPair
	 * @param fxMds
	 * @param uow
	 * @param bidRate
	 * @param offerRate
	 */
	@SuppressWarnings("unchecked")
	private void updateForwardTenorMarketDataElements(CurrencyPair convCcyPair,
			FXMarketDataSet fxMds, UnitOfWork uow, double bidRate,
			double offerRate) {
		try {
			Collection<FXMarketDataElement> fxMdes = fxMds.getFXRates(
					convCcyPair, true);
			for (FXMarketDataElement fxMde : fxMdes) {
				Tenor tenor = fxMde.getTenor();
				// Spot elements are skipped; the caller has just written them.
				if (tenor != null && tenor.isSpot()) {
					continue;
				}
				FXMarketDataElement registeredFXMde = (FXMarketDataElement) uow
						.registerObject(fxMde);
				// Elements without a tenor keep their value date.
				if (tenor != null) {
					// Clear the value date of tenor based elements
					registeredFXMde.setValueDate(null);
				}
				registeredFXMde.setEffectiveDateTime(fxMds
						.getEffectiveDateTime());
				FXPrice fxPrc = registeredFXMde.getFXPrice();
				FXRate fxRate = registeredFXMde.getFXRate();
				// An element stored opposite to the convention has its whole price inverted first,
				// so its bid and offer slots line up with the convention rates written below.
				if (!convCcyPair.getBaseCurrency().isSameAs(
						fxRate.getBaseCurrency())) {
					fxPrc.invert();
				}
				FXRate bid = fxPrc.getBidFXRate();
				if (bid != null) {
					bid.setBaseCurrency(convCcyPair.getBaseCurrency());
					bid.setVariableCurrency(convCcyPair.getVariableCurrency());
					// Only the spot rate is replaced; existing forward points and all-in rate are
					// left as they were.
					bid.setSpotRate(bidRate);
				}
				FXRate offer = fxPrc.getOfferFXRate();
				if (offer != null) {
					offer.setBaseCurrency(convCcyPair.getBaseCurrency());
					offer.setVariableCurrency(convCcyPair.getVariableCurrency());
					offer.setSpotRate(offerRate);
				}
				updateMidRate(fxPrc, convCcyPair, fxMde.getTenor());
			}
		} catch (Exception e) {
			// A failure is logged as a warning and swallowed, so the spot update and the rest of
			// the batch go on.
			this.log.warn("OMDEC.updateForwardTenorMarketDataElements : Error updating forward tenor elements. fxMds="
					+ fxMds + ",ccyPair=" + convCcyPair, e);
		}

	}

	/**
	 * Splits on every comma and trims each cell, with no quote handling; " EUR , USD ,x" gives
	 * ["EUR", "USD", "x"], a trailing comma gives an empty last cell, and a line with no comma
	 * gives null so the caller drops it.
	 */
	private List<String> extractRowCells(String line) {
		String s = line.trim();
		int pos = s.indexOf(CSV_DELIMITER);
		if (pos < 0) {
			return null;
		}

		List<String> fieldValues = new ArrayList<>(5);

		// Set field values
		while (pos >= 0) {
			String cell = s.substring(0, pos).trim();
			fieldValues.add(cell);

			// Eat the delimiter.
			s = s.substring(pos + 1).trim();
			pos = s.indexOf(CSV_DELIMITER);
		}

		// Whatever's left is the rest of the line.
		String cell = s;
		fieldValues.add(cell);

		return fieldValues;
	}

	/**
	 * Uses the stored mid, or the computed one if none is stored, then overwrites its base,
	 * variable and the averages of bid and offer spot rate, forward points and all-in rate; bid
	 * points 10 and offer points 12 give 11.
	 */
	private void updateMidRate(FXPrice fxPrc, CurrencyPair ccyPair,
			Tenor tenor) {
		FXRate mid = fxPrc.getMidFXRate();
		if (mid == null) {
			mid = fxPrc.getComputedMidFXRate();
			fxPrc.setMidFXRate(mid);
		}

		if (fxPrc.getBidFXRate() != null && fxPrc.getOfferFXRate() != null) {
			mid.setBaseCurrency(ccyPair.getBaseCurrency());
			mid.setVariableCurrency(ccyPair.getVariableCurrency());
			mid.setSpotRate((fxPrc.getBidFXRate().getSpotRate() + fxPrc
					.getOfferFXRate().getSpotRate()) / 2);
			mid.setForwardPoints((fxPrc.getBidFXRate().getForwardPoints() + fxPrc
					.getOfferFXRate().getForwardPoints()) / 2);
			mid.setRate((fxPrc.getBidFXRate().getRate() + fxPrc
					.getOfferFXRate().getRate()) / 2);
		} else {
			// If bid or offer is missing, the mid keeps whatever values it already held and only
			// this warning is logged.
			this.log.warn(new StringBuilder(200)
					.append("OMDEC.updateMidRate : mid rate cannot be calculated as either bid or offer or both are not present for ccyPair")
					.append(ccyPair).append(",bid=").append(fxPrc.getBid())
					.append(",offer=").append(fxPrc.getOffer())
					.append(",tenor=").append(tenor).toString());
		}
	}

}
