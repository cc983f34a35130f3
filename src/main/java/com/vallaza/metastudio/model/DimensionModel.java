/*
 * A Model whose only dependent is a PartitionDimensionProduct with id 0 named "Dimensions".
 * createInstance replaces the shared static modelInstance, so Model.getInstance() then returns
 * this model. save2Db clears the changed-children flag after the base save.
 */
package com.vallaza.metastudio.model;

import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.util.MetaException;

public class DimensionModel extends Model {

	public DimensionModel(Product product) { 
		super(product, null);
	}
	
	public void loadDependents() throws MetaException {

		new PartitionDimensionProduct(this,0, "Dimensions","Dimensions");
	}
	
	public void addProduct(Product p) {
		addChild(p);
	}
	
	public static DimensionModel createInstance(Product product) {
		DimensionModel temp = new DimensionModel(product);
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
