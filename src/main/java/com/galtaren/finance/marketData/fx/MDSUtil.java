/*
 * Fetches one FX market data element for a currency pair and tenor without letting lookup failures
 * reach the caller. A spot tenor first tries the set's direct rate lookup, and any tenor then
 * falls back to a mask-based lookup. When both fail, warnings are logged only if the caller
 * expected the element to exist.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;

public class MDSUtil {
   // Looks up the rate element, returning null instead of throwing when it cannot be retrieved
    public static FXMarketDataElement getFXRateMDESafely(CurrencyPair ccyPair, Tenor tenor, FXMarketDataSet mds, boolean expectedPresence, Log log) {
        FXMarketDataElement mde=null;
        boolean missingByIndex=false;Throwable tIndex=null;
        boolean missingByMask=false;Throwable tMask=null;
        // Only spot tenors try getFXRate; a failure there is recorded and control falls through to
        // the mask lookup.
        if(tenor!=null && tenor.isSpot()){
            try{
                return mds.getFXRate(ccyPair, false, tenor);
            }catch(Throwable t){
                missingByIndex=true;
                tIndex=t;
            }
        }
        try{
            // This path runs for every tenor, including null, with calculate switched off on the
            // mask before the lookup.
            FXMask mask=FXMarketDataFactory.newFXMask(ccyPair, false, tenor);mask.setCalculate(false);
            return (FXMarketDataElement)mds.getMarketDataElement(mask);
        }catch(Throwable t){
            missingByMask=true;
            tMask=t;
            // Catching Throwable also covers a ClassCastException from the cast. The getFXRate
            // warning is logged only when both paths failed.
            if(missingByIndex&&expectedPresence){
                log.warn(".getFXRateMDESafely() mds.getFXRate() exception "+mds+" missing MDE for "+ccyPair+"@"+tenor,tIndex);
            }
            if(missingByMask&&expectedPresence){
                log.warn(".getFXRateMDESafely() mds.getMarketDataElement(mask) exception "+mds+" missing MDE for "+ccyPair+"@"+tenor,tMask);
            }
            return null;
        }
    }
}
