/*
 * Gives JAXB a factory for the bound classes it builds while reading XML. Each method returns a
 * new, empty instance.
 */
package com.vallaza.visualization.schema.xml;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
		/* no-op */
	}

	public Resources createResources() {
		return new Resources();
	}

	public Field createField() {
		return new Field();
	}

	public FieldList createFieldList() {
		return new FieldList();
	}

	public JdbcTable createJdbcTable() {
		return new JdbcTable();
	}

	public Schema createSchema() {
		return new Schema();
	}
}
