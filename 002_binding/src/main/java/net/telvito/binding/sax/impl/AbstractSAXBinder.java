/*
 * Binds an XML input source by running a namespace-aware SAX parse. The content handler is the
 * unmarshaller from createUnmarshaller, and the object it built is returned. A new parser factory
 * and parser are made for each bind. Configuration, parse and I/O failures become a
 * BindingException with no expression.
 */
package net.telvito.binding.sax.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.BindingException;
import net.telvito.binding.impl.AbstractBinder;
import net.telvito.binding.sax.SAXBinder;
import net.telvito.binding.sax.Unmarshaller;
import net.telvito.binding.sax.UnmarshallerFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses the input with a namespace-aware SAX parser into the unmarshaller that createUnmarshaller
 * gives, and returns what it built.
 */
public abstract class AbstractSAXBinder extends AbstractBinder<InputSource> implements SAXBinder,
		UnmarshallerFactory {

	@Override
	protected <T> T bindInterface(final BindConfiguration configuration, final InputSource document,
			final ClassLoader classLoader, final Class<T> clazz) {

		nonNullArgument(document, "document");

		// Created before the parse so the reader can send events to it; getResult is read only
		// after parse has returned.
		final Unmarshaller<T> unmarshaller = createUnmarshaller(configuration, classLoader, clazz);

		try {

			final SAXParserFactory parserFactory = SAXParserFactory.newInstance();

			// Namespace awareness makes the parser report namespace URIs and local names in the
			// element events the unmarshaller receives.
			parserFactory.setNamespaceAware(true);

			final XMLReader reader = parserFactory.newSAXParser().getXMLReader();

			reader.setContentHandler(unmarshaller);

			reader.parse(document);

		} catch (final ParserConfigurationException e) {

			// A null message because the failure belongs to the parse, not to an expression.
			throw new BindingException(null, e);

		} catch (final SAXException e) {

			throw new BindingException(null, e);

		} catch (final IOException e) {

			throw new BindingException(null, e);
		}

		return unmarshaller.getResult();
	}
}
