/*
 * JAXB binding for the itemGroups wrapper element, whose only content is the list of ItemGroup
 * children in document order; JAXB fills the list through the field, and the accessors pass that
 * same list in and out.
 */
package com.vallaza.visualization.schema.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemGroups", propOrder = {
	"itemGroups"
})
public class ItemGroups {
	// Each entry is a repeated itemGroup element directly under itemGroups.
	@XmlElement(name = "itemGroup")
	private List<ItemGroup> itemGroups;

	public List<ItemGroup> getItemGroups() {
		return itemGroups;
	}

	public void setItemGroups(List<ItemGroup> itemGroups) {
		this.itemGroups = itemGroups;
	}
}
