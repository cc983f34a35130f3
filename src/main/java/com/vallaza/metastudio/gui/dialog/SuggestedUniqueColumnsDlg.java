/*
 * Shows a modal dialog listing profiled uniqueness results as checkable rows. The results come
 * from a profile, from every profile of a product family version, from a schema or from a table.
 * Each constructor loads them into availableUniqueConstraints and then calls initDialog, which
 * builds the UniqueColumnsModel, a row sorter with a regex filter, a header check box and a Submit
 * button, and then shows the dialog. Because the dialog is modal, setVisible(true) blocks, so a
 * constructor returns only after the dialog closes; the caller then reads isSubmitted and
 * getSelectedUniqueConstraints. If loading throws a MetaException, the error is logged and shown
 * and initDialog is skipped.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.CheckBoxHeader;
import com.vallaza.metastudio.gui.detail.components.model.UniqueColumnsModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Profile;
import com.vallaza.metastudio.model.am.ProfiledUniqueness;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MetaException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class SuggestedUniqueColumnsDlg extends JDialog {
    private static final long serialVersionUID = 1L;
    private JTable table;
    private JPanel topPanel;
    private JScrollPane scrollPane;
    private JTextField tFind = new JTextField(20);
    private TableRowSorter<UniqueColumnsModel> sorter;
    /**
     * Filled by a constructor before initDialog runs; initDialog reads it to choose the columns
     * and to build the model.
     */
    private List<ProfiledUniqueness> availableUniqueConstraints = new ArrayList<ProfiledUniqueness>();
    private ModelObject parentObject;
    /**
     * Computed in initDialog; it is true when no result has a positive unique percentage, which
     * drops the Uniqueness% column.
     */
    private boolean uniquePercentageEmpty = false;
    private MetaMainFrame mainFrame;
    /**
     * Defaults to false; only the Submit button sets it to true.
     */
    private boolean submitted;
    /**
     * Assigned only in initDialog, so it stays null when a constructor's load failed.
     */
    private UniqueColumnsModel model = null;

    public SuggestedUniqueColumnsDlg(MetaMainFrame mainFrame,
                                     Profile profile) {
        super(mainFrame, "View Unique Columns");

        this.parentObject = profile;

        this.mainFrame = mainFrame;

        try {
            // Results are loaded on the profile before getUniquenessResults is read; a failure
            // here skips initDialog, so no dialog appears.
            profile.loadUniquenessResults();
            this.availableUniqueConstraints.addAll(profile
                    .getUniquenessResults());

            initDialog();
        } catch (MetaException e) {
            MetaLogging.error(getClass(), "Constructor",
                    "frame, pfv",
                    e);
            mainFrame.showErrorMessage(e.getMessage());
        }
    }

    public SuggestedUniqueColumnsDlg(MetaMainFrame mainFrame,
                                     ProductFamilyVersion pfv) {
        super(mainFrame, "View Unique Columns");
        this.parentObject = pfv;
        this.mainFrame = mainFrame;

        try {

            pfv.loadProfiles();
            List<Profile> profiles = pfv.getProfiles();

            // Merges the results of every profile of the version into one list.
            for (Profile profile : profiles) {
                profile.loadUniquenessResults();
                this.availableUniqueConstraints.addAll(profile
                        .getUniquenessResults());
            }
            initDialog();
        } catch (MetaException e) {
            MetaLogging.error(getClass(), "Constructor",
                    "frame, pfv",
                    e);
            mainFrame.showErrorMessage(e.getMessage());
        }
    }

    public SuggestedUniqueColumnsDlg(MetaMainFrame mainFrame, Schema schema) {
        super(mainFrame, "View Unique Columns");
        this.mainFrame = mainFrame;
        this.parentObject = schema;

        try {
            schema.loadProfiledUniquenessResults();
            this.availableUniqueConstraints.addAll(schema
                    .getUniquenessResults());

            initDialog();
        } catch (MetaException e) {
            MetaLogging.error(getClass(), "Constructor",
                    "frame, schema, pfv",
                    e);
            mainFrame.showErrorMessage(e.getMessage());
        }
    }

    public SuggestedUniqueColumnsDlg(MetaMainFrame mainFrame, Table table,
                                     ProductFamilyVersion pfv) {
        super(mainFrame, "View Unique Columns");
        this.mainFrame = mainFrame;
        // The parent object is the pfv rather than the table, so the model receives the version
        // and the ProductFamilyVersion branch in initDialog can add the schema combo box.
        this.parentObject = pfv;

        try {
            table.loadProfiledUniquenessResults();
            this.availableUniqueConstraints.addAll(table
                    .getUniquenessResults());

            initDialog();
        } catch (MetaException e) {
            MetaLogging.error(getClass(), "Constructor",
                    "frame, schema, pfv",
                    e);
            mainFrame.showErrorMessage(e.getMessage());
        }
    }

    private void initDialog() throws MetaException {
        getContentPane().setLayout(new BorderLayout());

        this.topPanel = new JPanel();
        this.topPanel.setLayout(new BorderLayout());

        JLabel lFind = new JLabel("Find");

        JPanel findPanel = new JPanel();
        findPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        findPanel.add(lFind);
        findPanel.add(tFind);

        JButton filter = new JButton("Filter");
        findPanel.add(filter);

        // A positive percentage on any result adds a fifth column, Uniqueness%, at index 4. A "_"
        // schema leaves column 1 (Schema) editable so it can be assigned; otherwise every column
        // but the check box at 0 is read-only.
        this.uniquePercentageEmpty = isUniquePercentageEmpty(this.availableUniqueConstraints);
        boolean schemaNameBlank = isSchemaNameBlank(this.availableUniqueConstraints);
        if (!this.uniquePercentageEmpty) {
            int[] readOnlyColumns = null;
            if (schemaNameBlank) {
                readOnlyColumns = new int[]{2, 3, 4};
            } else {
                readOnlyColumns = new int[]{1, 2, 3, 4};
            }

            this.model = new UniqueColumnsModel(this.parentObject, this.availableUniqueConstraints,
                    new String[]{"", "Schema", "Table", "Column", "Uniqueness%"}, readOnlyColumns);
        } else {
            int[] readOnlyColumns = null;
            if (schemaNameBlank) {
                readOnlyColumns = new int[]{2, 3};
            } else {
                readOnlyColumns = new int[]{1, 2, 3};
            }
            this.model = new UniqueColumnsModel(this.parentObject, this.availableUniqueConstraints,
                    new String[]{"", "Schema", "Table", "Column"},
                    readOnlyColumns);
        }
        this.table = new JTable(this.model);

        // Only a product family version with a "_" schema gets a combo box in column 1. It lists
        // the version's schema names and, unlike the relationships dialog, has no "_" entry.
        if (this.parentObject instanceof ProductFamilyVersion && schemaNameBlank) {
            ProductFamilyVersion pfv = (ProductFamilyVersion) this.parentObject;
            List<String> schemaNames = new ArrayList<String>();
            for (Schema schema : pfv.getSchemas()) {
                schemaNames.add(schema.getName());
            }
            BuildJComponentHelper.buildComboBoxInTable(this.table, 1, schemaNames);
        }
        this.table.setPreferredScrollableViewportSize(new Dimension(600, 400));
        this.table.setFillsViewportHeight(true);

        // The column 0 header becomes a check box that sets or clears the check box in every
        // visible row through MyItemListener.
        TableColumn tb = this.table.getColumnModel().getColumn(0);
        tb.setHeaderRenderer(new CheckBoxHeader(new MyItemListener()));

        initColumnSizes(this.table);

        // The sorter wraps the same model, so filtering hides rows in the view without removing
        // them from the model.
        this.sorter = new TableRowSorter<UniqueColumnsModel>(this.model);
        this.table.setRowSorter(this.sorter);

        this.scrollPane = new JScrollPane(this.table);

        this.topPanel.add(findPanel, BorderLayout.NORTH);
        this.topPanel.add(this.scrollPane, BorderLayout.SOUTH);

        // With the dialog modal, the setVisible(true) at the end blocks until dispose, and only
        // then does the constructor return.
        setModal(true);

        getContentPane().add(this.topPanel, BorderLayout.NORTH);

        JButton btnOk = new JButton("Submit");
        btnOk.setPreferredSize(new Dimension(100, 25));

        JLabel help = new JLabel();
        help.setText(EdmResourceBundle.getMessage("uniqueKeysHelpText"));
        help.setFont(btnOk.getFont());

        final SuggestedUniqueColumnsDlg dlg = this;

        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Set before dispose so that the caller, once setVisible returns, sees that Submit
                // was pressed.
                SuggestedUniqueColumnsDlg.this.submitted = true;
                dlg.dispose();
            }
        });
        
        filter.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				  // Empty text clears the filter; any other text is used as a regular expression
				  // tested against every column, so "Cust" keeps rows with that text in any cell.
				  String text = tFind.getText();
				  
				  if(text.length() == 0) {
					  sorter.setRowFilter(null);
				  } else {
					  sorter.setRowFilter(RowFilter.regexFilter(text));
				  }
			}
		});

        JPanel buttonPanel = new JPanel(new BorderLayout(10, 0));
        buttonPanel.add(new JLabel(" "), BorderLayout.WEST);
        buttonPanel.add(help, BorderLayout.CENTER);
        buttonPanel.add(btnOk, BorderLayout.EAST);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        setSize(600, 530);
        setLocationRelativeTo(this.mainFrame);
        setVisible(true);
    }

    /**
     * Sizes only column 0, the check box: its maximum width is capped at 25 pixels and its width
     * is set to 5.
     */
    private void initColumnSizes(JTable table) {
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setMaxWidth(25);
        column.setWidth(5);
    }

    /**
     * Reads the checked rows from the model; the result is meaningful once the constructor has
     * returned, as the modal dialog blocks until it is closed.
     */
    public List<ProfiledUniqueness> getSelectedUniqueConstraints() {
        return this.model.getSelectedUniqueConstraints();
    }

    public boolean isSubmitted() {
        return this.submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    /**
     * Returns true for an empty list or when no result is above zero; for example, percentages 0,
     * 85 return false at the second entry.
     */
    private boolean isUniquePercentageEmpty(List<ProfiledUniqueness> constraints) {
        boolean uniquePercentageEmpty = true;
        for (ProfiledUniqueness constraint : constraints) {
            if (constraint.getUniquePercentage() > 0) {
                uniquePercentageEmpty = false;
                break;
            }
        }
        return uniquePercentageEmpty;
    }

    /**
     * Reacts only to events from a button; the new checked state is written into column 0 of each
     * row.
     */
    private class MyItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            Object source = e.getSource();
            if (!(source instanceof AbstractButton)) {
                return;
            }
            boolean checked = e.getStateChange() == ItemEvent.SELECTED;
            // getRowCount counts view rows and setValueAt converts view indexes to model indexes,
            // so while a filter is active only the shown rows change.
            int y = SuggestedUniqueColumnsDlg.this.table.getRowCount();
            for (int x = 0; x < y; x++) {
                SuggestedUniqueColumnsDlg.this.table.setValueAt(checked, x, 0);
            }
        }
    }
    
	// "_" stands for a schema that has not been assigned yet
	private boolean isSchemaNameBlank(List<ProfiledUniqueness> constraints) {
		// Becomes true once any result's schema name is "_"; an empty list gives false. Each
		// result carries a single schema, unlike a relationship's parent and child pair.
		boolean schemaNameBlank = false;
		for (ProfiledUniqueness constraint : constraints) {
			if("_".equals(constraint.getSchemaName())) {
				schemaNameBlank = true;
				break;
			}
		}
		return schemaNameBlank;
	}

}
