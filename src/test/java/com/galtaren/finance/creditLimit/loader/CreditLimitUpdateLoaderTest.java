package com.galtaren.finance.creditLimit.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.creditLimit.CreditTestData;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The credit limit upload, as the upload request runs it, behind the licence check over the
 * organizations of CreditTestData: each row that fails is reported with the file name, its row
 * number and the reason, here rows naming organizations that the database does not hold, and
 * nothing is loaded; a file without the expected header is refused as a whole.
 */
public class CreditLimitUpdateLoaderTest {

    @BeforeClass
    public static void loadData() throws Exception {
        CreditTestData.load();
    }

    private CreditLimitUpdateLoaderC newLoader() {
        CreditLimitUpdateLoaderC loader = new CreditLimitUpdateLoaderC();
        loader.setHttpRequestParameters(new HashMap());
        loader.setFileNameStr("CreditLimitUpdate.csv");
        loader.loadMethodologies();
        return loader;
    }

    @Test
    public void rowsOfUnknownOrganizationsReportedWithRowNumberAndReason() throws Exception {
        File csv = File.createTempFile("CreditLimitUpdate", ".csv");
        csv.deleteOnExit();
        Files.write(csv.toPath(), ("Organization,Legal Entity,Methodology,Date(MM/dd/yyyy),Limit,LEI,Status\n"
                + "XX9,XX9-LE1,AGS,,750000,,Active\nYY8,,ANR,,1250000,,No Check\n").getBytes("UTF-8"));
        CreditLimitUpdateLoaderC loader = newLoader();
        loader.loadCreditLimitUpdate4_0(csv.getPath());
        assertTrue(loader.getExceptions().toString(), loader.getExceptions().containsKey(
                "CreditLimitUpdate.csv - Row 1 - Upload Failed - Reason: Please enter a valid Organization \"XX9\" Name."));
        assertTrue(loader.getExceptions().containsKey(
                "CreditLimitUpdate.csv - Row 2 - Upload Failed - Reason: Please enter a valid Organization \"YY8\" Name."));
        assertEquals(2, loader.getExceptions().size());
        assertEquals(2, loader.getStatus());
    }

    @Test
    public void fileWithoutHeaderRefused() throws Exception {
        File csv = File.createTempFile("CreditLimitUpdate", ".csv");
        csv.deleteOnExit();
        Files.write(csv.toPath(), "Counterparty,Amount\nFI2,1000\n".getBytes("UTF-8"));
        CreditLimitUpdateLoaderC loader = newLoader();
        assertFalse(loader.loadCreditLimitUpdate4_0(csv.getPath()));
        assertTrue(loader.getExceptions().keySet().iterator().next().toString().startsWith("Invalid Header Information."));
    }
}
