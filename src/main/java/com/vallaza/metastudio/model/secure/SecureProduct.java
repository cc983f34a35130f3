/*
 * Models the secure product as an application product, with a shared default instance that has no
 * parent and a fixed id. Copies are made per application, and isEnabled checks the model's tool
 * products for that same id.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Product;

import java.util.ArrayList;

public class SecureProduct extends Product {

	private static SecureProduct instance;
	
	public SecureProduct(Application parent, long id, String shortName, String displayName) {
		super(parent, id, shortName, displayName);
	}
	
	protected SecureProduct() {
		// The shared instance has no parent application and uses the fixed id that isEnabled also
		// looks for.
		this(null, 20l, "SEC", "Informia Secure");
	}

		
	public static SecureProduct getInstance() {
		if(instance == null) {
			instance = new SecureProduct();
		}
		return instance;
	}
	
	public Product cloneForParent (Application parent) {
		SecureProduct clone = new SecureProduct(parent, getIdAsInt(), getName(), getDescription());
		// A copy under an already created application starts with an empty child list.
		if(parent.isCreated()) {
			clone.setChildren(new ArrayList<>());
		}
		return clone;
	}
	
	public Application getParentApplication() {
		return (Application) getParent();
	}

	public void addEntity(SecureEntity entity) {
		addChild(entity);
	}

	/**
	 * @return true, if this product is among the tool products of the model
	 */
	public static boolean isEnabled() {
		// Looks up the fixed id among the model's tool products; a match means the product is
		// enabled.
		boolean enabled = (Product) ModelObject.getObjectById(20l, Model.getInstance().getToolProducts()) != null;
		return enabled;
	}
	
}
