/*
 * Read-only view of a query text: id, display text, query, owning object.
 */
package com.vallaza.metastudio.model;

public interface IVirtualVewQryText {

	Long getId();
	String toString();
	String getQryText();
	ModelObject getParent();

}
