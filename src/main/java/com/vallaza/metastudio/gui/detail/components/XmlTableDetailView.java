/*
 * Builds the detail view of an XML table, extending the inherited table view with a columns tab
 * that holds three linked tables: the table's columns on top, and below them the lookups of the
 * selected column on the left and the lookup columns of its last lookup on the right.
 * createTranslationsModel and createIlmLookupColumnsTable build fresh models for the lower tables
 * from a chosen Column, and createModelObject serves the Insert button of the right table. Both
 * createIlmLookupColumnsTable and createModelObject read the selected row of tblColumns, so a
 * column must be selected before lookup columns can be derived. applyValues commits open edits and
 * validates all three tables before handing over to the superclass.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.TableColumnTranslationModel;
import com.vallaza.metastudio.gui.detail.components.model.XmlLookupColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.XmlTableColumnsModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ColumnTableCellEditor;
import com.vallaza.metastudio.gui.detail.components.util.ColumnsListSelectionListener;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Detail view of an XML table. The columns tab additionally shows the lookups
 * used for column translation and their lookup columns.
 */
public class XmlTableDetailView extends TableDetailView {

	private static final long serialVersionUID = 1L;
	// ILM
	protected MetaTable tblTranslations;
	/**
	 * Lookup columns of the selected column's last lookup, shown lower right; it is the only table
	 * passed to setComponentBlocking by the constructor, and its column 0 gets a combo box of the
	 * referenced table's columns.
	 */
	protected MetaTable tblTranslateTo;
	/**
	 * Error shown by createModelObject when Insert is pressed for a column that has no lookups.
	 */
	protected final static String CANNOT_CREATE_LOOKUP_COLUMNS = "Cannot create lookup columns without creating alteast one Lookup";

	public XmlTableDetailView(MetaMainFrame parentFrame, Table table) {

		super(parentFrame, table);
		// In blocking mode tblColumns is explicitly enabled while tblTranslateTo alone is blocked;
		// the selection in tblColumns is what the lower tables are derived from.
		if (isBlocking()) {
			tblColumns.setEnabled(true);
			setComponentBlocking(new JComponent[] { tblTranslateTo });
		}
	}

	public MetaTable getTblTranslateTo() {
		return tblTranslateTo;
	}

	public MetaTable getTblTranslations() {
		return tblTranslations;
	}

	public MetaTable getTblColumns() {
		return tblColumns;
	}

	/**
	 * Second tab - columns. It is similar to TableDetailView with extra
	 * tables for ILMLookups and ILMLookupColumns
	 */
	@Override
	protected JPanel buildTab2() {

		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);
		// Both models get the five headers Name, Type, Primary, Nullable and Translation; in
		// blocking mode the index array also holds 4, so it names every column instead of the
		// first four.
		MetaTableModel model = new XmlTableColumnsModel(table,
				table.getColumns(), new String[] { "Name", "Type", "Primary",
						"Nullable", "Translation" }, new int[] { 0, 1, 2, 3 },
				this);
		// ILM Translations
		if (isBlocking) {
			model = new XmlTableColumnsModel(table, table.getColumns(),
					new String[] { "Name", "Type", "Primary", "Nullable",
							"Translation" }, new int[] { 0, 1, 2, 3, 4 }, this);
			tblColumns = new MetaTable(model);
		} else {
			tblColumns = new MetaTable(model);
		}

		JScrollPane tab2ScrollPane = new JScrollPane(tblColumns);
		// Single selection keeps at most one column as the source for the lookup tables below; the
		// methods that read getSelectedRow rely on that.
		tblColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		List<Column> columns = this.table.getColumns();
		ListSelectionModel rowSM = tblColumns.getSelectionModel();
		// The listener gets the same column list the model shows, so a selected row index maps
		// directly to a Column through table.getColumns().
		rowSM.addListSelectionListener(new ColumnsListSelectionListener(
				columns, this));

		// Column 4, Translation, is edited with a ColumnTableCellEditor built on that same column
		// list.
		tblColumns.getColumnModel().getColumn(4)
				.setCellEditor(new ColumnTableCellEditor(columns, this));
		tblColumns.setColumnSize(new int[] { 2, 3, 4 });
		// Add Scroll pane to be used
		addComponent(tab2ScrollPane, firstTabPanel, gridbag, cFull);

		// ILM Second section
		addComponent(tab2Section2(), firstTabPanel, gridbag, cFull);

		return firstTabPanel;
	}

	/**
	 * Bottom section of second Tab
	 */
	protected JPanel tab2Section2() {
		// Main panel
		JPanel section2 = new JPanel(new GridBagLayout());
		GridBagConstraints gridBag = new GridBagConstraints();
		// Constraints
		gridBag.fill = GridBagConstraints.BOTH;
		// With fill BOTH and weightx 1 for the left panel and 0.25 for the right, spare width is
		// split 4 to 1; for example 500 spare pixels give 400 to the lookups and 100 to the lookup
		// columns.
		gridBag.weightx = 1;
		gridBag.weighty = 1;
		section2.add(tab2Section2Left(), gridBag);
		// The same constraints object is reused, so the right panel keeps fill and weighty and
		// only its weightx changes; gridx stays RELATIVE, placing it beside the left panel.
		gridBag.weightx = 0.25;
		section2.add(tab2Section2Right(), gridBag);

		return section2;
	}

	/**
	 * Return the Left Panel of Second Tab
	 */
	protected JPanel tab2Section2Left() {

		JPanel leftPanel = new JPanel(new BorderLayout());
		// Table
		MetaTableModel model = createLookupTableModel(null, null);

		// The model starts with a null column and null data; createTranslationsModel later builds
		// real ones through the same helper, so headers and flags stay identical.
		this.tblTranslations = new MetaTable(model);
		tblTranslations.setColumnSize(new int[] { 2 });
		this.tblTranslations.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Cell Editor
		PopupCellEditor refTableAlias = new PopupCellEditor(parentFrame,
				this.isBlocking, new String[] { "Parent Table Alias" },
				new int[] { 2 });
		PopupCellEditor parentTableAlias = new PopupCellEditor(parentFrame,
				this.isBlocking, new String[] { "Ref Table Alias" },
				new int[] { 3 });
		// Columns 2 and 3, the two alias columns, each get a PopupCellEditor that shares the
		// view's blocking flag and is given the header label and index of the column it edits.
		tblTranslations.getColumnModel().getColumn(2)
				.setCellEditor(refTableAlias);
		tblTranslations.getColumnModel().getColumn(3)
				.setCellEditor(parentTableAlias);

		JScrollPane translatePane = new JScrollPane(tblTranslations);
		leftPanel.add(translatePane, BorderLayout.CENTER);

		return leftPanel;
	}

	/**
	 * Return the Right View of Second Tab
	 */
	protected JPanel tab2Section2Right() {

		JPanel rightPanel = new JPanel(new BorderLayout());
		// Placeholder model with no lookup, data or column; its two headers match those used in
		// createIlmLookupColumnsTable and createModelObject, so swapping models keeps the layout.
		MetaTableModel model2 = new XmlLookupColumnsModel(null, null, null,
				new String[] { "Display Column", "De-Reference" }, new int[] {});
		tblTranslateTo = new MetaTable(model2);
		tblTranslateTo.setColumnSize(new int[] { 1 });
		this.tblTranslateTo
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The De-Reference column, index 1, is edited with this table's own columns, while column
		// 0 gets its choices later from the referenced table.
		tblTranslateTo
				.getColumnModel()
				.getColumn(1)
				.setCellEditor(
						new ColumnTableCellEditor(this.table.getColumns(), this));

		JScrollPane translateToPane = new JScrollPane(tblTranslateTo);
		rightPanel.add(translateToPane, BorderLayout.CENTER);

		// Create Buttons
		addActionBtnComponent(tblTranslateTo, ButtonEditor.INSERT_UP_DOWN_REMOVE,
				rightPanel, 14, this);

		return rightPanel;
	}

	/**
	 * Create Lookup Table Model
	 */
	public MetaTableModel createTranslationsModel(Column column) {
		List data = null;
		// A null column yields a model with null data, the same shape as the initial placeholder
		// in tab2Section2Left.
		data = (column == null) ? null : column.getIlmLookups();
		return createLookupTableModel(column, data);

	}

	/**
	 * Create the Lookup Column table model
	 */
	public MetaTableModel createIlmLookupColumnsTable(Column column) {
		List data = null;
		XmlLookup lookup = null;
		// Precondition: a row is selected in tblColumns, because its index is used directly on
		// table.getColumns().
		Column currentColumn = table.getColumns().get(
				tblColumns.getSelectedRow());
		if (column != null && column.getIlmLookups() != null
				&& column.getIlmLookups().size() > 0) {
			// Only the last lookup of the column feeds this table; with lookups A, B and C the
			// rows are C's lookup columns.
			lookup = column.getIlmLookups().get(
					column.getIlmLookups().size() - 1);
			data = lookup.getLookupColumns();
			// Without a meta constraint the combo box in column 0 is not rebuilt here.
			if (lookup.getMetaConstraint() != null) {
				String refSchemaName = lookup.getMetaConstraint()
						.getRefSchemaName();
				String refTableName = lookup.getMetaConstraint()
						.getRefTableName();
				// The referenced table is found through this table's schema, its product family
				// version, and the constraint's schema and table names.
				Schema refSchema = table.getParentSchema()
						.getParentProductFamilyVersion()
						.getSchemaByName(refSchemaName);
				Table refTable = refSchema.getTableByName(refTableName);
				BuildJComponentHelper.buildComboBoxInTable(this.tblTranslateTo, 0,
						refTable.getColumns());
			}
		}
		// When the column has no lookups, lookup and data stay null and an empty model is still
		// returned.
		return new XmlLookupColumnsModel(lookup, data, currentColumn, new String[] {
				"Display Column", "De-Reference" }, new int[] {});

	}

	/**
	 * Method used by Insert button ilm Second Tab
	 */
	@Override
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		XmlLookupColumn lookupColumn = null;
		// With no selected column there is nothing to attach a lookup column to, so null is
		// returned without a message.
		if (tblColumns.getSelectedRow() == -1)
			return null;
		Column currentColumn = table.getColumns().get(
				tblColumns.getSelectedRow());
		List ilmLookups = null;
		XmlLookup lookup = null;
		Column column;
		column = table.getColumns().get(tblColumns.getSelectedRow());
		ilmLookups = column.getIlmLookups();
		// A null or empty lookup list shows CANNOT_CREATE_LOOKUP_COLUMNS and returns null.
		if (ilmLookups == null || ilmLookups.size() == 0) {
			parentFrame.showErrorMessage(CANNOT_CREATE_LOOKUP_COLUMNS);
			return lookupColumn;
		}
		// As in createIlmLookupColumnsTable, the new row belongs to the last lookup of the
		// selected column.
		lookup = (XmlLookup) ilmLookups.get(ilmLookups.size() - 1);
		// A lookup without a meta constraint has no referenced schema and table names, so nothing
		// is created and null is returned.
		if (lookup.getMetaConstraint() != null) {
			String refSchemaName = lookup.getMetaConstraint().getRefSchemaName();
			String refTableName = lookup.getMetaConstraint().getRefTableName();
			Schema refSchema = table.getParentSchema()
					.getParentProductFamilyVersion()
					.getSchemaByName(refSchemaName);
			Table refTable = refSchema.getTableByName(refTableName);
			BuildJComponentHelper.buildComboBoxInTable(this.tblTranslateTo, 0,
					refTable.getColumns());
			// The new XmlLookupColumn receives the insert row, and tblTranslateTo's model is
			// replaced with a fresh one over the lookup's columns.
			lookupColumn = new XmlLookupColumn(lookup, null, row);
			tblTranslateTo.setModel(new XmlLookupColumnsModel(lookup, lookup
					.getLookupColumns(), currentColumn, new String[] {
					"Display Column", "De-Reference" }, new int[] {}));
		}
		return lookupColumn;
	}

	/*
	 * Add-on - method for creating lookup table model with differnt Cell
	 * Editor/Renderer
	 */
	private TableColumnTranslationModel createLookupTableModel(Column column,
			List data) {
		// Four headers; the two int arrays and this view go to TableColumnTranslationModel, with
		// column 1, Constraint, the only index in the second array.
		return new TableColumnTranslationModel(column, data, new String[] {
				"Table.Column", "Constraint", "Parent Table Alias",
				"Ref Table Alias" }, new int[] {}, new int[] { 1 }, this);
	}

	/**
	 * Xml Override to check lookup and second lookup for validations
	 */
	@Override
	public boolean applyValues() {
		// Open editors in the two lookup tables are stopped first so typed values reach the models
		// before checkValues reads them; if stopping fails nothing is applied.
		if (!stopCellEditing(new JTable[] { tblTranslations, tblTranslateTo }))
			return false;
		// All three tables are checked, tblColumns included, and only when every check passes does
		// the superclass apply its own values.
		if (!checkValues(new JTable[] { tblColumns, tblTranslations,
				tblTranslateTo })) {
			return false;
		}
		return super.applyValues();
	}
}
