package com.galtaren.finance.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.finance.dealing.Request;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryParameter;
import com.galtaren.message.query.ResultItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The order service's queries behind the licence check, over orders (requests) written in the
 * database: a created date range in the yyyy-MM-dd format of the order book covers whole days.
 */
public class OrderQueriesTest {

    @BeforeClass
    public static void begin() throws Exception {
        DealingTestData.beginWithStarterData();
    }

    @Test
    public void createdDateRangeOfOneDayFindsTheOrdersCreatedThatDay() throws Exception {
        Request order = DealingFactory.newRequest();
        // The order is written first, so it has the created date that the query reads.
        DealingTestData.write(order);
        // The day is formatted with the order service's own range format, so it matches the way
        // the service parses the parameters.
        String day = OrderServiceUtil.createDateRangeFormat().format(order.getCreatedDate());
        OrderService service = OrderService.getInstance();
        // From and to are the same day; the range covers the whole day, so an order created at any
        // time that day is found.
        List<QueryParameter> params = Arrays.asList(
                service.createQueryParameter(OrderQueryParameters.PARAM_FROM_CREATED_DATE, day),
                service.createQueryParameter(OrderQueryParameters.PARAM_TO_CREATED_DATE, day));

        QueryMessage response = service.getOrdersByCreateDate(
                service.createQueryMessage(OrderService.GET_ORDERS_BY_CREATED_DATE, params));

        assertEquals(MessageStatus.SUCCESS, response.getStatus());
        List<Long> found = new ArrayList<Long>();
        for (Object item : response.getQueryResult().getResultItems()) {
            found.add(((Request) ((ResultItem) item).getResult()).getObjectID());
        }
        // Other orders may exist, so the check is only that this one is among those found.
        assertTrue(found + " holds " + order.getObjectID(), found.contains(order.getObjectID()));
    }
}
