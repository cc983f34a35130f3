package com.vallaza.visualization.schema.elements;

/**
 * A column read from the repository: its name, database type and the Java type the schema
 * builder maps that type to.
 */
public class Column {

	private String name;
	private String columnType;
	private String javaType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getJavaType() {
		return javaType;
	}

	public void setJavaType(String javaType) {
		this.javaType = javaType;
	}
}
