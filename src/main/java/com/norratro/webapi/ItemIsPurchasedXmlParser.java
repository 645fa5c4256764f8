/*
 * Reads a true/false flag from the root element when parse() runs; before that it is false.
 */
package com.norratro.webapi;

import org.w3c.dom.Element;

/**
 * item.isPurchased: {@code <isPurchased>true</isPurchased>}.
 */
public class ItemIsPurchasedXmlParser extends XmlParser {
	private boolean purchased;

	public ItemIsPurchasedXmlParser(String body) {
		super(body);
	}

	@Override
	protected void read(Element root) {
		// Exact match after trimming: "TRUE" or "1" give false.
		purchased = "true".equals(root.getTextContent().trim());
	}

	public boolean isPurchased() {
		return purchased;
	}
}
