/*
 * Reacts to a remote commit notification about currency changes by refreshing currency pair
 * display names for each changed currency. GUIDs arrive in the props map as one string under
 * CCY_GUID and as a string array under CCY_GUIDS. Both are handled when present, and each GUID is
 * resolved through the reference data cache.
 */
package com.galtaren.finance.currency;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.HashMap;

public class CurrencyRemoteTransactionFunctor implements RemoteTransactionNotification {

  private Log log = LogFactory.getLog(getClass());

  public static String CCY_GUID = "ccyGUID";
  public static String CCY_GUIDS = "ccyGUIDs";


  /**
   * @see RemoteTransactionNotification#onCommit
   */
  public void onCommit(HashMap props) {

    try {

      log.warn(
          new StringBuilder(100)
              .append("CRTF.onCommit : Currency modification notification received. props=")
              .append(props)
              .toString());

      // single ccyid
      String ccyGuid = (String) props.get(CCY_GUID);

      if (ccyGuid != null) {

        Currency ccy = (Currency) ReferenceDataCacheC.getInstance().getEntityByGuid(
            ccyGuid, CurrencyC.class);

        // GUIDs not found in the cache are skipped without logging.
        if (ccy != null) {
          CurrencyFactory.updateCurrencyPairDisplayName(ccy);
        }
      }

      // array of ccyids
      String[] ccyGuids = (String[]) props.get(CCY_GUIDS);

      if (ccyGuids != null) {

        for (String guid : ccyGuids) {

          Currency ccy = (Currency) ReferenceDataCacheC.getInstance().getEntityByGuid(
              guid, CurrencyC.class);

          if (ccy != null) {
            CurrencyFactory.updateCurrencyPairDisplayName(ccy);
          }
        }
      }

    } catch (Exception e) {

      // One catch covers the whole method, so an exception on one GUID stops the rest of the
      // array; it is logged with the props and not rethrown.
      log.error(
          "CRTF.onCommit : Exception while handling the currency modification notification. props="
              + props, e);
    }
  }
}
