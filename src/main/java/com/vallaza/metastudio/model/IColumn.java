/*
 * Read-only view of a column: id, name, owning model object, display text.
 */
package com.vallaza.metastudio.model;

public interface IColumn  {

	Long getId();
	String getName();
	ModelObject getParent();
	String toString();

}
