package com.galtaren.finance.trade.calculator.fpml;

import static org.junit.Assert.assertTrue;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.finance.trade.calculator.fpml.FPMLConstants.EventType;
import com.galtaren.finance.trade.calculator.fpml.schema.RequestConfirmation;
import com.galtaren.time.DateTimeFactory;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

/**
 * The FpML messages of a trade: a request confirmation carries the message id it is given in its
 * header.
 */
public class FPMLUtilsCTest {

    @Test
    public void requestConfirmationCarriesTheGivenMessageId() throws Exception {
        Currency eur = CurrencyFactory.newCurrency("EUR"), usd = CurrencyFactory.newCurrency("USD");
        FXPaymentParameters payment = FXFactory.newFXPaymentParameters();
        payment.setCurrency1(eur);
        payment.setCurrency2(usd);
        payment.setCurrency1Amount(1e6);
        payment.setValueDate(DateTimeFactory.newDate());
        payment.setFXRate(new FXRateC(1.1, eur, usd));
        FXSingleLeg trade = FXFactory.newFXSingleLeg();
        trade.getFXLeg().setFXPayment(payment);
        trade.setTransactionID("FXI1");
        trade.setTradeDate(DateTimeFactory.newDate());
        trade.setTradeClassification(TradeFactory.newTradeClassification());

        StringWriter xml = new StringWriter();
        JAXBContext.newInstance(RequestConfirmation.class).createMarshaller().marshal(
                FPMLUtilsC.getRequestConfirmation(trade, "FI1", EventType.TRADE, "V1.0", "MSG1"), xml);

        assertTrue(xml.toString(), xml.toString().contains(">MSG1</messageId>"));
    }
}
