/*
 * JAXB binding for one itemGroup element. Field access makes JAXB fill and read the four fields
 * directly, with three values as attributes and the nested items element as an Items object. The
 * getters and setters only pass those same values through, with no checks.
 */
package com.vallaza.visualization.schema.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The items of one table, shown together; resourceId names the resource the items read from.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemGroup", propOrder = {
	"id",
	"description",
	"resourceId",
	"items"
})
public class ItemGroup {

	@XmlAttribute(name = "id")
	private String id;

	@XmlAttribute(name = "description")
	private String description;

	@XmlAttribute(name = "resourceId")
	private String resourceId;

	// With no name given, the child element takes the field name, items, and the field stays null
	// when that element is absent.
	@XmlElement
	private Items items;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public Items getItems() {
		return items;
	}

	public void setItems(Items items) {
		this.items = items;
	}
}
