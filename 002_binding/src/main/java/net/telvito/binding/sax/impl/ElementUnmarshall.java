/*
 * Holds, for one class to instantiate, three maps from a key to a Method. Attribute methods are
 * keyed by attribute name, and character-text and child-element methods by element path. Callers
 * register methods with the add methods and look them up by name or path; getAllMethods gathers
 * all three. Adding under a key already present replaces the earlier method, and an unknown key
 * gives null.
 */
package net.telvito.binding.sax.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The methods of one bound type, by the attribute name or element path whose value they return.
 */
final class ElementUnmarshall {

	/**
	 * The type this mapping describes, returned unchanged by getClassToInstantiate.
	 */
	private final Class<?> classToInstantiate;

	private final Map<String, Method> attributeMethods = new HashMap<String, Method>();

	/**
	 * Keys are element paths whose text content is read.
	 */
	private final Map<String, Method> charactersMethods = new HashMap<String, Method>();

	/**
	 * Keys are element paths whose child element is read.
	 */
	private final Map<String, Method> childMethods = new HashMap<String, Method>();

	public ElementUnmarshall(final Class<?> classToInstantiate) {

		this.classToInstantiate = nonNullArgument(classToInstantiate, "classToInstantiate");
	}

	public Class<?> getClassToInstantiate() {

		return classToInstantiate;
	}

	public void addAttributeMethod(final String name, final Method method) {

		// A null name or method is refused; passing the same name twice keeps only the last
		// method.
		attributeMethods.put(nonNullArgument(name, "name"), nonNullArgument(method, "method"));
	}

	@Nullable
	public Method getAttributeMethod(final String name) {

		return attributeMethods.get(nonNullArgument(name, "name"));
	}

	public void addCharactersMethod(final String path, final Method method) {

		charactersMethods.put(nonNullArgument(path, "path"), nonNullArgument(method, "method"));
	}

	@Nullable
	public Method getCharactersMethod(final String path) {

		return charactersMethods.get(nonNullArgument(path, "path"));
	}

	public void addChildMethod(final String path, final Method method) {

		childMethods.put(nonNullArgument(path, "path"), nonNullArgument(method, "method"));
	}

	@Nullable
	public Method getChildMethod(final String path) {

		return childMethods.get(nonNullArgument(path, "path"));
	}

	/**
	 * Every method added, of attributes, texts and children.
	 */
	public Collection<Method> getAllMethods() {

		// Attribute methods come first, then text, then child methods; within each group the order
		// is a HashMap's, not the order of adding. A method added under two keys appears twice.
		final Collection<Method> methods = new ArrayList<Method>(attributeMethods.values());

		methods.addAll(charactersMethods.values());
		methods.addAll(childMethods.values());

		return methods;
	}

	@Override
	public String toString() {

		// The simple class name and the bound class, for debugging.
		return "[" + getClass().getSimpleName() + ": " + classToInstantiate.getName() + "]";
	}
}
