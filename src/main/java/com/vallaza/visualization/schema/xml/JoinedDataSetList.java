/*
 * Wraps the list of joined data set references so that they appear as repeated child elements of
 * one enclosing element.
 */
package com.vallaza.visualization.schema.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "joinedDataSetList",
		propOrder = {
				"joinedDataSetRefs"
		})
public class JoinedDataSetList {
	// Each list item is written as its own joinedDataSetRef element, singular, directly inside
	// this element.
	@XmlElement(name = "joinedDataSetRef")
	private List<JoinedDataSetRef> joinedDataSetRefs;

	public List<JoinedDataSetRef> getJoinedDataSetRefs() {
		return joinedDataSetRefs;
	}

	public void setJoinedDataSetRefs(List<JoinedDataSetRef> joinedDataSetRefs) {
		this.joinedDataSetRefs = joinedDataSetRefs;
	}
}
