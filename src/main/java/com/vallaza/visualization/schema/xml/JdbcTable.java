/*
 * JAXB binding for one table entry. Field access means JAXB reads and writes the fields directly,
 * and the getters and setters serve program code. id, datasourceId and tableName become XML
 * attributes, while fieldList, joinInfo and joinedDataSetList become child elements written in
 * propOrder order.
 */
package com.vallaza.visualization.schema.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jdbcTable", propOrder = {
	"id",
	"datasourceId",
	"tableName",
	"fieldList",
	"joinInfo",
	"joinedDataSetList"
})
public class JdbcTable {

	@XmlAttribute(name = "id")
	private String id;
	@XmlAttribute(name = "datasourceId")
	private String datasourceId;
	@XmlAttribute(name = "tableName")
	private String tableName;
	@XmlElement(name = "fieldList")
	private FieldList fieldList;

	// With no name given, the element name defaults to the field name, joinInfo; the same applies
	// to joinedDataSetList below.
	@XmlElement
	private JoinInfo joinInfo;

	@XmlElement
	private JoinedDataSetList joinedDataSetList;

	public JoinInfo getJoinInfo() {
		return joinInfo;
	}

	public void setJoinInfo(JoinInfo joinInfo) {
		this.joinInfo = joinInfo;
	}

	public JoinedDataSetList getJoinedDataSetList() {
		return joinedDataSetList;
	}

	public void setJoinedDataSetList(JoinedDataSetList joinedDataSetList) {
		this.joinedDataSetList = joinedDataSetList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public FieldList getFieldList() {
		return fieldList;
	}

	public void setFieldList(FieldList fieldList) {
		this.fieldList = fieldList;
	}

	// Lists every field by reflection, using the nested objects' own toString output.
	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
