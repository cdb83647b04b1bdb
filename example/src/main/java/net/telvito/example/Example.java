/*
 * Shows two routes from the same annotated style of interface: an XML string bound with
 * DomBinderUtils, and YAML loaded by SnakeYAML and bound with JaxenYamlBinder.
 */
package net.telvito.example;

import java.util.Arrays;

import net.telvito.binding.annotation.Namespaces;
import net.telvito.binding.annotation.XPath;
import net.telvito.binding.dom.helper.DomBinderUtils;
import net.telvito.binding.yaml.impl.JaxenYamlBinder;

import org.yaml.snakeyaml.Yaml;

/**
 * Binds an XML string and a YAML text through bound interfaces and prints what it read.
 */
public final class Example {

	public interface Library {

		@XPath("@name")
		String getLibraryName();

		@XPath("book/@title")
		String[] getTitles();

		/**
		 * The call's id argument is referred to as $arg0, so findTitle("2") selects the book with
		 * id 2, Beta.
		 */
		@XPath("book[@id=$arg0]/@title")
		String findTitle(String id);
	}

	/**
	 * The prefix y declared here is the one the member paths use to address YAML keys and list
	 * items as y:key and y:item.
	 */
	@Namespaces("y=http://project-ns.example/")
	public interface YamlLibrary {

		@XPath("@name")
		String getLibraryName();

		@XPath("y:key[@name='books']/y:item/@title")
		String[] getTitles();
	}

	private Example() {

	}

	public static void main(final String[] args) {

		final Library library = DomBinderUtils.xmlContentToJava(
				"<library name='City'><book id='1' title='Alpha'/><book id='2' title='Beta'/></library>",
				Library.class);

		System.out.println("XML library: " + library.getLibraryName());
		System.out.println("XML titles: " + Arrays.toString(library.getTitles()));
		System.out.println("XML book 2: " + library.findTitle("2"));

		// Loads a nested map in which library holds a name and a books list containing one map.
		final Object yaml = new Yaml().load("library:\n  name: Town\n  books:\n    - {id: 1, title: Gamma}\n");

		final YamlLibrary yamlLibrary = new JaxenYamlBinder().bind(yaml, YamlLibrary.class);

		System.out.println("YAML library: " + yamlLibrary.getLibraryName());
		System.out.println("YAML titles: " + Arrays.toString(yamlLibrary.getTitles()));
	}
}
