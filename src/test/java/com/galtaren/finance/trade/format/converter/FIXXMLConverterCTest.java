package com.galtaren.finance.trade.format.converter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import quickfix.field.ClOrdID;
import quickfix.field.OrderID;
import quickfix.field.Side;
import quickfix.fix43.TradeCaptureReport;

/**
 * The FIXML form of a trade capture report: each reporting side carries the client order id
 * (field 11) as ClOrdID and the order id (field 37) as OrdID of its order detail.
 */
public class FIXXMLConverterCTest {

    @Test
    public void aSideCarriesTheClientOrderIdAsClOrdIDAndTheOrderIdAsOrdID() {
        TradeCaptureReport report = new TradeCaptureReport();
        report.setField(new ClOrdID("CL1"));
        TradeCaptureReport.NoSides side = new TradeCaptureReport.NoSides();
        side.set(new Side(Side.BUY));
        side.set(new OrderID("ORD1"));
        report.addGroup(side);

        String fixml = new FIXXMLConverterC().convert(report);

        assertTrue(fixml, fixml.contains("<RptSide ClOrdID=\"CL1\" Side=\"1\"><TrdRptOrdDetl ClOrdID=\"CL1\" OrdID=\"ORD1\">"));
    }
}
