/*
 * Base for secure detail views that need chained combo boxes: a tables combo filled from the
 * entity's application tables, a columns combo that follows the selected table, and a mask-type
 * combo that follows the selected column. Each dependent combo fills itself in its init from the
 * source combo's current selection and then preselects the given value. The table list sits in one
 * static field that every getTables call overwrites. All model-change callbacks are empty; gaining
 * focus records the view as the root frame's last focused component.
 */
package com.vallaza.metastudio.gui.detail.components.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.ModelChangeListener;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.util.DependantComboBox;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureMaskType;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.util.MetaException;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public abstract class SecureDetailView extends AbstractDetailView implements ModelChangeListener, FocusListener {

	/**
	 * Shared by every instance; getTables overwrites it, and if the lookup throws, an empty list
	 * is stored and returned instead.
	 */
	public static ArrayList<Table> tables = null;
	
	public SecureDetailView(MetaMainFrame parentFrame, ModelObject modelObject) {
		super(parentFrame,modelObject);
	}
	
	/**
	 * When the list is empty nothing is selected. The given table is preselected only
	 * when found past index 0; otherwise, including when it is absent, the first table is
	 * selected.
	 */
	protected JComboBox createTablesCombo(SecureTable table, SecureEntity entity) {
		// This local hides the static field but holds the same list that getTables just stored
		// there.
		List<Table> tables = getTables(entity);

		// The combo model gets a Vector copy, so later replacement of the shared list does not
		// change this combo's items.
		JComboBox combo = new JComboBox(new DefaultComboBoxModel(new Vector<Table>(tables)));
		Table t = tables.isEmpty() ? null : tables.get(0);
		// Example: with tables [A, B, C], passing B (index 1) selects B; passing A (index 0) or an
		// absent D (-1) selects the first entry, which for A gives the same result.
		if (table != null && tables.indexOf(table) > 0)
			combo.setSelectedItem(table);
		else
			combo.setSelectedItem(t);

		return combo;
	}
	
	/**
	 * Shared by all instances: every call replaces the static tables field. An exception inside
	 * the try leaves an empty list in the field and logs an error, so callers get an empty list,
	 * not null.
	 */
	protected static ArrayList<Table> getTables(SecureEntity _entity) {
		_entity.getApplication().getParentProductFamilyVersion();
		try {
			tables = _entity.getApplication().getParentProductFamilyVersion().getTables();
		} catch (Exception e) {
			tables = new ArrayList<Table>();
			MetaLogging.error(SecureDetailView.class, "getTables", "Could not load application tables: " + e);
		}
		return tables;
	}
	
	/**
	 * column may be null, in which case the column combo keeps whatever selection setValues
	 * leaves.
	 */
	protected JComboBox getTableDependantComboBox(JComboBox tablesCombo, final Column column) {
		return new DependantComboBox(tablesCombo) {
			
			private static final long serialVersionUID = 1L;
			
			protected void init() {
				super.init();
				setValues(getDependentValues(source.getSelectedItem()));
				if (column != null)
					setSelectedItem(column);
			}

			// A null selection gives an empty list. A table whose dependents are not loaded is
			// loaded first; if that throws MetaException, the error is logged and an empty list is
			// returned instead of getColumns.
			@Override
			protected List<Column> getDependentValues(Object item) {
				if (item == null) {
					return new ArrayList<Column>();
				}
				Table table = (Table) item;
				List<Column> columns = null;
				if (!table.isDependentsLoaded()) {
					try {
						table.loadDependents();
					} catch (MetaException e) {
						columns = new ArrayList<Column>();
						MetaLogging.error(getClass(), "init", "Could not load application tables: " + e);
					}
				}
				// columns is still null only when no load was needed or the load succeeded.
				if (columns == null) {
					columns = table.getColumns();
				}
				return columns;
			}
		};
	}
	
	protected JComboBox getColumnDependantMaskTypesComboBox(JComboBox columnsCombo, final SecureMaskType maskType) {
		return new DependantComboBox(columnsCombo) {
			
			private static final long serialVersionUID = 1L;
			
			protected void init() {
				super.init();
				setValues(getDependentValues(source.getSelectedItem()));
				if (maskType != null)
					setSelectedItem(maskType);	
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected List<SecureMaskType> getDependentValues(Object item) {
				if (item == null) {
					return new ArrayList<SecureMaskType>();
				}
				Column colObject = (Column) item;
				List<SecureMaskType> maskTypes = SecureMaskType.getAllMaskTypes();
				List<SecureMaskType> returnMaskTypes = new ArrayList<SecureMaskType>();
				
				if(colObject == null) {
					return returnMaskTypes;
				}
				
				// Example: a NUMBER column whose isNullAllowed is false loses both id 6 and id 4;
				// a NUMBER column whose isNullAllowed is null keeps id 4.
				for (SecureMaskType maskTypeCopy : maskTypes) {
					// mask type 6 is not offered for NUMBER columns, mask type 4 not for NOT NULL columns
					if (colObject.getDataType().equalsIgnoreCase("NUMBER") && maskTypeCopy.getIdAsInt() == 6)
						continue;
					// A null isNullAllowed is treated like a nullable column, so id 4 stays.
					if (colObject.isNullAllowed() != null && !colObject.isNullAllowed() && maskTypeCopy.getIdAsInt() == 4)
						continue;
					returnMaskTypes.add(maskTypeCopy);
				}
				return returnMaskTypes;
			}
		};
	}

	@Override
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		// should not be used
		return null;
	}

    @Override
    public boolean applyValues() {
        return false;
    }
    
	/**
	 * Subclasses registered with EventManager react to no model events unless they override these
	 * four callbacks.
	 */
	@Override
	public void handleCreate(ModelObject object, ModelObject parent) {
	}

	@Override
	public void handleUpdate(ModelObject object) {
	}

	@Override
	public void handleDelete(ModelObject object) {
	}

	@Override
	public void handleActivate(ModelObject object, ModelObject parent) {
	}

	@Override
	public void focusGained(FocusEvent arg0) {
		// Records this view, not the field that received focus, as the root frame's last focused
		// component.
		MetaMainFrame mmfParentFrame = MetaMainFrame.getRootFrame();
        mmfParentFrame.setLastFocussedComponent(this);	
	}

	@Override
	public void focusLost(FocusEvent arg0) {
	}

}
