package com.galtaren.broker.admin;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.Stream;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.user.Organization;
import com.galtaren.user.UserFactory;

import java.util.Collections;

import org.junit.Test;

/**
 * A stream configuration takes its price providers only from the broker organization itself and
 * the liquidity providers it is related to.
 */
public class ConfigurationServiceTest {

    @Test
    public void unrelatedPriceProviderIsRefused() {
        // Both organizations exist only in memory, and the stranger has no relation to the broker.
        Organization broker = UserFactory.newOrganization();
        broker.setShortName("BRK");
        Organization stranger = UserFactory.newOrganization();
        stranger.setShortName("LP9");
        BrokerOrganizationFunction function = ModelFactory.getInstance().newBrokerOrganizationFunction();
        function.setOrganization(broker);
        Stream stream = ModelFactory.getInstance().newStream();
        // This chain links the configuration, through its stream and function, to its broker
        // organization.
        stream.setBrokerOrganizationFunction(function);
        Configuration config = ModelFactory.getInstance().newConfiguration();
        config.setStream(stream);

        ConfigurationService service = AdminFactory.getInstance().getConfigurationService();
        // The broker is always among its own providers.
        assertTrue(service.getProviders(broker).contains(broker));
        try {
            service.setPriceProviders(config, Collections.singletonList(stranger));
            fail("an unrelated organization became a price provider");
        } catch (IdcIllegalArgumentException e) {
            // A refused list leaves the providers empty, with none of them set.
            assertTrue(config.getPriceProviders().isEmpty());
        }
    }
}
