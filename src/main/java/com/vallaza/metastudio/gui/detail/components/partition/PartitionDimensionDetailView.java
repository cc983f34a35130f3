/*
 * Provides the editing panel for one partition Dimension: a single "General Information" tab with
 * name, description, dimension type, data type and interim column name fields above a table of the
 * dimension's parameters. init reads the current values and the database lookups into the
 * controls. buildTab1 lays them out and attaches combo listeners, so later selections rebuild the
 * parameter rows or prefill the column name. applyValues validates the edited fields and writes
 * back only what changed, marking the dimension as changed. The model-change and focus callbacks
 * have empty bodies.
 */
package com.vallaza.metastudio.gui.detail.components.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.ModelChangeListener;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionDimensionParametersModel;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.detail.components.util.TableCellStringEditor;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.PartitionDimensionProduct;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.partition.Dimension;
import com.vallaza.metastudio.model.partition.DimensionParameters;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The view is its own ModelChangeListener and FocusListener, and the parameter table model
 * receives the view through the comp field.
 */
public class PartitionDimensionDetailView extends AbstractDetailView implements ModelChangeListener, FocusListener {

    private static final long serialVersionUID = 1L;
    /**
     * The edited model object. init reads every initial value from it, and applyValues writes the
     * validated edits back into it.
     */
    private Dimension dimension;
    private JLabel lName;
    private JTextField tName;
    private JLabel lDescription;
    private JTextField tDescription;
    private JComboBox cmbDimensionTypes;
    private JComboBox cmbDataTypes;
    /**
     * Holds the meaning of the dimension type selected in init. init uses it to decide which
     * data-type entry to drop.
     */
    protected String dimensionType;
    protected String dataType;
    private MetaTable tblDimParameters;
    /**
     * Reassigned by buildTab1, buildTab2 and the constructor. The combo listeners read this field
     * at event time, so they act on whichever model it points to then.
     */
    private MetaTableModel dimensionParametersModel;
    private ButtonRenderer btnRenderer;
    private static final String DIMENSION_TYPE_LOOKUP = "DIMENSION_TYPE";
    private static final String DIMENSION_DATA_TYPE_LOOKUP = "DIMENSION_DATA_TYPE";
    /**
     * Passed to insertRow when the type listener rebuilds rows, because "this" inside the
     * anonymous listener would be the listener itself.
     */
    private AbstractDetailView comp = this;
    private JPanel separatePanel;
    /**
     * Database lookup list for data types, possibly trimmed by one entry depending on the initial
     * dimension type.
     */
    private ArrayList<Lookup> dataTypes;
    private JLabel lColumnName;
    private JTextField tColumnName;

    /**
     * init must run before buildTabs, because buildTab1 places the components init creates.
     */
    public PartitionDimensionDetailView (final MetaMainFrame parentFrame, Dimension dimension) {
        super (parentFrame, dimension);
        this.dimension = dimension;
        // The combo listeners are attached later in buildTab1, so the selections made here do not
        // fire them and do not rebuild the existing parameter rows.
        init();
        buildTabs (parentFrame);

        // isBlocking comes from the superclass. When it is set, the name, description, both combos
        // and the parameter table are passed to setComponentBlocking together.
        if (isBlocking)
            setComponentBlocking (new JComponent[]{tName, tDescription, cmbDimensionTypes, cmbDataTypes,
                    tblDimParameters});

        // This builds a second model, and the field is then pointed back at the model held by
        // tblDimParameters so the listeners work on the table's own model.
        dimensionParametersModel = new PartitionDimensionParametersModel (
                this,
                dimension,
                dimension.getDimensionParameters(),
                new String[]{"Name"},
                new int[]{});
        dimensionParametersModel = (MetaTableModel)tblDimParameters.getModel();


    }

    /**
     * Fills the text fields from the dimension and loads both combos from the database lookups,
     * each with a blank Lookup at index 0.
     */
    protected void init() {
        lName = new JLabel ("Name");

        tName = new JTextField (dimension.getDimensionName());
        tName.setText (dimension.getDimensionName());
        lDescription = new JLabel ("Description");
        tDescription = new JTextField (dimension.getDescription());

        cmbDimensionTypes = new JComboBox();
        cmbDataTypes = new JComboBox();
        // When this lookup call returns null, the combo gets no entries at all, not even the blank
        // one.
        ArrayList<Lookup> dimTypes = Lookup.getDbLookup().getAll (DIMENSION_TYPE_LOOKUP);
        int selectedIndexForDimensionType = 0;
        int selectedIndexForDataType = 0;
        int i = 0;
        int j = 0;
        if (dimTypes != null) {

            Iterator<Lookup> dataIt = dimTypes.iterator();

            // The blank placeholder takes index 0, so counting for real entries starts at 1. For
            // lookups [A, B] with a stored type matching B's code, A gets index 1 and B gets 2,
            // and 2 is selected.
            Lookup lkp = new Lookup(DIMENSION_TYPE_LOOKUP, null, 0L, "", "");
            cmbDimensionTypes.addItem (lkp);
            i++;
            while (dataIt.hasNext()) {
                Object entry = dataIt.next();
                cmbDimensionTypes.addItem (entry);
                // The match is on the lookup code, case-insensitively. If no code matches, index 0
                // (the blank entry) stays selected. If several match, the last one wins.
                if (((Lookup)entry).getLookupCode().equalsIgnoreCase (dimension.getDimensionType()))
                    selectedIndexForDimensionType = i;
                i++;


            }
        }
        cmbDimensionTypes.setSelectedIndex (selectedIndexForDimensionType);
        // Takes the meaning, not the code, of the selected item. For the blank placeholder this is
        // whatever meaning that Lookup reports.
        dimensionType = ((Lookup)cmbDimensionTypes.getSelectedItem()).getMeaning();

        dataTypes = Lookup.getDbLookup().getAll (DIMENSION_DATA_TYPE_LOOKUP);
        // The data-type list depends on the initial dimension type: LIST drops the first lookup
        // entry and RANGE drops the third one (index 2), before the combo is filled.
        if (dimensionType.equalsIgnoreCase ("LIST"))
            dataTypes.remove (0);
        if (dimensionType.equalsIgnoreCase ("RANGE"))
            dataTypes.remove (2);
        if (dataTypes != null) {

            Iterator<Lookup> dataTypeIT = dataTypes.iterator();

            // Same layout as the dimension-type combo: a blank entry at index 0, then the lookups,
            // and the selection is chosen by matching the stored data type against each code.
            Lookup lkp1 = new Lookup(DIMENSION_DATA_TYPE_LOOKUP, null, 0L, "", "");
            cmbDataTypes.addItem (lkp1);
            j++;
            while (dataTypeIT.hasNext()) {
                Object entry = dataTypeIT.next();
                cmbDataTypes.addItem (entry);
                if (((Lookup)entry).getLookupCode().equalsIgnoreCase (dimension.getDataType()))
                    selectedIndexForDataType = j;
                if (entry instanceof Lookup)
                    ;
                j++;
            }
        }
        cmbDataTypes.setSelectedIndex (selectedIndexForDataType);
        // dataType keeps the meaning of the selected data type, in the same way as dimensionType.
        dataType = ((Lookup)cmbDataTypes.getSelectedItem()).getMeaning();
        lColumnName = new JLabel ("Interim Table Column Name");
        tColumnName = new JTextField (dimension.getDimensionColumnName());
    }

    /**
     * Only one tab is added. buildTab2, which would add a parameter table with action buttons, is
     * not called from here.
     */
    protected void buildTabs (MetaMainFrame parentFrame) {
        add ("General Information", buildTab1 (parentFrame));
    }

    /**
     * Lays out label/field pairs with the inherited cLabel/cText constraints. It then adds the
     * parameter table and wires the combo listeners that keep the parameter rows and column name
     * in step with the selections.
     */
    private JPanel buildTab1 (MetaMainFrame parentFrame) {
        GridBagLayout gridbag = new GridBagLayout();
        JPanel firstTabPanel = new JPanel (gridbag);
        addComponent (lName, firstTabPanel, gridbag, cLabel);
        addComponent (tName, firstTabPanel, gridbag, cText);
        addComponent (lDescription, firstTabPanel, gridbag, cLabel);
        addComponent (tDescription, firstTabPanel, gridbag, cText);
        addComponent (new JLabel ("Dimension Type"), firstTabPanel, gridbag, cLabel);
        addComponent (cmbDimensionTypes, firstTabPanel, gridbag, cText);
        addComponent (new JLabel ("Data Type"), firstTabPanel, gridbag, cLabel);
        addComponent (cmbDataTypes, firstTabPanel, gridbag, cText);
        addComponent (lColumnName, firstTabPanel, gridbag, cLabel);
        addComponent (tColumnName, firstTabPanel, gridbag, cText);
        addComponent (new JPanel(), firstTabPanel, gridbag, cFull);
        // Shows two columns, Name and Parameter Type. The trailing {1} is passed through to the
        // model unchanged.
        dimensionParametersModel = new PartitionDimensionParametersModel (
                this,
                dimension,
                dimension.getDimensionParameters(),
                new String[]{"Name", "Parameter Type"},
                new int[]{1});
        tblDimParameters = new MetaTable (dimensionParametersModel);
        // Both columns use the same string editor settings.
        tblDimParameters.getColumnModel().getColumn (0).setCellEditor (new TableCellStringEditor (240, false));
        tblDimParameters.getColumnModel().getColumn (1).setCellEditor (new TableCellStringEditor (240, false));
        firstTabPanel.add (new JScrollPane (tblDimParameters), cFull);
        separatePanel = new JPanel();
        addComponent (separatePanel, firstTabPanel, gridbag, cFull);
        //----------------------------------- ----actionlistener for combobox dimension type
        cmbDimensionTypes.addActionListener (new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed (java.awt.event.ActionEvent e) {

                // A blank or null selection means no dimension type, so every existing parameter
                // is flagged deleted and all rows are removed.
                JComboBox cb = (JComboBox)e.getSource();
                if (cb.getSelectedItem() == null || cb.getSelectedItem().toString().isEmpty()) {
                    List<?> dpList = (List<?>)dimensionParametersModel.getData();
                      for (Object obj : dpList) {
                          DimensionParameters dp = (DimensionParameters)obj;
                          // The flag is set before the list is cleared, so the removed parameter
                          // objects still carry the deleted state after they leave the table's
                          // data.
                          dp.setDeleted();
                      }

                    dimensionParametersModel.getData().clear();
                    tblDimParameters.revalidate();
                }

                else {
                    // After this the data-type combo holds plain strings instead of Lookup
                    // objects. applyValues copes with both because it only uses toString on the
                    // selection.
                    if (cb.getSelectedItem().toString().equalsIgnoreCase ("LIST")) {
                        DefaultComboBoxModel dataTypesModel = new DefaultComboBoxModel (new Object[]{
                                "", "NUMBER", "STRING"});

                        cmbDataTypes.setModel (dataTypesModel);

                        List<?> dpList = (List<?>)dimensionParametersModel.getData();
                        for (Object obj : dpList) {
                            DimensionParameters dp = (DimensionParameters)obj;
                            dp.setDeleted();
                        }
                        dimensionParametersModel.getData().clear();
                        // Code 33 is the case that createModelObject turns into a
                        // DimensionParameters. LIST ends up with exactly one row, for example for
                        // dimension "REGION": name REGION_TO and type TO.
                        dimensionParametersModel.insertRow (0, comp, 33);
                        JComboBox cmbParamType = new JComboBox();
                        cmbParamType.setModel (new DefaultComboBoxModel (new Object[]{"TO"}));
                        // The parameter name comes from the dimension's stored name, not from the
                        // name text field, so an unapplied name edit is not reflected.
                        dimensionParametersModel.setValueAt (dimension.getName().concat ("_TO"), 0, 0);
                        dimensionParametersModel.setValueAt ("TO", 0, 1);
                        tblDimParameters.revalidate();

                    }
                    // RANGE offers DATE and NUMBER and gets two rows. For a dimension named "SALE"
                    // these are SALE_FROM/FROM in row 0 and SALE_TO/TO in row 1.
                    if (cb.getSelectedItem().toString().equalsIgnoreCase ("RANGE")) {
                        DefaultComboBoxModel dataTypesModel = new DefaultComboBoxModel (new Object[]{
                                "", "DATE", "NUMBER"});

                        cmbDataTypes.setModel (dataTypesModel);

                        List<?> dpList = (List<?>)dimensionParametersModel.getData();
                        for (Object obj : dpList) {
                            DimensionParameters dp = (DimensionParameters)obj;
                            dp.setDeleted();
                        }
                        dimensionParametersModel.getData().clear();
                        // Rows are inserted at 0 and then 1 before their cells are filled, so the
                        // setValueAt calls below address existing rows.
                        dimensionParametersModel.insertRow (0, comp, 33);
                        dimensionParametersModel.insertRow (1, comp, 33);
                        dimensionParametersModel.setValueAt (dimension.getName().concat ("_FROM"), 0, 0);
                        dimensionParametersModel.setValueAt (dimension.getName().concat ("_TO"), 1, 0);
                        dimensionParametersModel.setValueAt ("FROM", 0, 1);
                        dimensionParametersModel.setValueAt ("TO", 1, 1);
                        tblDimParameters.revalidate();

                    }
                }

            }
        });

        //----------------------------------- ----actionlistener for combobox data type
        cmbDataTypes.addActionListener (new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed (java.awt.event.ActionEvent e) {

                // Choosing DATE prefills the interim column name with MAX_DATE, and any other
                // non-blank data type empties it. A blank selection leaves the field unchanged.
                JComboBox comboBoxDataType = (JComboBox)e.getSource();

                if (!(comboBoxDataType.getSelectedItem() == null) && !comboBoxDataType.getSelectedItem().toString().isEmpty()) {
                    if (comboBoxDataType.getSelectedItem().toString().equalsIgnoreCase ("DATE")) {
                        tColumnName.setText ("MAX_DATE");

                    } else
                        tColumnName.setText ("");

                }
            }

        });

        return firstTabPanel;
    }




    public void addActionBtnComponent (JPanel firstTabPanel) {

    }

    // FocusListener interface implementation
    public void focusGained (FocusEvent e) {

    }

    public void focusLost (FocusEvent e) {

    }

    /**
     * Returns the row object behind the table's selection, or null for a null or empty table. Any
     * exception raised while looking up the selected row is logged and also yields null.
     */
    public ModelObject getSelectedObject (JTable table) {
        if (table == null || table.getModel().getRowCount() <= 0)
            return null;
        try {
            return (ModelObject)((MetaTableModel)table.getModel()).getData().get (table.getSelectedRow());
        } catch (Exception ex) {
            MetaLogging.error (getClass(), "getSelectedObject", ex);
            return null;
        }
    }


    /**
     * Builds a parameter table with Insert/Up/Down/Remove buttons and keeps the returned renderer
     * in btnRenderer.
     */
    private JPanel buildTab2() {
        JPanel secondTabPanel = new JPanel (new BorderLayout());


        dimensionParametersModel = new PartitionDimensionParametersModel (
                this,
                dimension,
                dimension.getDimensionParameters(),
                new String[]{"Name", "Parameter Type"},
                new int[]{});
        tblDimParameters = new MetaTable (dimensionParametersModel);
        tblDimParameters.getColumnModel().getColumn (0).setCellEditor (new TableCellStringEditor (240, false));
        tblDimParameters.getColumnModel().getColumn (1).setCellEditor (new TableCellStringEditor (240, false));
        secondTabPanel.add (new JScrollPane (tblDimParameters), BorderLayout.CENTER);
        btnRenderer =
                addActionBtnComponent (tblDimParameters, ButtonEditor.INSERT_UP_DOWN_REMOVE, secondTabPanel, 33, this);

        return secondTabPanel;
    }

    /**
     * Returns an empty panel that stacks its children vertically.
     */
    private JPanel getButtonPanel() {
        GridBagConstraints cButtonPanel = GridBagFactory.getTextConstraints();
        cButtonPanel.gridwidth = GridBagConstraints.REMAINDER;
        cButtonPanel.weightx = 0.0;
        JPanel btnPanel = new JPanel();
        btnPanel.setLayout (new javax.swing.BoxLayout (btnPanel, javax.swing.BoxLayout.Y_AXIS));
        return btnPanel;
    }

    /**
     * Factory for new table rows. Only code 33 yields an object, a DimensionParameters tied to
     * this dimension at the given row; every other code returns null.
     */
    public OrderedChangeableObject createModelObject (int dataType, int row) {
        switch (dataType) {
            case 33:
                return new DimensionParameters (dimension, row);
            default:
                return null;
        }
    }

    /**
     * Disables every button the renderer reports. btnRenderer is set only by buildTab2 or
     * setBtnRenderer, so one of them must have run first.
     */
    public void disabledAllBtns() {
        ButtonRenderer.ImageIconBtn imgBtns[] = btnRenderer.getTableBtns();
        for (int i = 0; i < imgBtns.length; i++) {
            imgBtns[i].setEnabled (false);
        }
    }

    // validates the mandatory fields
    private static boolean checkMandatoryField (String text, Dimension dimension, String msgFieldType, Component parentFrame) {
        // check if text input of any of text fields is empty
        if ((text.length() == 0 || text.isEmpty()) && msgFieldType != null) {
            // Checks the raw, untrimmed text for emptiness; the surrounding condition already
            // requires msgFieldType to be non-null here. With a null msgFieldType the empty check
            // is skipped, and a duplicate name still makes the method return false, without a
            // dialog.
            if (msgFieldType != null) {
                JOptionPane.showMessageDialog (parentFrame, "The " + msgFieldType + " cannot be empty.",
                        "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        // check if the dimension name is already exists
        if (dimension.getParent() != null && dimension.getParent() instanceof PartitionDimensionProduct) {
            // Uniqueness is only checked when the parent is a PartitionDimensionProduct. Names are
            // compared after trimming, so a sibling named "Region " blocks a new name "Region".
            List<Dimension> siblings = ((PartitionDimensionProduct)dimension.getParent()).getDimensions();
            if (siblings != null && siblings.size() > 0) {
                text = MetaUtil.getNotNullTrimmedString (text);
                for (ModelObject sibling : siblings) {
                    // The identity test skips the dimension being edited, so keeping its own name
                    // never counts as a duplicate.
                    if (sibling != dimension
                            && MetaUtil.equals (MetaUtil.getNotNullTrimmedString (sibling.getName()), text)) {
                        if (msgFieldType != null) {
                            JOptionPane.showMessageDialog (parentFrame, "A " + msgFieldType + " with name " + text +
                                    " already exists.", "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Ends any open cell edit first; if that fails, nothing is written. Fields are then checked in
     * a fixed order, and the first failure focuses its control and returns false. Fields checked
     * before that failure may already have been written to the dimension.
     */
    public boolean applyValues() {

        if (!stopCellEditing (new JTable[]{tblDimParameters}))
            return false;
        if (dimension != null) {

            // The name is validated and stored only when it differs from the model. It is stored
            // trimmed, so typing "abc " over a stored "abc" counts as a change and saves "abc".
            if (!MetaUtil.equals (dimension.getName(), tName.getText())) {
                if (!checkMandatoryField (tName.getText(), dimension, "Dimension Name", parentFrame)) {
                    tName.requestFocusInWindow();
                    return false;
                }
                dimension.setDimensionName (tName.getText().trim());
                dimension.setChangedItself (true);
            }
            if (!MetaUtil.equals (dimension.getDescription(), tDescription.getText())) {
                dimension.setDescription (tDescription.getText().trim());
                dimension.setChangedItself (true);
            }
            if (cmbDimensionTypes != null) {
                Object selectedDimensionType = cmbDimensionTypes.getSelectedItem();
                // The stored type is compared with the selection's text. When they differ, the
                // text is converted back to a lookup code before it is stored.
                if (!MetaUtil.equals (dimension.getDimensionType(), selectedDimensionType.toString().trim())) {
                    if (!checkMandatoryField (selectedDimensionType.toString().trim(), "Dimension Type", parentFrame)) {
                        cmbDimensionTypes.requestFocusInWindow();
                        return false;
                    }
                    dimension.setDimensionType (getSelectedStringFromComboBox (selectedDimensionType.toString().trim(),
                            DIMENSION_TYPE_LOOKUP));
                    dimension.setChangedItself (true);
                     String dimType = selectedDimensionType.toString().trim();
                      if(dimType != null && !dimType.isEmpty() && dimType.equalsIgnoreCase("LIST")){
                      }
                     if(dimType.equalsIgnoreCase("RANGE")){
                     }


                }
                // Runs whether or not the type changed, so a blank type selection always blocks
                // applying.
                if(selectedDimensionType.toString().trim() == null || selectedDimensionType.toString().trim().isEmpty())  {
                    JOptionPane.showMessageDialog (parentFrame, "The Dimension Type cannot be empty.",
                            "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // The data type follows the same pattern as the dimension type: convert to a code
                // on change, and always reject a blank selection.
                if (cmbDataTypes != null) {
                    Object selectedDataType = cmbDataTypes.getSelectedItem();
                    if (!MetaUtil.equals (dimension.getDataType(), selectedDataType.toString().trim())) {
                        if (!checkMandatoryField (selectedDataType.toString().trim(), "Data Type", parentFrame)) {
                            cmbDataTypes.requestFocusInWindow();
                            return false;
                        }
                        dimension.setDataType (getSelectedStringFromComboBox (selectedDataType.toString().trim(),
                                DIMENSION_DATA_TYPE_LOOKUP));
                        dimension.setChangedItself (true);
                    }
                    if(selectedDataType.toString().trim() == null || selectedDataType.toString().trim().isEmpty())  {
                        JOptionPane.showMessageDialog (parentFrame, "The Data Type cannot be empty.",
                                "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
            // The column name is rewritten when the stored one is null or empty, when the field
            // differs, or when the dimension name is TIME (case-insensitive). In each of these
            // cases the field must be non-empty.
            if(dimension.getDimensionColumnName() == null || dimension.getDimensionColumnName().equalsIgnoreCase("") ||
                    !MetaUtil.equals (dimension.getDimensionColumnName(), tColumnName.getText()) || dimension.getDimensionName().equalsIgnoreCase("TIME")) {
                if (!checkMandatoryField (tColumnName.getText(), "Column Name", parentFrame)) {
                    tColumnName.requestFocusInWindow();
                    return false;
                }
                dimension.setDimensionColumnName (tColumnName.getText().trim());
                dimension.setChangedItself (true);
            }

        }
        return true;
    }



    /**
     * Turns a displayed meaning back into its lookup code by reloading the lookups of the given
     * type and finding the entry with that meaning. A null or blank meaning gives null without
     * querying. If no entry matches, the result is whatever Lookup.getLookupCode returns for the
     * unmatched lookup.
     */
    private String getSelectedStringFromComboBox (String desc, String lookupType) {
        String returnVal = null;
        if (desc != null && !"".equals (desc.trim())) {
            List<Lookup> lookupList = Lookup.getDbLookup().getAll (lookupType);
            Lookup lookup = Lookup.getLookupByMeaning (desc, lookupList);
            returnVal = Lookup.getLookupCode (lookup);
            return returnVal;
        } else
            return returnVal;
    }

    public void handleCreate (ModelObject object, ModelObject parent) {
    }

    @Override
    public void handleUpdate (ModelObject object) {
    }

    @Override
    public void handleDelete (ModelObject object) {
    }

    @Override
    public void handleActivate (ModelObject source, ModelObject message) {
    }

    /**
     * Empty-only variant with no sibling duplicate check, used for the combo selections and the column name.
     */
    private static boolean checkMandatoryField (String text, String msgFieldType, Component parentFrame) {
        // check if text input of any of text fields is empty
        if (text.length() == 0 || text.isEmpty()) {
            if (msgFieldType != null) {
                JOptionPane.showMessageDialog (parentFrame, "The " + msgFieldType + " cannot be empty.",
                        "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        return true;
    }

    /**
     * Null until buildTab2 or setBtnRenderer assigns it.
     */
    public ButtonRenderer getBtnRenderer() {
        return btnRenderer;
    }

    public void setBtnRenderer(ButtonRenderer btnRenderer) {
        this.btnRenderer = btnRenderer;
    }
}
