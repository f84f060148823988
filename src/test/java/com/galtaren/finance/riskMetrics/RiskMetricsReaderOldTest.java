package com.galtaren.finance.riskMetrics;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.time.DateTimeFactory;

import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The reader of the old file names (D&lt;v|c&gt;MMddyy.rm3), as its main runs it: the data set of the
 * finance settings' data root (the shipped daily data set of 30 November 2026).
 */
public class RiskMetricsReaderOldTest {

    @Test
    public void readsTheLatestOldFormatFilesOfTheDataRoot() throws Exception {
        // the shipped setting, again in case another test has changed it at run time
        String root = ResourceBundle.getBundle("com.galtaren.finance.config.IdcFinanceMBean").getString("IDC.Risk.DataRoot");
        ((IdcMBeanC) FinanceConfigurationFactory.getFinanceMBean()).setProperty("IDC.Risk.DataRoot", root, ConfigurationProperty.DYNAMIC_SCOPE, null);

        // The type letter is upper-case here, which the assertion on the VCV diagonal below
        // depends on.
        RiskMetricsReaderOldC reader = new RiskMetricsReaderOldC('D');
        // setDate returns the date of the data set it settles on: the latest one on or before the
        // date asked for.
        assertEquals(DateTimeFactory.newDate(11, 30, 2026), reader.setDate(DateTimeFactory.newDate(12, 12, 2026)));
        reader.readRiskMetricsFiles();

        // Risk factors are looked up by name for their index into the term, spot and VCV arrays.
        int z05 = ((Integer) reader.getRiskFactorMap().get("EUR.Z05")).intValue();
        assertEquals(1800, reader.getTerms()[z05]);
        assertEquals(0.033, reader.getSpots()[z05], 1e-12);
        // upper-case 'D' is not the daily type: the volatilities stay unscaled
        assertEquals(0.03 * 0.03, reader.getVCV()[z05][z05], 1e-12);
        // The shipped data set holds 16 risk factors.
        assertEquals(16, reader.getRiskFactorMap().size());
    }
}
