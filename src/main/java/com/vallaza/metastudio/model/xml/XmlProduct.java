/*
 * A single product object with fixed id 18 and no parent, plus a check for whether the model's
 * tool products contain that id.
 */
package com.vallaza.metastudio.model.xml;

import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Product;

public class XmlProduct extends Product{
    private static XmlProduct instance = null;
    
    protected XmlProduct() {
        super(null, 18L, "Informia XML", "XML");
    }
    
    public static XmlProduct getInstance() {
        if (instance == null) {
            instance = new XmlProduct();
        }
        return instance;
    }
    
    public static boolean isEnabled() {
        // Uses the same id as the constructor, so enablement depends only on the tool product
        // list.
        ModelObject obj = ModelObject.getObjectById(18L, Model.getInstance().getToolProducts());
        return obj != null;
    }
    
    @Override
    public Product cloneForParent(Application parent) {
        System.err.println("Method cloneForParent not supported for XmlProduct.");
        // Every parent gets the one shared instance rather than a copy.
        return getInstance();
    }

}
