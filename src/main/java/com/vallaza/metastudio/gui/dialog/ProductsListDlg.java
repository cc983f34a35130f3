/*
 * Shows a modal dialog that lists the given products and lets the user pick one. The OK button is
 * enabled only while a row is selected. OK copies the selected element into selectedObjectList and
 * closes the dialog, and Cancel sets the canceled flag and closes it. The constructor calls
 * setVisible on a modal dialog, so it blocks until the dialog closes. Callers read isCanceled and
 * getSelectedObjects once the constructor returns. createPanel must run before initActionHandling,
 * because it creates the list that the listeners attach to.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.util.JListPrototype;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog is for choosing objects from the available list.
 */
public class ProductsListDlg {
	private static final long serialVersionUID = 1L;
	protected static final int MIN_WIDTH = 200;
	protected static final int MIN_HEIGHT = 250;
	protected static final Dimension SIZE = new Dimension(ProductsListDlg.MIN_WIDTH,
			ProductsListDlg.MIN_HEIGHT);
	/**
	 * Text of the label placed above the list.
	 */
	protected static final String PRODUCT_LIST = "Product List";
	protected static final String TITLE = "Export Home tables";

	protected String resultListPropertyName = "ObjectPickerPanel_SelectedList";

	/**
	 * When null, createPanel uses a plain empty border with no titled frame.
	 */
	protected String titleLabel = null;
	protected String findLabel = "Find";
	/**
	 * Not assigned in this class, so the header label above the list has no text unless a value is
	 * set before createPanel runs.
	 */
	protected String objectsLabel;
	protected String selectedLabel = "Selected";

	// GUI controls
	protected JTextField tFind;
	protected JListPrototype lstObjects;
	protected JListPrototype lstSelected;
	protected JButton btnOK;
	protected JButton btnCancel;
	protected JPanel buttonPanel;
	protected JDialog optionDlg;

	// model
	protected boolean canceled = false;

	/**
	 * The constructor replaces this with the caller's list itself, without a copy, so the elements
	 * returned as selections are the caller's own objects.
	 */
	protected List<? extends Object> objectList = new ArrayList<Object>();
	/**
	 * Stays empty if the dialog is cancelled or closed with the close box; OK adds the chosen
	 * elements to it.
	 */
	protected List<? extends Object> selectedObjectList = new ArrayList<Object>();

	public ProductsListDlg(MetaMainFrame parentFrame, List<Object> products) {
		super();
		this.objectList = products;

		optionDlg = new JDialog(parentFrame, ProductsListDlg.TITLE);

		// Modal, so the setVisible call at the end of the constructor does not return until OK or
		// Cancel disposes the dialog.
		optionDlg.setModal(true);
		// The list panel goes NORTH and initButtons places the buttons SOUTH.
		optionDlg.getContentPane().add(createPanel(), BorderLayout.NORTH);
		initButtons();
		initActionHandling();
		optionDlg.setSize(ProductsListDlg.SIZE);
		optionDlg.setLocationRelativeTo(parentFrame);
		optionDlg.setVisible(true);
	}

	public void setObjectList(List<? extends Object> objectList) {
		// Stores a copy of the list, unlike the constructor; the list shown is built once in
		// createPanel.
		this.objectList = (List<? extends Object>) ((ArrayList<? extends Object>) objectList)
				.clone();
	}

	public List getSelectedObjects() {
		return selectedObjectList;
	}

	protected void initButtons() {
		// Ok Button
		btnOK = new JButton("OK");
		// Starts disabled because the list starts with no selection; the listeners in
		// initActionHandling turn it on.
		btnOK.setEnabled(false);

		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// In single-selection mode this gives at most one element, and it is added before
				// dispose so it is in place when the blocked constructor returns.
				ProductsListDlg.this.addToDataList(ProductsListDlg.this.lstObjects
						.getElements(ProductsListDlg.this.lstObjects.getSelectedIndices()));
				ProductsListDlg.this.optionDlg.dispose();
			}
		});

		// CancelButton
		btnCancel = new JButton("Cancel");
		btnCancel.setEnabled(true);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only Cancel sets this; closing through the title bar hides the dialog with
				// canceled still false and no selection.
				ProductsListDlg.this.canceled = true;
				ProductsListDlg.this.optionDlg.dispose();
			}
		});

		// add buttons
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnOK);
		buttonPanel.add(btnCancel);

		optionDlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	private JPanel createPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// set the border
		if (titleLabel != null) {
			panel.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2),
					new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), titleLabel)));
		} else {
			panel.setBorder(new EmptyBorder(2, 2, 2, 2));
		}

		GridBagConstraints cHeader = GridBagFactory.getHeaderConstraints();
		GridBagConstraints cText = GridBagFactory.getTextConstraints();
		GridBagConstraints cFull = GridBagFactory.getFullConstraints();

		// label for the product list
		JLabel lProdList = new JLabel(PRODUCT_LIST);
		panel.add(lProdList, cText);

		// objectList
		JLabel lObjects = new JLabel(objectsLabel);
		panel.add(lObjects, cHeader);

		// The list is built from objectList as it stands at this moment.
		lstObjects = new JListPrototype((List) objectList, true);
		// Single selection limits OK to one product per run.
		lstObjects.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Clearing the selection keeps OK consistent with its disabled start state.
		lstObjects.clearSelection();
		lstObjects.setVisibleRowCount(4);
		JScrollPane scrollObjects = new JScrollPane(lstObjects);
		panel.add(scrollObjects, cFull);

		return panel;
	}

	/**
	 * Can be overwritten by subclasses to create an optional JComponent.
	 */
	protected void addOptionalComponent() {
	}

	/**
	 * Initial GUI action handling.
	 */
	protected void initActionHandling() {
		// Re-checks the selection after each mouse click and enables OK only when a row is
		// selected.
		lstObjects.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (lstObjects.isSelectionEmpty()) {
					ProductsListDlg.this.btnOK.setEnabled(false);
				} else {
					ProductsListDlg.this.btnOK.setEnabled(true);
				}
			}
		});

		// Also reacts to selection changes that do not come from a click, such as the keyboard, so
		// OK follows the selection either way.
		lstObjects.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (lstObjects.isSelectionEmpty()) {
					ProductsListDlg.this.btnOK.setEnabled(false);
				} else {
					ProductsListDlg.this.btnOK.setEnabled(true);
				}

			}
		});

	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Appends to the existing list rather than replacing it.
	 */
	private void addToDataList(List objects) {
		selectedObjectList.addAll(objects);
	}

}
