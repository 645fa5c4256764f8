/*
 * Turns each payment element into an entry when parse() runs; calling parse() twice appends the
 * entries again.
 */
package com.norratro.webapi;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * item.getItemPaymentHistory:
 * {@code <itemPaymentHistory><payment paymentId=".." purchased="true" quantity="2"/>...</itemPaymentHistory>}.
 */
public class ItemPaymentHistoryXmlParser extends XmlParser {
	private final ArrayList<ItemPaymentHistoryEntry> entries = new ArrayList<ItemPaymentHistoryEntry>();

	public ItemPaymentHistoryXmlParser(String body) {
		super(body);
	}

	@Override
	protected void read(Element root) {
		// Matches payment elements at any depth, in document order.
		final NodeList payments = root.getElementsByTagName("payment");
		for (int i = 0; i < payments.getLength(); i++) {
			final Element payment = (Element) payments.item(i);
			// purchased is true only for exactly "true"; a missing or non-numeric quantity makes
			// parseInt throw out of parse(), keeping entries added so far.
			entries.add(new ItemPaymentHistoryEntry("true".equals(payment.getAttribute("purchased")),
					Integer.parseInt(payment.getAttribute("quantity"))));
		}
	}

	public ArrayList<ItemPaymentHistoryEntry> getEntries() {
		return entries;
	}
}
