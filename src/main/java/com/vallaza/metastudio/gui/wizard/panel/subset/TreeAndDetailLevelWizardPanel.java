/*
 * Wizard page with a text field for a tree level and a combo box for a detail level, both seeded
 * from constructor values. initialize must run before the getters, because it builds the
 * components. It also wires a key listener that re-parses the tree level after each key release
 * and sends the wizard dialog a state code for the buttons. The parsed number is kept in a field
 * and returned by getTreeLevel, while getDetailLevel reads the combo box directly.
 */
package com.vallaza.metastudio.gui.wizard.panel.subset;

import com.vallaza.metastudio.gui.util.ComponentSizeGuard;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel;

import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TreeAndDetailLevelWizardPanel extends AbstractWizardPanel  {

	private static final long serialVersionUID = 1L;

	protected static final int MIN_WIDTH = 100;

	protected static final int MIN_HEIGHT = 220;

	protected String titleLabel = null;
	protected String treeLevel = "Tree Level";
	protected String detailLevel = "Detail Level";
	
	protected JTextField tTreeLevel;
	protected JComboBox cDetailLevel;
	
	public static final String DETAIL_ALL   =   "All Tables"; 
	public static final String DETAIL_TRANS =   "Transactional Tables"; 
	public static final String DETAIL_EMPTY =   " ";
			
	protected JButton btnUp;

	protected JButton btnDown;
	/**
	 * Holds the constructor's value until initComponents writes it into the field. After that it
	 * holds the last parsed value.
	 */
	private int treeLevelVal = 0;
	private String detailLevelVal = "";

	public TreeAndDetailLevelWizardPanel(IWizardMgr wizardMgr, int treeLevel, String detailLevel) {
		this.wizardMgr = wizardMgr;
		this.treeLevelVal = treeLevel;
		this.detailLevelVal = detailLevel;

	}

	/**
	 * removeAll lets the page be rebuilt without duplicate components. initActionHandling must
	 * follow initComponents, because it reads the text field at once.
	 */
	public void initialize() {

		removeAll();
		initComponents();
		initActionHandling();
		addComponents();

	}

	protected void initComponents() {


		tTreeLevel = new JTextField(); 
		tTreeLevel.setToolTipText("Please enter numeric vlaue between 0 and 99");
		tTreeLevel.setColumns(3);
		tTreeLevel.setText(""+treeLevelVal);
		
		cDetailLevel = new JComboBox();
		cDetailLevel.addItem(DETAIL_ALL);
		cDetailLevel.addItem(DETAIL_TRANS);
		cDetailLevel.addItem(DETAIL_EMPTY);
		
		// In a non-editable JComboBox, a value that is not one of the three items is ignored, so
		// the first item added, All Tables, stays selected.
		if (detailLevelVal != null) {
			cDetailLevel.setSelectedItem(detailLevelVal);
		}

		ComponentSizeGuard.setMinimumSize(this, MIN_WIDTH,MIN_HEIGHT);
	}

	private void addComponents() {

		setLayout(new java.awt.GridBagLayout());
		if (titleLabel != null)
			setBorder(new javax.swing.border.CompoundBorder(
				new javax.swing.border.EmptyBorder(2, 2, 2, 2),
				new javax.swing.border.TitledBorder(
					new javax.swing.border.EtchedBorder(
						javax.swing.border.EtchedBorder.LOWERED),
						titleLabel)));
		else
			setBorder(new javax.swing.border.EmptyBorder(2, 2, 2, 2));

		GridBagConstraints cText = GridBagFactory.getTextConstraints();

		JLabel lTreeLevel = new JLabel(treeLevel); 
		add(lTreeLevel, GridBagFactory.getLabelConstraints());
		JPanel treePanel = new JPanel();
		treePanel.setLayout(new java.awt.GridLayout(1,2));
		treePanel.add(tTreeLevel);
		JLabel noteLabel = new JLabel("* >0 and <99");
		noteLabel.setForeground(java.awt.Color.RED);
		treePanel.add(noteLabel);
		add(treePanel, cText);
		
		JLabel lDetailLevel = new JLabel(detailLevel); 
		add(lDetailLevel, GridBagFactory.getLabelConstraints());
		add(cDetailLevel, cText);
		
		addOptionalComponent();


	}

	
	protected void addOptionalComponent(){
		
	}
	protected void initActionHandling() {

		tTreeLevel.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e){
			}
			public void keyTyped(KeyEvent e){
			}
			public void keyReleased(KeyEvent e){
				setButtonStates();
			}
		});
		setButtonStates();
	}


	/**
	 * Unparsable text counts as 0, but the field keeps whatever parsed. For example, "150" stores
	 * 150 and sends state 3, "42" stores 42 and sends state 21, and "", "abc", "0" or "100" all
	 * send state 3.
	 */
	private void setButtonStates() {
		String enteredText = tTreeLevel.getText();
		try {
		   treeLevelVal = Integer.parseInt(enteredText);
		} catch(Exception exp){
			treeLevelVal = 0;
		}
		if (treeLevelVal >0 && treeLevelVal < 100) {
			setButtonStates(false);
		}else{
			setButtonStates(true);
		}
	}


	/**
	 * Here true means the tree level is outside 1 to 99. true sends state 3 to the dialog and
	 * false sends 21, and subclasses may override this mapping.
	 */
	protected void setButtonStates(boolean emptySelection) {
		if (emptySelection) {
			wizardDlg.setStateCallback(3);
		} else {
			wizardDlg.setStateCallback(21);
		}
	}


	public void display() {}

	/**
	 * Always allows the page change. Command 8 also calls finishAction with the current page
	 * number, and command 4 does nothing more.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		
		
		if (command == 4 || command == 8) {
			if (command == 8 ) {
				wizardMgr.finishAction(curPageNumber);
			}
			
			
		}
		return true;
	}

	/**
	 * Returns the value parsed at the last key release or at initialization, not the live text.
	 * Before initialize it is the constructor's value.
	 */
	public int getTreeLevel(){
		
		return treeLevelVal;
		
	}
	public String getDetailLevel(){

		// Trimming turns the blank item into an empty string, the same result as having no
		// selection.
		return cDetailLevel.getSelectedItem() != null ? cDetailLevel.getSelectedItem().toString().trim() : "";
	
	}
}
