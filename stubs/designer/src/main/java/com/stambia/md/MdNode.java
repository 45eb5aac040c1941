package com.stambia.md;

import com.stambia.md.custom.Util;
import com.stambia.tech.XpathExpression;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the designer: a node of the metadata, wrapping one element of
 * a metadata XML file.
 */
public class MdNode extends MinimalEObjectImpl.Container implements Configuration {

	private final Element element;

	private MdNode(Element element) {
		this.element = element;
	}

	/**
	 * Reads a metadata file.
	 *
	 * @return its root node
	 */
	public static MdNode load(File file) throws Exception {
		return new MdNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public String getDefType() {
		return element.getAttribute("defType"); //$NON-NLS-1$
	}

	public List<MdNode> getNodeByCode(String code) {
		List<MdNode> nodes = new ArrayList<>();
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && code.equals(((Element) n).getAttribute("code"))) { //$NON-NLS-1$
				nodes.add(new MdNode((Element) n));
			}
		}
		return nodes;
	}

	/**
	 * @return the elements selected by the xpath, with this node as context
	 */
	public List<MdNode> selectNodes(String xpath) throws XPathExpressionException {
		NodeList list = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, element, XPathConstants.NODESET);
		List<MdNode> nodes = new ArrayList<>();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i) instanceof Element) {
				nodes.add(new MdNode((Element) list.item(i)));
			}
		}
		return nodes;
	}

	@Override
	public String evaluate(String xpath) throws XPathExpressionException {
		return XPathFactory.newInstance().newXPath().evaluate(xpath, element);
	}

	@Override
	public String evaluateMdString(String xpath) throws XPathExpressionException {
		return evaluate(xpath);
	}

	@Override
	public String evaluateXpathExpression(String name) throws XPathExpressionException {
		XpathExpression expr = Util.findXpathExpressions(this, name);
		return expr == null ? null : evaluate(expr.getExpression());
	}

	/**
	 * @return the nodes selected by the named expression, null when no
	 *         expression has that name
	 */
	public Object evaluateXpathExpressionMdSet(String name) throws XPathExpressionException {
		XpathExpression expr = Util.findXpathExpressions(this, name);
		return expr == null ? null : selectNodes(expr.getExpression());
	}

}
