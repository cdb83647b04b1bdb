/*
 * Abstraction for YAML content that reports its text content as a string.
 */
package net.telvito.binding.yaml.impl;

public interface YamlContent {

	String getTextContent();

}
