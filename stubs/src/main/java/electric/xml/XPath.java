/*
 * Stand-in for the XPath class of an outside XML DOM library that can't be had. It holds the
 * expression; Document and Element evaluate it with the JDK's javax.xml.xpath.
 */
package electric.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPath
{
    /** XPath evaluators are not thread safe, and making one is slow, so each thread keeps one. */
    private static final ThreadLocal<javax.xml.xpath.XPath> EVALUATOR =
        ThreadLocal.withInitial(() -> XPathFactory.newInstance().newXPath());

    private final String expression;

    public XPath(String expression)
    {
        this.expression = expression;
    }

    /**
     * The element nodes the expression selects from the given context node, in document order.
     */
    List<org.w3c.dom.Element> select(Node context)
    {
        NodeList nodes;
        try
        {
            nodes = (NodeList) EVALUATOR.get().evaluate(expression, context, XPathConstants.NODESET);
        }
        catch (XPathExpressionException e)
        {
            throw new IllegalArgumentException("Bad XPath " + expression, e);
        }
        List<org.w3c.dom.Element> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i) instanceof org.w3c.dom.Element)
            {
                result.add((org.w3c.dom.Element) nodes.item(i));
            }
        }
        return result;
    }
}
