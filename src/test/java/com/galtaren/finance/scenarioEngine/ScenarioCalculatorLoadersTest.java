package com.galtaren.finance.scenarioEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.system.io.PackageLoaderC;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scenario-engine loaders, run as the README's commands run them (their mains, through the
 * file loader's run), behind the licence check, over their CSV files; the calculators are read back
 * through the query service (in the namespace of the starter package).
 */
public class ScenarioCalculatorLoadersTest {

    @BeforeClass
    public static void beginBehindTheCheck() throws Exception {
        // The licence check is opened before any loader or query runs, and stays open for the
        // whole class.
        PersistenceTestSupport.beginBehindLicenceCheck();
        // Resolves the directory that holds the starter package's manifest, so the loader reads
        // that package from its own folder.
        String starter = new File(PackageLoaderC.class.getResource("/com/galtaren/dbms/loader/starter/manifest.txt").toURI()).getParent();
        // The starter package is loaded once for the class; the calculators below are written and
        // found in its namespace.
        PackageLoaderC.main(new String[] {"-standalone", "-d", starter});
    }

    /**
     * A name without a leading slash resolves against this class's package, so the CSV files sit
     * beside the test.
     */
    private static String file(String name) throws Exception {
        return new File(ScenarioCalculatorLoadersTest.class.getResource(name).toURI()).getPath();
    }

    @Test
    public void theLoadersWriteTheCalculatorsOfTheirFiles() throws Exception {
        DriftCalculatorLoaderC.main(new String[] {"-v", "-f", file("DriftCalculator.csv")});
        NoiseCalculatorLoaderC.main(new String[] {"-v", "-f", file("NoiseCalculator.csv")});
        ScenarioCalculatorLoaderC.main(new String[] {"-v", "-f", file("ScenarioCalculator.csv")});

        QueryService queries = QueryFactory.getQueryService();
        DriftCalculator zero = (DriftCalculator) queries.find(ZeroDriftCalculatorC.class, "ZERO_DRIFT");
        assertEquals("Zero Drift", zero.getLongName());
        DriftCalculator neutral = (DriftCalculator) queries.find(RiskNeutralDriftCalculatorC.class, "RISK_NEUTRAL");
        assertEquals("Risk factors drift at the risk-free rate", neutral.getDescription());
        assertEquals("Correlated Noise", ((CorrelatedRandomNumberGenerator) queries.find(CorrelatedRandomVectorGeneratorC.class, "NOISE")).getLongName());
        assertEquals("Monte Carlo Engine", ((MonteCarloScenarioEngine) queries.find(MonteCarloScenarioEngineC.class, "MC_ENGINE")).getLongName());
    }

    @Test
    public void aRowOfAnUnknownCalculatorIsSkipped() throws Exception {
        Path csv = Files.createTempFile("drift", ".csv");
        // The first row keeps its lower-case short name as given; the second names no known drift
        // calculator.
        Files.write(csv, "ShortName,LongName,Description\nzero_drift,Zero,Lower case\nLINEAR_DRIFT,Linear,Not a drift calculator\n".getBytes());
        DriftCalculatorLoaderC.main(new String[] {"-f", csv.toString()});
        QueryService queries = QueryFactory.getQueryService();
        assertEquals("Zero", ((DriftCalculator) queries.find(ZeroDriftCalculatorC.class, "zero_drift")).getLongName());
        // A missing calculator is reported by IdcNoSuchObjectException, not by a null result.
        try {
            queries.find(ZeroDriftCalculatorC.class, "LINEAR_DRIFT");
            fail("an unknown calculator was written");
        } catch (IdcNoSuchObjectException expected) {
            // not written
        }
    }
}
