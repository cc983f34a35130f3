package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.ComponentSizeGuard;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.util.JListPrototype;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.secure.AddRuleWizard;
import com.vallaza.metastudio.gui.wizard.secure.EditRuleWizard;
import com.vallaza.metastudio.gui.wizard.secure.SecureManualCascadesWizard;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Class ObjectPickerPanel will be used to display Attribute lists (e.g
 * Table names, column names) to be selected in a list and to make a single or
 * multiple selections from the list.
 */

@SuppressWarnings("rawtypes")
public class ObjectPickerPanel extends AbstractWizardPanel {

	private static final long serialVersionUID = 1L;

	// minimum width of panel
	protected static final int MIN_WIDTH = 120;

	// minimum height of panel
	protected static final int MIN_HEIGHT = 320;
	protected static final String ICON_FOLDER = "icons";// folder of the picker arrow icons

	protected static final ImageIcon ICON_UP = ImageLoader.getImageIcon(ICON_FOLDER, "picker-up-idle.gif");

	protected static final ImageIcon ICON_DOWN = ImageLoader.getImageIcon(ICON_FOLDER, "picker-down-idle.gif");

	// Variables to store the each individual metro diagram Images
	protected static final String ICON_FOLDERS = "metro";

	protected static final ImageIcon METRO2 = ImageLoader.getImageIcon(ICON_FOLDERS, "m2.jpg");

	protected static final ImageIcon ADD_METRO2 = ImageLoader.getImageIcon(ICON_FOLDERS, "edm2.jpg");

	protected static final ImageIcon ADD_METRO6 = ImageLoader.getImageIcon(ICON_FOLDERS, "edm6.jpg");

	protected static final ImageIcon METRO3 = ImageLoader.getImageIcon(ICON_FOLDERS, "m3.jpg");

	protected static final ImageIcon ADD_METRO3 = ImageLoader.getImageIcon(ICON_FOLDERS, "edm3.jpg");

	protected static final ImageIcon ADD_METRO7 = ImageLoader.getImageIcon(ICON_FOLDERS, "edm7.jpg");

	protected String resultListPropertyName = "ObjectPickerPanel_SelectedList";
	protected String titleLabel = null;
	protected String findLabel = "Find";

	protected String objectsLabel;
	protected String selectedLabel = "Selected";
	protected Application app;
	protected ProductFamilyVersion pfv;
	protected JTextField tFind;
	protected JListPrototype lstObjects;
	protected JListPrototype lstSelected;
	/**
	 * 0 means no limit on the selected list.
	 */
	protected int maxSelectableObjects = 0;
	protected JButton btnUp;
	protected JButton btnDown;
	@SuppressWarnings("unused")
	private SecureRule rule;

	MetaMainFrame mainFrame;
	protected List<? extends Object> objectList = new ArrayList();
	private MandatoryList selectedListListener;
	/**
	 * When set, initialize replaces objectList with the tables found for this column.
	 */
	private Column maskColumn = null;

	/**
	 * Instantiates a new object picker panel.
	 * 
	 * @param wizardMgr
	 *            the wizard mgr
	 * @param objectsLabel
	 *            the objects label
	 * @param objectList
	 *            the object list
	 */
	public ObjectPickerPanel(IWizardMgr wizardMgr, String objectsLabel, List<? extends Object> objectList) {
		this.wizardMgr = wizardMgr;
		// Only an ArrayList is accepted; any other List type fails the cast. The shallow clone
		// keeps later adds and removes from reaching the caller's list.
		this.objectList = (List<Object>) ((ArrayList) objectList).clone();
		this.objectsLabel = objectsLabel;

	}

	/**
	 * Instantiates a new object picker panel.
	 * 
	 * @param wizardMgr
	 *            the wizard mgr
	 * @param objectsLabel
	 *            the objects label
	 * @param maskColumn
	 *            the mask column
	 * @param frame
	 *            the main frame
	 */

	public ObjectPickerPanel(IWizardMgr wizardMgr, String objectsLabel, Column maskColumn, MetaMainFrame frame) {
		this.wizardMgr = wizardMgr;
		this.objectsLabel = objectsLabel;
		this.maskColumn = maskColumn;
		this.mainFrame = frame;

	}

	public ObjectPickerPanel(IWizardMgr wizardMgr, String objectsLabel, Column maskColumn) {
		this.wizardMgr = wizardMgr;
		this.objectsLabel = objectsLabel;
		this.maskColumn = maskColumn;

	}

	public ObjectPickerPanel(IWizardMgr wizardMgr, String objectsLabel, ProductFamilyVersion pfv) {
		this.wizardMgr = wizardMgr;
		this.objectsLabel = objectsLabel;
		this.pfv = pfv;

	}

	public ObjectPickerPanel(IWizardMgr wizardMgr, String objectsLabel, Application app) {
		this.wizardMgr = wizardMgr;
		this.objectsLabel = objectsLabel;
		this.app = app;

	}

	public void setObjectList(List<? extends Object> objectList) {
		// Same copy rule as the constructor. Takes effect only if called before initialize builds
		// the lists.
		this.objectList = (List<Object>) ((ArrayList) objectList).clone();
	}

	/**
	 * Inits the components.
	 * 
	 * @param objectsLabel
	 *            the objects label
	 */
	protected void initComponents(String objectsLabel) {
		// Text field for finding Objects
		tFind = new JTextField();

		// List for displaying Objects
		lstObjects = new JListPrototype((List) objectList, true);

		btnUp = new JButton(ICON_UP);
		btnUp.setPreferredSize(new Dimension(btnUp.getIcon().getIconWidth(), btnUp.getIcon().getIconHeight()));
		btnUp.setEnabled(false);

		btnDown = new JButton(ICON_DOWN);
		btnDown.setPreferredSize(new Dimension(btnDown.getIcon().getIconWidth(), btnDown.getIcon().getIconHeight()));
		// Moving down is possible only when there is something to pick.
		btnDown.setEnabled(objectList.size() == 0 ? false : true);

		lstSelected = new JListPrototype(new ArrayList(), true);
		lstSelected.setVisibleRowCount(5);
		// maxSelectableObjects must be set before initialize to take effect; 0 leaves the selected
		// list unlimited.
		if (maxSelectableObjects > 0)
			((JListPrototype.ListProtoModel) lstSelected.getModel()).restrictLengthTo(maxSelectableObjects);

		ComponentSizeGuard.setMinimumSize(this, MIN_WIDTH, MIN_HEIGHT);
	}

	protected void addFindLabel(GridBagConstraints cText)
	{

		// find box need not shown at AddRule and Edit Rule Wizard
		if (!(wizardMgr instanceof AddRuleWizard) && !(wizardMgr instanceof EditRuleWizard))

		{
			// Text box for search label
			JLabel lFind = new JLabel(findLabel);
			add(lFind, GridBagFactory.getLabelConstraints());
			add(tFind, cText);

		}

	}

	/**
	 * Adds the components.
	 */
	private void addComponents() {
		setLayout(new GridBagLayout());
		// Called before the other components so that the metro panel, when present, is the first
		// row in the grid.
		createMetro();

		if (titleLabel != null) {
			setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2),
					new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), titleLabel)));
		} else {
			setBorder(new EmptyBorder(2, 2, 2, 2));
		}

		GridBagConstraints cHeader = GridBagFactory.getHeaderConstraints();
		GridBagConstraints cText = GridBagFactory.getTextConstraints();
		GridBagConstraints cFull = GridBagFactory.getFullConstraints();

		// Text box for search label
		addFindLabel(cText);
		// Hook for subclasses; the default adds nothing.
		addOptionalComponent();

		JLabel lObjects = new JLabel(objectsLabel);
		add(lObjects, cHeader);

		JScrollPane scrollObjects = new JScrollPane(lstObjects);
		add(scrollObjects, cFull);

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));

		btnPanel.add(btnDown);
		btnPanel.add(btnUp);

		add(btnPanel, GridBagFactory.getFillRightSpace());

		JLabel lSelected = new JLabel(selectedLabel);
		add(lSelected, cHeader);

		JScrollPane scrollSelected = new JScrollPane(lstSelected);
		// GridBagLayout copies constraints on add, so this weight affects only the selected list,
		// not the object list added earlier with cFull.
		cFull.weighty = 0.3;
		add(scrollSelected, cFull);
	}

	protected void createMetro() {
		if (wizardMgr instanceof AddRuleWizard || wizardMgr instanceof EditRuleWizard) {

			JPanel metro = new JPanel();
			metro.setLayout(new GridLayout(2, 1));

			JPanel metro2 = new JPanel();
			metro2.setLayout(new FlowLayout());

			// If Tab or Schema picker panel then METRO 1 or METRO2 for Add
			// and edit
			// else if Column then metro 2 and 3
			if ((this instanceof TablePickerPanel) || (this instanceof SchemaPickerPanel)) {
				// Check for add rule or edit rule here as we show different
				// metro diagram for each
				if (wizardMgr instanceof AddRuleWizard) {
					JLabel label = new JLabel(ADD_METRO2);
					metro2.add(label);
				} else if (wizardMgr instanceof EditRuleWizard) {
					JLabel label = new JLabel(METRO2);
					metro2.add(label);
				}

			} else if (!(this instanceof ColumnPickerPanel) && (wizardMgr instanceof AddRuleWizard)) {

				JLabel label = new JLabel(ADD_METRO6);
				metro2.add(label);

			}

			if (this instanceof ColumnPickerPanel) {

				if (wizardMgr instanceof AddRuleWizard) {

					// PAGE_NUM is null until the first pageChange, in which case ADD_METRO3 is
					// shown.
					Integer pageNum = (Integer) wizardDlg.getClientProperty("PAGE_NUM");

					if (pageNum != null && pageNum.intValue() > 3) {

						JLabel label = new JLabel(ADD_METRO7);
						metro2.add(label);
					} else {
						JLabel label = new JLabel(ADD_METRO3);
						metro2.add(label);
					}

				} else if (wizardMgr instanceof EditRuleWizard) {
					JLabel label = new JLabel(METRO3);
					metro2.add(label);
				}

			}

			// Metro diagram on top, find box below it
			GridBagConstraints cFull = GridBagFactory.getHeaderConstraints();
			JLabel lFind = new JLabel(findLabel);
			metro.add(metro2);

			JPanel tmpPan = new JPanel();
			tmpPan.setLayout(new GridBagLayout());
			tmpPan.add(lFind, GridBagFactory.getLabelConstraints());
			tmpPan.add(tFind, GridBagFactory.getTextConstraints());
			metro.add(tmpPan);

			add(metro, cFull);

		}
	}

	protected void addOptionalComponent() {

		return;
	}

	/**
	 * Inits the action handling.
	 */
	protected void initActionHandling() {
		tFind.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				String findText = tFind.getText();
				fillerArrayList(findText);
			}
		});

		btnUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveUpAction();
			}
		});

		btnDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveDownAction();
			}
		});

		lstObjects.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					moveDownAction();
				}
			}
		});

		lstObjects.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (lstObjects.isSelectionEmpty())
					btnDown.setEnabled(false);
				else {
					btnDown.setEnabled(true);
				}
			}
		});

		lstSelected.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					moveUpAction();
				}
			}
		});

		lstSelected.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (lstSelected.isSelectionEmpty())
					btnUp.setEnabled(false);
				else {
					btnUp.setEnabled(true);
				}
			}
		});

		// Associate backspace with removing an item from list
		lstSelected.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "backspace");
		lstSelected.getActionMap().put("backspace", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				moveUpAction();
			}
		});

		// Keep the wizard buttons in step with the selected list
		selectedListListener = new MandatoryList(lstSelected);
		// display relies on this listener, so initialize must run before display.
		lstSelected.getModel().addListDataListener(selectedListListener);
	}

	/**
	 * Set the wizard button state depending on whether the selected list is
	 * empty or not.
	 * 
	 * @param emptySelection
	 *            if true then list is empty, if false list is NOT empty
	 */
	protected void setButtonStates(boolean emptySelection) {
		if (emptySelection) {
			wizardDlg.setStateCallback(3);
		} else {
			wizardDlg.setStateCallback(21);
		}
	}

	/**
	 * Listens to when items are added to or removed from selected list and set
	 * wizard button states to that list is mandatory.
	 */
	protected class MandatoryList implements ListDataListener {

		JList list;

		public MandatoryList(JList list) {
			this.list = list;
		}

		public void contentsChanged(ListDataEvent e) {
		}

		/**
		 * Additions can only make the list non-empty and removals can only empty it, so each event
		 * checks just one case. contentsChanged leaves the button state as is.
		 */
		public void intervalAdded(ListDataEvent e) {
			switchButtonsOnListLength(false, true);
		}

		public void intervalRemoved(ListDataEvent e) {
			switchButtonsOnListLength(true, false);
		}

		public void switchButtonsOnListLength(boolean checkEmpty, boolean checkFilled) {
			if (checkEmpty && list.getModel().getSize() == 0) {
				setButtonStates(true);
			} else if (checkFilled && list.getModel().getSize() > 0) {
				setButtonStates(false);
			}

		}

	}

	// ---------------------------------------------------------------------
	// Action methods

	/**
	 * Move selected objects from the left to the right list.
	 */
	protected void moveDownAction() {
		// check if size of selected list exceeds restricted limit
		int restrictSize = lstSelected.getListModel().getRestrictLength();
		// A restrict length of 0 means no limit. With a limit of 3, nothing moves when the
		// selected list already holds 3, or when the selected objects would take it past 3.
		if (restrictSize != 0) {
			if (lstSelected.getModel().getSize() >= restrictSize) {
				return;
			} else if (lstSelected.getModel().getSize() + lstObjects.getSelectedIndices().length > restrictSize) {
				return;
			}

		}

		// check if size of selected list exceeds maximum allowed
		int selectedObjectsSize = lstSelected.getListModel().getSize();
		if ((restrictSize == 0) || ((restrictSize > 0) && selectedObjectsSize <= restrictSize)) {
			// While a filtered view is shown, moved items are also taken out of objectList so the
			// next filter run does not bring them back. This must run before moveAction, which
			// removes the selected items and so changes the selection.
			if (!lstObjects.isDataList()) {
				delFromDataList(lstObjects.getElements(lstObjects.getSelectedIndices()));
			}
			moveAction(lstObjects, lstSelected);
			btnDown.setEnabled(false);
		} else {
			btnDown.setEnabled(false);
		}
	}

	/**
	 * Move selected objects from the right to the left list.
	 */
	protected void moveUpAction() {
		if (!(wizardMgr instanceof AddRuleWizard) && !(wizardMgr instanceof EditRuleWizard)
				&& !(wizardMgr instanceof SecureManualCascadesWizard)) {
			// Same as above, in reverse: under a filter, returned items go back into objectList so
			// later searches find them.
			if (!lstObjects.isDataList()) {
				addToDataList(lstSelected.getElements(lstSelected.getSelectedIndices()));
			}
			moveAction(lstSelected, lstObjects);
			btnUp.setEnabled(false);

		}
		// Rule and cascade wizards also re-enable the object list and reset
		// the custom buttons
		else {
			if (!lstObjects.isDataList()) {
				addToDataList(lstSelected.getElements(lstSelected.getSelectedIndices()));
			}
			moveAction(lstSelected, lstObjects);
			btnUp.setEnabled(false);
			lstObjects.setEnabled(true);
			wizardDlg.setCustomButtonStatus(4, false);
			wizardDlg.setCustomButtonStatus(8, false);
		}

	}

	/**
	 * Move the selected items from one list to the other.
	 * 
	 * @param removeFromList
	 *            with the items to be moved
	 * @param addToList
	 *            where the items should be moved to
	 */
	protected void moveAction(JListPrototype removeFromList, JListPrototype addToList) {
		// Add first, then remove. The removal shifts indices, and getSelectedIndices would then no
		// longer point at the moved items.
		addToList.addElements(removeFromList.getElements(removeFromList.getSelectedIndices()));
		removeFromList.removeByClicks(removeFromList.getSelectedIndices());
	}

	/**
	 * Fills an ArrayList with search string and perform searching in ListBox.
	 * 
	 * @param text
	 *            The searching string to be found in ListBox, Text boxes.
	 */
	public void fillerArrayList(String text) {
		JListPrototype.ListProtoModel model = (JListPrototype.ListProtoModel) lstObjects.getModel();
		// The model is reset to the full objectList before matching, so each key release filters
		// the complete list rather than the previous result. Deleting a character therefore widens
		// the result again.
		model.setDataList((List) objectList);
		lstObjects.setDataList(true);
		ArrayList<Object> posList = new ArrayList<Object>();
		try {
			// The typed text goes into the regex unescaped, so regex syntax works in the find box.
			// Matching is case-insensitive and can start anywhere inside a word: "ord" matches
			// "CUSTOMER_ORDERS", because \w* takes in "CUSTOMER_".
			Pattern pattern = Pattern.compile("\\b\\w*" + text + "[\\w]*[^\\s,=]*", Pattern.CASE_INSENSITIVE);
			for (int i = 0; i < model.getSize(); i++) {
				String find = model.getElementAt(i).toString();
				Matcher matcher = pattern.matcher(find);
				if (matcher.find()) {
					posList.add(model.getElementAt(i));

				}
			}
			// After filtering, the model holds posList, a new list, and isDataList is false.
			// Callers use that flag to tell that objectList must be updated separately when items
			// move.
			lstObjects.setDataList(false);
			model.setDataList(posList);

		} catch (PatternSyntaxException patternException) {
			System.out.println(patternException.getMessage());
		} catch (IllegalArgumentException argException) {
			System.out.println(argException.getMessage());
		}

	}

	/**
	 * Adds items to the internal data list.
	 * 
	 * @param objects
	 *            the objects
	 */
	protected void addToDataList(List objects) {
		objectList.addAll(objects);
	}

	/**
	 * Deletes items from the internal data list.
	 * 
	 * @param objects
	 *            the objects
	 */
	@SuppressWarnings({ "unchecked" })
	protected void delFromDataList(List<Object> objects) {
		objectList.removeAll(objects);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel#initialize
	 * ()
	 */
	@Override
	public void initialize() {

		// initialize can run again, so the panel is cleared first to avoid stacking duplicate
		// components.
		removeAll();
		Table prevSelTab = null;
		ArrayList prevCascTabs = null;

		// Look up the tables containing the mask column
		// or the searched column name

		if (this.maskColumn != null) {

			List<Column> pickedColumn = new ArrayList<Column>();
			String colName = (String) wizardDlg.getClientProperty("ColumnForSearch");

			System.out.println("Col name for searching  " + colName);

			pickedColumn.add(this.maskColumn);
			Column primaryColumn = pickedColumn.get(0);
			MetaLogging.info("Primary Column Name : " + primaryColumn.getName());

			List<Table> tablesByColName = null;

			try {
				if (colName != null && colName.length() > 0) {

					tablesByColName = Table.getDbTable().getTablesForColumns(
							primaryColumn.getParentTable().getParentSchema().getParentProductFamilyVersion(), colName);

				} else {
					tablesByColName = Table.getDbTable().getTablesContainingColumns(
							primaryColumn.getParentTable().getParentSchema().getParentProductFamilyVersion(),
							pickedColumn);

				}
			} catch (MetaException e) {

				MetaLogging.error("Error Occurred while looking up the tables for the column " + e.getMessage());
				JOptionPane.showMessageDialog(this, "The tables for the column could not be looked up.\n" + e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}

			if (tablesByColName == null)
				tablesByColName = new ArrayList<Table>();

			// objectList now refers directly to the looked-up list rather than to a copy, so later
			// adds and removes act on that list.
			objectList = tablesByColName;

		}

		// Order matters. The lists are built from objectList, so the lookup above must come first.
		// Listeners need the components, and addComponents places them.
		initComponents(objectsLabel);
		initActionHandling();
		addComponents();

		// PREVIOUS_CASC_TAB is the copy that pageChange stores for cascade pages. On page 7 its
		// first table is preselected if it is still among the offered tables.
		prevCascTabs = (ArrayList) wizardDlg.getClientProperty("PREVIOUS_CASC_TAB");
		if (prevCascTabs != null && prevCascTabs.size() > 0) {
			int page = wizardDlg.getPageNumber();
			if (page == 7) {
				prevSelTab = (Table) prevCascTabs.get(0);
				if (objectList.indexOf(prevSelTab) >= 0) {

					objectList.remove(prevSelTab);
					lstSelected.addElement(prevSelTab);
					getLstObjects().setEnabled(false);
					getLstObjects().clearSelection();
					wizardDlg.setCustomButtonStatus(4, true);

				} else
					((JListPrototype.ListProtoModel) lstSelected.getModel()).setDataList(new ArrayList());

			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel#display()
	 */
	@Override
	public void display() {

		// Both checks are made, so the buttons match the list however it was filled.
		selectedListListener.switchButtonsOnListLength(true, true);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel#pageChange
	 * (int, int, int, int)
	 */
	@Override
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		Object obj;
		List selectedTab = null;
		// Stored on every page change; createMetro reads it to choose between ADD_METRO3 and
		// ADD_METRO7.
		wizardDlg.putClientProperty("PAGE_NUM", (Integer) curPageNumber);

		// Only commands 4 and 8 store the selection. Command 8 also calls finishAction, after the
		// selection has been stored.
		if (command == 4 || command == 8) {
			if ((wizardMgr instanceof SecureManualCascadesWizard) || (wizardMgr instanceof AddRuleWizard)) {

				// SEC_SKIP_PAGE is consumed once: it is cleared, and the page change proceeds
				// without storing the selection.
				obj = wizardDlg.getClientProperty("SEC_SKIP_PAGE");
				if (obj != null) {
					wizardDlg.putClientProperty("SEC_SKIP_PAGE", null);
					return true;
				}

				selectedTab = getSelectedObjects();
				// all the selected objects will go into the propety
				// differently depending on page number
				if (wizardDlg.getPageNumber() == 2) {
					wizardDlg.putClientProperty("SchemaPickerPanel_SelectedList", selectedTab);
				} else {
					wizardDlg.putClientProperty("SEC_CASC_TABLE_NAME", selectedTab);
					// A separate copy is kept under PREVIOUS_CASC_TAB so that initialize can
					// restore the selection on page 7.
					wizardDlg.putClientProperty("PREVIOUS_CASC_TAB", (ArrayList) ((ArrayList) selectedTab).clone());
				}

			} else {
				List objList = getSelectedObjects();
				// A clone is stored, so later changes to the selected list do not alter the stored
				// list. The cast requires the model's data list to be an ArrayList.
				wizardDlg.putClientProperty(resultListPropertyName, (ArrayList) ((ArrayList) objList).clone());
			}

			if (command == 8) {
				wizardMgr.finishAction(curPageNumber);
			}
		}
		if (wizardMgr instanceof AddRuleWizard) {

			// Command 1 in the add-rule wizard disposes the dialog and removes the rule being
			// added from its rule set, then saves the set. It returns false, also when there is no
			// rule; on an exception it logs and returns true.
			if (command == 1) {

				try {
					// Close the dialog and drop the rule being added
					wizardDlg.dispose();
					SecureRule rule = ((AddRuleWizard) wizardMgr).getRule();

					if (rule == null) {
						return false;
					}

					SecureRuleSet parent = rule.getSecureRuleSet();

					// Deleting the SecureRule from the parent
					parent.removeRule(rule);

					// Making the changes persist to the DB
					parent.save2Db();

				} catch (Exception e) {
					MetaLogging.error("Error Occurred while closing the Dialog Box" + e.getMessage());
					return true;
				}

				return false;

			}
		}

		return true;
	}

	/**
	 * Gets the selected objects.
	 * 
	 * @return the selected objects
	 */
	public List getSelectedObjects() {
		// Null before initialize has created the selected list.
		if (lstSelected != null) {
			return ((JListPrototype.ListProtoModel) lstSelected.getModel()).getDataList();
		} else {
			return null;
		}
	}

	public Column getMaskColumn() {
		return maskColumn;
	}

	public void setMaskColumn(Column maskColumn) {
		this.maskColumn = maskColumn;
	}

	public List<? extends Object> getObjectList() {
		return objectList;
	}

	public JListPrototype getLstSelected() {
		return lstSelected;
	}

	public void setLstSelected(JListPrototype lstSelected) {
		this.lstSelected = lstSelected;
	}

	public JListPrototype getLstObjects() {
		return lstObjects;
	}

	public void setLstObjects(JListPrototype lstObjects) {
		this.lstObjects = lstObjects;
	}

	public int getMaxSelectableObjects() {
		return maxSelectableObjects;
	}

	/**
	 * Has an effect only when set before initialize, where the limit is applied to the list model.
	 */
	public void setMaxSelectableObjects(int maxSelectableObjects) {
		this.maxSelectableObjects = maxSelectableObjects;
	}

}
