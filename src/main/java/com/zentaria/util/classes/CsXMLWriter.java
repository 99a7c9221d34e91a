package com.zentaria.util.classes;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an XML document section by section, indented by the section depth.
 */
public class CsXMLWriter {
	protected BufferedWriter writer;
	private int level;
	private final Deque<String> sections = new ArrayDeque<>();

	public CsXMLWriter(BufferedWriter writer) { this(writer, 0); }

	/**
	 * @param level indentation level of the outermost section
	 */
	public CsXMLWriter(BufferedWriter writer, int level) {
		this.writer = writer;
		this.level = level;
	}

	public void startDocument() {
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	/** Closes all open sections and flushes the output. */
	public void endDocument() {
		while(!sections.isEmpty()) endSection();
		flush();
	}

	public void startSection(String tag, AttributesImpl attributes) {
		startSection(tag, attributes, true, false);
	}

	/**
	 * @param newLine end the start tag with a line break
	 * @param empty write an empty element, which needs no endSection
	 */
	public void startSection(String tag, AttributesImpl attributes, boolean newLine, boolean empty) {
		StringBuilder b = new StringBuilder(indent()).append('<').append(tag);
		for(int i = 0; attributes != null && i < attributes.getLength(); i++)
			b.append(' ').append(attributes.getQName(i)).append("=\"").append(escape(attributes.getValue(i))).append('"');
		b.append(empty ? "/>" : ">");
		if(newLine || empty) b.append('\n');
		write(b.toString());
		if(!empty) sections.push(tag);
	}

	/**
	 * @param nameValuePairs attribute names and values, alternating
	 */
	public void startSection(String tag, String[] nameValuePairs) {
		AttributesImpl attributes = new AttributesImpl();
		for(int i = 0; i + 1 < nameValuePairs.length; i += 2)
			attributes.addAttribute("", "", nameValuePairs[i], "CDATA", nameValuePairs[i + 1]);
		startSection(tag, attributes);
	}

	public void endSection() {
		String tag = sections.pop();
		write(indent() + "</" + tag + ">\n");
	}

	public void writeRawData(String data) { writeRawData(data, false); }

	/**
	 * Writes data as it is, e.g. the output of another writer.
	 * @param indent indent every line of data to the current section depth
	 */
	public void writeRawData(String data, boolean indent) {
		if(indent) data = data.replaceAll("(?m)^(?=.)", indent());
		write(data);
	}

	public void flush() {
		try {
			writer.flush();
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Escapes text for an attribute value or element content. */
	public static String escape(String text) {
		StringBuilder b = new StringBuilder(text.length());
		for(char c : text.toCharArray()) {
			switch(c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\n': b.append("&#10;"); break;
			case '\r': b.append("&#13;"); break;
			case '\t': b.append("&#9;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	private String indent() {
		return "  ".repeat(level + sections.size());
	}

	private void write(String text) {
		try {
			writer.write(text);
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
