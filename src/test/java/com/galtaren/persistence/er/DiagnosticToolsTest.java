package com.galtaren.persistence.er;

import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.StarterData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The persistence diagnostic tools, run as their mains run them, behind the licence check over the
 * starter data: each prints its checks and its result; the organization data printer lists the
 * entities in the namespace of the organization that it names, and says so when it names none.
 */
public class DiagnosticToolsTest {

    @BeforeClass
    public static void beginAsTheStarterUser() throws Exception {
        StarterData.beginAsTheStarterUser();
    }

    @Test
    public void diagnosticsCheckTheMappingAndTheDatabaseAndPrintAnOrganizationsData() throws Exception {
        assertTrue(printed(MappingConsistencyCheckerC.class, new String[0]).contains("Result: PASSED"));
        String jdbc = printed(JDBCTestC.class, new String[] {"-v"});
        assertTrue(jdbc.contains(" Retrieving IdcSequence table data\n  passed\nResult: PASSED"));

        String organization = printed(OrganizationDataPrinterC.class, new String[] {"-v", "-org", "MAIN"});
        // OID=1 is the starter user, Integral, in organization MAIN.
        assertTrue(organization.contains("\tcom.galtaren.user.UserC\n\t  \t\tOID=1,SHORT-NAME=Integral\n\t\tTotal: 1\n"));
        assertTrue(organization.contains("\tcom.galtaren.user.OrganizationC\n\t  \t\tOID=1,SHORT-NAME=MAIN\n\t\tTotal: 1\n"));
        // An unknown organization is reported in the output rather than thrown.
        assertTrue(printed(OrganizationDataPrinterC.class, new String[] {"-v", "-org", "NOPE"}).contains("Organization NOPE not found."));
    }

    private static String printed(Class tool, String[] args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed is in the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            // The cast passes the array as main's one argument; without it, reflection would
            // spread it as the argument list.
            tool.getMethod("main", String[].class).invoke(null, (Object) args);
        } finally {
            // Restored in finally, so a tool that throws does not leave System.out captured.
            System.setOut(out);
        }
        return printed.toString();
    }
}
