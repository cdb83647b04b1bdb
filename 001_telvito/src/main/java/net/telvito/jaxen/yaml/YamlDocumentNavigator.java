/*
 * Lets Jaxen walk the YamlNode tree of a parsed YAML object: the axes, names, namespace URIs and
 * string values are all read from YamlNode fields. Node types are told apart by the node kind.
 * There are no namespace, comment or processing-instruction nodes. The constructor builds or
 * adopts the root through YamlNode.valueOf. parseXPath compiles expressions as YamlXPath against
 * that root with the same namespace context and configuration.
 */
package net.telvito.jaxen.yaml;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import net.telvito.binding.BindConfiguration;

import org.jaxen.DefaultNavigator;
import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.jaxen.saxpath.SAXPathException;

/**
 * Jaxen navigator over the YamlNode tree of a parsed YAML object.
 */
public class YamlDocumentNavigator extends DefaultNavigator {

	private static final long serialVersionUID = -5326177624618370382L;

	private final YamlNode rootNode;

	/**
	 * Being transient, it is null in a deserialized navigator, which then translates no prefix.
	 */
	@Nullable
	private final transient NamespaceContext nsContext;

	private final BindConfiguration configuration;

	/**
	 * The root node is a YamlNode or a parsed YAML object, whose tree is built here.
	 */
	public YamlDocumentNavigator(final Object rootNode, @Nullable final NamespaceContext nsContext,
			final BindConfiguration configuration) {

		this.configuration = nonNullArgument(configuration, "configuration");
		// valueOf returns the root element, not the document node; a YamlNode passed in is kept as
		// is.
		this.rootNode = YamlNode.valueOf(rootNode, configuration);
		this.nsContext = nsContext;
	}

	private static YamlNode node(final Object object) {

		return (YamlNode) nonNullArgument(object, "object");
	}

	private static boolean is(final Object object, final YamlNode.Kind kind) {

		// Any object that is not a YamlNode is of no kind, so the isX methods answer false instead
		// of failing the cast.
		return object instanceof YamlNode && ((YamlNode) object).getKind() == kind;
	}

	@Override
	public Iterator<YamlNode> getChildAxisIterator(final Object contextNode) {

		// Text nodes come through this axis together with the elements; attributes have their own
		// axis.
		return node(contextNode).getChildren().iterator();
	}

	@Override
	public Iterator<YamlNode> getAttributeAxisIterator(final Object contextNode) {

		return node(contextNode).getAttributes().iterator();
	}

	@Override
	public Iterator<YamlNode> getParentAxisIterator(final Object contextNode) {

		final YamlNode parent = node(contextNode).getParent();

		// The document node has no parent and gives an empty iterator; the root element gives one
		// item, the document node.
		return parent == null ? Collections.<YamlNode> emptyIterator() : Collections.singletonList(parent).iterator();
	}

	@Override
	@Nullable
	public Object getParentNode(final Object contextNode) {

		return node(contextNode).getParent();
	}

	/**
	 * The document node of the tree of the root node.
	 */
	@Override
	public Object getDocumentNode(@Nullable final Object contextNode) {

		// A null context or one that is not a YamlNode falls back to the root node.
		YamlNode node = contextNode instanceof YamlNode ? (YamlNode) contextNode : rootNode;

		// The walk climbs to the node without a parent; from the street attribute it goes to the
		// address key element, then to library, then to "#document".
		while (node.getParent() != null) {

			node = node.getParent();
		}

		return node;
	}

	@Override
	@Nullable
	public String translateNamespacePrefixToUri(final String prefix, @Nullable final Object element) {

		// With no namespace context, every prefix is unknown.
		if (nsContext == null) {

			return null;
		}

		final String uri = nsContext.getNamespaceURI(prefix);

		// The context built by XPathUtils answers NULL_NS_URI for an unbound prefix; it is turned
		// into null, the same answer as having no context.
		return XMLConstants.NULL_NS_URI.equals(uri) ? null : uri;
	}

	@Override
	@Nullable
	public String getElementNamespaceUri(final Object element) {

		// Only key, item and value elements carry the binding URI; elements named by a key have
		// none.
		return node(element).getNamespaceURI();
	}

	@Override
	public String getElementName(final Object element) {

		return node(element).getName();
	}

	/**
	 * Nodes keep no prefix, so the qualified name is the plain name, e.g. "key".
	 */
	@Override
	public String getElementQName(final Object element) {

		return node(element).getName();
	}

	@Override
	@Nullable
	public String getAttributeNamespaceUri(final Object attribute) {

		// Attributes are always created without a namespace, so this is null for every attribute
		// in a built tree.
		return node(attribute).getNamespaceURI();
	}

	@Override
	public String getAttributeName(final Object attribute) {

		return node(attribute).getName();
	}

	@Override
	public String getAttributeQName(final Object attribute) {

		return node(attribute).getName();
	}

	@Override
	public boolean isDocument(final Object object) {

		return is(object, YamlNode.Kind.DOCUMENT);
	}

	@Override
	public boolean isElement(final Object object) {

		return is(object, YamlNode.Kind.ELEMENT);
	}

	@Override
	public boolean isAttribute(final Object object) {

		return is(object, YamlNode.Kind.ATTRIBUTE);
	}

	@Override
	public boolean isText(final Object object) {

		return is(object, YamlNode.Kind.TEXT);
	}

	@Override
	public boolean isNamespace(final Object object) {

		return false;
	}

	@Override
	public boolean isComment(final Object object) {

		return false;
	}

	@Override
	public boolean isProcessingInstruction(final Object object) {

		return false;
	}

	@Override
	public String getElementStringValue(final Object element) {

		// An element has no value of its own, so this joins the texts of all its descendant text
		// nodes; attribute values are not included.
		return node(element).getTextContent();
	}

	@Override
	public String getAttributeStringValue(final Object attribute) {

		return node(attribute).getTextContent();
	}

	@Override
	public String getTextStringValue(final Object text) {

		return node(text).getTextContent();
	}

	/**
	 * The tree has no comments.
	 */
	@Override
	@Nullable
	public String getCommentStringValue(final Object comment) {

		return null;
	}

	/**
	 * The tree has no namespace nodes.
	 */
	@Override
	@Nullable
	public String getNamespaceStringValue(final Object namespace) {

		return null;
	}

	@Override
	@Nullable
	public String getNamespacePrefix(final Object namespace) {

		return null;
	}

	@Override
	public XPath parseXPath(final String xpath) throws SAXPathException {

		try {

			// The expression is always compiled against this navigator's root, without a variable
			// resolver.
			return new YamlXPath(rootNode, xpath, nsContext, null, configuration);

		} catch (final JaxenException e) {

			// JaxenException is wrapped because parseXPath may only throw SAXPathException.
			throw new SAXPathException(e);
		}
	}
}
