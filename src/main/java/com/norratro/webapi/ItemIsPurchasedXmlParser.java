package com.norratro.webapi;

/**
 * item.isPurchased: {@code <isPurchased>true</isPurchased>}.
 */
public class ItemIsPurchasedXmlParser extends XmlParser {
	public ItemIsPurchasedXmlParser(String body) {
		super(body);
	}
}
