package com.norratro.webapi;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * An XML answer, read by parse().
 */
public class XmlParser {
	private final String body;

	public XmlParser(String body) {
		this.body = body;
	}

	/** Parses the body; throws when it is not well-formed XML. */
	public void parse() throws Exception {
		read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(body))).getDocumentElement());
	}

	protected void read(Element root) {
	}
}
