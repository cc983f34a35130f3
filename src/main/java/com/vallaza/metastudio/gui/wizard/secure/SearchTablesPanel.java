/*
 * Wizard page for choosing how cascade tables are searched: by a column name typed by the user, or
 * by the rule's own column. Two radio buttons in one group control a text field, which is enabled
 * only for the column-name choice and cleared when the other is picked. On Next or Finish the
 * field's upper-cased text is stored on the wizard dialog under ColumnForSearch. In the add rule
 * wizard the page also shows a banner and sets Back from the rule's consistencies, so setRule must
 * be called before initialize there.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * 
 * Panel used to choose how cascade tables are searched
 * 
 */
public class SearchTablesPanel extends AbstractWizardPanel implements ActionListener {


	private static final long serialVersionUID = 1L;

	private JPanel searchPanel = new JPanel();   

	private JPanel buttonPanel = new JPanel();

	private JRadioButton colLbl = new JRadioButton();

	private JTextField colTxt = new JTextField();

	private JRadioButton ruleColLbl = new JRadioButton();
	
	/** Client property holding the column name to search by */
	public static final String RESULT_LIST_PROPERTY_NAME = "ColumnForSearch";
	
	protected ModelObject parentObj;
	
	MetaMainFrame _frame;
	
	SecureRule rule = null;
	
	private JPanel main = new JPanel();

	protected static final String ICON_FOLDER = "metro";

	private static final ImageIcon ADD_METRO5 = ImageLoader.getImageIcon(ICON_FOLDER, "edm5.jpg");
	
	public SearchTablesPanel(IWizardMgr _wizardMgr, ModelObject _modelObj, MetaMainFrame frame) {
		wizardMgr = _wizardMgr;
		parentObj = _modelObj;
		_frame = frame;
	}

	/**
	 * Initialize panel components
	 */
	public void initialize() {						
							
		// No layout manager: all panels are placed by the bounds set below, which differ between
		// the add wizard, with room for the banner, and any other wizard.
		setLayout(null);		
		main.setLayout(new FlowLayout());
		
		if(wizardMgr instanceof AddRuleWizard){						
				
			searchPanel.setLayout(null);			
			JLabel label = new JLabel(ADD_METRO5);
			// The banner is added only on the first call, so revisiting the page does not stack
			// copies.
			if(!bInitialized) main.add(label);
			
			main.setBounds(new Rectangle(0, 5, 640, 80));
			
			searchPanel.setBounds(new Rectangle(5, 100, 635, 220));
			searchPanel.setBorder(BorderFactory.createTitledBorder("Cascade Table Search"));   
		}else{
			searchPanel.setBounds(new Rectangle(5, 10, 380, 220));
			searchPanel.setLayout(null);   			
			searchPanel.setBorder(BorderFactory.createTitledBorder("Cascade Table Search"));
		}	
		
		// Controls are created and wired only once; later calls just reapply the bounds and button
		// states.
		if(!bInitialized){

			buttonPanel.setBounds(new Rectangle(5, 50, 370, 150));
			buttonPanel.setLayout(null);

			colLbl.setText("  Search by specified column name ");
			colLbl.setBounds(new Rectangle(10, 10, 250, 30));    
			colLbl.setActionCommand("colName");
			colLbl.addActionListener(this);

			colTxt.setBounds(new Rectangle(10, 40, 350, 20));    
			colTxt.setBackground(Color.LIGHT_GRAY);
			colTxt.setEnabled(false);


			ruleColLbl.setText("  Search by rule-column ");	
			ruleColLbl.setBounds(new Rectangle(10, 70, 300, 30));	
			ruleColLbl.setActionCommand("ruleCol");	
			// Rule-column is the default, so the text field starts disabled and empty.
			ruleColLbl.setSelected(true);	
			ruleColLbl.addActionListener(this);	

			ButtonGroup group = new ButtonGroup();	

			group.add(colLbl);	
			group.add(ruleColLbl);	

			buttonPanel.add(colLbl, null);
			buttonPanel.add(colTxt, null);
			buttonPanel.add(ruleColLbl, null);

			searchPanel.add(buttonPanel, null);		

			add(searchPanel, null);
			add(main, null);
		}
		
		// Enable Next
		wizardDlg.setCustomButtonStatus(4, true);
		if(wizardMgr instanceof AddRuleWizard){
			
			List excasc = rule.getRuleExprConsistencies();
			List valcasc = rule.getRuleValueConsistencies();
			
			// Back is allowed only while the rule has no consistencies
			if(excasc != null || valcasc != null){
				
				// For example, two expression consistencies and a null value list disable Back;
				// both lists null or both empty enable it.
				if((excasc != null && excasc.size() != 0) || (valcasc != null && valcasc.size() != 0)){
					wizardDlg.setCustomButtonStatus(2, false);					
				}else{
					wizardDlg.setCustomButtonStatus(2, true);
				}			
				
			}else{
				wizardDlg.setCustomButtonStatus(2, true);
			}		
		}		
		// Disable Finish
		wizardDlg.setCustomButtonStatus(8, false);
	}

	/** @see AbstractWizardPanel */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		wizardDlg.putClientProperty("PAGE_NUM", curPageNumber);
		// Quit disposes the dialog and, in the add wizard, removes the rule from its set and saves
		// the set, then refuses the page change; if any of that throws, the error is logged and
		// the change is allowed.
		if(command == 1) {
			try{
				wizardDlg.dispose();
				if(wizardMgr instanceof AddRuleWizard){						
						
						SecureRuleSet parent = rule.getSecureRuleSet();
						parent.removeRule(rule);
						parent.save2Db();						
				}
				return false;
			}catch (Exception e) {
				MetaLogging.error("Error Occurred while closing the Dialog Box" + e.getMessage());
			}
		}else if(command == 4 || command == 8){
			
			// When rule-column is chosen the field was cleared, so an empty string is stored;
			// typing cust_id stores CUST_ID.
			String colName = colTxt.getText().toUpperCase();
			wizardDlg.putClientProperty(RESULT_LIST_PROPERTY_NAME, colName);
		}
		return true;
	}

	/** @see ActionListener */
	public void actionPerformed(ActionEvent e) {
		
		// Commands are matched ignoring case; anything other than colName resets the field.
		if(e.getActionCommand().equalsIgnoreCase("colName")){
			colTxt.setBackground(Color.WHITE);
			colTxt.setEnabled(true);	
		}else{
			colTxt.setBackground(Color.LIGHT_GRAY);
			colTxt.setEnabled(false);	
			colTxt.setText("");
		}				
	}

	/**
	 * @param rule the rule to set
	 */
	public void setRule(SecureRule rule) {
		this.rule = rule;
	}

}
