/*
 * JAXB type for a fieldList element whose only content is the repeated field elements. With field
 * access JAXB reads and writes the list directly, so the getter and setter serve calling code.
 */
package com.vallaza.visualization.schema.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldList", propOrder = {
	"fields"
})
public class FieldList {
	// Each entry is a repeated field element directly under fieldList.
	@XmlElement(name = "field")
	private List<Field> fields;

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}
}
