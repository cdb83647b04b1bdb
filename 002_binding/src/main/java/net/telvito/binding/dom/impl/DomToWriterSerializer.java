/*
 * Writes a DOM tree as XML markup to the inherited writer by recursive descent: serialize
 * dispatches on node type, and an element writes its tag and attributes, then its children, then a
 * closing tag. Only element, text, CDATA and document nodes are handled. Any other kind, such as a
 * comment, throws NotImplementedException, possibly after part of the output has already been
 * written. No XML declaration is written, and a document is written as its root element alone.
 */
package net.telvito.binding.dom.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;
import static com.telvito.util.XMLUtils.xmlEncode;

import com.telvito.lang.NotImplementedException;

import java.io.IOException;
import java.io.Writer;

import net.telvito.binding.impl.AbstractToWriterSerializer;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DomToWriterSerializer extends AbstractToWriterSerializer<Node> {

	public DomToWriterSerializer(final Writer writer) {

		super(writer);
	}

	@Override
	public void serialize(final Node node) throws IOException {

		dumpNode(node);
	}

	private void dumpNode(final Node node) throws IOException {

		nonNullArgument(node, "node");

		final int nodeType = node.getNodeType();

		switch (nodeType) {
		case Node.ELEMENT_NODE:
			dumpElement((Element) node);
			break;
		case Node.TEXT_NODE:
			dumpText((Text) node);
			break;
		case Node.CDATA_SECTION_NODE:
			dumpCDATASection((CDATASection) node);
			break;
		case Node.DOCUMENT_NODE:
			dumpDocument((Document) node);
			break;
		default:
			throw new NotImplementedException("Node: " + node.getNodeName());
		}
	}

	private void dumpCDATASection(final CDATASection cdataSection) throws IOException {

		nonNullArgument(cdataSection, "cdataSection");

		writer.write("<![CDATA[");
		// CDATA content is written raw, without xmlEncode, because it is literal inside the
		// section.
		writer.write(cdataSection.getNodeValue());
		writer.write("]]>");
	}

	private void dumpText(final Text text) throws IOException {

		nonNullArgument(text, "text");

		// Text is escaped through xmlEncode, unlike CDATA content.
		writer.write(xmlEncode(text.getNodeValue()));
	}

	private void dumpDocument(final Document document) throws IOException {

		nonNullArgument(document, "document");

		dumpElement(document.getDocumentElement());
	}

	private void dumpElement(final Element element) throws IOException {

		nonNullArgument(element, "element");

		// The tag is the qualified name as stored, e.g. "x:item". Namespace declarations appear in
		// the output only where the DOM holds them as attributes.
		final String tagName = element.getTagName();

		writer.write('<');
		writer.write(tagName);

		final NamedNodeMap attributes = element.getAttributes();

		for (int i = 0, l = attributes.getLength(); i < l; ++i) {

			final Node attribute = attributes.item(i);

			final String attributeName = attribute.getNodeName();
			final String attributeValue = attribute.getNodeValue();

			writer.write(' ');
			writer.write(attributeName);
			writer.write('=');
			writer.write('"');
			// Each value is encoded and always wrapped in double quotes.
			writer.write(xmlEncode(attributeValue));
			writer.write('"');
		}

		// An element with no children becomes e.g. <br/>. A single whitespace text child still
		// counts as a child, giving <a> </a> instead.
		if (!element.hasChildNodes()) {

			writer.write("/>");

			return;
		}

		writer.write('>');

		final NodeList children = element.getChildNodes();

		for (int i = 0, l = children.getLength(); i < l; ++i) {

			final Node child = children.item(i);

			dumpNode(child);
		}

		writer.write("</");
		writer.write(tagName);
		writer.write('>');
	}
}
