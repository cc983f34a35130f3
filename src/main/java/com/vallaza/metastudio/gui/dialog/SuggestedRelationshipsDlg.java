/*
 * Shows a modal dialog listing profiled relationships taken from a profile, from every profile of
 * a product family version, from a schema or from a table, with one checkable row per
 * relationship. Each constructor loads the relationships into availableRelationships and then
 * calls initDialog. initDialog builds the RelationshipModel, a row sorter with a regex filter, a
 * header check box and a Submit button, and then shows the dialog. Because the dialog is modal,
 * setVisible(true) blocks, so a constructor returns only after the dialog closes; the caller then
 * reads isSubmitted and getSelectedRelationships. If loading throws a MetaException, the error is
 * logged and shown and initDialog never runs.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.CheckBoxHeader;
import com.vallaza.metastudio.gui.detail.components.model.RelationshipModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Profile;
import com.vallaza.metastudio.model.am.ProfiledRelationship;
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
import java.util.regex.PatternSyntaxException;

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

public class SuggestedRelationshipsDlg  extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled by a constructor before initDialog runs; initDialog reads it to choose the columns
	 * and to build the model.
	 */
	private List<ProfiledRelationship> availableRelationships = new ArrayList<ProfiledRelationship>();
	private JTable table;
	private JPanel topPanel;
	private JScrollPane scrollPane;
	private JTextField tFind = new JTextField(20);
	private TableRowSorter<RelationshipModel> sorter;
	private MetaMainFrame mainFrame;
	/**
	 * Only the Submit button sets this to true; closing the dialog any other way leaves it false.
	 */
	private boolean submitted = false;
	private ModelObject parentObject;
	/**
	 * Assigned only in initDialog, so it stays null when a constructor's load failed.
	 */
	private RelationshipModel model = null;

	public SuggestedRelationshipsDlg(MetaMainFrame mainFrame, Profile profile) {
		super(mainFrame);
		this.mainFrame = mainFrame;
		this.parentObject = profile;
		try {
			// Relationships are loaded on the profile before getRelationships is read; a
			// MetaException here skips initDialog, so no dialog appears.
			profile.loadRelationships();
			this.availableRelationships.addAll(profile.getRelationships());

			initDialog();
		} catch (MetaException e) {
			MetaLogging.error("SuggestedRelationshipsDlg", "constructor",
					"mainFrame, pfv", e);
			mainFrame.showErrorMessage(e.getMessage());
		}
	}

	public SuggestedRelationshipsDlg(MetaMainFrame mainFrame,
			ProductFamilyVersion pfv) {
		super(mainFrame);
		this.mainFrame = mainFrame;
		this.parentObject = pfv;
		try {

			pfv.loadProfiles();
			List<Profile> profiles = pfv.getProfiles();

			// Merges the relationships of every profile of the version into one list, so the table
			// shows them all together.
			for (Profile profile : profiles) {
				profile.loadRelationships();
				this.availableRelationships.addAll(profile.getRelationships());
			}
			initDialog();
		} catch (MetaException e) {
			MetaLogging.error("SuggestedRelationshipsDlg", "constructor",
					"mainFrame, pfv", e);
			mainFrame.showErrorMessage(e.getMessage());
		}
	}

	public SuggestedRelationshipsDlg(MetaMainFrame mainFrame, Schema schema) {
		super(mainFrame);
		this.mainFrame = mainFrame;
		this.parentObject = schema;
		try {
			schema.loadDependents();
			schema.loadProfiledRelationships();
			this.availableRelationships.addAll(schema
					.getProfiledRelationShips());

			initDialog();
		} catch (MetaException e) {
			MetaLogging.error("SuggestedRelationshipsDlg", "constructor",
					"mainFrame, pfv", e);
			mainFrame.showErrorMessage(e.getMessage());
		}
	}

	public SuggestedRelationshipsDlg(MetaMainFrame mainFrame, Table table) {
		super(mainFrame);
		this.mainFrame = mainFrame;
		this.parentObject = table;
		try {
			table.loadDependents();
			table.loadProfiledRelationships();
			this.availableRelationships.addAll(table
					.getProfiledRelationShips());

			initDialog();
		} catch (MetaException e) {
			MetaLogging.error("SuggestedRelationshipsDlg", "constructor",
					"mainFrame, pfv", e);
			mainFrame.showErrorMessage(e.getMessage());
		}
	}

	/**
	 * Delegates to the model, which holds the check-box state; the result is meaningful once the
	 * constructor has returned, since the modal dialog blocks until it is closed.
	 */
	public List<ProfiledRelationship> getSelectedRelationships() {
		return model.getSelectedRelationships();
	}

	public boolean isSubmitted() {
		return this.submitted;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

	private void initDialog() throws MetaException {
		getContentPane().setLayout(new BorderLayout());

		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());

		JLabel lFind = new JLabel("Find");

		JPanel findPanel = new JPanel();
		findPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		findPanel.add(lFind);
		findPanel.add(tFind);

		JButton filter = new JButton("Filter");
		findPanel.add(filter);

		// A positive overlap percentage on any relationship adds an eighth column, "Inclusion %",
		// at index 7; otherwise there are seven columns. A "_" schema leaves schema columns 1 and
		// 4 editable so they can be assigned; otherwise every column except the check box at 0 is
		// read-only.
		boolean overlapPercentageEmpty = isOverlapPercentageEmpty(availableRelationships);
		boolean schemaNameBlank = isSchemaNameBlank(availableRelationships);
		if (!overlapPercentageEmpty) {
			int[] readOnlyColumns = null;
			if(schemaNameBlank) {
				readOnlyColumns = new int[] { 2, 3, 5, 6, 7};
			} else {
				readOnlyColumns = new int[] { 1, 2, 3, 4, 5, 6, 7};
			}

			model = new RelationshipModel(parentObject, availableRelationships,
					new String[] { "", "Parent Schema", "Parent Table",
							"Parent Column", "Child Schema", "Child Table",
							"Child Column", "Inclusion %" },
					readOnlyColumns);
		} else {
			int[] readOnlyColumns = null;
			if(schemaNameBlank) {
				readOnlyColumns = new int[] { 2, 3, 5, 6};
			} else {
				readOnlyColumns = new int[] { 1, 2, 3, 4, 5, 6};
			}

			model = new RelationshipModel(parentObject, availableRelationships,
					new String[] { "", "Parent Schema", "Parent Table",
							"Parent Column", "Child Schema", "Child Table",
							"Child Column" },
					readOnlyColumns);
		}

		table = new JTable(model);
		
		// Schema combo boxes appear only for a product family version with an unassigned schema;
		// the list starts with "_" so a cell can keep the unassigned value.
		if (parentObject instanceof ProductFamilyVersion && schemaNameBlank) {
			ProductFamilyVersion pfv = (ProductFamilyVersion) parentObject;
			List<String> schemaNames = new ArrayList<String>();
			schemaNames.add("_");
			for (Schema schema : pfv.getSchemas()) {
				schemaNames.add(schema.getName());
			}
			BuildJComponentHelper.buildComboBoxInTable(table, 1, schemaNames);
			
			BuildJComponentHelper.buildComboBoxInTable(table, 4, schemaNames);
		}
		table.setPreferredScrollableViewportSize(new Dimension(600, 400));
		table.setFillsViewportHeight(true);

		// The column 0 header becomes a check box whose MyItemListener sets or clears the check
		// box in every visible row.
		TableColumn tb = table.getColumnModel().getColumn(0);
		tb.setHeaderRenderer(new CheckBoxHeader(new MyItemListener()));

		initColumnSizes(table);

		// The sorter wraps the same model, so the filter hides rows in the view without removing
		// them from the model.
		sorter = new TableRowSorter<RelationshipModel>(model);
		table.setRowSorter(sorter);

		scrollPane = new JScrollPane(table);

		topPanel.add(findPanel, BorderLayout.NORTH);
		topPanel.add(scrollPane, BorderLayout.SOUTH);

		// With the dialog modal, the setVisible(true) at the end blocks until dispose, which keeps
		// the constructor waiting while the user works.
		setModal(true);

		getContentPane().add(topPanel, BorderLayout.NORTH);

		JButton btnOk = new JButton("Submit");
		btnOk.setPreferredSize(new Dimension(100, 25));

		JLabel help = new JLabel();
		help.setText(EdmResourceBundle.getMessage("relationshipsHelpText"));
		help.setFont(btnOk.getFont());

		final SuggestedRelationshipsDlg dlg = this;

		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Set before dispose so that the caller, once released from the blocked
				// setVisible, sees that Submit was pressed.
				SuggestedRelationshipsDlg.this.submitted = true;

				dlg.dispose();
			}
		});
		
		filter.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String text = tFind.getText();
				  
				// Empty text removes the filter. Other text is a regular expression matched
				// against every column, so "Cust" keeps rows containing it in any cell, while a
				// malformed pattern such as "(" leaves the current filter and shows an error.
				if(text.length() == 0) {
					sorter.setRowFilter(null);
				} else {
					try {
						sorter.setRowFilter(RowFilter.regexFilter(text));
					} catch (PatternSyntaxException ex) {
						mainFrame.showErrorMessage(ex.getMessage());
					}
				}
			}
		});

		JPanel buttonPanel = new JPanel(new BorderLayout(10, 0));
		buttonPanel.add(new JLabel(" "), BorderLayout.WEST);
		buttonPanel.add(help, BorderLayout.CENTER);
		buttonPanel.add(btnOk, BorderLayout.EAST);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		setSize(1000, 530);
		setLocationRelativeTo(mainFrame);
		setVisible(true);
	}

	/**
	 * Caps column 0 (the check box) at 25 pixels and column 7 (Inclusion %) at 75. The loop stops
	 * at the column count, so with seven columns index 7 is never reached.
	 */
	private void initColumnSizes(JTable table) {
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0) {
				column.setMaxWidth(25);
			}
			if (i == 7) {
				column.setMaxWidth(75);
			}
		}
	}

	/**
	 * Returns true for an empty list or when no percentage is above zero; for example, percentages
	 * 0, 0, 12 return false at the third entry.
	 */
	private boolean isOverlapPercentageEmpty(
			List<ProfiledRelationship> constraints) {
		boolean overlapPercentageEmpty = true;
		for (ProfiledRelationship constraint : constraints) {
			if (constraint.getOverlapPercentage() > 0) {
				overlapPercentageEmpty = false;
				break;
			}
		}
		return overlapPercentageEmpty;
	}
	
	// "_" stands for a schema that has not been assigned yet
	private boolean isSchemaNameBlank(List<ProfiledRelationship> constraints) {
		// Becomes true as soon as either the parent or the child schema of any relationship is
		// "_"; an empty list gives false.
		boolean schemaNameBlank = false;
		for (ProfiledRelationship constraint : constraints) {
			if("_".equals(constraint.getParentTableSchema()) || "_".equals(constraint.getChildTableSchema())) {
				schemaNameBlank = true;
				break;
			}
		}
		return schemaNameBlank;
	}

	/**
	 * Handles the header check box: it ignores events whose source is not a button, then writes
	 * the new checked state into column 0 of each row.
	 */
	private class MyItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			Object source = e.getSource();
			if (!(source instanceof AbstractButton)) {
				return;
			}
			boolean checked = e.getStateChange() == ItemEvent.SELECTED;
			// getRowCount counts view rows and setValueAt maps view indexes to model indexes, so
			// while a filter is active only the visible rows change.
			int y = table.getRowCount();
			for (int x = 0; x < y; x++) {
				table.setValueAt(checked, x, 0);
			}
		}
	}
}
