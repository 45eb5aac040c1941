package com.stambia.md;

import javax.xml.xpath.XPathExpressionException;

/**
 * Stand-in for the designer: a metadata element that XPath expressions are
 * evaluated on.
 */
public interface Configuration {

	String evaluate(String xpath) throws XPathExpressionException;

	String evaluateMdString(String xpath) throws XPathExpressionException;

	/**
	 * Evaluates the named xpathExpression found on the node or its ancestors.
	 *
	 * @return the string value, null when no expression has that name
	 */
	String evaluateXpathExpression(String name) throws XPathExpressionException;

}
