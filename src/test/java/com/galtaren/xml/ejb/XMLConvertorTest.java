package com.galtaren.xml.ejb;

import static org.junit.Assert.assertEquals;

import com.galtaren.util.EjbFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The XML convertor bean, reached through EjbFactory as the workflow handler reaches it: the
 * transaction elements are taken out of a workflow message before it is converted, and handed
 * back apart.
 */
public class XMLConvertorTest {

    @Test
    public void beanTakesTheTransactionElementsOutOfTheMessage() throws Exception {
        XMLConvertor convertor = (XMLConvertor) EjbFactory.getObject(XMLConvertor.JNDI_NAME);
        List removed = new ArrayList();

        String pruned = convertor.removeElements("<workflowMessage><transaction><transaction>T1</transaction>"
                + "</transaction><event>verify</event><transaction>T2</transaction></workflowMessage>",
                "transaction", false, removed);

        assertEquals("<workflowMessage><event>verify</event></workflowMessage>", pruned);
        assertEquals(2, removed.size());
        assertEquals("<transaction>T1</transaction>", removed.get(0));
        assertEquals("T2", removed.get(1));
    }
}
