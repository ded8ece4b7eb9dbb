package com.norravio.verification.utils;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides utility methods for the processing of xml documents.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Builds a namespace aware document builder factory that refuses DOCTYPE declarations and external entities.
     *
     * @return the document builder factory
     * @throws ParserConfigurationException if the parser does not support one of the features
     */
    public static DocumentBuilderFactory initializeSecureDocumentBuilderFactory() throws ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness elements have no local name, and getSingleElementByTagName
        // would find nothing.
        dbFactory.setNamespaceAware(true);
        dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Any DOCTYPE becomes a parse error, which also blocks entity definitions before the
        // entity features below apply.
        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // These two features still hold if a parser ignores the DOCTYPE ban.
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setXIncludeAware(false);
        dbFactory.setExpandEntityReferences(false);
        return dbFactory;
    }

    /**
     * @return the value of the attribute, or null if the element has no such attribute
     */
    public static String getAttributeValue(Element element, String attributeName) {
        // DOM's getAttribute gives "" for a missing attribute, so hasAttribute is what tells
        // missing from empty.
        return element.hasAttribute(attributeName) ? element.getAttribute(attributeName) : null;
    }

    /**
     * Finds the one element of the given local name below the given element, whatever its namespace prefix.
     *
     * @throws IllegalStateException if there is no such element or more than one
     */
    public static Element getSingleElementByTagName(Element parent, String localName) {
        // Searches all descendants at any depth, not only direct children, in any namespace.
        NodeList elements = parent.getElementsByTagNameNS("*", localName);
        // Both zero and two or more matches throw, e.g. "expected one 'file' element but found 2".
        if (elements.getLength() != 1) {
            throw new IllegalStateException(String.format("expected one '%s' element but found %d", localName, elements.getLength()));
        }
        return (Element) elements.item(0);
    }
}
