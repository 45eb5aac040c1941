package com.stambia.tech;

/**
 * Stand-in for the designer: a named XPath expression of the metadata.
 */
public class XpathExpression {

	private final String expression;

	public XpathExpression(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

}
