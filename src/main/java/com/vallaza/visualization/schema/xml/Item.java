/*
 * JAXB type for an item element whose four values are all written as attributes, with no child
 * elements. Field access binds the private fields directly, so the accessors serve code that
 * builds or reads the schema.
 */
package com.vallaza.visualization.schema.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One field offered to report users; resourceId points at the field it reads.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "item", propOrder = {
	"id",
	"label",
	"description",
	"resourceId"
})
public class Item {

	// Each of these attributes is left out of the written element while its field is null.
	@XmlAttribute(name = "id")
	private String id;

	@XmlAttribute(name = "label")
	private String label;

	@XmlAttribute(name = "description")
	private String description;

	@XmlAttribute(name = "resourceId")
	private String resourceId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
}
