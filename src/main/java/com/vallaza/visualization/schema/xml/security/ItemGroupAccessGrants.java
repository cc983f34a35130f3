/*
 * JAXB-bound wrapper holding one itemGroupAccessGrant and a list of itemGroupAccessGrantList
 * children, bound through its fields. The builder uses it at two levels: under the root it carries
 * only the per-table lists, and inside each list it carries only the single grant.
 */
package com.vallaza.visualization.schema.xml.security;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemGroupAccessGrants", propOrder = {
    "itemGroupAccessGrant",
    "itemGroupAccessGrantList"
})
public class ItemGroupAccessGrants {

    @XmlElement(name="itemGroupAccessGrantList")
    private List<ItemGroupAccessGrantList> itemGroupAccessGrantList;
    // A single element, not a list; a null value is left out of the output.
    @XmlElement(name = "itemGroupAccessGrant")
    private ItemGroupAccessGrant itemGroupAccessGrant;

    public ItemGroupAccessGrant getItemGroupAccessGrant() {
        return itemGroupAccessGrant;
    }

    public void setItemGroupAccessGrant(ItemGroupAccessGrant itemGroupAccessGrant) {
        this.itemGroupAccessGrant = itemGroupAccessGrant;
    }

    public List<ItemGroupAccessGrantList> getItemGroupAccessGrantList() {
        return itemGroupAccessGrantList;
    }

    public void setItemGroupAccessGrantList(List<ItemGroupAccessGrantList> itemGroupAccessGrantList) {
        this.itemGroupAccessGrantList = itemGroupAccessGrantList;
    }
}
