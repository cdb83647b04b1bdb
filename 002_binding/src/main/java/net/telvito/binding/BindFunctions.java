package net.telvito.binding;

/**
 * Gives XPath expressions functions: each public method of the implementing class is a function of
 * this namespace, named after the method, called with the context node first, then the XPath
 * arguments.
 */
public interface BindFunctions {

	String getNamespaceURI();
}
