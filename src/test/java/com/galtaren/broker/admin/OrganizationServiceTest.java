package com.galtaren.broker.admin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.Stream;
import com.galtaren.exception.IdcIllegalArgumentException;

import org.junit.Test;

/**
 * A broker's default stream must be one of its own streams.
 */
public class OrganizationServiceTest {

    @Test
    public void streamOfAnotherBrokerCannotBeDefault() {
        BrokerOrganizationFunction function = ModelFactory.getInstance().newBrokerOrganizationFunction();
        function.getStreams().add(ModelFactory.getInstance().newStream());
        // This stream is never added to the function's streams, so it belongs to no stream list of
        // this broker.
        Stream foreign = ModelFactory.getInstance().newStream();
        try {
            AdminFactory.getInstance().getOrganizationService().setDefaultStream(function, foreign);
            fail("a foreign stream became the default");
        } catch (IdcIllegalArgumentException e) {
            // The refusal leaves the default unset, so the check must come before any assignment.
            assertNull(function.getDefaultStream());
        }
    }
}
