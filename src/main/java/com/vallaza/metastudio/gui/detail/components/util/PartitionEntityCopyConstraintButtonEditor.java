package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;

import javax.swing.JTable;

/**
 * Listener of the entity constraints grid's "Copy" button: inserts a copy row below the selected
 * constraint through the table model's insertRow.
 */
public class PartitionEntityCopyConstraintButtonEditor extends ButtonEditor {

	public PartitionEntityCopyConstraintButtonEditor(JTable table, AbstractDetailView comp) {
		super(table, INSERT, XP_ENTITY_CONSTRAINTS_INSERT_COPY, comp);
	}
}
