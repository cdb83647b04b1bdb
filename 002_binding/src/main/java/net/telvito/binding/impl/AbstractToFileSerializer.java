package net.telvito.binding.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes a node to a file in UTF-8.
 */
public abstract class AbstractToFileSerializer<N> {

	private final File file;

	public AbstractToFileSerializer(final File file) {

		this.file = nonNullArgument(file, "file");
	}

	protected abstract AbstractToWriterSerializer<N> createToWriterSerializer(Writer writer);

	/**
	 * Replaces the file's content with the node; the file is closed also on failure.
	 */
	public void serialize(final N node) throws IOException {

		nonNullArgument(node, "node");

		final Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
				StandardCharsets.UTF_8));

		try {

			createToWriterSerializer(writer).serialize(node);

		} finally {

			writer.close();
		}
	}
}
