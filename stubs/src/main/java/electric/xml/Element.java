/*
 * Stand-in for the Element class of an outside XML DOM library that can't be had: wraps an
 * element of the JDK's org.w3c.dom and queries it with javax.xml.xpath.
 */
package electric.xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Element
{
    private final org.w3c.dom.Element node;

    Element(org.w3c.dom.Element node)
    {
        this.node = node;
    }

    public String getName()
    {
        return node.getTagName();
    }

    public String getNodeName()
    {
        return node.getNodeName();
    }

    public Document getDocument()
    {
        return new Document(node.getOwnerDocument());
    }

    /**
     * @return the attribute's value, or null when the element has no such attribute
     */
    public String getAttribute(String name)
    {
        return node.hasAttribute(name) ? node.getAttribute(name) : null;
    }

    public String getAttributeValue(String name)
    {
        return getAttribute(name);
    }

    /**
     * @return the text and CDATA directly inside this element, joined
     */
    public String getTextString()
    {
        StringBuilder sb = new StringBuilder();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof org.w3c.dom.Text)
            {
                sb.append(((org.w3c.dom.Text) n).getData());
            }
        }
        return sb.toString();
    }

    public String getString()
    {
        return getTextString();
    }

    /**
     * @return the text of the first child element with the given name, or null if there is none
     */
    public String getString(String name)
    {
        Element child = getElement(name);
        return child == null ? null : child.getString();
    }

    public int getInt()
    {
        return Integer.parseInt(getString().trim());
    }

    public long getLong()
    {
        return Long.parseLong(getString().trim());
    }

    public boolean getBoolean()
    {
        return Boolean.parseBoolean(getString().trim());
    }

    /**
     * @return the first text node inside the first child element with the given name, or null
     */
    public Text getText(String name)
    {
        Element child = getElement(name);
        if (child == null)
        {
            return null;
        }
        for (Node n = child.node.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof org.w3c.dom.Text)
            {
                return new Text((org.w3c.dom.Text) n);
            }
        }
        return null;
    }

    public Children getChildren()
    {
        return new Children(node);
    }

    private List<org.w3c.dom.Element> childElements(String name)
    {
        List<org.w3c.dom.Element> result = new ArrayList<>();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof org.w3c.dom.Element && (name == null || name.equals(n.getNodeName())))
            {
                result.add((org.w3c.dom.Element) n);
            }
        }
        return result;
    }

    /**
     * @return the first child element, or null
     */
    public Element getFirstElement()
    {
        List<org.w3c.dom.Element> children = childElements(null);
        return children.isEmpty() ? null : new Element(children.get(0));
    }

    /**
     * @return the first child element with the given name, or null
     */
    public Element getElement(String name)
    {
        List<org.w3c.dom.Element> children = childElements(name);
        return children.isEmpty() ? null : new Element(children.get(0));
    }

    /**
     * @return the first element the path selects from this one, or null
     */
    public Element getElement(XPath xpath)
    {
        List<org.w3c.dom.Element> found = xpath.select(node);
        return found.isEmpty() ? null : new Element(found.get(0));
    }

    public Elements getElements()
    {
        return new Elements(childElements(null));
    }

    public Elements getElements(String name)
    {
        return new Elements(childElements(name));
    }

    /**
     * @return the first element below this one whose id attribute is the given value, or null
     */
    public Element getElementWithId(String id)
    {
        NodeList all = node.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
        {
            org.w3c.dom.Element e = (org.w3c.dom.Element) all.item(i);
            if (id.equals(e.getAttribute("id")))
            {
                return new Element(e);
            }
        }
        return null;
    }

    /**
     * @return this element and its content as XML text
     */
    public String toString()
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        }
        catch (TransformerException e)
        {
            throw new IllegalStateException("Cannot write element " + getName(), e);
        }
    }
}
