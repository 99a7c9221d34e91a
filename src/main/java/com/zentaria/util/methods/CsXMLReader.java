package com.zentaria.util.methods;

import com.zentaria.util.classes.CsXMLWriter;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.TreeNode;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML into a tree of CsXMLTreeNode and writes such trees. Names are kept as written
 * (no namespace processing); text content becomes a "txtelement" child with the text in "value".
 */
public class CsXMLReader {
	/** node type of text content */
	public static final String TEXT_ELEMENT = "txtelement";
	private static final String TEXT_ATTR = "value";

	/**
	 * Reads the document and appends its top element to root.
	 * @throws FlException if the input can't be read or parsed
	 */
	public static void read(Reader reader, CsXMLTreeNode root) {
		Deque<TreeNode> stack = new ArrayDeque<>();
		stack.push(root);
		StringBuilder text = new StringBuilder();
		DefaultHandler handler = new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				addText();
				CsXMLTreeNode node = new CsXMLTreeNode(qName, stack.peek());
				for(int i = 0; i < attributes.getLength(); i++)
					node.set(attributes.getQName(i), attributes.getValue(i));
				stack.push(node);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				addText();
				stack.pop();
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			private void addText() {
				String value = text.toString().trim();
				text.setLength(0);
				if(!value.isEmpty())
					new CsXMLTreeNode(TEXT_ELEMENT, stack.peek()).set(TEXT_ATTR, value);
			}
		};
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(new InputSource(reader), handler);
		} catch(SAXException | IOException | ParserConfigurationException e) {
			throw new FlException(e);
		}
	}

	/**
	 * Writes the node's children, and the node itself around them if withNode is set.
	 */
	public static void write(CsXMLWriter writer, TreeNode node, boolean withNode) {
		if(!withNode) {
			for(TreeNode child : node.getChildList()) write(writer, child, true);
			return;
		}
		if(TEXT_ELEMENT.equals(node.getType())) {
			writer.writeRawData(CsXMLWriter.escape(node.get(TEXT_ATTR)) + "\n", true);
			return;
		}
		AttributesImpl attributes = new AttributesImpl();
		for(String name : node.getParameters())
			attributes.addAttribute("", "", name, "CDATA", node.get(name));
		writer.startSection(node.getType(), attributes);
		write(writer, node, false);
		writer.endSection();
	}
}
