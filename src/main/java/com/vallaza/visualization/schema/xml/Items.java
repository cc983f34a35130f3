/*
 * JAXB binding for the items element inside an ItemGroup: one list of Item children in document
 * order, filled through the field, with accessors that hand the same list in and out.
 */
package com.vallaza.visualization.schema.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "items", propOrder = {
	"items"
})
public class Items {
	// Each entry is a repeated item element directly under items.
	@XmlElement(name = "item")
	private List<Item> items;

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}
