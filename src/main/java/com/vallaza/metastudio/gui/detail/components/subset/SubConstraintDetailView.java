/*
 * Shows a Constraint read-only in two tabs: "General Information" with name, type and enabled
 * state, and "Objects" with column tables. For a referential constraint, the Objects tab places
 * the referenced constraint's side to the left of the child's side. Each navigation button first
 * calls applyValues and, only on success, fires an activate ModelChangeEvent for a table or
 * constraint. applyValues commits table edits, validates the name and the columns, and fires
 * DiagramChangeEvent updates for changed constraints. The builders share the field cButton and
 * change its insets between buttons, so button spacing depends on the order of the addComponent
 * calls.
 */
package com.vallaza.metastudio.gui.detail.components.subset;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.DiagramChangeEvent;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.model.ConstraintColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.NullActionListener;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class SubConstraintDetailView  extends AbstractDetailView implements FocusListener {

	private static final long serialVersionUID = 1L;
	/**
	 * These are the combo box choices for column 1 (Type) of each column table.
	 */
	private static final String[] TYPE_VALUES = {"Column", "Constant"};
	
	/**
	 * Shown on the parent buttons and in the type label when the referenced table or constraint
	 * names are unknown.
	 */
	private static final String NOT_AVAILABLE_ABBR = "[n/a]";
	
	private Constraint constraint;
	/**
	 * Set only in buildReferentialConstraint, so it stays null for non-referential constraints;
	 * applyValues skips its parent-side checks when it is null.
	 */
	private Constraint refConstraint;
	
	private JLabel lName;
	private JTextField tName;
	private JLabel lType;
	private JTextField tType;
	private JCheckBox cbEnabled;
	
	private JLabel lChild;
	private JButton btnChildTable;
	
	private JLabel lParent;
	private JButton btnParentTable;
	
	private JLabel lParentConstraint;
	private JButton btnParentConstraint;
	private JLabel lParentConstraintType;
	
	private MetaTable tblParentColumns;
	private MetaTable tblChildColumns;
	
	/**
	 * Shared by buildTab2 and buildReferentialConstraint; its insets are reassigned before buttons
	 * are added.
	 */
	private GridBagConstraints cButton = GridBagFactory.getLabelConstraints();
	
	
	/**
	 * Constructs an instance of <code>SubConstraintDetailView</code> for the specified object.
	 * 
	 * @param parentFrame parent frame in which detail is shown
	 * @param constraint the <code>Constraint</code> object which is viewed
	 */
	public SubConstraintDetailView(MetaMainFrame parentFrame, Constraint constraint)
	{
		super(parentFrame, constraint);

		this.constraint = constraint;
		
        // The view listens to its own focus too, so focusGained marks the constraint as the
        // focused model object.
        addFocusListener(this);
		
		init();
		
		buildTabs(parentFrame);
		if(isBlocking){
			setComponentBlocking(new JComponent[]{this.tName, this.tType, this.cbEnabled, this.tblParentColumns, this.tblChildColumns});
		}
		
		requestFocusInWindow();
	}
	
	
	protected void init() {
		lName = new JLabel("Name");
		tName = new JTextField(constraint.getName());
		// Name, type and enabled state are shown but cannot be edited here.
		tName.setEditable(false);
		tName.addFocusListener(this);
		this.tName.addPropertyChangeListener(new PropertyChangeListener(){
		    public void propertyChange(PropertyChangeEvent pce){        	
		    	// A property change on the name field requests focus for the whole view.
		    	requestFocusInWindow();
		    	             
		    }
		});
		// The name field's document gets a DocumentValidationFilter built with 30.
		ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(30)); 
		
		this.tName.addActionListener(new NullActionListener());
			
		lType = new JLabel("Type");
		tType = new JTextField(constraint.getType().toString());
		tType.setEditable(false);
		
		cbEnabled = new JCheckBox("Enabled");
		cbEnabled.setSelected(constraint.isEnabled());
		cbEnabled.setEnabled(false);
		
		lChild = new JLabel("Child: ");
		lParent = new JLabel("Parent: ");
		lParentConstraint = new JLabel("Relationship: ");
	}
	

	protected void buildTabs(MetaMainFrame parentFrame){
		add("General Information", buildTab1());
		add("Objects", buildTab2());
	}
	
	private JPanel buildTab1(){
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);
		
		addComponent(lName, firstTabPanel, gridbag, cLabel);
		addComponent(tName, firstTabPanel, gridbag, cText);
		addComponent(lType, firstTabPanel, gridbag, cLabel);
		addComponent(tType, firstTabPanel, gridbag, cText);
		addComponent(new JLabel(), firstTabPanel, gridbag, cLabel);
		addComponent(cbEnabled, firstTabPanel, gridbag, cText);
		addComponent(new JPanel(), firstTabPanel, gridbag, cFull);
	
		return firstTabPanel;
	}
	
	private JPanel buildTab2(){
		GridBagLayout gridbag = new GridBagLayout();
		JPanel secondTabPanel = new JPanel(gridbag);
			
		cButton.insets = new Insets(2, 0, 2, 0);
		
		// For referential constraints, a disabled blank button and a blank label take the first
		// row. The child side then has two rows above its table, matching the Parent and
		// Relationship rows on the parent side.
		if (constraint.isReferential()) {
			JButton btn = new JButton(" ");
			btn.setMargin(new Insets(0,2,0,2));
			btn.setContentAreaFilled(false);
			btn.setEnabled(false);
			addComponent(btn, secondTabPanel, gridbag, cButton);
			addComponent(new JLabel(" "), secondTabPanel, gridbag, cText);
			// After the spacer row, the Child button gets no top inset, keeping only the 2-pixel
			// bottom inset.
			cButton.insets = new Insets(0, 0, 2, 0);
		}
		addComponent(lChild, secondTabPanel, gridbag, cLabel);
		// The child button is labelled with the table that owns this constraint, getParentTable().
		btnChildTable = new JButton(constraint.getParentTable().getName());
		// The font is one point smaller than the button's default, for example 12 to 11.
		btnChildTable.setFont(btnChildTable.getFont().deriveFont(btnChildTable.getFont().getSize2D()-1));
		btnChildTable.setMargin(new Insets(0,2,0,2));
		btnChildTable.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Navigation happens only if the current values apply; on failure the view stays
				// open with its error shown.
				if (applyValues()) {
					EventManager.fireEvent(new ModelChangeEvent(constraint.getParentTable(), ModelChangeEvent.TYPE_ACTIVATE));
				}
			}
		});
		addComponent(btnChildTable, secondTabPanel, gridbag, cButton);
		addComponent(new JLabel(" "), secondTabPanel, gridbag, cText);
		
		JPanel pnlTable = new JPanel(new BorderLayout());
		tblChildColumns = initConstraintTable(constraint);
		pnlTable.add(new JScrollPane(tblChildColumns), BorderLayout.CENTER);
		addComponent(pnlTable, secondTabPanel, gridbag, cFull);
		
		if (constraint.isReferential()) {
			// For referential constraints, the child panel is wrapped in a horizontal box beside
			// the parent panel.
			return buildReferentialConstraint(secondTabPanel);
		}
		return secondTabPanel;
	}
	
	/**
	 * Builds an Order/Type/Name column table over the constraint's column list, with a combo box
	 * of TYPE_VALUES in the Type column.
	 */
	private MetaTable initConstraintTable(Constraint pConstraint) {
		MetaTableModel model = new ConstraintColumnsModel(pConstraint, pConstraint.getColumns(), new String[] {"Order", "Type", "Name"}, new int[] {0, 1, 2});
		MetaTable pTable = new MetaTable(model);
		pTable.setColumnSize(new int[] {0});
		
		BuildJComponentHelper.buildComboBoxInTable(pTable, 1, Arrays.asList(TYPE_VALUES));
		
		return pTable;
	}

	private JPanel buildReferentialConstraint(JPanel childPanel) {
		JPanel referentialPanel = new JPanel();
		referentialPanel.setLayout(new BoxLayout(referentialPanel, BoxLayout.X_AXIS));		
		GridBagLayout gridbag = new GridBagLayout();
		JPanel parentPanel = new JPanel(gridbag);
		
		// The referenced constraint is read once here and kept for applyValues.
		refConstraint = constraint.getRefConstraint();
		if (refConstraint != null) {
			btnParentTable = new JButton(constraint.getRefConstraint().getParentTable().getName());
			btnParentTable.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					if (applyValues()) {
						// The referenced constraint is looked up again at click time, not taken
						// from the refConstraint field.
						EventManager.fireEvent(new ModelChangeEvent(constraint.getRefConstraint().getParentTable(), ModelChangeEvent.TYPE_ACTIVATE));
					}
				}
			});
			btnParentConstraint = new JButton(refConstraint.getName());
			btnParentConstraint.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					if (applyValues()) {
						EventManager.fireEvent(new ModelChangeEvent(constraint.getRefConstraint(), ModelChangeEvent.TYPE_ACTIVATE));
					}
				}
			});
			lParentConstraintType = new JLabel("(" + refConstraint.getType().toString() + ")");
			// The parent column table exists only when a referenced constraint is found; otherwise
			// tblParentColumns stays null.
			tblParentColumns = initConstraintTable(refConstraint);
		} else {
			// Without a referenced constraint, the buttons show the stored reference names, or
			// "[n/a]" when those are null, and are disabled.
			btnParentTable = new JButton(constraint.getRefTableName() != null ? constraint.getRefTableName() : NOT_AVAILABLE_ABBR);
			btnParentTable.setEnabled(false);
			btnParentConstraint = new JButton(constraint.getRefConstraintName() != null ? constraint.getRefConstraintName() : NOT_AVAILABLE_ABBR);
			btnParentConstraint.setEnabled(false);
			lParentConstraintType = new JLabel("(" + NOT_AVAILABLE_ABBR + ")");
		}
		
		addComponent(lParent, parentPanel, gridbag, cLabel);
		
		btnParentTable.setFont(btnParentTable.getFont().deriveFont(btnParentTable.getFont().getSize2D()-1));
		btnParentTable.setMargin(new Insets(0,2,0,2));		
		
		// The insets are reset to top and bottom 2, because buildTab2 leaves the top inset at 0
		// for referential constraints.
		cButton.insets = new Insets(2, 0, 2, 0);
		addComponent(btnParentTable, parentPanel, gridbag, cButton);
		
		addComponent(new JLabel(" "), parentPanel, gridbag, cText);
		addComponent(lParentConstraint, parentPanel, gridbag, cLabel);
		btnParentConstraint.setFont(btnParentConstraint.getFont().deriveFont(btnParentConstraint.getFont().getSize2D()-1));
		btnParentConstraint.setMargin(new Insets(0,2,0,2));	
		cButton.insets = new Insets(0, 0, 2, 0);
		addComponent(btnParentConstraint, parentPanel, gridbag, cButton);
		addComponent(lParentConstraintType, parentPanel, gridbag, cText);
		if (refConstraint != null) {
			JPanel pnlTable = new JPanel(new BorderLayout());
			pnlTable.add(new JScrollPane(tblParentColumns), BorderLayout.CENTER);
			addComponent(pnlTable, parentPanel, gridbag, cFull);
		} else {
			// Replaces the parent column table when no referenced constraint was found.
			addComponent(new JLabel("column data not available"), parentPanel, gridbag, cFull);
		}
		referentialPanel.add(parentPanel);
		referentialPanel.add(childPanel);
		return referentialPanel;
	}
	
	
	/**
	 * Creates a <code>ConstraintColumn</code> of the specified data type at row.
	 * <p>
	 * dataType 6 creates a column of this constraint, dataType 7 a column
	 * of the referenced constraint; any other type creates nothing.
	 * 
	 * @param dataType the data <code>int</code>
	 * @param row the row where the object should be created
	 * @return the created object
	 */
	public OrderedChangeableObject createModelObject(int dataType, int row)
	{
		ConstraintColumn column;
		try
		{
			switch(dataType)
			{
			case 6:
				column = new ConstraintColumn(constraint, null, row);
				break;
			case 7:
				column = new ConstraintColumn(constraint.getRefConstraint(), null, row);
				break;
			default:
				return null;
			}
			return column;
		}
		catch(MetaException e)
		{
			// A MetaException from the ConstraintColumn constructor is logged and null is
			// returned, the same result the caller gets for an unknown type.
			MetaLogging.error(getClass(), "createModelObject", "Could not create constraint column: " + e.getMessage());
			return null;
		}
	}
	
	
	public boolean applyValues() {
		// Open cell edits in both tables are committed first; if either table refuses, nothing is
		// applied.
		if (!stopCellEditing(new JTable[] {tblParentColumns, tblChildColumns})) {
			return false;
		}
		
		if (!MetaUtil.equals(constraint.getName(), tName.getText() ))
		{
			// A changed name is checked against the constraints of the owning table, and focus
			// returns to the field on failure. A valid name is stored right away, so it stays
			// changed even if a later check in this method returns false.
			if (!MetaUtil.checkName(tName.getText(), constraint, constraint.getParentTable().getConstraints(), "Constraint", parentFrame))
			{
				tName.requestFocus();
				return false;
			}
			constraint.setName(tName.getText().trim());
			constraint.setChangedItself(true);
		}		

		// Each check below shows its error dialog and returns false on the first failure, in this
		// order: table values, child columns, parent columns, then row counts.
		if (!checkValues(new JTable[] {tblParentColumns, tblChildColumns})) {
			return false;
		}
		
		if (!constraint.hasColumnTypeChild()) {
			JOptionPane.showMessageDialog(parentFrame, "The relationship must have at least one column.", 
					"Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (refConstraint != null && !refConstraint.hasColumnTypeChild()) {
			JOptionPane.showMessageDialog(parentFrame, "The relationship must have at least one column.", 
					"Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Runs only when a parent table exists; for example, 2 parent rows against 3 child rows is
		// rejected.
		if (tblParentColumns != null && tblParentColumns.getRowCount() != tblChildColumns.getRowCount()) {
			JOptionPane.showMessageDialog(parentFrame, "The relationship must have the same number of parent and child objects.", 
					"Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Update events are fired only for constraints marked changed; with no changes the method
		// just returns true.
		if (constraint.isChanged()) {
			EventManager.fireEvent(new DiagramChangeEvent(constraint, ModelChangeEvent.TYPE_UPDATE));
		}
		if (refConstraint != null && refConstraint.isChanged()) {
			EventManager.fireEvent(new DiagramChangeEvent(refConstraint, ModelChangeEvent.TYPE_UPDATE));
		}
		
		return true;
	}

    public void focusGained(FocusEvent fe) {
        // Marks this view's constraint as focused and records the view as the root frame's last
        // focused component.
        setFocusedModelObject(constraint);
        
        MetaMainFrame mainFrame=MetaMainFrame.getRootFrame();
        mainFrame.setLastFocussedComponent(this);
    }
    
    
    public void focusLost(FocusEvent fe) {

    }
}
