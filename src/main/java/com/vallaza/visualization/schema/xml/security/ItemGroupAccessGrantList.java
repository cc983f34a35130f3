/*
 * JAXB-bound element holding one access rule for a single item group: four string attributes (id,
 * label, itemGroupId, defaultAccess) and a nested list of itemGroupAccessGrants children.
 * ItemGroupAccessGrants in turn holds a list of these objects, so the two types nest inside each
 * other. SecurityXMLBuilder fills one of these per entity table, and the marshaller reads the
 * fields directly.
 */
package com.vallaza.visualization.schema.xml.security;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * FIELD access makes JAXB read and write the private fields, so the getters and setters are not
 * used during marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemGroupAccessGrantList", propOrder = {
    "id",
    "label",
    "itemGroupId",
    "defaultAccess",
    "itemGroupAccessGrants"
})
public class ItemGroupAccessGrantList {

    // A null list produces no child elements.
    @XmlElement(name="itemGroupAccessGrants")
    private List<ItemGroupAccessGrants> itemGroupAccessGrants;
    @XmlAttribute
    private String id;
    @XmlAttribute
    private String label;
    @XmlAttribute
    private String itemGroupId;
    @XmlAttribute
    private String defaultAccess;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getItemGroupId() {
        return itemGroupId;
    }

    public void setItemGroupId(String itemGroupId) {
        this.itemGroupId = itemGroupId;
    }

    public String getDefaultAccess() {
        return defaultAccess;
    }

    public void setDefaultAccess(String defaultAccess) {
        this.defaultAccess = defaultAccess;
    }

    public List<ItemGroupAccessGrants> getItemGroupAccessGrants() {
        return itemGroupAccessGrants;
    }

    public void setItemGroupAccessGrants(List<ItemGroupAccessGrants> itemGroupAccessGrants) {
        this.itemGroupAccessGrants = itemGroupAccessGrants;
    }

    @Override
    public String toString() {
        // Builds the string by reflecting over every field; nested ItemGroupAccessGrants values
        // print through their own toString, which that class does not override.
        return ReflectionToStringBuilder.toString(this);
    }
}
