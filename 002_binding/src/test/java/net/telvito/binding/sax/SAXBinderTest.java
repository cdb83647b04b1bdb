/*
 * Tests DefaultSAXBinder on nested interface types: attributes and text, int conversion, repeated
 * elements as arrays, child objects and a self-referencing type. DefaultSAXJDomBinder must bind a
 * DOM Element, obtained through DomBinderUtils, and pass the same assertions. Bound results must
 * compare equal only to themselves. A type without a type-level XPath is refused with
 * IllegalArgumentException, and unterminated XML fails with BindingException.
 */
package net.telvito.binding.sax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.telvito.binding.BindingException;
import net.telvito.binding.annotation.XPath;
import net.telvito.binding.dom.dirty.DefaultSAXJDomBinder;
import net.telvito.binding.dom.helper.DomBinderUtils;
import net.telvito.binding.sax.impl.DefaultSAXBinder;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SAXBinderTest {

	private static final String XML = "<library name='City' size='3'><motto>Read</motto><tag>x</tag><tag>y</tag>"
			+ "<book id='1'><title>Alpha</title></book><book id='2'><title>Beta</title></book>"
			+ "<owner name='Ann'/></library>";

	/**
	 * The type-level path picks the root element, and member paths are relative to it; Book has no
	 * such path, which is why binding it directly is refused.
	 */
	@XPath("/library")
	public interface Library {

		@XPath("@name")
		String getName();

		/**
		 * The attribute text "3" must come back as the int 3.
		 */
		@XPath("@size")
		int getSize();

		@XPath("motto")
		String getMotto();

		/**
		 * Every matching element becomes one array entry in document order, giving {"x", "y"}.
		 */
		@XPath("tag")
		String[] getTags();

		@XPath("book")
		Book[] getBooks();

		@XPath("owner")
		Owner getOwner();
	}

	public interface Book {

		@XPath("@id")
		String getId();

		@XPath("title")
		String getTitle();
	}

	public interface Owner {

		@XPath("@name")
		String getName();
	}

	@XPath("/tree")
	public interface Tree {

		@XPath("node")
		Node[] getNodes();
	}

	/**
	 * Node returns its own type, so binding has to follow the nesting to any depth.
	 */
	public interface Node {

		@XPath("@weight")
		int getWeight();

		@XPath("node")
		Node[] getNodes();
	}

	public interface Root {

		/**
		 * "." selects the context node itself, handed back as a DOM Element.
		 */
		@XPath(".")
		Element getElement();
	}

	/**
	 * Both binders go through these same checks; reading the second book tests both array order
	 * and nested fields.
	 */
	private static void assertLibrary(final Library library) {

		assertEquals("City", library.getName());
		assertEquals(3, library.getSize());
		assertEquals("Read", library.getMotto());
		assertArrayEquals(new String[] { "x", "y" }, library.getTags());
		assertEquals(2, library.getBooks().length);
		assertEquals("2", library.getBooks()[1].getId());
		assertEquals("Beta", library.getBooks()[1].getTitle());
		assertEquals("Ann", library.getOwner().getName());
	}

	private static InputSource source(final String xml) {

		return new InputSource(new StringReader(xml));
	}

	@Test
	public void bindsAnInputSource() {

		assertLibrary(new DefaultSAXBinder().bind(source(XML), Library.class));
	}

	@Test
	public void bindsADomNodeThroughSAX() {

		// The DOM binder only supplies the root element here, and the SAX-over-DOM binder under
		// test then binds it again.
		final Element root = DomBinderUtils.xmlContentToJava(XML, Root.class).getElement();

		assertLibrary(new DefaultSAXJDomBinder().bind(root, Library.class));
	}

	@Test
	public void bindsARecursiveTypeAndReadsAnAbsentNumberAsZero() {

		final Tree tree = new DefaultSAXBinder().bind(
				source("<tree><node weight='2'><node><node weight='5'/></node></node></tree>"), Tree.class);

		assertEquals(2, tree.getNodes()[0].getWeight());
		// The middle node has no weight attribute, so the int reads as 0 instead of failing.
		assertEquals(0, tree.getNodes()[0].getNodes()[0].getWeight());
		assertEquals(5, tree.getNodes()[0].getNodes()[0].getNodes()[0].getWeight());
	}

	@Test
	public void resultsAreEqualOnlyToThemselves() {

		final Library library = new DefaultSAXBinder().bind(source(XML), Library.class);

		// The list holds the same library twice plus its owner, so a set size of 2 means a result
		// equals itself and not a different bound object.
		final Set<Object> set = new HashSet<Object>(Arrays.asList(library, library, library.getOwner()));

		assertEquals(2, set.size());
		assertFalse(library.equals(library.getOwner()));
	}

	@Test
	public void refusesATypeWithoutXPathAndMalformedXml() {

		try {

			new DefaultSAXBinder().bind(source(XML), Book.class);
			fail();

		} catch (final IllegalArgumentException e) {

			// expected
		}

		try {

			// "<library>" is never closed, so parsing fails, and the binder wraps the failure as
			// BindingException.
			new DefaultSAXBinder().bind(source("<library>"), Library.class);
			fail();

		} catch (final BindingException e) {

			// expected
		}
	}
}
