/*
 * Stand-in for the Document class of an outside XML DOM library that can't be had: parses with
 * the JDK's DOM parser and queries with javax.xml.xpath.
 */
package electric.xml;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class Document
{
    private final org.w3c.dom.Document dom;

    /**
     * Parses the given XML text.
     *
     * @throws IllegalArgumentException when the text is not well-formed XML
     */
    public Document(String xml)
    {
        try
        {
            dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    Document(org.w3c.dom.Document dom)
    {
        this.dom = dom;
    }

    public Element getRoot()
    {
        return new Element(dom.getDocumentElement());
    }

    /**
     * @return the root element when it has the given name, else null
     */
    public Element getElement(String name)
    {
        org.w3c.dom.Element root = dom.getDocumentElement();
        return root.getTagName().equals(name) ? new Element(root) : null;
    }

    /**
     * @return the first element the path selects, or null
     */
    public Element getElement(XPath xpath)
    {
        List<org.w3c.dom.Element> found = xpath.select(dom);
        return found.isEmpty() ? null : new Element(found.get(0));
    }

    public Elements getElements(XPath xpath)
    {
        return new Elements(xpath.select(dom));
    }
}
