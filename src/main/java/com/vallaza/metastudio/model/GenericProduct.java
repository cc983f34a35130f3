/*
 * A Product holding a fixed set of seven API type names. These are created once, on the first
 * loadDependents, and saved through save2Db only when children have changed. Lookup by name scans
 * the apiTypes list, which addAPIType fills alongside the general child list.
 */
package com.vallaza.metastudio.model;

import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.arc.MetaApiType;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

/**
 * Class for platform wide and model specific functionality that can be
 * used for any platform version (e.g Model Management)
 *
 */
public class GenericProduct extends Product {
	
	/**
	 * Stays null until createApiTypeObjects or addAPIType runs, so getApiTypes can return null
	 * before dependents are loaded.
	 */
	private ArrayList<MetaApiType> apiTypes;
	
	public static final String packageSpec = "Package";
	public static final String packageBody = "Package Body";
	public static final String function = "Function";
	public static final String procedure = "Procedure";
	public static final String javaSource = "Java Source";
	public static final String javaClass = "Java Class";
	public static final String trigger = "Trigger";
	
	private boolean loadedDependents = false;
	
	
	public GenericProduct(Product product, ProductFamilyVersion parent) {
		super(parent, product.getIdAsInt(), product.getName(), product.getDescription());
	}
	
	
	public GenericProduct(long id, String shortName, String displayName) {
		super(id, shortName, displayName);
	}

	/**
	 * The cast means this constructor only works with an APIModel; any other Model type raises
	 * ClassCastException before the product is registered.
	 */
	public GenericProduct(Model model, long id, String shortName, String displayName) {
		super(model, id, shortName, displayName);
		((APIModel)model).addProduct(this);
	}

	public static GenericProduct getPlatformProduct() {
		// Builds a fresh instance with id 0 on every call; nothing is cached.
		return new GenericProduct(0, "AM", "Platform");
	}


	@Override
	public Product cloneForParent(Application parent) {
		System.err.println("Method cloneForParent not supported for GenericProduct.");
		return null;
	}

	
	@Override
	public void loadDependents() throws MetaException{
		// The flag is set after creation, so repeated calls never build a second set of seven
		// types.
		if (! loadedDependents){
			createApiTypeObjects();
		}
		loadedDependents = true;
	}

	@Override
	public boolean isDependentsLoaded() {
		return loadedDependents;
	}
	
	/**
	 * Types get ids 0 to 6 in fixed order. Only the list assignment depends on the null check; the
	 * seven objects are created on every call.
	 */
	private void createApiTypeObjects(){
		if (apiTypes == null)
			apiTypes = new ArrayList();
			
			new MetaApiType(this, packageSpec, 0L);	
			new MetaApiType(this, packageBody, 1L);
			new MetaApiType(this, function, 2L);
			new MetaApiType(this, procedure, 3L);
			new MetaApiType(this, javaSource, 4L);
			new MetaApiType(this, javaClass, 5L);
			new MetaApiType(this, trigger, 6L);
	}

	public ArrayList<MetaApiType> getApiTypes() {
		return apiTypes;
	}
	
	public MetaApiType getApiTypeObjectByName(String name){
		// Returns the first type whose name equals the argument. It returns null when the list was
		// never created or nothing matches, and a null argument matches nothing.
		if (apiTypes != null){
			for (MetaApiType api : apiTypes){
				if (api.getName() != null && api.getName().equals(name))
					return api;
			}
		}
		return null;
	}
	
	@Override
	public void save2Db() throws MetaException{
		// The flag is read before the base save, because that save can reset it to false; without
		// this, the API types would never be saved.
		boolean hasChangedChildren = hasChangedChildren();
		super.save2Db();
		
		
		if (hasChangedChildren){
			saveChangedObjects(apiTypes);
			hasChangedChildren = false;
		}
	}
	
	
	public void addAPIType(MetaApiType apiType){
		// Adding through addChild also fires a create event, and the type lands in both the
		// general children and apiTypes.
		super.addChild(apiType);
		if (apiTypes == null)
			apiTypes = new ArrayList<MetaApiType>();

		apiTypes.add(apiType);
	}


	
}
