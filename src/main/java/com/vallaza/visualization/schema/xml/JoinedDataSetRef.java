/*
 * Holds one join string. With no annotations, JAXB binds it through the public getter and setter
 * as a joinString element.
 */
package com.vallaza.visualization.schema.xml;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class JoinedDataSetRef {

	private String joinString;

	public String getJoinString() {
		return joinString;
	}

	public void setJoinString(String joinString) {
		this.joinString = joinString;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
