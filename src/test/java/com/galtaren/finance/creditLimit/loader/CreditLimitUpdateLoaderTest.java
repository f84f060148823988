package com.galtaren.finance.creditLimit.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/**
 * The credit limit upload, as the upload request runs it: each row that fails is reported with the
 * file name, its row number and the reason. Here the counterparty organizations can't be found, as
 * the database session is refused; a file without the expected header is refused as a whole.
 */
public class CreditLimitUpdateLoaderTest {

    private CreditLimitUpdateLoaderC newLoader() {
        CreditLimitUpdateLoaderC loader = new CreditLimitUpdateLoaderC();
        loader.setHttpRequestParameters(new HashMap());
        loader.setFileNameStr("CreditLimitUpdate.csv");
        loader.loadMethodologies();
        return loader;
    }

    @Test
    public void rowsReportedWithRowNumberAndReason() throws Exception {
        CreditLimitUpdateLoaderC loader = newLoader();
        loader.loadCreditLimitUpdate4_0(new File(getClass().getResource("CreditLimitUpdate.csv").toURI()).getPath());
        assertTrue(loader.getExceptions().toString(), loader.getExceptions().containsKey(
                "CreditLimitUpdate.csv - Row 3 - Upload Failed - Reason: Please enter a valid Organization \"FI2\" Name."));
        assertEquals(3, loader.getExceptions().size());
        assertEquals(2, loader.getStatus());
    }

    @Test
    public void fileWithoutHeaderRefused() throws Exception {
        File csv = File.createTempFile("CreditLimitUpdate", ".csv");
        csv.deleteOnExit();
        Files.write(csv.toPath(), "Counterparty,Amount\nFI1,1000\n".getBytes("UTF-8"));
        CreditLimitUpdateLoaderC loader = newLoader();
        assertFalse(loader.loadCreditLimitUpdate4_0(csv.getPath()));
        assertTrue(loader.getExceptions().keySet().iterator().next().toString().startsWith("Invalid Header Information."));
    }
}
