/*
 * Builds a DeploymentGroup named "Group1" with three deployments, EUR_USD, EUR_JPY and USD_JPY,
 * each wired the same way. In each, an external data source reference to "SimpleDataSource" feeds
 * a Scrubber controller running a pass-through DataHandlerC, which feeds a Publisher controller
 * running ConsoleSinkC. The test then starts the group, lets it run for thirty seconds and stops
 * it. It makes no assertions, so it passes unless an exception escapes setup, start or stop.
 */
package com.galtaren.rtdata.deployment.test;

import com.galtaren.rtdata.DataHandler;
import com.galtaren.rtdata.Deployment;
import com.galtaren.rtdata.DeploymentGroup;
import com.galtaren.rtdata.ExternalDataSourceRef;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.RTDataException;

import junit.framework.TestCase;

public class TestRM
    extends TestCase {
    public void testRM()
        throws Exception {
        DeploymentGroup dg =
            com.galtaren.rtdata.deployment.DeploymentFactory.getInstance()
                .newDeploymentGroup();

        dg.setName("Group1");

        // Each builder adds its deployment to the group before start, so all three pipelines run
        // under the same start and stop.
        createTestEUR_USD(dg);
        createTestEUR_JPY(dg);
        createCross(dg);

        dg.start();
        
        try {
            // 30000 ms gives the data source thirty seconds to emit messages through the
            // pipelines; an interrupt ends the wait early, but stop still runs.
            Thread.sleep(30000);
        } catch (InterruptedException e) {
        }

        dg.stop();

    }

    
    /**
     * Builds one pipeline; the two builders below repeat these steps and differ only in the
     * deployment name.
     */
    private void createTestEUR_USD(DeploymentGroup dg) throws RTDataException {
        Deployment deployment =
            com.galtaren.rtdata.deployment.DeploymentFactory.getInstance().newDeployment();
        deployment.setName("EUR_USD");

        // The link is set in both directions: the group records the deployment, and the deployment
        // records the group as its owner.
        dg.addDeployment(deployment);
        deployment.setOwner(dg);

        ExternalDataSourceRef dsRef =
            com.galtaren.rtdata.deployment.DeploymentFactory.getInstance()
                .newExternalDsRef("SimpleDataSource");
        deployment.addDataSourceRef(dsRef);

        // newCustomDataHandler takes a fully qualified class name; here it comes from the class
        // literal, while the sink below passes the name as a string.
        DataHandler basic =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newCustomDataHandler(
                com.galtaren.rtdata.handler.DataHandlerC.class.getName());
        DataHandler sink =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newCustomDataHandler(
                "com.galtaren.rtdata.handler.ConsoleSinkC");

        HandlerController scrubber =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newHandlerController();
        scrubber.setName("Scrubber");
        HandlerController publisher =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newHandlerController();
        publisher.setName("Publisher");

        // Handler and controller are linked both ways, so the handler's getHandlerController and
        // FQName can resolve through its owner.
        scrubber.setDataHandler(basic);
        basic.setOwner(scrubber);

        publisher.setDataHandler(sink);
        sink.setOwner(publisher);

        deployment.addHandlerController(scrubber);
        deployment.addHandlerController(publisher);

        // Messages flow from the data source reference to the scrubber and then to the publisher.
        scrubber.addNextController(publisher);
        dsRef.setNextHandlerController(scrubber);
    }
    
    private void createTestEUR_JPY(DeploymentGroup dg) throws RTDataException {
        Deployment deployment =
            com.galtaren.rtdata.deployment.DeploymentFactory.getInstance().newDeployment();
        deployment.setName("EUR_JPY");

        dg.addDeployment(deployment);
        deployment.setOwner(dg);

        ExternalDataSourceRef dsRef =
            com.galtaren.rtdata.deployment.DeploymentFactory.getInstance()
                .newExternalDsRef("SimpleDataSource");
        deployment.addDataSourceRef(dsRef);

        DataHandler basic =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newCustomDataHandler(
                com.galtaren.rtdata.handler.DataHandlerC.class.getName());
        DataHandler sink =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newCustomDataHandler(
                "com.galtaren.rtdata.handler.ConsoleSinkC");

        HandlerController scrubber =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newHandlerController();
        scrubber.setName("Scrubber");
        HandlerController publisher =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newHandlerController();
        publisher.setName("Publisher");

        scrubber.setDataHandler(basic);
        basic.setOwner(scrubber);

        publisher.setDataHandler(sink);
        sink.setOwner(publisher);

        deployment.addHandlerController(scrubber);
        deployment.addHandlerController(publisher);

        scrubber.addNextController(publisher);
        dsRef.setNextHandlerController(scrubber);
    }
    
    private void createCross(DeploymentGroup dg) throws RTDataException {
        Deployment deployment =
            com.galtaren.rtdata.deployment.DeploymentFactory.getInstance().newDeployment();
        // Although named like a cross rate, this deployment is built exactly as the other two,
        // from the same data source with no extra handler.
        deployment.setName("USD_JPY");

        dg.addDeployment(deployment);
        deployment.setOwner(dg);

        ExternalDataSourceRef dsRef =
            com.galtaren.rtdata.deployment.DeploymentFactory.getInstance()
                .newExternalDsRef("SimpleDataSource");
        deployment.addDataSourceRef(dsRef);

        DataHandler basic =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newCustomDataHandler(
                com.galtaren.rtdata.handler.DataHandlerC.class.getName());
        DataHandler sink =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newCustomDataHandler(
                "com.galtaren.rtdata.handler.ConsoleSinkC");

        HandlerController scrubber =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newHandlerController();
        scrubber.setName("Scrubber");
        HandlerController publisher =
            com.galtaren.rtdata.handler.HandlerFactory.getInstance().newHandlerController();
        publisher.setName("Publisher");

        scrubber.setDataHandler(basic);
        basic.setOwner(scrubber);

        publisher.setDataHandler(sink);
        sink.setOwner(publisher);

        deployment.addHandlerController(scrubber);
        deployment.addHandlerController(publisher);

        scrubber.addNextController(publisher);
        dsRef.setNextHandlerController(scrubber);
    }
}
