package com.galtaren.finance.creditLimit.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminService;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminServiceFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The credit limit upload, as the upload request runs it, behind the licence check over the
 * organizations of CreditTestData: FI1's user with the permission that the upload checks updates
 * the limits of its counterparties FI2 and FI3 (their trading relationships, with the custom fields
 * that make them valid, loaded through the package loader), and a row with an unknown methodology is
 * reported; each row that fails is reported with the file name, its row number and the reason, here
 * rows naming organizations that the database does not hold, and nothing is loaded; an upload for
 * a provider organization that the database does not hold is reported; a file without the expected
 * header is refused as a whole.
 */
public class CreditLimitUpdateLoaderTest {

    /**
     * These class names are spliced into the CustomField rows. LE starts with a comma because it
     * fills the RefClassValue column that follows the Key.
     */
    private static final String TP = "com.galtaren.finance.counterparty.TradingPartyC";
    private static final String LE = ",com.galtaren.finance.counterparty.LegalEntityC";
    private static final String DEALING = CounterpartyUtilC.TRADING_PARTY_DEFAULT_DEALING_ENTITY;
    private static final String RELATED = CounterpartyUtilC.RELATED_LEGAL_ENTITY;

    @BeforeClass
    public static void loadData() throws Exception {
        CreditTestData.load();
    }

    /**
     * The file name set here is the prefix of every row's exception key. The tests that call
     * loadCreditLimitUpdate4_0 directly load the methodologies here first, while the first test
     * goes through run instead.
     */
    private CreditLimitUpdateLoaderC newLoader() {
        CreditLimitUpdateLoaderC loader = new CreditLimitUpdateLoaderC();
        // Empty request parameters mean no provider organization is named.
        loader.setHttpRequestParameters(new HashMap());
        loader.setFileNameStr("CreditLimitUpdate.csv");
        loader.loadMethodologies();
        return loader;
    }

    @Test
    public void limitsOfKnownCounterpartiesUpdatedAndABadRowReported() throws Exception {
        // an FI1 user whose group's role holds the permission that the upload checks, and the
        // organizations' relationships
        CreditTestData.load(new String[][] {
            {"UserPermission", "ShortName,LongName", "CreditMethodologyOverride,Credit methodology override"},
            {"UserRole", "ShortName,LongName,UserPermissions", "CREDITADMIN,Credit admin,CreditMethodologyOverride"},
            {"UserGroup", "ShortName,LongName,Classification,UserRole", "CREDITADMINS,Credit admins,,CREDITADMIN"},
            {"User", "ShortName,LongName,Description,Organization,UserGroup", "fi1admin,FI1 admin,Uploads limits,FI1,CREDITADMINS"},
            {"OrganizationRelationshipClassification", "ShortName,LongName", "FI_to_LP,FI to LP"},
            {"OrganizationRelationship", "Organization,RelatedOrganization,Classification", "FI1,FI2,FI_to_LP", "FI1,FI3,FI_to_LP"},
            // the counterparties' side of the trading relationships, and each side's default
            // dealing entity and related legal entities
            {"TradingParty", "ShortName,LongName,Description,Namespace,Organization,CptyOrganization",
                "FI1-LE1,FI1 LE,Provider,FI2,FI2,FI1", "FI1-LE1,FI1 LE,Provider,FI3,FI3,FI1"},
            {"CustomField", "Class,Namespace,ShortName,Key,RefClassValue,RefNameValue,RefNamespaceValue,StringListValue",
                TP + ",FI1,FI2-LE1," + DEALING + LE + ",FI1-LE1,FI1,", TP + ",FI1,FI2-LE1," + RELATED + ",,,,FI1-LE1",
                TP + ",FI2,FI1-LE1," + DEALING + LE + ",FI2-LE1,FI2,", TP + ",FI2,FI1-LE1," + RELATED + ",,,,FI2-LE1",
                TP + ",FI1,FI3-LE1," + DEALING + LE + ",FI1-LE1,FI1,", TP + ",FI1,FI3-LE1," + RELATED + ",,,,FI1-LE1",
                TP + ",FI3,FI1-LE1," + DEALING + LE + ",FI3-LE1,FI3,", TP + ",FI3,FI1-LE1," + RELATED + ",,,,FI3-LE1"},
        });
        User user = (User) QueryFactory.getQueryService().find(UserC.class, "fi1admin");
        // The admin's session is made current, so the upload's permission check finds
        // CreditMethodologyOverride through the user's group and role.
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(user));
        File csv = File.createTempFile("CreditLimitUpdate", ".csv");
        csv.deleteOnExit();
        // The header has to be exactly this line. Rows are numbered from 1 after it, so the XYZ
        // line is row 3.
        Files.write(csv.toPath(), ("Organization,Legal Entity,Methodology,Date(MM/dd/yyyy),Limit,LEI,Status\n"
                + "FI2,FI2-LE1,AGS,,750000,,Active\nFI3,FI3-LE1,DGS,,1250000,,Active\nFI3,FI3-LE1,XYZ,,5000,,Active\n").getBytes("UTF-8"));
        CreditLimitUpdateLoaderC loader = new CreditLimitUpdateLoaderC();
        Map parameters = new HashMap();
        // The upload runs for the provider organization named in the request parameters.
        parameters.put(CreditLimitUpdateLoaderC.PROVIDER_ORG_SHORTNAME, "FI1");
        loader.setHttpRequestParameters(parameters);
        loader.setFileNameStr("CreditLimitUpdate.csv");
        loader.run(csv.getPath());

        // Only the XYZ row is reported. The AGS and DGS rows before it are still applied.
        assertEquals(loader.getExceptions().keySet().toString(), Collections.singleton(
                "CreditLimitUpdate.csv - Row 3 - Upload Failed - Reason: Please enter a valid abbreviation for the Methodology"),
                loader.getExceptions().keySet());
        // Status 1 is expected here, where some rows loaded and one failed. The other tests expect
        // 2 when nothing loaded.
        assertEquals(1, loader.getStatus());
        CreditLimitAdminService service = CreditLimitAdminServiceFactory.getCreditLimitAdminService();
        // AGS updates the gross notional limit of FI1 towards FI2, and DGS updates the daily
        // settlement limit towards FI3.
        assertEquals(750000, service.getCreditLimit(CreditTestData.provider, CreditTestData.fi2,
                CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION), 0.01);
        assertEquals(1250000, service.getCreditLimit(CreditTestData.provider, CreditTestData.fi3,
                CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION), 0.01);
        // Exactly two rule rows hold the uploaded amounts, one for each applied row.
        Vector rows = PersistenceFactory.newSession().executeSQL(
                "SELECT LIMITAMOUNT FROM IDCRULE WHERE LIMITAMOUNT IN (750000, 1250000) ORDER BY LIMITAMOUNT");
        assertEquals(2, rows.size());
    }

    @Test
    public void rowsOfUnknownOrganizationsReportedWithRowNumberAndReason() throws Exception {
        File csv = File.createTempFile("CreditLimitUpdate", ".csv");
        csv.deleteOnExit();
        // The YY8 row has no legal entity and a No Check status, but it is still reported for its
        // organization like the XX9 row.
        Files.write(csv.toPath(), ("Organization,Legal Entity,Methodology,Date(MM/dd/yyyy),Limit,LEI,Status\n"
                + "XX9,XX9-LE1,AGS,,750000,,Active\nYY8,,ANR,,1250000,,No Check\n").getBytes("UTF-8"));
        CreditLimitUpdateLoaderC loader = newLoader();
        loader.loadCreditLimitUpdate4_0(csv.getPath());
        assertTrue(loader.getExceptions().toString(), loader.getExceptions().containsKey(
                "CreditLimitUpdate.csv - Row 1 - Upload Failed - Reason: Please enter a valid Organization \"XX9\" Name."));
        assertTrue(loader.getExceptions().containsKey(
                "CreditLimitUpdate.csv - Row 2 - Upload Failed - Reason: Please enter a valid Organization \"YY8\" Name."));
        assertEquals(2, loader.getExceptions().size());
        // Status 2 is expected when no row loaded.
        assertEquals(2, loader.getStatus());
    }

    @Test
    public void uploadForUnknownProviderReported() throws Exception {
        File csv = File.createTempFile("CreditLimitUpdate", ".csv");
        csv.deleteOnExit();
        Files.write(csv.toPath(), ("Organization,Legal Entity,Methodology,Date(MM/dd/yyyy),Limit,LEI,Status\n"
                + "FI2,FI2-LE1,AGS,,750000,,Active\n").getBytes("UTF-8"));
        CreditLimitUpdateLoaderC loader = newLoader();
        Map parameters = new HashMap();
        parameters.put(CreditLimitUpdateLoaderC.PROVIDER_ORG_SHORTNAME, "ZZ9");
        loader.setHttpRequestParameters(parameters);
        loader.loadCreditLimitUpdate4_0(csv.getPath());
        // An unknown provider gives a single message for the whole upload and none for its rows.
        assertEquals(Collections.singleton("Validation failed for credit limit upload for provider Organization \"ZZ9\"."),
                loader.getExceptions().keySet());
        assertEquals(2, loader.getStatus());
    }

    @Test
    public void fileWithoutHeaderRefused() throws Exception {
        File csv = File.createTempFile("CreditLimitUpdate", ".csv");
        csv.deleteOnExit();
        Files.write(csv.toPath(), "Counterparty,Amount\nFI2,1000\n".getBytes("UTF-8"));
        CreditLimitUpdateLoaderC loader = newLoader();
        // A wrong header refuses the whole file: the call returns false, and the first exception
        // names the header.
        assertFalse(loader.loadCreditLimitUpdate4_0(csv.getPath()));
        assertTrue(loader.getExceptions().keySet().iterator().next().toString().startsWith("Invalid Header Information."));
    }
}
