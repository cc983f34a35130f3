/*
 * Holds one access grant as JAXB reads it from or writes it to XML through its three fields. The
 * getters and setters add no checks, so any value is null when its attribute or element is missing
 * from the document.
 */
package com.vallaza.visualization.schema.xml.security;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One grant: its id and access are attributes, and the principal expression that decides who it
 * applies to is a child element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemGroupAccessGrant", propOrder = {
    "id",
    "access",
    "principalExpression"
})
public class ItemGroupAccessGrant {

    // Unnamed attributes and the element take the field names, so the XML must spell id, access
    // and principalExpression exactly as the fields do.
    @XmlAttribute
    private String id;

    @XmlAttribute
    private String access;

    @XmlElement
    private String principalExpression;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getPrincipalExpression() {
        return principalExpression;
    }

    public void setPrincipalExpression(String principalExpression) {
        this.principalExpression = principalExpression;
    }
}
