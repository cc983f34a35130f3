package com.vallaza.visualization.schema.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Names the root table of a join resource: the alias used in the join strings and the id of the
 * table resource it refers to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "joinInfo", propOrder = {
	"alias",
	"referenceId"
})
public class JoinInfo {

	@XmlAttribute(name = "alias")
	private String alias;

	@XmlAttribute(name = "referenceId")
	private String referenceId;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}
}
