package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

public abstract class AbstractDetailView extends JTabbedPane {
	protected MetaMainFrame	parentFrame;
	protected ModelObject modelObject;
	protected boolean isBlocking;
	protected ChangeableObject focusedModelObject;
	
	// Constraints
	protected GridBagConstraints cLabel = GridBagFactory.getLabelConstraints();
	protected GridBagConstraints cText = GridBagFactory.getTextConstraints();
	protected GridBagConstraints cFull = GridBagFactory.getFullConstraints();
	protected GridBagConstraints cButton = GridBagFactory.getButtonConstraints();
	
	/**
	 * The default of 0 makes searches use the first column unless a subclass changes it.
	 */
	protected int searchColumn = 0;
	protected boolean ignoreDoubleInvalidMsg = false;
	

	public AbstractDetailView(MetaMainFrame parentFrame, ModelObject modelObject) {
		this.parentFrame = parentFrame;
		this.modelObject = modelObject;
		// The blocked state is read once here, so later changes to the model object's blocked flag
		// do not affect this view.
		isBlocking = modelObject.isBlocked();
	}
	
	
	/**
	 * Builds the tabs of this view
	 * @param parentFrame
	 */
	protected abstract void buildTabs(MetaMainFrame parentFrame);
	
	
	
	
	/**
	 * Creates new modelObject
	 * @param index
	 * @param id
	 */
	public abstract OrderedChangeableObject createModelObject(int index, int id);

	/**
	 * Apply text fields changes to modelObject
	 */
	public abstract boolean applyValues();
	

	/**
	 * Forces the active cell editor to interrupt editing
	 * and accept th current value as its new value.
	 * 
	 * @param tables
	 */
	protected  boolean stopCellEditing(JTable[] tables) {
		for (JTable table : tables) {
			if (table != null && table.isEditing())  {
				// This returns false when the editor rejects its current value. Tables after the
				// first failing one are left in editing mode.
				if (!table.getCellEditor().stopCellEditing()) {
					return false;	// Signal errors to the caller
				}
			}
		}
		return true;
	}
	
	
	/**
	 * checks if all empty field are set.
	 */
	protected boolean checkValues(JTable[] tables) {
		// Null entries are skipped. Each non-null table must use a MetaTableModel, or the cast
		// throws.
		for (int i=0;i<tables.length;i++) {
			if (tables[i] != null) {
				MetaTableModel tableModel = (MetaTableModel)tables[i].getModel();
				
				try {
					tableModel.checkValues();
				} catch (EmptyMandatoryFieldException e) {
					if(isBlocking) {
						MetaLogging.warn("** The object "+modelObject.getName()+" (id="+modelObject.getIdAsInt()+") is invalid.");
						MetaLogging.warn("** The "+e.getName()+" in "+e.getType()+" cannot be empty.");
						MetaLogging.warn("** The usage of this object could cause problems.");
						MetaLogging.warn("** Please contact Vallaza support for assistance.");
						JOptionPane.showMessageDialog(parentFrame, "This object ("+modelObject.getName()+") contains invalid data. \n" +
							"See log file for details. \n" +
							"Please contact Vallaza support for assistance.",
							"Informatica Enterprise Data Manager",
							JOptionPane.ERROR_MESSAGE);
						
						// This is only ever set to true in this class, and it records that the
						// invalid-data dialog has been shown.
						ignoreDoubleInvalidMsg = true;
						
						// Read-only objects with invalid data are still accepted
						return true;
						
					} else {
						JOptionPane.showMessageDialog(parentFrame, "The "+e.getName()+" in "+e.getType()+" cannot be empty.",
								"Informatica Enterprise Data Manager",
								JOptionPane.ERROR_MESSAGE);
						// An editable object fails on the first table with an empty mandatory
						// field, and the remaining tables are not checked.
						return false;
					}// end if
				}// end try/catch
			}// end if
		}// end for

		return true;
	}// end() checkValues
	
	
	
	/**
	 * Set y components in this View to blocking
	 */
	protected void setComponentBlocking(JComponent[] components) {
		
		JComponent comp;
		
		for (int i=0;i<components.length;i++) {
			comp = components[i];
			
			// Text components are made read-only rather than disabled, so their text can still be
			// selected and copied. Null entries fall through both branches.
			if (comp instanceof JTextComponent) {
				((JTextComponent)comp).setEditable(false);
			} else if (comp != null) {
				comp.setEnabled(false);
			}
		}
		
	}
	
	
	protected void addComponent(JComponent component, JPanel panel, 
			GridBagLayout gridbag, GridBagConstraints c) {
		
		gridbag.setConstraints(component, c);
		panel.add(component);
	}

	
	/**
	 * The array of action buttons gets displayed in a colum, always in
	 * the same  position and size.  This is a way in which we can define
	 * the area in which we want to place the buttons.  This is used in a 
	 * trick place the buttons in a horizontal center of the table.
	 */
	private JPanel getButtonPanel()
	{
		GridBagConstraints cButtonPanel = GridBagFactory.getTextConstraints();
		cButtonPanel.gridwidth = GridBagConstraints.REMAINDER;
		cButtonPanel.weightx = 0.0;

		JPanel btnPanel = new JPanel();

		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));

		return btnPanel;
	}

	
	
	/**
	 * Add an Delete button on all Tablse that have an isBlocking flag.
	 * The ButtonRenderer will decide what button is going to be displayed
	 * based on that flag.
	 * 
	 * @param table
	 * @param indexArray
	 * @param container
	 * @param id
	 */
	protected ButtonRenderer addActionBtnComponent(JTable table, int[] indexArray, JPanel container,
			                         int id, AbstractDetailView comp) {
		
		// Buttons start enabled only when this view is not blocking.
		return addActionBtnComponent(table, indexArray, container, id, comp, !isBlocking);
	}

	/**
	 * Add an Delete button on all Tablse that have an isBlocking flag.
	 * The ButtonRenderer will decide what button is going to be displayed
	 * based on that flag.
	 * 
	 * @param table
	 * @param indexArray
	 * @param container
	 * @param id
	 * @param enable
	 */
	protected ButtonRenderer addActionBtnComponent(JTable table, int[] indexArray, JPanel container,
			                         int id, AbstractDetailView comp, boolean enable) {

		JPanel btnPanel = getButtonPanel();
		ButtonRenderer btnRenderer = new ButtonRenderer(table, indexArray, id, comp);
		
		// Add all the buttons to the panel
		JButton[] btns = btnRenderer.getTableBtns();
		// The renderer must supply at least one button, because btns[0] is read below.
		for (int i=0;i<btns.length;i++) {
			// An alignment of 0.5 centres each button horizontally in the vertical BoxLayout
			// column.
			btns[i].setAlignmentX((float) 0.5);
			
			btns[i].setEnabled(enable);
			
			btnPanel.add(btns[i]);
		}
		
		// Set the Preffered Size Bounds 
		Dimension buttonSize = btns[0].getMaximumSize();
		// The width is the first button's maximum width plus 10 pixels, so 80 becomes 90. The
		// height is the panel's current height.
		Dimension dim = new Dimension(buttonSize.width+10, btnPanel.getHeight());
		
		btnPanel.setPreferredSize(dim);
		
		// Add the button panel to the container
		container.add(btnPanel, BorderLayout.LINE_END);


		// For blocking components the cell listener will deactivate the button.
		if (!comp.isBlocking)
		{
			// Only non-blocking views update their buttons when the row selection changes.
			ListSelectionModel rowSM = table.getSelectionModel();
			rowSM.addListSelectionListener(btnRenderer);
		}
		
		return btnRenderer;
	}

	
	protected void addActionBtnComponent(JTable table, int[] indexArray, JPanel container) {
		
		// The id -1 and this view are passed on, and the buttons are enabled only when this view
		// is not blocking.
		addActionBtnComponent(table, indexArray, container, -1, this);
	}

	
	public boolean isBlocking() {
		return isBlocking;
	}

	public ChangeableObject getFocusedModelObject() {
		return focusedModelObject;
	}

	public void setFocusedModelObject(ChangeableObject focusedModelObject) {
		this.focusedModelObject = focusedModelObject;
	}
	
	
	public void showDetails() {
		//Do nothing
	}

	public void searchComponents(JTable mainTable)
	{
		MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();

		// For an empty table no input dialog is shown.
		if(mainTable.getRowCount() < 1) {
			mainFrame.showInfoMessage("Cannot Perform Search on an Empty Table");
			return;
		}

		// The result is null when the user cancels the dialog, and it is passed on unchanged.
		// mainTable must be a MetaTable for the cast below.
		String searchString = JOptionPane.showInputDialog(mainFrame, "Find", "Find", JOptionPane.QUESTION_MESSAGE);
	
		//Call for the Search function that directly deals with the table model
		searchModelObject((MetaTable)mainTable, searchString, getSearchColumn());
	}

	/**
	 * This default does nothing, so a view searches only if it overrides this.
	 */
	protected  void searchModelObject(MetaTable mainTable, String searchString, int searchCol){}
	
	protected int getSearchColumn(){
		return  searchColumn;
	}

	public MetaMainFrame getParentFrame() {
		return parentFrame;
	}

	public void setParentFrame(MetaMainFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

}
