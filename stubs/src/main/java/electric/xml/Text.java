/*
 * Stand-in for the Text class of an outside XML DOM library that can't be had: wraps a text or
 * CDATA node of the JDK's org.w3c.dom.
 */
package electric.xml;

public class Text
{
    private final org.w3c.dom.Text node;

    Text(org.w3c.dom.Text node)
    {
        this.node = node;
    }

    public String getString()
    {
        return node.getData();
    }
}
