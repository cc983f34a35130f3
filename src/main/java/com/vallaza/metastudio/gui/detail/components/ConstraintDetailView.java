/*
 * Shows one constraint in two tabs and writes edits back to it: "Basics" for name, type and
 * enabled state, and "Objects" for its column table. For a referential constraint, the Objects tab
 * also shows the referenced constraint's table and columns on the left, beside the child side. The
 * constructor runs init, then buildTabs, then blocking, because each step needs the components
 * made by the one before. Every navigation button runs applyValues first and fires an activate
 * event only if it returns true. On success, applyValues fires update events for whichever of the
 * two constraints changed. The shared cButton constraints are changed between placements, so their
 * insets depend on build order.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.DiagramChangeEvent;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.ConstraintColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.NullActionListener;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.arc.ArcEntity;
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

/**
 * diverse Einstellungsmoeglichkeiten fuer Constraints
 */
public class ConstraintDetailView extends AbstractDetailView implements FocusListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Choices for the combo box in the Type column of both column tables.
	 */
	private static final String[] TYPE_VALUES = new String[] { "Column", "Constant" };
	/**
	 * Shown on buttons and the type label when the referenced table, constraint or type cannot be
	 * resolved.
	 */
	private static final String NOT_AVAILABLE_ABBR = "[n/a]";

	/** Constraint, welches angezeigt / bearbeitet wird */
	private Constraint constraint;
	/** referenziertes Constraint */
	private Constraint refConstraint;
	/** Elternentitaet, der Table angehoert */
	private ArcEntity entity;

	private JLabel lName;
	private JTextField tName;
	private JLabel lType;
	private JTextField tType;
	private JCheckBox cbEnabled;
	/** Labels */
	private JLabel lChild, lParent, lParentConstraint, lParentConstraintType;
	/** Buttons */
	private JButton btnChildTable, btnParentTable, btnParentConstraint;
	/** Tabellen, in denen die Spalten von Parent- und Child-Constraint bearbeitet werden */
	private MetaTable tblParentColumns, tblChildColumns;

	/** Constraint-Parameter fuer Buttons */
	private GridBagConstraints cButton = GridBagFactory.getLabelConstraints();;

	/**
	 * @param parentFrame
	 *            das uebergeordnete MetaMainFrame
	 * @param constraint
	 *            das Constraint, welches angezeigt / bearbeitet werden soll
	 */
	public ConstraintDetailView(MetaMainFrame parentFrame, Constraint constraint) {
		// The superclass may already have set isBlocking; the line after next only adds reasons to
		// block.
		super(parentFrame, constraint);

		this.constraint = constraint;
		// The parent entity comes from the frame's current diagram, not from the constraint
		// itself.
		this.entity = parentFrame.getCurrentDiagram().getParentEntity();
		// The view becomes read-only if it was already blocking, if there is no parent entity, or
		// if that entity is blocked.
		this.isBlocking = isBlocking || entity == null || entity.isBlocked();

		// The view listens for its own focus, so focusGained marks this constraint as the focused
		// model object.
		this.addFocusListener(this);

		// init must come before buildTabs because the tabs place the fields init creates.
		init();
		buildTabs(parentFrame);

		if (this.isBlocking) {
			// tblParentColumns is still null here for non-referential constraints or when the
			// referenced constraint is missing.
			setComponentBlocking(new JComponent[] { tName, tType, cbEnabled, tblParentColumns, tblChildColumns });
		}

		// Asking for focus triggers focusGained, which registers the view with the main frame.
		this.requestFocusInWindow();
	}

	/**
	 * Initialisierung der Swing-Komponenten
	 */
	protected void init() {
		lName = new JLabel("Name");
		tName = new JTextField(constraint.getName());
		tName.addFocusListener(this);
		// Any property change on the name field moves focus back to the view itself.
		tName.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				ConstraintDetailView.this.requestFocusInWindow();
			}
		});
		// The name field's document gets a validation filter configured with 30, whereas
		// DefaultDetailView uses 50 for modules.
		ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(30));
		tName.addActionListener(new NullActionListener());

		lType = new JLabel("Type");
		// The type is shown read-only; no other code here lets it change.
		tType = new JTextField(constraint.getType().toString());
		tType.setEditable(false);

		cbEnabled = new JCheckBox("Enabled");
		// The checkbox starts from the model; applyValues writes it back only when it differs.
		cbEnabled.setSelected(constraint.isEnabled());

		lChild = new JLabel("Child: ");
		lParent = new JLabel("Parent: ");
		lParentConstraint = new JLabel("Relationship: ");
	}

	/**
	 * Erzeugt verschiedene Tabs, wobei die Tabs von der Art des jeweiligen Constraints abhaengen
	 * 
	 * @see AbstractDetailView#buildTabs(MetaMainFrame)
	 */
	protected void buildTabs(MetaMainFrame parentFrame) {
		add("Basics", buildTab1());
		add("Objects", buildTab2());
	}

	/*-----------------------------------------------------
	 * TAB 1: Basis-Informationen
	 * ----------------------------------------------------*/
	private JPanel buildTab1() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);

		addComponent(lName, firstTabPanel, gridbag, cLabel);
		addComponent(tName, firstTabPanel, gridbag, cText);

		addComponent(lType, firstTabPanel, gridbag, cLabel);
		addComponent(tType, firstTabPanel, gridbag, cText);

		// An empty label fills the label column, so the checkbox lines up with the text fields
		// above it.
		addComponent(new JLabel(), firstTabPanel, gridbag, cLabel);
		addComponent(cbEnabled, firstTabPanel, gridbag, cText);

		// A filler panel placed with cFull after the last row.
		addComponent(new JPanel(), firstTabPanel, gridbag, cFull);

		return firstTabPanel;
	}

	/*-----------------------------------------------------
	 * TAB 2: Objekte (Spalten des Constraints)
	 * ----------------------------------------------------*/
	private JPanel buildTab2() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel secondTabPanel = new JPanel(gridbag);

		// Reset here because buildReferentialConstraint leaves different insets on the shared
		// cButton.
		cButton.insets = new Insets(2, 0, 2, 0);

		// Falls es ein referenzielles Constraint ist...
		if (constraint.isReferential()) {
			// Button unsichtbar machen
			JButton btn = new JButton(" ");
			// This disabled, unfilled button and the blank label after it make a filler row. It
			// lines the child side up with the parent side, whose header has two rows (Parent and
			// Relationship).
			btn.setMargin(new Insets(0, 2, 0, 2));
			btn.setContentAreaFilled(false);
			btn.setEnabled(false);
			addComponent(btn, secondTabPanel, gridbag, cButton);

			addComponent(new JLabel(" "), secondTabPanel, gridbag, cText);

			cButton.insets = new Insets(0, 0, 2, 0);
		}

		addComponent(lChild, secondTabPanel, gridbag, cLabel);

		// Table
		btnChildTable = new JButton(constraint.getParentTable().getName());
		// The button font is one point smaller than the default, e.g. 12.0 becomes 11.0.
		btnChildTable.setFont(btnChildTable.getFont().deriveFont(btnChildTable.getFont().getSize2D() - 1.0F));
		btnChildTable.setMargin(new Insets(0, 2, 0, 2));
		btnChildTable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Pending edits must pass applyValues before the owning table is activated, so
				// invalid input blocks navigation.
				if (ConstraintDetailView.this.applyValues()) {
					EventManager.fireEvent(new ModelChangeEvent(constraint.getParentTable(), ModelChangeEvent.TYPE_ACTIVATE));
				}
			}
		});
		addComponent(btnChildTable, secondTabPanel, gridbag, cButton);

		addComponent(new JLabel(" "), secondTabPanel, gridbag, cText);
		JPanel pnlTable = new JPanel(new BorderLayout());
		tblChildColumns = initConstraintTable(constraint);
		pnlTable.add(new JScrollPane(tblChildColumns), BorderLayout.CENTER);
		// The 6 given here as the action type matches case 6 in createModelObject, which adds
		// columns to this constraint.
		addActionBtnComponent(tblChildColumns, ButtonEditor.INSERT_UP_DOWN_REMOVE, pnlTable, 6, this);
		addComponent(pnlTable, secondTabPanel, gridbag, cFull);

		// Falls es ein referenzielles Constraint ist...
		if (constraint.isReferential()) {
			// The finished child panel goes into a combined panel, with the parent side on the
			// left.
			return buildReferentialConstraint(secondTabPanel);
		}
		return secondTabPanel;
	}

	/**
	 * Erzeugt eine MetaTable fuer die Spalten eines Constraints
	 * 
	 * @param pConstraint
	 *            das Constraint, auf dessen Spalten die Table eingestellt wird
	 * @return die erzeugte Table
	 */
	private MetaTable initConstraintTable(Constraint pConstraint) {
		// Columns are Order, Type and Name. The model is built on the given constraint's own
		// column list.
		MetaTableModel model = new ConstraintColumnsModel(pConstraint, pConstraint.getColumns(), new String[] { "Order", "Type", "Name" }, new int[] { 0 });
		MetaTable pTable = new MetaTable(model);
		// first column is order number of column
		pTable.setColumnSize(new int[] { 0 });

		// Combo-Box fuer die Type-Spalte
		BuildJComponentHelper.buildComboBoxInTable(pTable, 1, Arrays.asList(TYPE_VALUES));
		return pTable;
	}

	/**
	 * Baut das komplette Panel zusammen, das fuer referenzielle Constraints benoetigt wird
	 * 
	 * @param childPanel
	 *            Panel mit den Objekten fuer das Child-Constraint
	 * @return das zusammengesetzte Panel
	 */
	private JPanel buildReferentialConstraint(JPanel childPanel) {
		JPanel referentialPanel = new JPanel();
		// X_AXIS puts parent and child side by side, in the order they are added below.
		referentialPanel.setLayout(new BoxLayout(referentialPanel, BoxLayout.X_AXIS));

		/*-----------------------------------------------------
		 * PARENT Constraint
		 * ----------------------------------------------------*/
		GridBagLayout gridbag = new GridBagLayout();
		JPanel parentPanel = new JPanel(gridbag);

		// Stored in a field, because applyValues uses it to check columns and fire update events.
		refConstraint = constraint.getRefConstraint();
		// Infos, falls ein referenziertes Constraint existiert...
		if (refConstraint != null) {
			// The button is labelled with the name of the referenced constraint's owning table.
			btnParentTable = new JButton(constraint.getRefConstraint().getParentTable().getName());
			btnParentTable.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (ConstraintDetailView.this.applyValues()) {
						// Like the child button, this activates the table only after applyValues
						// succeeds.
						EventManager.fireEvent(new ModelChangeEvent(constraint.getRefConstraint().getParentTable(), ModelChangeEvent.TYPE_ACTIVATE));
					}
				}
			});

			btnParentConstraint = new JButton(refConstraint.getName());
			btnParentConstraint.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (ConstraintDetailView.this.applyValues()) {
						EventManager.fireEvent(new ModelChangeEvent(constraint.getRefConstraint(), ModelChangeEvent.TYPE_ACTIVATE));
					}
				}
			});

			lParentConstraintType = new JLabel("(" + refConstraint.getType().toString() + ")");

			// die Tabelle fuer die Parent-Spalten
			tblParentColumns = initConstraintTable(refConstraint);
		} else {
			// ...ansonsten einen Default-Wert einsetzen.
			btnParentTable = new JButton(constraint.getRefTableName() != null ? constraint.getRefTableName() : NOT_AVAILABLE_ABBR);
			btnParentTable.setEnabled(false);

			btnParentConstraint = new JButton(constraint.getRefConstraintName() != null ? constraint.getRefConstraintName() : NOT_AVAILABLE_ABBR);
			btnParentConstraint.setEnabled(false);

			lParentConstraintType = new JLabel("(" + NOT_AVAILABLE_ABBR + ")");
		}

		// Construct GUI
		addComponent(lParent, parentPanel, gridbag, cLabel);

		btnParentTable.setFont(btnParentTable.getFont().deriveFont(btnParentTable.getFont().getSize2D() - 1.0F));
		btnParentTable.setMargin(new Insets(0, 2, 0, 2));
		// These insets match the ones buildTab2 uses, so both sides' first button rows line up.
		cButton.insets = new Insets(2, 0, 2, 0);
		addComponent(btnParentTable, parentPanel, gridbag, cButton);

		addComponent(new JLabel(" "), parentPanel, gridbag, cText);

		addComponent(lParentConstraint, parentPanel, gridbag, cLabel);
		btnParentConstraint.setFont(btnParentConstraint.getFont().deriveFont(btnParentConstraint.getFont().getSize2D() - 1.0F));
		btnParentConstraint.setMargin(new Insets(0, 2, 0, 2));

		cButton.insets = new Insets(0, 0, 2, 0);
		addComponent(btnParentConstraint, parentPanel, gridbag, cButton);
		addComponent(lParentConstraintType, parentPanel, gridbag, cText);

		// Table anzeigen
		if (refConstraint != null) {
			JPanel pnlTable = new JPanel(new BorderLayout());
			pnlTable.add(new JScrollPane(tblParentColumns), BorderLayout.CENTER);
			// Action type 7 matches case 7 in createModelObject, which adds columns to the
			// referenced constraint.
			addActionBtnComponent(tblParentColumns, ButtonEditor.INSERT_UP_DOWN_REMOVE, pnlTable, 7, this);

			addComponent(pnlTable, parentPanel, gridbag, cFull);
		} else {
			// Without a referenced constraint, no parent column table is shown at all.
			addComponent(new JLabel("column data not available"), parentPanel, gridbag, cFull);
		}

		// Panels zusammenfuegen
		referentialPanel.add(parentPanel);
		referentialPanel.add(childPanel);

		return referentialPanel;
	}

	/**
	 * Erzeugt fuer einen bestimmten Action-Type ein neues ModelObject und gibt dies zurueck
	 * 
	 * @return abhaengig von dataType wird in einem bestimmten Bereich ein neues ModelObject erzeugt.
	 * @see AbstractDetailView#createModelObject(int,int)
	 */
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		try {
			// dataType is the number each table was registered with in addActionBtnComponent: 6
			// for the child table, 7 for the parent table.
			switch (dataType) {
			// Spalte auf Child-Seite hinzufuegen
			case 6:
				return new ConstraintColumn(constraint, null, row);
			// Spalte auf Parent-Seite hinzufuegen
			case 7:
				// Reached only from the parent table, which exists only when getRefConstraint()
				// returned non-null.
				return new ConstraintColumn(constraint.getRefConstraint(), null, row);
			}
		} catch (MetaException e) {
			// The failure is only logged, and control falls through to the null return.
			MetaLogging.error(this.getClass(), "createModelObject", "Could not create constraint column: " + e.getMessage());
		}

		// Also returned for any dataType other than 6 or 7.
		return null;
	}

	/**
	 * @return Rueckgabewert, ob die Aktion ausgefuehrt werden durfte (abhaengig von applyValues())
	 * @see AbstractDetailView#applyValues()
	 */
	public boolean applyValues() {
		// stop any current cell editing...(if necessary)
		if (!stopCellEditing(new JTable[] { tblParentColumns, tblChildColumns })) {
			// Open cell edits are committed or rejected first; the checks below would otherwise
			// see stale table values.
			return false;
		}

		// Namen uebernehmen...
		if (!MetaUtil.equals(constraint.getName(), tName.getText())) {
			// Uniqueness is checked against the constraints of the same owning table. On failure,
			// focus returns to the field.
			if (!MetaUtil.checkName(tName.getText(), constraint, constraint.getParentTable().getConstraints(), "Constraint", parentFrame)) {
				tName.requestFocus();
				return false;
			}
			constraint.setName(tName.getText().trim());
			constraint.setChangedItself(true);
		}

		// Status uebernehmen...
		if (constraint.isEnabled() != cbEnabled.isSelected()) {
			constraint.setEnabled(cbEnabled.isSelected());
			constraint.setChangedItself(true);
		}

		// Werte Uebernehmen...
		if (!checkValues(new JTable[] { tblParentColumns, tblChildColumns })) {
			return false;
		}

		// Constraint muss mindestens via Constraintcolumns definiert sein.
		if (!(constraint.hasColumnTypeChild() && (refConstraint == null || refConstraint.hasColumnTypeChild()))) {
			JOptionPane.showMessageDialog(parentFrame, "The relationship must have at least one column.", "Schema Workbench", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Dasselbe fuer referentielle Constraints (Anzahl Child / Parent-Spalten muss gleich sein)
		if (tblParentColumns != null) {
			// Parent and child columns pair up by count; for example, 2 child rows against 1
			// parent row is rejected.
			if (tblParentColumns.getRowCount() != tblChildColumns.getRowCount()) {
				JOptionPane.showMessageDialog(parentFrame, "The relationship must have the same number of parent and child objects.", "Schema Workbench",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// changehandling
		if (constraint.isChanged()) {
			// Events are fired only for constraints that report changes, so an unchanged apply
			// stays silent.
			EventManager.fireEvent(new DiagramChangeEvent(constraint, ModelChangeEvent.TYPE_UPDATE));
		}
		if (refConstraint != null && refConstraint.isChanged()) {
			EventManager.fireEvent(new DiagramChangeEvent(refConstraint, ModelChangeEvent.TYPE_UPDATE));
		}

		return true;
	}

	/**
	 * Both the view and the name field use this listener, so focusing either registers the
	 * constraint and this view.
	 */
	public void focusGained(FocusEvent fe) {
		setFocusedModelObject(constraint);
		MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();
		mainFrame.setLastFocussedComponent(this);
	}

	public void focusLost(FocusEvent fe) {

	}
}
