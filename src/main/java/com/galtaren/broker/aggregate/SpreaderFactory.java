/*
 * Keeps one shared factory object that builds each of four kinds of spreader the first time its
 * getter is called, then hands back that same object on every later call.
 */
package com.galtaren.broker.aggregate;

public class SpreaderFactory {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static SpreaderFactory instance = new SpreaderFactory ();
	
	private RFSPriceSpreaderC rfsPriceSpreader;
	private TenorBasedOutrightSpreaderC tenorBasedOutrightSpreader;
	private TenorBasedSwapSpreaderC tenorBasedSwapSpreader;
	private SwapPriceSpreaderC swapPriceSpreader;
	
	public static SpreaderFactory getInstance () {
		return instance;
	}
	
	public RFSPriceSpreaderC getRfsPriceSpreader () {
		// The same null check guards each getter below, so callers share one spreader per kind.
		if (rfsPriceSpreader == null) {
			rfsPriceSpreader = new RFSPriceSpreaderC ();
		}
		
		return rfsPriceSpreader;
	}
	
	public TenorBasedOutrightSpreaderC getTenorBasedOutrightSpreader () {
		if (tenorBasedOutrightSpreader == null) {
			tenorBasedOutrightSpreader = new TenorBasedOutrightSpreaderC ();
		}
		
		return tenorBasedOutrightSpreader;
	}
	
	public TenorBasedSwapSpreaderC getTenorBasedSwapSpreader () {
		if (tenorBasedSwapSpreader == null) {
			tenorBasedSwapSpreader = new TenorBasedSwapSpreaderC ();
		}
		
		return tenorBasedSwapSpreader;
	}
	
	public SwapPriceSpreaderC getSwapPriceSpreader () {
		if (swapPriceSpreader == null) {
			swapPriceSpreader = new SwapPriceSpreaderC ();
		}
		
		return swapPriceSpreader;
	}
	
	
}
