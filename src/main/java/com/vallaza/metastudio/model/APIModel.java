/*
 * A Model for API products: super(product, null) picks the protected Model constructor, which
 * loads the product lists. createInstance replaces the shared static modelInstance, loadDependents
 * delegates to the product database loader, and save2Db clears the changed-children flag after the
 * base save.
 */
package com.vallaza.metastudio.model;

import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.util.MetaException;

public class APIModel extends Model {

	public APIModel(Product product) { 
		super(product, null);
	}
	
	public void loadDependents() throws MetaException {

	 Product.getDbProduct().load(this);	
	}
	
	public void addProduct(Product p) {
		addChild(p);
	}
	
	public static APIModel createInstance(Product product) {
		APIModel temp = new APIModel(product);
		// set super's instance
		modelInstance = temp;
		return temp;

	}
	


	public void save2Db() throws MetaException {
		super.save2Db();
		setChangedChildren(false);
		super.setChangedChildren(false);
	}
    

}
