/*
 * Tests DomBinderUtils.xmlContentToJava and the two DOM serializers against one XML sample that
 * holds every predefined entity, a CDATA section and an empty element. Each of the four input
 * kinds (string, file, stream and parsed Document) must decode the escaped attribute the same way
 * through the Root interface. Malformed input must fail with the SAX parse error as its cause.
 * Both serializers must write the original markup back, and serializing a comment node must throw
 * NotImplementedException.
 */
package net.telvito.binding.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvito.lang.NotImplementedException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import net.telvito.binding.annotation.XPath;
import net.telvito.binding.dom.helper.DomBinderUtils;
import net.telvito.binding.dom.impl.DomToFileSerializer;
import net.telvito.binding.dom.impl.DomToWriterSerializer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

public class DomHelpersTest {

	/**
	 * The attribute uses all five predefined entity references, so any missed decoding or
	 * re-escaping shows up in the assertions below.
	 */
	private static final String XML = "<a x=\"1 &amp; &lt;2&gt; &quot;q&quot; &apos;s&apos;\">t &amp; u<![CDATA[<raw>]]><e/></a>";

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	public interface Root {

		@XPath("@x")
		String getX();
	}

	/**
	 * Builds a Document with the default JAXP factory from UTF-8 bytes, for the Document overload
	 * and for the serializer test.
	 */
	private static Document parse(final String xml) throws Exception {

		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void xmlContentToJavaReadsEverySource() throws Exception {

		final File file = folder.newFile("a.xml");
		// The file is written as UTF-8, so the file overload sees the same characters as the
		// string.
		Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));

		// Each entity reference in the attribute decoded, for example &amp; to & and &quot; to a
		// double quote.
		final String x = "1 & <2> \"q\" 's'";

		assertEquals(x, DomBinderUtils.xmlContentToJava(XML, Root.class).getX());
		assertEquals(x, DomBinderUtils.xmlContentToJava(file, Root.class).getX());
		assertEquals(x, DomBinderUtils.xmlContentToJava(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)),
				Root.class).getX());
		assertEquals(x, DomBinderUtils.xmlContentToJava(parse(XML), Root.class).getX());
	}

	@Test
	public void malformedXmlFailsWithTheParseError() {

		try {

			DomBinderUtils.xmlContentToJava("<a><b></a>", Root.class);
			fail();

		} catch (final RuntimeException e) {

			// Checking the cause ensures that the mismatched </a> closing <b> surfaced as the
			// parser's own error rather than as some other failure.
			assertTrue(e.getCause() instanceof SAXParseException);
		}
	}

	@Test
	public void serializersWriteEscapedXml() throws Exception {

		final Document document = parse(XML);
		// This equals the input exactly, so output must carry no XML declaration, must keep the
		// CDATA section, must re-escape quotes and apostrophes and must write <e/> in short form.
		final String expected = "<a x=\"1 &amp; &lt;2&gt; &quot;q&quot; &apos;s&apos;\">t &amp; u<![CDATA[<raw>]]><e/></a>";

		final StringWriter writer = new StringWriter();
		new DomToWriterSerializer(writer).serialize(document);
		assertEquals(expected, writer.toString());

		final File file = folder.newFile("b.xml");
		// Serializing the root element rather than the Document must give the same text.
		new DomToFileSerializer(file).serialize(document.getDocumentElement());
		assertEquals(expected, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		try {

			new DomToWriterSerializer(writer).serialize(document.createComment("c"));
			fail();

		} catch (final NotImplementedException e) {

			// expected
		}
	}
}
