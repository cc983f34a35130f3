/*
 * Fixed product singleton with id 4 and code SUB; getInstance creates it on first use.
 */
package com.vallaza.metastudio.model.subset;

import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Product;

public class SubsetProduct extends Product {

    private static SubsetProduct instance = null;
	
	protected SubsetProduct() {
		super(null, 4L, "Informia Subset", "SUB");
	}
	
    public static SubsetProduct getInstance() {
        if (instance == null) {
            instance = new SubsetProduct();
        }
        return instance;        
    }  
    
    
	/**
	 * True when the model's tool product list holds an object with id 4, the same id this product
	 * is built with.
	 */
	public static boolean isEnabled() {
		return ModelObject.getObjectById(4L, Model.getInstance().getToolProducts()) != null;
	}
	
	/**
	 * Cloning is not supported: it writes to standard error and returns the shared singleton
	 * instead of a copy.
	 */
	@Override
	public Product cloneForParent(Application parent) {
	    System.err.println("Method cloneForParent not supported for XmlProduct.");
	    return getInstance();
	}
}
