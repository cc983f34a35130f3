/*
 * Root of the XML binding. Unmarshalling a document fills in this object together with its item
 * groups and its resources, which hold the table entries.
 */
package com.vallaza.visualization.schema.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * With no name given, the root element name is derived from the class name, which gives schema.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schema", propOrder = {
	"xmlns",
	"version",
	"itemGroups",
	"resources"
})
public class Schema {

	// xmlns and version are written as attributes of the root element, and itemGroups and
	// resources as child elements.
	@XmlAttribute
	private String xmlns;
	@XmlAttribute
	private String version;
	@XmlElement
	private ItemGroups itemGroups;
	@XmlElement
	private Resources resources;

	public String getXmlns() {
		return xmlns;
	}

	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	public ItemGroups getItemGroups() {
		return itemGroups;
	}

	public void setItemGroups(ItemGroups itemGroups) {
		this.itemGroups = itemGroups;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
