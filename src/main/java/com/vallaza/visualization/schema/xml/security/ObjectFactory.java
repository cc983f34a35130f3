/*
 * Registry that JAXB loads when a context is created from this package name, as SecurityXMLBuilder
 * does; each method returns a new, empty instance of one bound type.
 */
package com.vallaza.visualization.schema.xml.security;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public SecurityDefinition createSecurityDefinition() {
        return new SecurityDefinition();
    }

    public ItemGroupAccessGrants createItemGroupAccessGrants() {
        return new ItemGroupAccessGrants();
    }

    public ItemGroupAccessGrantList createItemGroupAccessGrantList() {
        return new ItemGroupAccessGrantList();
    }

    public ItemGroupAccessGrant createItemGroupAccessGrant() {
        return new ItemGroupAccessGrant();
    }
}
