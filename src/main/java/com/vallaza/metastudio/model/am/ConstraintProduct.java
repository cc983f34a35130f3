package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbConstraintProduct;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * This class is to get all ConstraintProduct entity_id
 */

public class ConstraintProduct extends ChangeableObject {

	/** Instance of DbConstraintProduct */
	private static DbConstraintProduct gobjDb = null;

	/**
	 * ProductId is used as id for the constrant product . It is not the part of
	 * Pk of the table
	 */
	private long productId;

	/** Entity ID */
	private Long entityId;

	/**
	 * No id is supplied here. The load constructor below takes the stored id.
	 */
	public ConstraintProduct(Constraint parentConstraint, Long entityId) {
		super(parentConstraint);

		this.entityId = entityId;

		/** Add constraint product to its parent collection */
		parentConstraint.addConstraintProduct(this);
	}

	public ConstraintProduct(Constraint parentConstraint, long id, Long entityId) {
		super(parentConstraint, id, null);

		this.entityId = entityId;

		/** Add constraint product to its parent collection */
		parentConstraint.addConstraintProduct(this);
	}

	/**
	 * get the DBConstraintProduct.
	 * 
	 * @return the DbConstraintProduct
	 */
	public static DbConstraintProduct getDbConstraintProduct() {
		if (gobjDb == null)
			gobjDb = new DbConstraintProduct();

		return gobjDb;
	}

	/**
	 * get the DBObject.
	 * 
	 * @return the DbObject
	 */
	public DbObject getDbObject() {
		return getDbConstraintProduct();
	}

	/**
	 * 
	 * @return parent constraint
	 */
	public Constraint getParentConstraint() {
		return (Constraint) getParent();
	}

	/**
	 * loads children of the given object
	 */
	public void loadDependents() throws MetaException {

		// not for ConstraintProduct
	}

	/**
	 * @return Returns the entity_id.
	 */
	public Long getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId
	 *            The entityId to set.
	 */
	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	/**
	 * @return Returns the product_id.
	 */
	public long getProductId() {
		return productId;
	}

	/**
	 * @param productId
	 *            The productId to set.
	 */
	public void setProductId(long productId) {
		this.productId = productId;
	}

	public ConstraintProduct clone(Constraint con) {
		ConstraintProduct conProduct = null;

		// The source's productId becomes the id of the copy. The copy's own productId field stays
		// 0 unless it is set later.
		conProduct = new ConstraintProduct(con, getProductId(), getEntityId());

		/**
		 * Set this parameter so that system knows this object exists into the
		 * database. Therefore it goes for update when changes are saved.
		 */
		conProduct.created = true;

		// need to save constraint product
		conProduct.setChangedItself(true);
		return conProduct;
	}
}
