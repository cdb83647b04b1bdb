/*
 * Binds a DOM node to an interface by writing the node as XML text into memory with
 * DomToWriterSerializer and then parsing that text through the wrapped SAX binder. The returned
 * object is built from that text. The configuration, class loader and interface are passed through
 * unchanged; AbstractBinder has already filled them in before bindInterface runs.
 */
package net.telvito.binding.dom.dirty;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.BindingException;
import net.telvito.binding.dom.DomBinder;
import net.telvito.binding.dom.impl.DomToWriterSerializer;
import net.telvito.binding.impl.AbstractBinder;
import net.telvito.binding.sax.SAXBinder;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Binds a DOM node by writing it as XML text and binding that text through a SAX binder.
 */
public class DirtySAXJDomBinder extends AbstractBinder<Node> implements DomBinder {

	private final SAXBinder saxBinder;

	public DirtySAXJDomBinder(final SAXBinder saxBinder) {

		this.saxBinder = nonNullArgument(saxBinder, "saxBinder");
	}

	@Override
	protected <T> T bindInterface(final BindConfiguration configuration, final Node node,
			final ClassLoader classLoader, final Class<T> clazz) {

		nonNullArgument(node, "node");

		final StringWriter writer = new StringWriter();

		try {

			// A StringWriter doesn't throw for itself, so an IOException here comes from the
			// serializer.
			new DomToWriterSerializer(writer).serialize(node);

		} catch (final IOException e) {

			// Null message because no XPath expression is involved in this step.
			throw new BindingException(null, e);
		}

		// The whole document is held as one string before the SAX parse starts.
		final InputSource document = new InputSource(new StringReader(writer.toString()));

		return saxBinder.bind(configuration, document, classLoader, clazz);
	}
}
