package com.stambia.md.util;

import com.stambia.md.MdNode;

import javax.xml.xpath.XPathExpressionException;

/**
 * Stand-in for the designer: reads an attribute of a metadata node.
 */
public class MdAttributeNativeEvaluator {

	public static String readAttribute(String attribute, MdNode node, Object context) throws XPathExpressionException {
		return node.evaluate("@" + attribute); //$NON-NLS-1$
	}

}
