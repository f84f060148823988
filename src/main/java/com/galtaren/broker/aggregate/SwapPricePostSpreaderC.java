package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.CalculationBasis;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadSimple;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.model.TenorSpread;

/**
 * Variant that reads the post-spread values of each configuration instead of the regular ones. The
 * spreading and removal arithmetic is inherited unchanged.
 */
public class SwapPricePostSpreaderC extends SwapPriceSpreaderC {

	private static final boolean POSTSPREAD = false;

	public SwapPricePostSpreaderC() {
	}

	/**
	 * Returns the post spread for the particular {@code sprdType}.
	 * 
	 * @param sprdType
	 * @param spread
	 * @param isBid
	 * @return double
	 */
	@Override
	public double getSpread(int sprdType, Spread spread, boolean isBid) {
		// MID_SPRD yields 0 here, unlike the base class, which applies half the mid spread. So a
		// mid-only post spread never moves a price.
		switch (sprdType) {
		case ONEWAY_ONEWAY:
			return spread.getOneWayPostSpread();
		case BIDOFFER_SPRD:
			return spread.getSpreadPostSide(isBid);
		case MID_SPRD:
		case DISABLED_SPRD:
		default:
			return 0.0;
		}
	}

	/**
	 * Returns the post {@link CalculationBasis} for the given {@link Configuration}.
	 * 
	 * @param c
	 * @return {@link CalculationBasis}
	 */
	@Override
	public CalculationBasis getCalculationBasis(Configuration c) {
		return c.getSwapSpread().getCalculationPostBasis();
	}

	/**
	 * What is the post {@link SpreadType} of the given {@link Spread}.
	 * 
	 * @param s
	 * @return {@link SpreadType}
	 * 
	 */
	@Override
	public SpreadType getTypeFromSpread(Spread s) {
		return s.getTypePost();
	}

	/**
	 * (Return the Post Spread)
	 * 
	 * @see com.galtaren.broker.aggregate.SwapPriceSpreaderC#getSimpleSpread(com.galtaren.broker.model.TenorSpread)
	 */
	@Override
	public SpreadSimple getSimpleSpread(TenorSpread ts) {
		// Uses the post side of the tenor spread, selected by the false argument. A null tenor
		// spread gives null, which the caller treats as no tenor spread.
		return ts != null ? ts.getSpreadSimple(false) : null;
	}

	/**
	 * Pairs with getSimpleSpread so the tenor spread amount and its calculation basis both come
	 * from the post configuration.
	 */
	@Override
	public CalculationBasis getCalculationBasisTenorSwap(Configuration c) {
		return c.getEffectivePostCalculationBasisTenorSwap();
	}
}
