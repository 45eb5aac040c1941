package com.stambia.md.custom;

import com.stambia.md.MdNode;
import com.stambia.tech.XpathExpression;

import javax.xml.xpath.XPathExpressionException;

/**
 * Stand-in for the designer: metadata helpers.
 */
public class Util {

	/**
	 * @return the nearest {@code <xpathExpression name="...">} on the node or
	 *         its ancestors, null when there is none
	 */
	public static XpathExpression findXpathExpressions(MdNode node, String name) throws XPathExpressionException {
		String expr = node.evaluate("(ancestor-or-self::*/xpathExpression[@name='" + name + "'])[last()]"); //$NON-NLS-1$ //$NON-NLS-2$
		return expr.isEmpty() ? null : new XpathExpression(expr.trim());
	}

}
