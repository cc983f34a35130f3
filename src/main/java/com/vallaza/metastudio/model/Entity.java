package com.vallaza.metastudio.model;

import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Table;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Common base of the entities of the products (archive, XML, segmentation): a changeable
 * object below an application that holds a list of tables.
 */
public abstract class Entity extends ChangeableObject {

	/**
	 * The entity's tables; subclasses build it lazily in getTables().
	 */
	protected Collection<Table> tables;

	/**
	 * Constructor for a new entity.
	 */
	public Entity(ModelObject parent, String name, String description) {
		super(parent, name, description);
	}

	/**
	 * Constructor for an entity loaded from the repository.
	 */
	public Entity(ModelObject parent, long id, String name, String description) {
		super(parent, id, name, description);
	}

	/**
	 * The list as it stands; it is not rebuilt here.
	 */
	public Collection<Table> getTables() {
		return tables;
	}

	public void addTable(Table table) {
		if (tables == null)
			tables = new ArrayList<Table>();
		if (!tables.contains(table)) {
			tables.add(table);
			EventManager.fireEvent(new ModelChangeEvent(table, this, ModelChangeEvent.TYPE_CREATE));
		}
	}

	/**
	 * Drops the table from the entity's list without queuing a deletion.
	 */
	public void removeTable(Table table) {
		if (tables != null)
			tables.remove(table);
	}

	public abstract Application getSuperParentApplication();
}
