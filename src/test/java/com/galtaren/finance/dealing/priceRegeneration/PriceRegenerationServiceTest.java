package com.galtaren.finance.dealing.priceRegeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairObjectC;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import org.junit.Test;

/**
 * Price regeneration through its factory: which parameters apply to a provider's trading party
 * (its own, else its organization's), and what they make of regeneration and replenishment.
 */
public class PriceRegenerationServiceTest {

    @Test
    public void tradingPartyParametersOverrideTheOrganizations() {
        FacadeFactory.setFacade("PRICE_REGENERATION_PARAMETERS_FACADE", PriceRegenerationParameters.class, PriceRegenerationParametersFacadeC.class);
        Organization org = new OrganizationC();
        org.setShortName("FI1");
        LegalEntity le = new LegalEntityC();
        le.setShortName("FI1-LE1");
        le.setOrganization(org);
        TradingParty tp = new TradingPartyC();
        tp.setShortName("FI1-TP1");
        tp.setOrganization(org);
        tp.setLegalEntity(le);
        PriceRegenerationService service = PriceRegenerationServiceFactory.getPriceRegenerationService();

        org.setPriceRegenerationParameters(parameters(PriceRegenerationParameters.REGENERATION_WITHOUT_REPLENISHMENT));
        assertTrue(service.isPriceRegenerationEnabled(org, tp));
        assertTrue(service.isPriceRegenerationWithoutReplenishment(org, tp));

        tp.setPriceRegenerationParameters(parameters(PriceRegenerationParameters.REGENERATION_WITH_REPLENISHMENT));
        assertTrue(service.isPriceRegenerationEnabled(org, tp));
        assertFalse(service.isPriceRegenerationWithoutReplenishment(org, tp));

        tp.setPriceRegenerationParameters(parameters(PriceRegenerationParameters.NO_REGENERATION));
        assertFalse(service.isPriceRegenerationEnabled(org, tp));
    }

    @Test
    public void aTradeWhoseRequestHasNoAcceptedQuoteKeepsItsAmountAndSide() {
        final Currency eur = CurrencyFactory.newCurrency("EUR"), usd = CurrencyFactory.newCurrency("USD");
        FXPaymentParameters payment = FXFactory.newFXPaymentParameters();
        payment.setCurrency1(eur);
        payment.setCurrency2(usd);
        payment.setCurrency1Amount(1e6);
        payment.setBuyingCurrency1(false);
        // the pair is made here, as the currency cache is out of reach
        payment.setFXRate(new FXRateC(1.1, eur, usd) {
            public CurrencyPair getCurrencyPair() {
                return new CurrencyPairObjectC(eur, usd);
            }
        });
        FXSingleLeg trade = FXFactory.newFXSingleLeg();
        trade.getFXLeg().setFXPayment(payment);
        trade.setRequest(DealingFactory.newRequest());

        PriceRegenerationTrade prTrade = new PriceRegenerationTrade(trade);
        assertEquals(1e6, prTrade.getTradeAmount(), 0);
        assertTrue(prTrade.isBid());
    }

    /** @param type 0 no regeneration, 1 without replenishment, 2 with replenishment */
    private PriceRegenerationParameters parameters(int type) {
        PriceRegenerationParameters parameters = PriceRegenerationFactory.newPriceRegenerationParameters();
        parameters.setType(type);
        parameters.setRegenerationModel(PriceRegenerationParameters.LOWEST_TO_HIGHEST_REGENERATION);
        parameters.setFrequency(2);
        parameters.setAmount(2e6);
        return parameters;
    }
}
