/*
 * Property-style access to a YAML object: list its property names and fetch one value by name.
 */
package net.telvito.jaxen.yaml;

interface YamlWithProperties {

	String[] getPropertyNames();

	Object getObjectProperty(final String name);

}
