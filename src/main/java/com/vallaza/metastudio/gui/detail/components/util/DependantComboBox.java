package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;

/**
 * This class represents a JCombobox that depends on another JCombobox
 *  
 */
public abstract class DependantComboBox extends JComboBox implements ItemListener {
	
	/** The JCombobox on which this JCombobox depends */
	protected JComboBox source;

	/**
	 * Constructor
	 * @param source		The JCombobox on which this JCombobox depends
	 */
	public DependantComboBox(JComboBox source) {
		// setValues casts the model to DefaultComboBoxModel, so the model has to stay that type.
		super(new DefaultComboBoxModel());
		this.source = source;
		init();
	}
	
	/**
	 * Sets up the listener for the source JCombobox changes
	 */
	protected void init() {
		// This runs from the constructor, so a subclass override runs before that subclass's own
		// field initializers.
		source.addItemListener(this);
	}
	
	/**
	 * This method updates the values of the dependent JCombobox depending on the selected item in the source JCombobox
	 * @param e
	 */
	public void itemStateChanged(ItemEvent e) {
		// A selection change fires a DESELECTED event as well as a SELECTED one. Only SELECTED
		// repopulates, so the list is refilled once per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			Object item = source.getSelectedItem();
			// Based in the selected item populates the dependent JCombobox
			List values = getDependentValues(item);
			setValues(values);
		}
    
	}
	
	/**
	 * This method updates the content of the dependent JCombobox 
	 * @param values		List of elements that will be populated in the JCombobox
	 */
	protected void setValues(List values) {
		((DefaultComboBoxModel)getModel()).removeAllElements();
		// A null list leaves the combo empty.
		if (values != null) {
			Iterator iter = values.iterator();
			while (iter.hasNext()) {
				((DefaultComboBoxModel)getModel()).addElement(iter.next());
			}				
		}
		// For an empty model the range end is -1.
		contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getModel().getSize() -1));	
	}

	/**
	 * This method returns a list of elements that will be used to populate the JCombobox
	 * @param selected			The selected element in the source JCombobox
	 * @return					List with the elements that will be shown in the dependent JCombobox
	 */
	protected abstract List getDependentValues(Object selected);
	
}
