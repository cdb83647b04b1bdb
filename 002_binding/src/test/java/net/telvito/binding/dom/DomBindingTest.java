/*
 * Tests DOM binding end to end on one XML sample. The Library and Book interfaces are bound
 * through DefaultDomBinder, JaxpDomBinder and a unique binder. The tests check reads, writes, node
 * operations, identity, expression errors, bad declarations and conversions. Each test gets its
 * library object by calling bind.
 */
package net.telvito.binding.dom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvito.lang.NotImplementedException;

import java.util.Map;

import net.telvito.binding.BindFunctions;
import net.telvito.binding.annotation.Functions;
import net.telvito.binding.annotation.Namespaces;
import net.telvito.binding.annotation.XPath;
import net.telvito.binding.dom.helper.DomBinderUtils;
import net.telvito.binding.dom.impl.DefaultDomBinder;
import net.telvito.binding.dom.impl.DomUniqueBinder;
import net.telvito.binding.dom.impl.JaxenDomBinder;
import net.telvito.binding.dom.impl.JaxpDomBinder;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomBindingTest {

	/**
	 * The library element has no whitespace between children, so its first child is the first
	 * book. The flags open, closed and public show how engines turn attributes into booleans:
	 * Jaxen reads "no" and "false" as false, while JAXP gives true for any attribute that exists.
	 */
	private static final String XML = "<library id='lib1' open='yes' closed='no' public='false' xmlns:b='urn:b'>"
			+ "<book id='1'><title>Alpha</title><author id='a1'/></book>"
			+ "<book id='2'><title>Beta</title><note>x</note><note>y</note></book>"
			+ "<year>1999</year><b:note>Namespaced</b:note></library>";

	/**
	 * shout takes only the node, so f:shout() with no XPath arguments matches it; the test expects
	 * the library element, whose id "lib1" gives "LIB1".
	 */
	public static class Shout implements BindFunctions {

		@Override
		public String getNamespaceURI() {

			return "urn:fn";
		}

		public String shout(final Node node) {

			return ((Element) node).getAttribute("id").toUpperCase();
		}
	}

	/**
	 * The prefix f maps to Shout's namespace urn:fn, so f:shout() resolves, and b maps to the
	 * namespace of b:note in the sample.
	 */
	@Namespaces({ "b=urn:b", "f=urn:fn" })
	@Functions(Shout.class)
	public interface Library {

		@XPath("@id")
		String getId();

		@XPath(".")
		Element getElement();

		@XPath("year")
		int getYear();

		@XPath("@open")
		boolean isOpen();

		@XPath("@closed")
		boolean isClosed();

		@XPath("@public")
		Boolean isPublic();

		@XPath("book[1]")
		Book getFirstBook();

		@XPath("book")
		Book[] getBooks();

		@XPath("book/title")
		String[] getTitles();

		// $arg0 is the first argument, so findBook("2") selects the book whose id is 2.
		@XPath("book[@id=$arg0]")
		Book findBook(String id);

		// $arg1 is the second argument, so the first is ignored: findTitle("1", "2") gives "Beta".
		@XPath("book[@id=$arg1]/title")
		String findTitle(String unused, String id);

		@XPath("b:note")
		String getNote();

		@XPath("f:shout()")
		String getShout();

		// A malformed expression, used to check that the failure's message is the expression.
		@XPath("book[")
		String getBroken();

		// The value "1" is one char, so this works; getInitial reads "lib1" and fails.
		@XPath("book[1]/@id")
		char getFirstBookInitial();

		@XPath("@id")
		char getInitial();

		// The add prefix appends a book child, sets its text to the argument and binds it as a
		// Book.
		@XPath("book")
		Book addBook(String text);

		@XPath("book")
		void removeBooks();

		// It has no @XPath and no node operation of that name, so calling it throws
		// NotImplementedException.
		void undefined();
	}

	public interface Book {

		@XPath("@id")
		String getId();

		@XPath("@id")
		void setId(String id);

		@XPath("@id")
		void removeId();

		@XPath("title")
		String getTitle();

		/**
		 * The Object parameter lets tests pass a string, an Integer or a replacement Element.
		 */
		@XPath("title")
		void setTitle(Object title);

		@XPath("author/@id")
		String getAuthorId();

		/**
		 * The last step is an attribute, so the existing author element's id is set.
		 */
		@XPath("author/@id")
		void setAuthorId(String id);

		@XPath("note")
		Element addNote(String text);

		@XPath("note")
		String[] getNotes();

		@XPath("note")
		void removeNotes();

		Library getParent();

		String getName();

		void setName(String name);

		Map<String, Object> getAttributes();

		Node[] getChildren();

		void remove();
	}

	/**
	 * The entry has no '=', so binding fails with IllegalArgumentException while the handler is
	 * made.
	 */
	@Namespaces("b")
	public interface Misdeclared {

		@XPath("b:note")
		String getNote();
	}

	private static Library bind(final DomBinder binder) {

		return DomBinderUtils.xmlContentToJava(XML, binder, Library.class);
	}

	private static void assertReads(final Library library) {

		assertEquals("lib1", library.getId());
		assertEquals(1999, library.getYear());
		assertTrue(library.isOpen());
		assertEquals("Alpha", library.getFirstBook().getTitle());
		assertEquals(2, library.getBooks().length);
		assertEquals("2", library.getBooks()[1].getId());
		assertArrayEquals(new String[] { "Alpha", "Beta" }, library.getTitles());
		assertEquals("Beta", library.findBook("2").getTitle());
		// No book has id 3, so the evaluation selects nothing and the result is null.
		assertNull(library.findBook("3"));
		assertEquals("Beta", library.findTitle("1", "2"));
		assertEquals("Namespaced", library.getNote());
		assertEquals("LIB1", library.getShout());
	}

	@Test
	public void readsThroughJaxen() {

		final Library library = bind(DefaultDomBinder.getInstance());

		assertReads(library);
		assertFalse(library.isClosed());
		assertFalse(library.isPublic());
	}

	@Test
	public void readsThroughJaxpWithPlainXPathBooleans() {

		final Library library = bind(new JaxpDomBinder());

		assertReads(library);
		// Under JAXP the attributes closed='no' and public='false' exist, so both read as true.
		assertTrue(library.isClosed());
		assertTrue(library.isPublic());
	}

	@Test
	public void writesThroughTheBoundInterface() {

		final Library library = bind(DefaultDomBinder.getInstance());
		final Book first = library.getFirstBook();
		final Book second = library.getBooks()[1];

		first.setId("9");
		assertEquals("9", library.findBook("9").getId());
		// A null removes the attribute, and reading a missing @id as a string gives "".
		first.setId(null);
		assertEquals("", first.getId());
		second.removeId();
		// The second book had only its id, so its attribute map is now empty.
		assertTrue(second.getAttributes().isEmpty());

		first.setAuthorId("a2");
		assertEquals("a2", first.getAuthorId());

		first.setTitle("Gamma");
		second.removeNotes();
		assertEquals(0, second.getNotes().length);
		// The Integer is not a node, so it becomes the text "7".
		second.setTitle(Integer.valueOf(7));
		assertEquals("7", second.getTitle());

		final Element note = first.addNote("n1");
		assertEquals("note", note.getNodeName());
		assertEquals("n1", first.getNotes()[0]);

		final Element replacement = note.getOwnerDocument().createElement("title");
		replacement.setTextContent("Delta");
		// An Element value replaces the title node instead of setting its text.
		second.setTitle(replacement);
		assertEquals("Delta", second.getTitle());

		// addBook("") appends an empty book, and setTitle then creates its missing title child.
		final Book added = library.addBook("");
		added.setTitle("Epsilon");
		assertArrayEquals(new String[] { "Gamma", "Delta", "Epsilon" }, library.getTitles());

		final Element root = library.getElement();
		assertEquals("Epsilon", root.getElementsByTagName("book").item(2).getTextContent());
		library.removeBooks();
		assertEquals(0, root.getElementsByTagName("book").getLength());
	}

	@Test
	public void nodeOperationsWorkOnTheBoundNode() {

		final Library library = bind(new JaxpDomBinder());
		final Book book = library.getFirstBook();

		assertEquals("lib1", book.getParent().getId());
		assertEquals("book", book.getName());
		assertEquals("1", book.getAttributes().get("id"));
		assertEquals(2, book.getChildren().length);

		// After the rename, "book" matches only the second book.
		book.setName("volume");
		assertEquals("volume", book.getName());
		assertEquals(1, library.getBooks().length);

		// Index 0 is now the original second book; removing it leaves no book elements.
		library.getBooks()[0].remove();
		assertEquals(0, library.getBooks().length);

		try {

			library.undefined();
			fail();

		} catch (final NotImplementedException e) {

			// expected
		}
	}

	@Test
	public void proxiesCompareByIdentity() {

		final Library library = bind(DefaultDomBinder.getInstance());

		assertTrue(library.equals(library));
		// A second bind makes a separate proxy, which is unequal by identity.
		assertFalse(library.equals(bind(DefaultDomBinder.getInstance())));
		assertEquals(System.identityHashCode(library), library.hashCode());
		// toString includes the root node, whose string form the test expects to mention library.
		assertTrue(library.toString().contains("library"));
	}

	@Test
	public void invalidExpressionsFailWithTheExpression() {

		for (final DomBinder binder : new DomBinder[] { DefaultDomBinder.getInstance(), new JaxpDomBinder() }) {

			try {

				bind(binder).getBroken();
				fail();

			} catch (final DomBindingException e) {

				// Both engines report the failing expression as the message.
				assertEquals("book[", e.getMessage());
			}
		}
	}

	@Test
	public void refusesBadDeclarationsArgumentsAndConversions() {

		final Library library = bind(DefaultDomBinder.getInstance());

		assertEquals('1', library.getFirstBookInitial());

		try {

			library.getInitial();
			fail();

		} catch (final IllegalArgumentException e) {

			// "lib1" is no character
		}

		try {

			DomBinderUtils.xmlContentToJava(XML, Misdeclared.class);
			fail();

		} catch (final IllegalArgumentException e) {

			assertTrue(e.getMessage().contains("prefix=uri"));
		}

		try {

			// Null content is refused, with a message naming the argument.
			DomBinderUtils.xmlContentToJava((String) null, Library.class);
			fail();

		} catch (final IllegalArgumentException e) {

			assertTrue(e.getMessage().contains("xmlContent"));
		}
	}

	@Test
	public void uniqueBinderGivesOneObjectPerNode() {

		// This unique binder is separate from the binder of the library, so it caches only its own
		// binds.
		final DomBinder binder = new DomUniqueBinder(new JaxenDomBinder());
		final Library library = bind(DefaultDomBinder.getInstance());
		final Node first = library.getElement().getFirstChild();

		assertSame(binder.bind(first, Book.class), binder.bind(first, Book.class));
		// A different node is a different cache key, so the delegate binds it anew.
		assertNotSame(binder.bind(first, Book.class), binder.bind(first.getNextSibling(), Book.class));
	}
}
