/*
 * Read-only view of a table: id, display text, column list, type id.
 */
package com.vallaza.metastudio.model;

import java.util.List;

public interface ITable  {

	Long getId();
	String toString();
	List getColumns();
	Integer getTypeId();

	
}
