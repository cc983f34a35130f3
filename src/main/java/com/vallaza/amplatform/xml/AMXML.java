package com.vallaza.amplatform.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A parsed XML document with XPath 1.0 selection.
 */
public class AMXML {
	private final Document document;

	/** Parses the stream and closes it. */
	public AMXML(InputStream in) throws Exception {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = f.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	/** The first node the expression selects, or null. */
	public Object selectSingleNode(String xpath) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
	}

	/** The text (text and CDATA content) of the node; "" for null. */
	public String getCData(Object node) {
		return node == null ? "" : ((Node) node).getTextContent();
	}
}
