/*
 * Groups every jdbcTable entry of a schema under a single resources element.
 */
package com.vallaza.visualization.schema.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resources", propOrder = {
	"jdbcTable"
})
public class Resources {

	// Each table appears as a repeated jdbcTable element with no extra wrapper, so the singular
	// name refers to one element but holds the whole list.
	@XmlElement(name = "jdbcTable")
	private List<JdbcTable> jdbcTable;

	public List<JdbcTable> getJdbcTable() {
		return jdbcTable;
	}

	public void setJdbcTable(List<JdbcTable> jdbcTable) {
		this.jdbcTable = jdbcTable;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
