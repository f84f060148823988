/*
 * Singleton that picks the spread for an outright or swap leg from a collection of tenor spreads.
 * The collection is ordered by sort order, where sort order is a tenor's period in days and
 * pre-spot tenors are negative. A request resolves to the shared spot spread, to an entry whose
 * sort order matches the tenor's period, or to a linear interpolation by value date between the
 * entries on either side. A pre-spot date with nothing before it is mirrored past spot. Each
 * public call traces its steps into a StringBuilder and logs one info line with the result and the
 * elapsed milliseconds.
 */
package com.galtaren.broker.util;

import com.galtaren.broker.model.TenorSpread;
import com.galtaren.broker.model.TenorSpreadC;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import java.util.Collection;

/**
 * Calculates the spread for a tenor or value date using interpolation.
 * 
 */
public class TenorBasedSpreadCalculationService {

	Log log =  LogFactory.getLog(TenorBasedSpreadCalculationService.class);

	/**
	 * Shared spot spread, used as the boundary point for interpolation and returned unchanged in
	 * spot cases. It must not be modified, so calculateForTenor copies it before setting a tenor.
	 */
	private TenorSpread                  spotTenor = new TenorSpreadC ();
	
	/**
	 * Sets up the spot tenor spread; use getInstance() to obtain the service.
	 */
	protected TenorBasedSpreadCalculationService () {
		spotTenor.setTenor (Tenor.SPOT_TENOR);
	}

	/**
	 * Created eagerly when the class loads. The constructor is protected, so getInstance() is the
	 * normal way to reach it.
	 */
	private static TenorBasedSpreadCalculationService instance = new TenorBasedSpreadCalculationService (); 

	public static TenorBasedSpreadCalculationService getInstance () {
		return instance;
	}

	private static final boolean INTERP = true;

	public TenorSpread getOutrightSpread ( Collection<TenorSpread> tenorSpreads, Tenor tenor, IdcDate valueDate, FXRateBasis rateBasis, IdcDate current, String TID ) {
		// The overloads without a flag always pass INTERP, which is true, so they always
		// interpolate.
		return getOutrightSpread ( INTERP, tenorSpreads, tenor, valueDate, rateBasis, current, TID );
	}

	/**
	 * Calculate the spread for the given tenor or value date
	 * @param interp should the interpolation be atempted
	 * @param tenorSpreads Collection of TenorSpread instances
	 * @param tenor the tenor for the spread
	 * @param valueDate the valueDate
	 * @param rateBasis the rate basis used to derive value dates
	 * @param current the date now
	 * @param TID id written to the log line
	 * @return the calculated spread
	 */
	public TenorSpread getOutrightSpread (  boolean interp, Collection<TenorSpread> tenorSpreads, Tenor tenor, IdcDate valueDate, FXRateBasis rateBasis, IdcDate current, String TID ) {
		long start = System.currentTimeMillis ();
		StringBuilder sb = new StringBuilder ();
		sb.append( ".getOutrightSpread: " );
		sb.append(TID).append(' ');
		sb.append(rateBasis.getCurrencyPair()).append(' ');
		sb.append(tenor).append(' ');
		sb.append(valueDate).append(' ');
		sb.append(current).append(' ');
		// The spot value date is derived from the current date. Every choice below compares
		// against it.
		IdcDate spotValueDate = rateBasis.getValueDate (current, Tenor.SPOT_TENOR); 
		sb.append(spotValueDate).append(' ');

        TenorSpread tenorSpread = spotTenor;

		// With no tenor or a fixed-date tenor, only the value date counts, and a value date on
		// spot keeps the spot spread.
		if  ( tenor == null || tenor.isFixedDate () ) {
			if ( ! spotValueDate.isSameAs ( valueDate ) ) {
				tenorSpread = calculateForValueDate (interp, tenorSpreads, current, valueDate, rateBasis, sb, spotValueDate );	
				
				// A null result, from a pre-spot date with no earlier entry even after mirroring,
				// falls back to spot.
				tenorSpread = (tenorSpread == null ) ? spotTenor : tenorSpread;
			}
	
		} else if ( !tenor.isSpot () && !rateBasis.getValueDate(current, tenor).isSameAs(spotValueDate) ) {
			// Only a non-spot tenor whose value date differs from spot is looked up. A spot tenor,
			// or one that rolls to the spot date, keeps the spot spread.
			tenorSpread = calculateForTenor ( interp, tenorSpreads, tenor, rateBasis, current, sb, spotValueDate);
		}
		
		// The log line ends with the chosen spread and the time spent in milliseconds.
		sb.append(tenorSpread).append(' ').append(System.currentTimeMillis() - start);
		log.info( sb.toString());
		return tenorSpread;
	}

	public TenorSpread getSwapSpread (  Collection<TenorSpread> tenorSpreads, Tenor nearTenor, Tenor farTenor, IdcDate nearValueDate, IdcDate farValueDate, FXRateBasis rateBasis, IdcDate current, String TID ) {
		return getSwapSpread ( INTERP, tenorSpreads, nearTenor, farTenor, nearValueDate, farValueDate, rateBasis, current, TID );
	}

	/**
	 * Calculate the spread for a swap, based on the far leg, or on the near leg when the far leg is spot.
	 * @param interp should the interpolation be atempted
	 * @return the calculated spread
	 */
	public TenorSpread getSwapSpread (  boolean interp, Collection<TenorSpread> tenorSpreads, Tenor nearTenor, Tenor farTenor, IdcDate nearValueDate, IdcDate farValueDate, FXRateBasis rateBasis, IdcDate current, String TID ) {
		IdcDate spotValueDate = rateBasis.getValueDate (current, Tenor.SPOT_TENOR); 
		long start = System.currentTimeMillis ();
		StringBuilder sb = new StringBuilder ();
		sb.append("getSwapSpread: ");
		sb.append(TID).append(' ');
		sb.append(rateBasis.getCurrencyPair()).append(' ');
		sb.append(nearTenor).append(' ');
		sb.append(farTenor).append(' ');
		sb.append(nearValueDate).append(' ');
		sb.append(farValueDate).append(' ');
		sb.append(current).append(' ');
		sb.append(spotValueDate).append(' ');
        TenorSpread tenorSpread = null;
		// The far leg decides the spread. Only when the far leg settles on spot does the near leg
		// decide instead.
		if ( farTenor == null || farTenor.isFixedDate () ) {
			// A far fixed date equal to spot means the near leg, by its date or its tenor,
			// decides.
			if ( spotValueDate.isSameAs ( farValueDate ) ) {

				if ( nearTenor == null || nearTenor.isFixedDate () ) {
					tenorSpread = calculateForValueDate (interp, tenorSpreads, current, nearValueDate, rateBasis, sb, spotValueDate);	
					tenorSpread = (tenorSpread == null ) ? spotTenor : tenorSpread;
				} else {
					tenorSpread = calculateForTenor ( interp, tenorSpreads, nearTenor, rateBasis, current, sb, spotValueDate );
				}
	
			} else {
				// A far fixed date off spot is interpolated at that date.
				tenorSpread = calculateForValueDate (interp, tenorSpreads, current, farValueDate, rateBasis, sb, spotValueDate);	
				tenorSpread = (tenorSpread == null ) ? spotTenor : tenorSpread;
			}

		} else if ( !farTenor.isSpot () && !rateBasis.getValueDate(current, farTenor).isSameAs(spotValueDate) ) {
			// A far tenor that resolves off spot is looked up by tenor, as in the outright case.
			tenorSpread = calculateForTenor ( interp, tenorSpreads, farTenor, rateBasis, current, sb, spotValueDate );

		} else if ( nearTenor == null || nearTenor.isFixedDate () ) {
// 		near leg tenor is not defined but the near-leg value date is to be considered.
			tenorSpread = calculateForValueDate (interp, tenorSpreads, current, nearValueDate, rateBasis, sb, spotValueDate);	
			// Reached when the far tenor is spot or rolls to spot and the near leg has no tenor or
			// a fixed-date tenor.
			tenorSpread = (tenorSpread == null ) ? spotTenor : tenorSpread;

		} else {
// 		near leg tenor is defined
			tenorSpread = calculateForTenor ( interp, tenorSpreads, nearTenor, rateBasis, current, sb, spotValueDate );
			
		}

		sb.append(tenorSpread).append(' ').append(System.currentTimeMillis() - start);
		log.info(sb.toString());
		return tenorSpread;
	}
	

	/*
	 * Uses the spread defined for the tenor's period, otherwise calculates one for the tenor's value date.
	 */
	private TenorSpread calculateForTenor ( boolean interp, Collection<TenorSpread> tenorSpreads, Tenor tenor, FXRateBasis rateBasis, IdcDate current, StringBuilder sb, IdcDate spotValueDate) {
		// The tenor's period in days is used as the key to match against each entry's sort order.
		int period = getPeriod (tenor);  

		TenorSpread spread = null;
		for ( TenorSpread tenorSpread : tenorSpreads ) {	
			int tenorPeriod = tenorSpread.getSortOrder ();
			// The loop continues after a match, so among entries with equal sort order the last
			// one wins.
			if ( tenorPeriod == period ) {	
				// found the spread
				spread = tenorSpread;
                sb.append("found ").append(tenorSpread);
				continue;
				
			} else if ( period < tenorSpread.getSortOrder() ) {
				// The entries are taken to be in ascending sort order, so the first larger sort
				// order ends the search.
				break;
			}
		}
		if ( spread == null ) {
			// With no exact entry, the tenor is turned into its value date and the spread is
			// interpolated there.
			IdcDate valueDate = rateBasis.getValueDate (current, tenor);
            sb.append("valueDate ").append(valueDate).append(' ');
			spread = calculateForValueDate (interp, tenorSpreads, current, valueDate, rateBasis, sb, spotValueDate);	
			// A stored spread (non-zero object id) or the shared spot spread is copied before its
			// tenor and sort order are changed, so the original stays as it is.
			if ( spread.getObjectID() != 0L || spread == spotTenor ) {
				spread = spread.dupe();
			}
			// Stamps the result so it reads like an entry for this tenor, e.g. sort order 45 for a
			// 45-day period.
			spread.setTenor (tenor);				
			spread.setSortOrder (period);
			
		}
		return spread;
	}

	private int getPeriod(Tenor tenor) {
	    DatePeriod datePeriod = tenor.getDatePeriod();
	    int period;
	    if (datePeriod == null) {
	        // Tenors without a date period get negative keys, -2 for today and -1 otherwise, which
	        // fall on the pre-spot side used in calculate().
	        period = ((tenor.isToday()) ? -2 :-1);
	    } else {
	        period = datePeriod.asDays();
	    }
	    return period;
	}

	private TenorSpread calculateForValueDate ( boolean interp, Collection<TenorSpread> tenorSpreads,  IdcDate current, IdcDate valueDate, FXRateBasis rateBasis, StringBuilder sb, IdcDate spotValueDate) {
		
		TenorSpread spread = calculate ( interp,  tenorSpreads, current, valueDate, rateBasis, sb, spotValueDate );
		
		// Only the pre-spot branch of calculate() can return null, so only a pre-spot date is
		// retried.
		if ( spotValueDate.isLaterThan (valueDate) ) {
			if ( spread == null ) {
				// mirror the pre-spot date onto the other side of spot
				int diff = spotValueDate.getDays() - valueDate.getDays();

				// Reflects the date across spot. Example: spot on day 100 and value date on day 98
				// give diff 2 and a retry at day 102.
				valueDate = spotValueDate.addDays ( diff );
				sb.append("calcValueDate ").append(valueDate).append(' ');
				spread = calculate (interp, tenorSpreads, current, valueDate, rateBasis, sb, spotValueDate);
			}
		}
		return spread;
	}
	
	private TenorSpread calculate ( boolean interp, Collection<TenorSpread> tenorSpreads, IdcDate current, IdcDate valueDate, FXRateBasis rateBasis, StringBuilder sb, IdcDate spotDate) {
        TenorSpread before = null;
        TenorSpread after = null;

        IdcDate beforeDate = null;
        IdcDate afterDate = null;
        // Pre-spot dates look through entries with sort order of zero or less and use spot as the
        // upper bound. Later dates look through entries with sort order of zero or more and use
        // spot as the lower bound.
        boolean isPreSpot = spotDate.isLaterThan(valueDate);
		if ( isPreSpot ) {
			after  = spotTenor;
			afterDate = spotDate;
			
		    for ( TenorSpread tenorSpread : tenorSpreads ) {
		        if (tenorSpread.getSortOrder() > 0 ) {
		            continue;
		        }
				IdcDate vd = rateBasis.getValueDate (current, tenorSpread.getTenor());
				// Entries settling after spot end the pre-spot search.
				if ( vd.isLaterThan(spotDate) ) {
				    break;
				} if ( vd.isEarlierThan(valueDate) ) {
					// Keeps the latest entry settling before the value date as the lower bound.
					before = tenorSpread;
					beforeDate = vd;
					continue;
				} else if ( vd.isSameAs(valueDate) ) {
				    // A stored entry on exactly this date is returned as it is, without
				    // interpolation.
				    return tenorSpread;
				} else if ( vd.isLaterThan(valueDate) ) {
					// There is no break here, so each later entry up to spot replaces the upper
					// bound.
					after = tenorSpread;
					afterDate = vd;
			    }
		    }
		    
		    if ( before == null ) {
	            sb.append("before date is not found ");
	            // Null signals that nothing precedes the date, which makes calculateForValueDate
	            // mirror it.
	            return null;
	        } 
			if ( !interp ) {
				// Without interpolation, a pre-spot date takes the earlier entry, while a later
				// date takes the later one.
				return before;
			}
        } else {
 			before = spotTenor;
 			beforeDate = spotDate;
 			for ( TenorSpread tenorSpread : tenorSpreads ) {
 		           if ( tenorSpread.getSortOrder() < 0 ) {
 		                continue;
 		            }
				IdcDate vd = rateBasis.getValueDate (current, tenorSpread.getTenor());
				
				// Entries settling before spot are ignored for post-spot dates.
				if ( vd.isEarlierThan(spotDate) ) {
					continue;
				} 
				if ( vd.isEarlierThan(valueDate) ) {
					before = tenorSpread;
					beforeDate = vd;
					continue;
				} else if ( vd.isSameAs(valueDate) ) {
				    return tenorSpread;
				} else if ( vd.isLaterThan(valueDate) ) {
					after = tenorSpread;
					afterDate = vd;
					// Stops at the first entry past the value date, so the two bounds are the
					// nearest entries on each side.
					break;
			    }
			}
		    
	        if ( after == null ) {
	            sb.append("after is not present. Using ").append(before);
	            // Past the last entry the earlier bound is used flat, which is the spot spread
	            // when no entry is earlier. So this branch never returns null.
	            return before;
	        } 			
			if ( !interp ) {
				return after;
			}
	    }
		
		sb.append("before: ").append(before).append('/').append(beforeDate).append(' ');
		sb.append("after: ").append(after).append(' ').append(afterDate).append(' ');
	
        /**
		 * Intrpolate the spread for the valueDate
		 */
		TenorSpread spread = new TenorSpreadC ();
		// The configuration comes from the upper bound, or from the lower bound when the upper one
		// has none.
		spread.setConfiguration ( after.getConfiguration() != null ? after.getConfiguration() : before.getConfiguration() );
		// All six spreads, pre- and post-trade, are interpolated the same way between the same two
		// dates.
		double bid = interpolate ( after.getBidSpread (), before.getBidSpread (), afterDate, beforeDate, valueDate );
		double offer = interpolate ( after.getOfferSpread (), before.getOfferSpread (), afterDate, beforeDate, valueDate );
		double oneWay = interpolate ( after.getOneWaySpread (), before.getOneWaySpread (), afterDate, beforeDate, valueDate );
		
		double postBid = interpolate ( after.getPostBidSpread (), before.getPostBidSpread (), afterDate, beforeDate, valueDate );
		double postOffer = interpolate ( after.getPostOfferSpread (), before.getPostOfferSpread (), afterDate, beforeDate, valueDate );
		double postOneWay = interpolate ( after.getPostOneWaySpread (), before.getPostOneWaySpread (), afterDate, beforeDate, valueDate );
		
		spread.setBidSpread ( bid );
		spread.setOfferSpread( offer );
		spread.setOneWaySpread ( oneWay );
		
		spread.setPostBidSpread ( postBid );
		spread.setPostOfferSpread ( postOffer );
		spread.setPostOneWaySpread ( postOneWay );
		
		return spread;
	}

	/**
	 * Linear in days between (x1, y1) and (x2, y2). Example: y1 1.0 at day 10, y2 4.0 at day 40
	 * and x at day 20 give 4 + (-3)(-20)/(-30) = 2.0.
	 */
	private double interpolate(double y2, double y1, IdcDate x2, IdcDate x1, IdcDate x) {
		return (y2 + (y1 - y2) * (x.asDays() - x2.asDays()) / (x1.asDays() - x2.asDays()));
	}
	
	/**
	 * Returns the shared instance itself, so changes to it alter every spot result.
	 */
	public TenorSpread getSpotTenor () {
		return spotTenor;
	}
}
