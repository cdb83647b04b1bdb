/*
 * Static helpers that turn XML into bound Java objects. A string, stream or file is parsed into a
 * DOM by a namespace-aware builder with external entities and external DTD loading turned off, and
 * the root element goes to a DomBinder's bind(node, clazz). Overloads without a binder use the
 * DefaultDomBinder singleton. A file is opened as a stream and routed through the stream overload,
 * while a ready Document skips parsing and binds its document element directly. Checked
 * parser-configuration, parse and I/O exceptions are rethrown wrapped in RuntimeException.
 */
package net.telvito.binding.dom.helper;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.telvito.binding.dom.DomBinder;
import net.telvito.binding.dom.impl.DefaultDomBinder;
import net.telvito.binding.helper.BinderUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class DomBinderUtils extends BinderUtils {

	/**
	 * throws a {@link RuntimeException} on I/O errors.
	 */
	public static <T> T xmlContentToJava(final String xmlContent, final Class<T> clazz) {

		return xmlContentToJava(xmlContent, DefaultDomBinder.getInstance(), clazz);
	}

	public static <T> T xmlContentToJava(final Document document, final Class<T> clazz) {

		return xmlContentToJava(document, DefaultDomBinder.getInstance(), clazz);
	}

	/**
	 * throws a {@link RuntimeException} on I/O errors.
	 */
	public static <T> T xmlContentToJava(final String xmlContent, final DomBinder domBinder, final Class<T> clazz) {

		// All arguments are checked before any parsing, so a null binder or class fails without
		// the cost of a parse.
		nonNullArgument(xmlContent, "xmlContent");
		nonNullArgument(clazz, "clazz");
		nonNullArgument(domBinder, "domBinder");

		final Node node;
		try {
			// Each checked exception is wrapped with the original kept as the cause, so callers
			// see only unchecked exceptions from this overload.
			node = loadXmlContent(xmlContent);
		} catch (final ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (final SAXException e) {
			throw new RuntimeException(e);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
		return domBinder.bind(node, clazz);
	}

	public static <T> T xmlContentToJava(final Document document, final DomBinder domBinder, final Class<T> clazz) {

		nonNullArgument(document, "document");
		nonNullArgument(clazz, "clazz");
		nonNullArgument(domBinder, "domBinder");

		final Node node = document.getDocumentElement();
		return domBinder.bind(node, clazz);
	}

	/**
	 * Returns a new DocumentBuilder, namespace aware, that does not load
	 * external entities.
	 */
	private static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {

		// A new factory and builder are made on every call, so no parser instance is shared
		// between concurrent callers.
		final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		// setFeature throws ParserConfigurationException if the underlying parser does not
		// recognise a feature; the public overloads turn that into a RuntimeException.
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return documentBuilderFactory.newDocumentBuilder();
	}

	private static Element loadXmlContent(final String xmlContent) throws ParserConfigurationException, SAXException,
			IOException {

		nonNullArgument(xmlContent, "xmlContent");

		final DocumentBuilder documentBuilder = getDocumentBuilder();
		final Reader reader = new StringReader(xmlContent);
		final Document document;
		try {
			document = documentBuilder.parse(new InputSource(reader));
		} finally {
			// Closed in finally so the reader is released even when parse throws.
			reader.close();
		}
		return document.getDocumentElement();
	}

	private static Element loadXmlContent(final InputStream is) throws ParserConfigurationException, SAXException,
			IOException {

		nonNullArgument(is, "inputStream");

		final DocumentBuilder documentBuilder = getDocumentBuilder();
		// The stream is not closed here: the file overload closes the stream it opened, and the
		// stream overload leaves the caller's stream open.
		final Document document = documentBuilder.parse(is);
		return document.getDocumentElement();
	}

	/**
	 * throws a {@link RuntimeException} on I/O errors.
	 */
	public static <T> T xmlContentToJava(final File xmlFile, final Class<T> clazz) {

		return xmlContentToJava(xmlFile, DefaultDomBinder.getInstance(), clazz);
	}

	/**
	 * throws a {@link RuntimeException} on I/O errors.
	 */
	public static <T> T xmlContentToJava(final InputStream is, final Class<T> clazz) {

		return xmlContentToJava(is, DefaultDomBinder.getInstance(), clazz);
	}

	/**
	 * throws a {@link RuntimeException} on I/O errors.
	 */
	public static <T> T xmlContentToJava(final File xmlFile, final DomBinder domBinder, final Class<T> clazz) {

		nonNullArgument(xmlFile, "xmlFile");
		nonNullArgument(domBinder, "domBinder");
		nonNullArgument(clazz, "clazz");

		try {
			// FileNotFoundException is an IOException, so a missing file ends in a
			// RuntimeException. The stream is closed only after bind returns, and an IOException
			// from close is wrapped too.
			final InputStream is = new FileInputStream(xmlFile);
			try {
				// Only IOException is caught around this call, so RuntimeExceptions from parsing
				// or binding pass through unwrapped.
				return xmlContentToJava(is, domBinder, clazz);
			} finally {
				is.close();
			}
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * throws a {@link RuntimeException} on I/O errors.
	 */
	public static <T> T xmlContentToJava(final InputStream is, final DomBinder domBinder, final Class<T> clazz) {

		nonNullArgument(is, "inputStream");
		nonNullArgument(domBinder, "domBinder");
		nonNullArgument(clazz, "clazz");

		final Node node;
		try {
			node = loadXmlContent(is);
		} catch (final ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (final SAXException e) {
			throw new RuntimeException(e);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
		return domBinder.bind(node, clazz);
	}
}
