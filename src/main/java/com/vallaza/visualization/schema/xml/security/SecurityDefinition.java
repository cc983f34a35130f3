/*
 * Root element of the generated security document, named securityDefinition after the class
 * because the annotation gives no name. It carries three string attributes and one
 * ItemGroupAccessGrants child, which holds the per-table grant lists. SecurityXMLBuilder sets
 * every field before marshalling.
 */
package com.vallaza.visualization.schema.xml.security;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "securityDefinition", propOrder = {
    "xmlns",
    "version",
    "itemGroupDefaultAccess",
    "itemGroupAccessGrants"
})
public class SecurityDefinition {

    // Bound as an ordinary attribute named xmlns; the builder puts a fixed schema namespace string
    // here.
    @XmlAttribute
    private String xmlns;
    @XmlAttribute
    private String version;
    // Default access for item groups; the builder writes denied.
    @XmlAttribute
    private String itemGroupDefaultAccess;

    @XmlElement
    private ItemGroupAccessGrants itemGroupAccessGrants;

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

    public String getItemGroupDefaultAccess() {
        return itemGroupDefaultAccess;
    }

    public void setItemGroupDefaultAccess(String itemGroupDefaultAccess) {
        this.itemGroupDefaultAccess = itemGroupDefaultAccess;
    }

    public ItemGroupAccessGrants getItemGroupAccessGrants() {
        return itemGroupAccessGrants;
    }

    public void setItemGroupAccessGrants(ItemGroupAccessGrants itemGroupAccessGrants) {
        this.itemGroupAccessGrants = itemGroupAccessGrants;
    }

    @Override
    public String toString() {
        // Lists all four fields by reflection.
        return ReflectionToStringBuilder.toString(this);
    }
}
