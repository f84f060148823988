package com.galtaren.finance.creditLimit.er;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The utilization generator's command line: it reads the credit limit rules from the database, so
 * here it stops where the database session is refused (no licence key) and reports its failure.
 */
public class CreditUtilizationGeneratorTest {

    @Test
    public void generatorReportsFailureWithoutDatabase() {
        CreditUtilizationGeneratorC generator = new CreditUtilizationGeneratorC();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        generator.setOutputStream(out);
        generator.setArguments(new String[] {"-numberOfDailyUtilizations", "5"});
        generator.run();
        assertTrue(out.toString(), out.toString().contains("Result: FAILED"));
    }
}
