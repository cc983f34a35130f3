/*
 * Two-list picker for choosing tables to truncate, with available tables on the left, chosen ones
 * on the right and arrow buttons between them. Tables passed in as selected are placed in the
 * right list during initialize. Moves in either direction are intercepted to mark the product
 * family version as having changed children and to record whether any tables were added or
 * removed. Callers read both lists as copies and read the two flags through the getters.
 */
package com.vallaza.metastudio.gui.wizard.panel.subset;

import com.vallaza.metastudio.gui.util.ComponentSizeGuard;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPickerPanel;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TruncateTablePanel extends ObjectPickerPanel {

	private static final long serialVersionUID = 1L;

	protected final ImageIcon ICON_LEFT = ImageLoader.getImageIcon("icons", "picker-left-idle.gif");
	
	protected final ImageIcon ICON_RIGHT = ImageLoader.getImageIcon("icons", "picker-right-idle.gif");
	
	private GridBagConstraints cFull = GridBagFactory.getFullConstraints();

	private GridBagConstraints cText = GridBagFactory.getTextConstraints();
	private GridBagConstraints cLabel = GridBagFactory.getLabelConstraints();
	
	private List selectedObjects;
	private ProductFamilyVersion pfVersion;
	private boolean isTruncateTablesAdded = false;
	private boolean isTruncateTablesRemoved = false; 
	  
	public TruncateTablePanel(ProductFamilyVersion pfVersion,String objectsLabel, List objectList,List selectedObjects){
		super(null,objectsLabel,objectList);
		this.pfVersion = pfVersion;
		this.selectedObjects = selectedObjects;
		
	}
	/**
	 * removeAll lets the layout be rebuilt when this is called again. Preselected tables are added
	 * before the listeners and layout are set up.
	 */
	public void initialize(){
		
		removeAll();
		ComponentSizeGuard.setMinimumSize(this, 500,500);
		initComponents(objectsLabel);
		
		// A null or empty list leaves the right list as the superclass set it up.
		if (selectedObjects != null && selectedObjects.size() > 0) {
			lstSelected.addElements(selectedObjects);
		}
		
		tFind.setColumns(25);
		
		btnUp.setIcon(ICON_LEFT);
		btnDown.setIcon(ICON_RIGHT);
		
		lstObjects.setVisibleRowCount(9);
		lstSelected.setVisibleRowCount(9);
		
		initActionHandling();
		addComponents();
		
	}

	/**
	 * Makes the panel read-only by disabling search, both move buttons and both lists. Nothing in
	 * this class re-enables them.
	 */
	public void disableComponents() {
		tFind.setEditable(false);
		btnUp.setEnabled(false);
		btnDown.setEnabled(false);
		lstObjects.setEnabled(false);
		lstSelected.setEnabled(false);
	}
	
	/**
	 * Lays out the find row, then one horizontal row holding the available list, the stacked arrow
	 * buttons and the selected list.
	 */
	private void addComponents() {

		setLayout(new java.awt.GridBagLayout());
		if (titleLabel != null)
			setBorder(new javax.swing.border.CompoundBorder(
				new javax.swing.border.EmptyBorder(1,1,1,1), 
				new javax.swing.border.TitledBorder(
					new javax.swing.border.EtchedBorder(
						javax.swing.border.EtchedBorder.LOWERED),
						titleLabel)));
		else
			setBorder(new javax.swing.border.EmptyBorder(1,1,1,1));

		JLabel lFind = new JLabel(findLabel);
		add(lFind, cLabel);
		add(tFind, cText);
		

		// Zero insets on the nested panels keep the lists and buttons flush against each other.
		JPanel innerPanel = new JPanel(){
			private static final long serialVersionUID = 1L;

			public Insets getInsets() {
				return new Insets(0,0,0,0);
			}
		};
		innerPanel.setLayout(new BoxLayout(innerPanel,BoxLayout.X_AXIS));

		JLabel lObjects = new JLabel(objectsLabel);
		JPanel innerTablesPanel = new JPanel(){
			private static final long serialVersionUID = 1L;

			public Insets getInsets() {
				return new Insets(0,0,0,0);
			}
		};
		innerTablesPanel.setLayout(new BoxLayout(innerTablesPanel,BoxLayout.Y_AXIS));
		
		innerTablesPanel.add(lObjects);
		JScrollPane scrollObjects = new JScrollPane(lstObjects);
		scrollObjects.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollObjects.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		innerTablesPanel.add(scrollObjects);
		// The 250-pixel horizontal strut gives each list column a minimum width in the vertical
		// box.
		innerTablesPanel.add(Box.createHorizontalStrut(250));


		JPanel innerSelTablesPanel = new JPanel(){
			private static final long serialVersionUID = 1L;

			public Insets getInsets() {
				return new Insets(0,0,0,0);
			}
		};
		innerSelTablesPanel.setLayout(new BoxLayout(innerSelTablesPanel,BoxLayout.Y_AXIS));
		
		JLabel lSelected = new JLabel(selectedLabel);
		innerSelTablesPanel.add(lSelected);
		JScrollPane scrollSelected = new JScrollPane(lstSelected);
		scrollSelected.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollSelected.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		innerSelTablesPanel.add(scrollSelected);
		
		innerSelTablesPanel.add(Box.createHorizontalStrut(250));

		innerPanel.add(innerTablesPanel);
		
		JPanel innerButtonsPanel = new JPanel(){
			private static final long serialVersionUID = 1L;

			public Insets getInsets() {
				return new Insets(0,0,0,0);
			}
		};
		innerButtonsPanel.setLayout(new BoxLayout(innerButtonsPanel,BoxLayout.Y_AXIS));
		
		
		// The button with the right-pointing icon moves tables into the selected list, and it is
		// stacked above the left-pointing one.
		innerButtonsPanel.add(btnDown);
		innerButtonsPanel.add(btnUp);

		innerPanel.add(innerButtonsPanel);
		innerPanel.add(innerSelTablesPanel);
		add(innerPanel,cFull);

	}

	/**
	 * Empty override, so any button-state handling the superclass does on selection changes is
	 * dropped for this panel.
	 */
	protected void setButtonStates(boolean emptySelection){
		
	}

	/**
	 * Indices are captured before the superclass move runs, so the check reflects what was
	 * selected when the user clicked. An empty selection leaves the version and the flag
	 * untouched.
	 */
	protected void moveDownAction() {
		int[] createdTTables = lstObjects.getSelectedIndices();
		super.moveDownAction();
		// mark the version as changed when tables were added
		if(createdTTables != null && createdTTables.length > 0){
			pfVersion.setChangedChildren(true);
			isTruncateTablesAdded = true;
		}
		
	}
	
	/**
	 * Same pattern for the right-hand list. Both flags stay true once set, even if initialize runs
	 * again.
	 */
	protected void moveUpAction() {
		int[] removedTTables = lstSelected.getSelectedIndices();
		super.moveUpAction();
		// mark the version as changed when tables were removed
		if(removedTTables != null && removedTTables.length > 0){
			pfVersion.setChangedChildren(true);
			isTruncateTablesRemoved = true;
		}
		
	}
	
	/**
	 * Copies every row of the right-hand list, in display order, into a new list, so changes to
	 * the result do not touch the panel.
	 */
	public ArrayList getSelectedTables(){
		ArrayList selectedValues = new ArrayList();
		
		for (int i = 0; i < lstSelected.rowSize(); i++) {
			selectedValues.add(lstSelected.get(i));
		}
			
		return selectedValues;
	}
	
	/**
	 * Same copy for the left-hand list of tables still available.
	 */
	public ArrayList getActualTables(){
		ArrayList actualTable = new ArrayList();
		for (int i = 0; i < lstObjects.rowSize(); i++) {
			actualTable.add(lstObjects.get(i));
		}
		return actualTable;
	}

	public boolean isTruncateTablesAdded() {
		return isTruncateTablesAdded;
	}
	
	public boolean isTruncateTablesRemoved() {
		return isTruncateTablesRemoved;
	}
}
