/*
 * Tests USI generation and assembly against configured data: the constructor loads the ClientSDK
 * external system, a user and the FI and LP legal entities by name, and each test drives USIUtilC.
 * testUSI builds a request and FXOutright trade sharing one transaction ID, then checks which
 * prefix the generated USI carries as prefix properties are added to and removed from the SEF
 * MBean one at a time. testExternalUSI passes createUSIInfo different mixes of namespace, full USI
 * and identifier and checks that the three parts come back consistent. testUSI changes shared
 * state: it removes each property it adds, and its finally block turns the trading party's USI
 * flag back off.
 */
package com.galtaren.USI.test;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.SEF.USIConfig;
import com.galtaren.SEF.USIInfo;
import com.galtaren.USI.USIUtilC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.test.PTestCaseC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

/**
 * Test cases for unique swap identifier
 *
 */
public class USIUtilTestC extends PTestCaseC {

    private ReadNamedEntityC namedEntityReader;
    /**
     * Static, yet reassigned by every constructor call.
     */
    public static ExternalSystem CLIENTSDK;
    private User user;
    private LegalEntity FILE;
    private LegalEntity LPLE;

    /**
     * These names also form the property keys built in runTestUSI, so they must match the entities
     * loaded in the constructor.
     */
    private String FIName = "SEFFI1";
    private String LPName = "SEFLP1";

    public USIUtilTestC(String aName) {
      super(aName);
      namedEntityReader = new ReadNamedEntityC();
      CLIENTSDK = (ExternalSystem) namedEntityReader.execute(ExternalSystem.class, "ClientSDK");
      user = (User) namedEntityReader.execute(UserC.class, "SEFFI1mm1");

      FILE = (LegalEntity) namedEntityReader.execute(LegalEntity.class, FIName);
      LPLE = (LegalEntity) namedEntityReader.execute(LegalEntity.class, LPName);
    }

    /**
     * The finally block runs even when an assertion fails, so the generate-USI flag that
     * runTestUSI turns on does not leak into other tests.
     */
    public void testUSI() {
      try {
        runTestUSI();
      } finally {
        // Same LP-side trading party for the FI's organization that runTestUSI enables.
        TradingParty tradingParty = CounterpartyUtilC.getTradingParty(LPLE, FILE.getOrganization());
        tradingParty.setGenerateUSI(false);
      }
    }

    private void runTestUSI() {
      Request request = new RequestC();
      Trade trade = new TradeC();
      trade.setTradeClassification((TradeClassification) namedEntityReader.execute(TradeClassificationC.class, "FXOutright"));

      request.setTrade(trade);
      request.setCounterparty(FILE);
      request.initUSIMaps();


      SEFMBeanC mbean = SEFMBeanC.getInstance();

      String txIdBase = "0123456789";
      String txId = "FXI" + txIdBase;

      // Configure the request and trade.
      request.setTransactionID(txId);
      // Request and trade carry the same transaction ID, whose digits the generated USI is
      // expected to end with.
      trade.setTransactionID(txId);

      // First case, None of the named FI or LP configurations exist, so the default is used
      String USI = USIUtilC.getGeneratedUSI(trade, FILE.getOrganization(), LPLE.getOrganization()).getUSI();
      // No prefix properties are set yet, so the configured SDR default applies.
      assertTrue(USI != null);

      // Make sure that the prefix is as we expect
      USIConfig usiConfig = mbean.getSDRUSIConfig();
      // The transaction ID's leading "FXI" is not in the USI: for "FXI0123456789" the expected
      // value is USIPrefix + USIValuePrefix + "0123456789".
      assertTrue(USI.equals(usiConfig.getUSIPrefix() + usiConfig.getUSIValuePrefix() + txIdBase));


      // Lets put three values in the property space and test them out.
      // First, Specify both FI and LP
      String LPFIPrefixProperty = "Idc.SEF.USI.Prefix." + LPName + "." + FIName;
      String LPFIPrefix = "LPFIPREFIX";
      // Key here is "Idc.SEF.USI.Prefix.SEFLP1.SEFFI1", the most specific of the three.
      mbean.setProperty(LPFIPrefixProperty, LPFIPrefix, 0, null);

      // Now Specify only the FI and put it in the default space
      String FIPrefixProperty = "Idc.SEF.USI.Prefix._ALL_." + FIName;
      String FIPrefix = "FIPREFIX";
      // "_ALL_" fills the LP slot, giving "Idc.SEF.USI.Prefix._ALL_.SEFFI1", an FI-only rule.
      mbean.setProperty(FIPrefixProperty, FIPrefix, 0, null);

      String LPPrefixProperty = "Idc.SEF.USI.Prefix." + LPName;
      String LPPrefix = "LPPREFIX";
      // LP-only key, "Idc.SEF.USI.Prefix.SEFLP1".
      mbean.setProperty(LPPrefixProperty, LPPrefix, 0, null);

      // Now, lets get the properties.
      TradingParty tradingParty = CounterpartyUtilC.getTradingParty(LPLE, FILE.getOrganization());
      // The three prefix properties are expected to take effect only once this trading party has
      // USI generation on.
      tradingParty.setGenerateUSI(true);

      USI = USIUtilC.getGeneratedUSI(trade, FILE.getOrganization(), LPLE.getOrganization()).getUSI();
      assertTrue(USI != null);
      // With all three keys present, the LP-and-FI prefix is expected to win.
      assertTrue(USI.startsWith(LPFIPrefix));
      assertTrue(USI.endsWith(txIdBase));

      // With the combined key gone, the LP-only key is expected to take precedence over the
      // FI-only one.
      mbean.removeProperty(LPFIPrefixProperty, 0);
      USI = USIUtilC.getGeneratedUSI(trade, FILE.getOrganization(), LPLE.getOrganization()).getUSI();
      assertTrue(USI != null);
      assertTrue(USI.startsWith(LPPrefix));
      assertTrue(USI.endsWith(txIdBase));

      // Only the FI-only "_ALL_" key remains after this removal.
      mbean.removeProperty(LPPrefixProperty, 0);
      USI = USIUtilC.getGeneratedUSI(trade, FILE.getOrganization(), LPLE.getOrganization()).getUSI();
      assertTrue(USI != null);
      assertTrue(USI.startsWith(FIPrefix));
      assertTrue(USI.endsWith(txIdBase));

      // With every custom key removed, the USI falls back to the SDR default prefix.
      mbean.removeProperty(FIPrefixProperty, 0);
      USI = USIUtilC.getGeneratedUSI(trade, FILE.getOrganization(), LPLE.getOrganization()).getUSI();
      assertTrue(USI != null);
      assertTrue(USI.startsWith(mbean.getSDRUSIConfig().getUSIPrefix()));
      assertTrue(USI.endsWith(txIdBase));
    }

    /**
     * Make sure that parameters supplied for external USIs are used correctly
     */
    public void testExternalUSI() {
      // Expected full USI is namespace + identifier, "TESTPREFIX11111111".
      String txid = "FXI12345";
      String namespace = "TESTPREFIX";
      String identifier = "11111111";
      String USI = namespace + identifier;
      USIInfo USIHolder;

      // Arguments are transaction ID, namespace, full USI and identifier, in that order.
      USIHolder = USIUtilC.createUSIInfo(txid, namespace, USI, identifier);
      validateUSI(USIHolder, namespace, identifier, USI);

      // Do it again without the identifier
      USIHolder = USIUtilC.createUSIInfo(txid, namespace, USI, null);
      // Identifier is expected to be derived by stripping the namespace from the full USI.
      validateUSI(USIHolder, namespace, identifier, USI);


      // Do it one more time without the USI
      USIHolder = USIUtilC.createUSIInfo(txid, namespace, null, identifier);
      // Full USI is expected to be built as namespace + identifier.
      validateUSI(USIHolder, namespace, identifier, USI);

      // backwards now, just supply identifier
      USIHolder = USIUtilC.createUSIInfo(txid, namespace, identifier, null);
      // A bare identifier passed as the USI is expected to gain the namespace prefix, still
      // yielding "TESTPREFIX11111111".
      validateUSI(USIHolder, namespace, identifier, USI);

      // finally, do it without the namespace
      USIHolder = USIUtilC.createUSIInfo(txid, null, USI, null);
      // Without a namespace the USI is kept as given and neither namespace nor identifier is split
      // out.
      assertTrue(null == USIHolder.getUSINamespace());
      assertTrue(USI.equals(USIHolder.getUSI()));
      assertTrue(null == USIHolder.getUSIIdentifier());


   }

    /**
     * equals is called on the expected values, so namespace, identifier and USI must all be
     * non-null here.
     */
    private void validateUSI(USIInfo USIHolder, String namespace, String identifier, String USI) {
      assertTrue(namespace.equals(USIHolder.getUSINamespace()));
      assertTrue(USI.equals(USIHolder.getUSI()));
      assertTrue(identifier.equals(USIHolder.getUSIIdentifier()));
    }

}
