/*
 * Holds a product's partition dimensions and tracks the dimensions removed since the last save.
 * Dimensions are loaded from the database once through loadDependents, looked up by exact name,
 * added with a create event, or moved into a separate deleted list and marked deleted. save2Db
 * saves the product itself. When child changes are pending, it then saves both the live and the
 * deleted lists and drops the deleted list, which removeDimension recreates on demand.
 */
package com.vallaza.metastudio.model;

import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.partition.Dimension;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * Product holding the partition dimensions.
 * 
 */

public class PartitionDimensionProduct extends Product {

    private List<Dimension> dimensions = new ArrayList<Dimension>();

    private List<Dimension> deletedDimensions = new ArrayList<Dimension>();

    public static final String date = "Date";

    private boolean loadedDependents = false;

    public PartitionDimensionProduct() {
        // Builds a product with no parent, id 0 and an empty name and description.
        super(null, 0L, "", "");
    }

    /**
     * 
     * @param p
     * @param parent
     */
    public PartitionDimensionProduct(Product p, ProductFamilyVersion parent) {
        super(parent, p.getIdAsInt(), p.getName(), p.getDescription());
    }

    /**
     * @param id
     *            of type long
     * @param name
     *            of type String
     * @param description
     *            of type String
     */
    public PartitionDimensionProduct(long id, String name, String description) {
        super(id, name, description);
    }

    public PartitionDimensionProduct(Model dModel, long id, String name,
            String description) {
        // dModel must be a DimensionModel, or the cast below throws ClassCastException after the
        // superclass constructor has already run.
        super(dModel, id, name, description);

        // register this product with its dimension model
        ((DimensionModel) dModel).addProduct(this);
    }

    /**
     * 
     * @return PartitionDimensionProduct
     */
    public static PartitionDimensionProduct getPlatformProduct() {
        // Each call builds a new, unparented product with id 0.
        return new PartitionDimensionProduct(0L, "AM", "Platform");
    }

    public Product cloneForParent(Application parentApplication) {
        // Cloning is not supported here; the caller gets null and a message on standard error.
        System.err.println("Method cloneForParent not supported for "
                + "DimensionProduct.");
        return null;
    }

    /**
     * 
     * @throws MetaException
     */
    public void loadDependents() throws MetaException {
        // The database load runs at most once per instance. If it throws, the flag stays false, so
        // a later call tries the load again.
        if (!loadedDependents) {
            Dimension.getDbDimension().load(this);
        }
        loadedDependents = true;
    }

    /**
     * 
     * @return boolean
     */
    public boolean isDependentsLoaded() {
        return loadedDependents;
    }

    /**
     * 
     * @param dimensionName
     * @return Dimension
     */
    public Dimension getDimensionObjectByName(String dimensionName) {
        if (dimensions != null) {
            // A linear scan returns the first dimension whose name equals the argument exactly. A
            // null argument never matches, and a null list or no match gives null.
            for (Dimension dim : dimensions) {
                if ((dim.getName() != null)
                        && (dim.getName().equals(dimensionName))) {
                    return dim;
                }
            }
        }
        return null;
    }

    /**
     * 
     * @throws MetaException
     */
    public void save2Db() throws MetaException {
        // The change flag is read before the superclass save runs, so the decision rests on the
        // child changes pending on entry.
        boolean childrenChanged = hasChangedChildren();
        super.save2Db();

        if (childrenChanged) {
            saveChangedObjects(dimensions);
            // Removed dimensions are saved too, which is how their deletion reaches the database.
            saveChangedObjects(deletedDimensions);
            deletedDimensions = null;
            childrenChanged = false;
        }
    }

    /**
     * 
     * @param dimension
     */
    public void addDimension(Dimension dimension) {
        if (dimensions == null) {
            dimensions = new ArrayList<Dimension>();
        }
        dimensions.add(dimension);
        // Listeners get a create event for the new dimension; nothing is stored until save2Db.
        EventManager.fireEvent(new ModelChangeEvent(dimension, ModelChangeEvent.TYPE_CREATE));
    }

    /**
     * 
     * @param dimension
     */
    public void removeDimension(Dimension dimension) {
        if (deletedDimensions == null) {
            deletedDimensions = new ArrayList<Dimension>();
        }
        // The dimension moves from the live list to the deleted list, so the next save2Db can
        // store its removal.
        deletedDimensions.add(dimension);
        dimensions.remove(dimension);
        dimension.setDeleted();
    }

    // //////////////////////////////////////////////////
    // Accessor Methods
    // //////////////////////////////////////////////////
    
    /**
     * Returns the dimensions
     * 
     * @return <code>List<Dimension></code>
     */
    public List<Dimension> getDimensions() {
        return dimensions;
    }

    /**
     * Sets the dimensions
     * 
     * @param dimensions
     *            The dimensions to set.
     */
    public void setDimensions(List<Dimension> dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * @see com.vallaza.metastudio.model.ChangeableObject#removeChild(com.vallaza.metastudio.model.ChangeableObject)
     */
    public void removeChild(ChangeableObject child) {
        // Only Dimension children are handled; any other child is ignored.
        if (child instanceof Dimension) {
            removeDimension((Dimension) child);
        }
    }

}
