package com.obvevan.db.admin.xmleditor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The documentation of elements and attributes, read from a W3C XML Schema.
 */
public class ContentModel {

    private static final String XS = "http://www.w3.org/2001/XMLSchema";

    private final Document schema;

    /** The schema must be parsed namespace-aware. */
    public ContentModel(Document schema) {
        this.schema = schema;
    }

    /** The documentation of the element declared with that name, or null. */
    public String getSchemaDoc(String elementName) {
        return documentation(declaration(elementName));
    }

    /**
     * The documentation of an attribute, named "@name", declared in that element's declaration
     * (not in an element declared inside it), or null.
     */
    public String getSchemaDoc(String elementName, String attrName) {
        Element element = declaration(elementName);
        if (element == null) {
            return null;
        }
        NodeList list = element.getElementsByTagNameNS(XS, "attribute");
        for (int i = 0; i < list.getLength(); i++) {
            Element attr = (Element) list.item(i);
            Node p = attr.getParentNode();
            while (!isXS(p, "element")) {
                p = p.getParentNode();
            }
            if (p == element && attrName.equals("@" + attr.getAttribute("name"))) {
                return documentation(attr);
            }
        }
        return null;
    }

    private static boolean isXS(Node node, String localName) {
        return XS.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName());
    }

    private Element declaration(String elementName) {
        NodeList list = schema.getElementsByTagNameNS(XS, "element");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (elementName.equals(e.getAttribute("name"))) {
                return e;
            }
        }
        return null;
    }

    private static String documentation(Element declaration) {
        if (declaration == null) {
            return null;
        }
        for (Node n = declaration.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isXS(n, "annotation")) {
                NodeList docs = ((Element) n).getElementsByTagNameNS(XS, "documentation");
                if (docs.getLength() > 0) {
                    return docs.item(0).getTextContent().trim();
                }
            }
        }
        return null;
    }

}
