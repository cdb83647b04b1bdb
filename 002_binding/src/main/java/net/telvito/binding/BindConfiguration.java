package net.telvito.binding;

/**
 * Options of a bind; every option is off by default.
 */
public class BindConfiguration {

	private boolean nodesElementsEverywhere = false;

	private boolean nodesElementNames = false;

	private boolean nodesEmptyAttributes = false;

	/**
	 * Simple values become child elements rather than attributes.
	 */
	public boolean isNodesElementsEverywhere() {

		return nodesElementsEverywhere;
	}

	public void setNodesElementsEverywhere(final boolean nodesElementsEverywhere) {

		this.nodesElementsEverywhere = nodesElementsEverywhere;
	}

	/**
	 * Elements are named by their keys rather than being key elements with a name attribute.
	 */
	public boolean isNodesElementNames() {

		return nodesElementNames;
	}

	public void setNodesElementNames(final boolean nodesElementNames) {

		this.nodesElementNames = nodesElementNames;
	}

	/**
	 * Blank values are kept as attributes rather than dropped.
	 */
	public boolean isNodesEmptyAttributes() {

		return nodesEmptyAttributes;
	}

	public void setNodesEmptyAttributes(final boolean nodesEmptyAttributes) {

		this.nodesEmptyAttributes = nodesEmptyAttributes;
	}
}
