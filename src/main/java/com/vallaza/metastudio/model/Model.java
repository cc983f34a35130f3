/*
 * Root of the model tree, kept in one static instance. Construction reads all licensed products
 * and keeps two lists: model products, which are supported and licensed, and tool products, which
 * are every licensed product. Children are product families loaded from the database. save2Db
 * saves changed children, commits both database connections and fires an update event. The user
 * and platform list are static and shared by every instance.
 */
package com.vallaza.metastudio.model;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.am.Platform;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.ArchiveProduct;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Model class for MetaInformation, holds a version Hierarchy as overall root
 */

public class Model extends ModelObject {
    /** platform USER Reference */
    private static User user;

    /** AM Product */
    private Product accessProduct;

    /** model products that are supported and are licensed */
    private ArrayList<Product> modelProducts;
    /** licensed tool products */
    private ArrayList<Product> toolProducts;

    /** model products that are principally supported */
    private static final Product[] SUPPORTED_MODEL_PRODUCTS = {
                new ArchiveProduct()};

    /**
     * Loaded once on first access. If loading fails it stays null, so the next call tries again.
     */
    private static List<Platform> platforms;
    /** Model instance */
    protected static Model modelInstance;

    /**
     * Used only by createInstance. Subclasses go through the protected constructor below, whose
     * String argument is ignored.
     */
    private Model(Product product) {
        super(null, (Long) null, "Model Root", null);
        this.accessProduct = product;
        setProducts();
    }

    protected Model(Product product, String temp) {
    	super(null, (Long) null, "Model Root", null);
    	this.accessProduct = product;
    	setProducts();
    }

    /**
     * creates a new model instance
     * @param product AM Product
     * @return model instance
     */
    public static Model createInstance(Product product) {
    	
        // Replaces any existing instance without checking, so earlier references keep pointing at
        // the old tree.
        modelInstance = new Model(product);
       return modelInstance;
    }

    /**
     * When an instance exists, only its access product is swapped; the product lists built at
     * construction are not recomputed.
     */
    public static Model getInstance(Product product) {
        if (modelInstance == null)
            createInstance(product);
        else
            modelInstance.accessProduct = product;

        return modelInstance;
    }

    public static Model getInstance() {
        // Returns null until createInstance or getInstance(Product) has run.
        return modelInstance;
    }

    /**
     * No DbObject for model available. Util Method.
     * @return
     */
    public DbObject getDbObject(){
      // Callers get null, so code that saves through getDbObject must not be used on the root.
      System.err.println("No Database object for model class available.");
      return null;
    }

    /**
     * Sets the model and tool products
     */
    private void setProducts() {
        modelProducts = new ArrayList<Product>();
        toolProducts = new ArrayList<Product>();
        try {
//          get all products from license information
//          add only products that are principaly supported

          Collection<Product> licensedProducts = Product.getDbProduct().getAll();

          // A supported product is kept only if the licensed collection has an entry with the same
          // id. For example, if the ArchiveProduct id is among the licensed ones it is added;
          // otherwise a warning is logged. The supported instance is stored, not the licensed one.
          for (int i = 0;i<SUPPORTED_MODEL_PRODUCTS.length;i++) {
            ModelObject product = ModelObject.getObjectById(
                SUPPORTED_MODEL_PRODUCTS[i].getIdAsInt(), licensedProducts);
            if (product != null) {
              modelProducts.add(SUPPORTED_MODEL_PRODUCTS[i]);
            }
            else
              MetaLogging.warn(getClass(), "setProducts", "skip not licensed product " +
                SUPPORTED_MODEL_PRODUCTS[i]);
          }

          MetaLogging.info("Entity Products: " + modelProducts);
          // add all licensed products
          toolProducts.addAll(licensedProducts);

        } catch (MetaException ex) {
            // On failure the lists stay empty or partly filled, and the model is still built.
            MetaLogging.error(getClass(), "setProducts",ex);
        }
    }

    /**
     * Save to database, special handling at the connections.
     *
     * @throws MetaException
     */
    public void save2Db() throws MetaException {

        // Children are saved before the commits, so both connections commit what this save wrote.
        super.save2Db();
        DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
        DatabaseConnection.commit(DatabaseConnection.getAmMiningConn(null));

        EventManager.fireEvent(new ModelChangeEvent(this, ModelChangeEvent.TYPE_UPDATE));
    }

    public boolean validateObject() throws MetaException {

        return super.validateObject();
    }


    public List<ProductFamily> getProductFamilies() {
        // Unchecked cast: the list holds whatever addChild or setChildren put in.
        return (List<ProductFamily>)getChildren();
    }

    public void setProductFamilies(ArrayList<ProductFamily> productFamilies) {
        setChildren(productFamilies);
    }

    public void addProductFamily(ProductFamily version) {
        addChild(version);
    }

    public ArrayList<Product> getToolProducts() {
        return toolProducts;
    }
    
    public ArrayList<Product> getModelProducts() {
        return modelProducts;
    }


    public static Long getUserId() {
        // setUser must run first; with no user set, this call throws NullPointerException.
        return user.getId();
    }



    public static User getUser() {
        return user;
    }

    public static void setUser(User usr) {
        user = usr;
    }

    public void loadDependents() throws MetaException {
        ProductFamily.getDbProductFamily().load(this);
    }
    
    public Product getAccessProduct(){
    	return accessProduct;
    }

	public static List<Platform> getPlatforms() {
		if (platforms == null)
			try {
				platforms = Platform.getDbPlatform().getAll();
			} catch (MetaException e) {
				MetaLogging.error("Model", "getPlatforms", "", e);
			}
		return platforms;
	}



}
