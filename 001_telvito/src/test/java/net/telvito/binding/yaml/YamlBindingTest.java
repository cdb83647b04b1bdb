/*
 * Checks that the DOM and the Jaxen YAML binders give the same answers for one parsed YAML
 * document. It covers the default tree shape and each of the three node options. The interfaces
 * give the XPath of each bound property for a particular tree shape: key and item elements,
 * elements named by key, or elements everywhere. The Jaxen binder is also checked for its
 * read-only writes and its wrapped parse errors. Both binders must refuse YAML with more than one
 * top-level key.
 */
package net.telvito.binding.yaml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.telvito.lang.NotImplementedException;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.annotation.Namespaces;
import net.telvito.binding.annotation.XPath;
import net.telvito.binding.yaml.impl.DomYamlBinder;
import net.telvito.binding.yaml.impl.JaxenYamlBinder;

import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

public class YamlBindingTest {

	/**
	 * The root key library holds simple values, a map (address), a list of scalars (tags) and a
	 * list of maps (books); motto is two spaces, a blank value.
	 */
	private static final Object YAML = new Yaml().load("library:\n  name: City\n  size: 3\n  motto: '  '\n"
			+ "  open: no\n  address:\n    street: Main\n  tags: [a, b]\n"
			+ "  books:\n    - {title: Alpha, id: 1}\n    - {title: Beta, id: 2}\n");

	/**
	 * Each test that loops over this array runs its checks once per binder.
	 */
	private static final YamlBinder[] BINDERS = { new DomYamlBinder(), new JaxenYamlBinder() };

	/**
	 * The y prefix selects the key and item elements that the default tree builds for maps and
	 * lists.
	 */
	@Namespaces("y=http://project-ns.example/")
	public interface Library {

		@XPath("@name")
		String getName();

		@XPath("@size")
		int getSize();

		@XPath("@open")
		boolean isOpen();

		@XPath("count(@motto)")
		int getMottoCount();

		@XPath("@motto")
		String getMotto();

		/**
		 * The address map becomes a key element with name "address", and its simple value street
		 * becomes an attribute of it.
		 */
		@XPath("y:key[@name='address']/@street")
		String getStreet();

		/**
		 * The tags list becomes one key element whose item children hold the texts "a" and "b".
		 */
		@XPath("y:key[@name='tags']/y:item")
		String[] getTags();

		@XPath("y:key[@name='books']/y:item")
		Book[] getBooks();

		/**
		 * $arg0 is the first argument, so findBook("2") matches the item whose id attribute is
		 * "2".
		 */
		@XPath("y:key[@name='books']/y:item[@id=$arg0]")
		Book findBook(String id);

		@XPath("@name")
		void setName(String name);

		/**
		 * The unclosed predicate cannot be parsed.
		 */
		@XPath("y:key[")
		String getBroken();

		@XPath("@price")
		double getPrice();

		@XPath("y:key[@name='sizes']/y:item")
		int[] getSizes();

		/**
		 * Matches the item elements that a top-level list produces directly under the root.
		 */
		@XPath("y:item")
		String[] getItems();
	}

	public interface Book {

		@XPath("@title")
		String getTitle();

		@XPath("@id")
		int getId();

		/**
		 * No XPath: the test expects the parent node bound as a Library and, for getName, the
		 * node's own name.
		 */
		Library getParent();

		String getName();
	}

	/**
	 * For nodesElementNames: maps become elements named by their key, and each list entry becomes
	 * a repeated element named by its key.
	 */
	public interface NamedLibrary {

		@XPath("address/@street")
		String getStreet();

		@XPath("tags")
		String[] getTags();

		@XPath("books")
		Book[] getBooks();

		@XPath("sizes")
		int[] getSizes();
	}

	/**
	 * For nodesElementsEverywhere: simple values become key elements whose text is the value,
	 * instead of attributes.
	 */
	@Namespaces("y=http://project-ns.example/")
	public interface ElementsLibrary {

		@XPath("y:key[@name='size']")
		int getSize();

		@XPath("y:key[@name='address']/y:key[@name='street']")
		String getStreet();

		@XPath("y:key[@name='books']/y:item[2]/y:key[@name='title']")
		String getSecondTitle();

		@XPath("@name")
		String getName();
	}

	private static BindConfiguration configuration(final boolean names, final boolean everywhere,
			final boolean empty) {

		final BindConfiguration configuration = new BindConfiguration();

		configuration.setNodesElementNames(names);
		configuration.setNodesElementsEverywhere(everywhere);
		configuration.setNodesEmptyAttributes(empty);

		return configuration;
	}

	@Test
	public void bindsWithTheDefaultConfiguration() {

		for (final YamlBinder binder : BINDERS) {

			final Library library = binder.bind(YAML, Library.class);

			assertEquals("City", library.getName());
			assertEquals(3, library.getSize());
			assertFalse(library.isOpen());
			// By default the blank motto is dropped, so count(@motto) is 0.
			assertEquals(0, library.getMottoCount());
			assertEquals("Main", library.getStreet());
			assertArrayEquals(new String[] { "a", "b" }, library.getTags());
			assertEquals(2, library.getBooks().length);
			assertEquals("Beta", library.getBooks()[1].getTitle());
			assertEquals(2, library.findBook("2").getId());
			// The item node's own name is "item"; its parent key element, bound as a Library,
			// reads "books" from its name attribute.
			assertEquals("item", library.findBook("1").getName());
			assertEquals("books", library.findBook("1").getParent().getName());
		}
	}

	@Test
	public void bindsWithElementNames() {

		for (final YamlBinder binder : BINDERS) {

			final NamedLibrary library = binder.bind(configuration(true, false, false), YAML, NamedLibrary.class);

			assertEquals("Main", library.getStreet());
			assertArrayEquals(new String[] { "a", "b" }, library.getTags());
			assertEquals("Alpha", library.getBooks()[0].getTitle());
			assertEquals(2, library.getBooks()[1].getId());
		}
	}

	@Test
	public void bindsWithElementsEverywhere() {

		for (final YamlBinder binder : BINDERS) {

			final ElementsLibrary library = binder.bind(configuration(false, true, false), YAML, ElementsLibrary.class);

			assertEquals(3, library.getSize());
			assertEquals("Main", library.getStreet());
			assertEquals("Beta", library.getSecondTitle());
			// With elements everywhere, the root has no attributes, so @name gives the empty
			// string.
			assertEquals("", library.getName());
		}
	}

	@Test
	public void keepsEmptyAttributesWhenAsked() {

		for (final YamlBinder binder : BINDERS) {

			final Library library = binder.bind(configuration(false, false, true), YAML, Library.class);

			// With nodesEmptyAttributes on, the blank motto is kept as an attribute with its two
			// spaces.
			assertEquals(1, library.getMottoCount());
			assertEquals("  ", library.getMotto());
		}
	}

	@Test
	public void keepsNumbersInMapsAndLists() {

		final Object yaml = new Yaml().load("library:\n  price: 4.5\n  sizes: [1, 2]\n");

		for (final YamlBinder binder : BINDERS) {

			assertEquals(4.5, binder.bind(yaml, Library.class).getPrice(), 0);
			assertArrayEquals(new int[] { 1, 2 }, binder.bind(yaml, Library.class).getSizes());
			assertArrayEquals(new int[] { 1, 2 }, binder.bind(configuration(true, false, false), yaml,
					NamedLibrary.class).getSizes());
			// A top-level list gives item elements whose texts are "1", "x" and "true".
			assertArrayEquals(new String[] { "1", "x", "true" }, binder.bind(new Yaml().load("library: [1, x, true]\n"),
					Library.class).getItems());
		}
	}

	@Test
	public void jaxenBinderIsReadOnlyAndReportsBadExpressions() {

		final Library library = new JaxenYamlBinder().bind(YAML, Library.class);

		try {

			library.setName("Town");
			fail();

		} catch (final NotImplementedException e) {

			assertEquals("City", library.getName());
		}

		try {

			library.getBroken();
			fail();

		} catch (final YamlBindingException e) {

			// The message is exactly the failing expression.
			assertEquals("y:key[", e.getMessage());
		}
	}

	@Test
	public void refusesYamlWithoutOneTopLevelKey() {

		for (final YamlBinder binder : BINDERS) {

			try {

				// Two top-level keys make YamlUtils.getKey throw IllegalArgumentException.
				binder.bind(new Yaml().load("a: 1\nb: 2\n"), Library.class);
				fail();

			} catch (final IllegalArgumentException e) {

				// expected
			}
		}
	}
}
