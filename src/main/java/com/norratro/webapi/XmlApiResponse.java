package com.norratro.webapi;

/**
 * An XML call's response: its parser holds the data.
 */
public class XmlApiResponse extends ResponseStatus {
	private XmlParser parser;

	public XmlParser getParser() {
		return parser;
	}

	public void setParser(XmlParser parser) {
		this.parser = parser;
	}

	public XmlParser getResponseData() {
		return parser;
	}
}
