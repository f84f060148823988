/*
 * Startup task that runs the FpML53 trade download message builder once over a dummy trade,
 * exercising its code at startup. It builds a VERIFY workflow message for organization DTCC
 * carrying a new single-leg trade marked as a warm-up object. It then resolves the builder named
 * in configuration for that format and builds a download message from the workflow message.
 */
package com.galtaren.startup;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilder;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeDownloadServiceConfiguration;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.system.runtime.StartupTask;
import com.galtaren.util.IdcUtilC;

import java.util.Hashtable;

public class STPBuilderWarmup implements StartupTask {
    private static final Log log = LogFactory.getLog(STPBuilderWarmup.class);

    /**
     * Warms up the builder logic which is being used by the STP
     * @return Success or Failure
     */
    public String startup(String integralInterfaceName, Hashtable stpBuilderProperties){
        // Neither task argument is used; the result depends only on whether the warm-up threw.
        if(warmupFpmlMessageBuilder())
            return "Successful";
        else
            return "Failure";

    }

    private boolean warmupFpmlMessageBuilder() {
        try {
            log.info("STPBuilderWarmup.warmupFpmlMessageBuilder():  Warming up fpml builder ");
            WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
            wfm.setProperty("organization", "DTCC");
            wfm.setEventName("VERIFY");
            FXSingleLeg trade = FXFactory.newFXSingleLeg();
            // The trade is flagged through IdcUtilC as a warm-up object before it is attached to
            // the message.
            IdcUtilC.setAsWarmUpObject(trade);
            wfm.setObject(trade);
            wfm.setParameterValue("downloadFormat", "FpML53");

            TradeDownloadServiceConfiguration config = TradeConfigurationFactory.getTradeDownloadServiceConfigurationMBean();
            // The builder name is looked up with the same format key set on the message, so the
            // two strings must match.
            String calculatorName = config.getDownloadMessageBuilder("FpML53");
            TradeDownloadMessageBuilder tradeDownloadMessageBuilder =
                    (TradeDownloadMessageBuilder) CalculatorFactory.getCalculator(calculatorName, FXSingleLegC.class);
            // The built message is neither kept nor sent; only completing the call matters here.
            tradeDownloadMessageBuilder.buildDownloadMessage(wfm, null);

            log.info("STPBuilderWarmup.warmupFpmlMessageBuilder(): fpml builder warmup completed ");
            return true;
        }
        catch (Exception e) {
            // Any exception is caught and logged at info level without the exception itself, and
            // the task reports Failure.
            log.info("STPBuilderWarmup.warmupFpmlMessageBuilder(): Fpml Builder warmup was not succesful");
            return false;
        }

    }
}
