/*
 * Stand-in for the Children class of an outside XML DOM library that can't be had: walks the
 * child elements and text nodes of a JDK org.w3c.dom element, as Element and Text objects.
 */
package electric.xml;

import org.w3c.dom.Node;

public class Children
{
    private Node next;

    Children(Node parent)
    {
        next = skip(parent.getFirstChild());
    }

    /**
     * Comments and processing instructions are passed over.
     */
    private static Node skip(Node node)
    {
        while (node != null && !(node instanceof org.w3c.dom.Element) && !(node instanceof org.w3c.dom.Text))
        {
            node = node.getNextSibling();
        }
        return node;
    }

    public boolean hasMoreElements()
    {
        return next != null;
    }

    /**
     * @return an Element or a Text
     */
    public Object nextElement()
    {
        Node node = next;
        next = skip(node.getNextSibling());
        if (node instanceof org.w3c.dom.Element)
        {
            return new Element((org.w3c.dom.Element) node);
        }
        return new Text((org.w3c.dom.Text) node);
    }
}
