package com.vallaza.visualization.schema.elements;

/**
 * A table of an owner, as a joiner names it. The alias is owner_name, and the normalized forms
 * are the ids the schema builder gives its table resources, so join strings refer to them.
 */
public class Table {

	private String owner;
	private String name;

	public Table(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return owner + "_" + name;
	}

	public String getNormalizedName() {
		return normalize(owner + "_" + name);
	}

	public String getNormalizedAlias() {
		return normalize(getAlias());
	}

	// The same replacement the builders apply to resource ids.
	private static String normalize(String label) {
		return label.replaceAll("[^a-zA-Z0-9/]+\\s*", "_");
	}
}
