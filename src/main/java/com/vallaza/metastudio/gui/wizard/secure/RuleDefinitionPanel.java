/*
 * First wizard page, collecting a rule's name and description for both the add and the edit rule
 * wizards. initialize builds the form once, picking the banner icon by wizard type and prefilling
 * the fields when the panel was given an existing rule. A document listener on the name field
 * switches wizard button states as text is typed or removed. On Next from page 0, pageChange
 * checks the name through nameCheck and stores name and description as client properties on the
 * wizard dialog for later pages; Quit removes an unsaved rule in the add wizard and Finish hands
 * over to the wizard manager.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel to enter Rule Definition
 * 
 */
public class RuleDefinitionPanel extends AbstractWizardPanel {

	private static final long serialVersionUID = 1L;
	
	protected static final String TITLE = "New Rule";

	/**
	 * Static and therefore shared by every instance; each label and field pair is added with these
	 * same constraints.
	 */
	protected static final GridBagConstraints cLabel = GridBagFactory.getLabelConstraints();
	
	protected static final GridBagConstraints cText = GridBagFactory.getTextConstraints();

	
	/** Rule parent object */
	protected ModelObject parentObj;
	
	/** Rule name */
	protected JTextField tName;
	
	/** Description */
	protected JTextField tDescription;

	/** Rule name length */
	protected int maxNameLength = 100;
		
	/** Rule description length */
	protected int maxDescriptionLength = 240;
	
	/** Rule name field validation listener */
	protected MandatoryField nameListener;
	
	/** Icons */	
	protected static final String ICON_FOLDER = "metro";

	protected static final ImageIcon METRO1 = ImageLoader.getImageIcon(ICON_FOLDER, "m1.jpg");

	protected static final ImageIcon ADD_METRO1 = ImageLoader.getImageIcon(ICON_FOLDER, "edm1.jpg");
	
		
	/**
	 * Only stores the manager and model object; no components exist until initialize runs.
	 */
	public RuleDefinitionPanel(IWizardMgr _wizardMgr, ModelObject _modelObj) {
		wizardMgr = _wizardMgr;
		parentObj = _modelObj;
	}

	/**
	 * Initialize panel components
	 */
	public void initialize() {
		// Components are built on the first call only; later calls, such as returning to this
		// page, only reset the button states in the else branch.
		if(!bInitialized) {
			
			JPanel controlPanel= new JPanel();
			controlPanel.setLayout(new GridLayout());
			
			JPanel main = new JPanel();
			
			JLabel label = new JLabel();
			
			if(wizardMgr instanceof AddRuleWizard){
				label.setIcon(ADD_METRO1);				
			}else{
				label.setIcon(METRO1);
			}
			main.add(label);
						
			JPanel rule = new JPanel();
			rule.setLayout(new GridBagLayout());
			rule.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "New Rule")));
			
			JLabel lName = new JLabel("Name");
			rule.add(lName, cLabel);
			
			tName = new JTextField();
			rule.add(tName, cText);
			
			JLabel lDescription = new JLabel("Description");
			rule.add(lDescription, cLabel);
			
			tDescription = new JTextField();
			
			// The edit wizard passes an existing SecureRule; its text is set here, before the name
			// listener is added further down, so the prefill fires no state callback.
			if(parentObj instanceof SecureRule) {
				String name = ((SecureRule)parentObj).getName();
				String desc = ((SecureRule)parentObj).getDescription();
				if(name != null) {
					tName.setText(name);
				}
				if(desc != null) {
					tDescription.setText(desc);
				}
				// Enable Next
				wizardDlg.setCustomButtonStatus(4, true);
			}
			
			rule.add(tDescription, cText);
			
			// Two rows: the banner above the name and description form.
			controlPanel.setLayout(new GridLayout(2, 1));
			controlPanel.add(main, null);
			controlPanel.add(rule, null);
			
			setLayout(new BorderLayout());
			add(controlPanel, BorderLayout.NORTH);
			
			
			// Add name validation listener
			nameListener = new MandatoryField(tName);
			tName.getDocument().addDocumentListener(nameListener);
	
			// Add text fields validation
			ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(maxNameLength));
			ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(new DocumentValidationFilter(maxDescriptionLength));

			
		} else {
			// Enable Next, disable Back
			wizardDlg.setCustomButtonStatus(4, true);
			wizardDlg.setCustomButtonStatus(2, false);
		}
	}

	/**
	 * Page change events handler. Validates the rule name on Next.
	 * 
	 * @return <code>true</code> if page change allowed or <code>false</code>
	 *         otherwise
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		wizardDlg.putClientProperty("PAGE_NUM", curPageNumber);
		// Only Next on page 0 is validated. Name and description are stored even when the check
		// fails; for example a name of three spaces shows the error and keeps the page, yet
		// RULE_NAME still holds the spaces.
		if(command == 4 && curPageNumber == 0) {
			boolean isValid = true;
			
			isValid = nameCheck();
			
			MetaLogging.info("Rule Name : "+tName.getText());
			
			wizardDlg.putClientProperty("RULE_NAME", tName.getText());
			wizardDlg.putClientProperty("RULE_DESC", tDescription.getText());
			if(isValid) {
				return true;
			} else {
				return false;
			}
		} else if (command == 1) {
			// Quit disposes the dialog first. For the add wizard, the rule is then removed from
			// its rule set and the set saved, so a cancelled add leaves no rule behind. Any
			// failure is logged and shown to the user, and quitting always returns true.
			MetaLogging.info("Quit .. ");
			SecureRule rule;
			try{
				wizardDlg.dispose();
				if(wizardMgr instanceof AddRuleWizard){
					rule = ((AddRuleWizard)wizardMgr).getRule();
										
					if(rule != null){
						SecureRuleSet parent = rule.getSecureRuleSet();
						parent.removeRule(rule);
						parent.save2Db();
					}					
				}
			}catch (Exception e) {
				MetaLogging.info("Quit failed to remove the new rule : " + e);
				JOptionPane.showMessageDialog(null, "The new rule could not be removed from its rule set: " + e.getMessage(),
						"Masking Workbench", JOptionPane.ERROR_MESSAGE);
			}
			return true;
		}else if (command == 8) {
			// Finish passes the current page to the manager, which decides what, if anything, to
			// save; the page change itself is always allowed.
			wizardMgr.finishAction(curPageNumber);
			return true;
		} else {
			// Any other command is allowed without checks.
			return true;
		}
	}

	/**
	 * Document listener used to control buttons state
	 * 
	 */
	protected class MandatoryField implements DocumentListener {

		JTextField textField;

		public MandatoryField(JTextField textField) {
			this.textField = textField;
		}

		/** @see DocumentListener */
		public void changedUpdate(DocumentEvent e) {
		}

		/** @see DocumentListener */
		public void insertUpdate(DocumentEvent e) {
			// An insertion can only make the field filled, so only the filled check runs; typing
			// spaces into an empty field keeps the trimmed length at 0 and sends no state.
			switchButtonsOnTextLength(false, true);
		}

		/** @see DocumentListener */
		public void removeUpdate(DocumentEvent e) {
			// A removal can only empty the field, so only the empty check runs.
			switchButtonsOnTextLength(true, false);
		}

		/**
		 * Switch buttons on text length event
		 * 
		 * @param checkEmpty
		 *            Check field is empty?
		 * @param checkFilled
		 *            Check field is filled?
		 */
		public void switchButtonsOnTextLength(boolean checkEmpty, boolean checkFilled) {
			// The trimmed length decides: 0 sends state 3 and any longer text sends state 21;
			// Finish is disabled after every edit either way.
			if (checkEmpty && textField.getText().trim().length() == 0) {
				wizardDlg.setStateCallback(3);

			} else if (checkFilled && textField.getText().trim().length() > 0) {
				wizardDlg.setStateCallback(21);
			}

			// Disable Finish
			wizardDlg.setCustomButtonStatus(8, false);
		}
	}
	
	/**
	 * Blank or whitespace-only names are rejected with an error dialog. The duplicate check runs
	 * only when the parent is a rule set; when the parent is the rule itself, as in the edit
	 * wizard, no duplicate check happens. Rules flagged as created are left out of the comparison,
	 * so a name that matches only such a rule passes.
	 */
	protected boolean nameCheck(){
		String nameText = tName.getText().trim();
		if (nameText.length() == 0) {
			JOptionPane.showMessageDialog(wizardDlg, "The name field can not be empty or blank.",
					"Masking Workbench", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (parentObj != null && parentObj instanceof SecureRuleSet) {			
			SecureRuleSet rs = (SecureRuleSet)parentObj;
			List<SecureRule> rules = rs.getRules();
			List<SecureRule> ruleNames = new ArrayList<SecureRule>();
			
			for(int i=0;i<rules.size();i++){
				if(!rules.get(i).isCreated()){
					ruleNames.add(rules.get(i));
				}
			}
			ModelObject obj = ModelObject.getObjectByName(nameText, ruleNames);
			if (obj != null) {
				JOptionPane.showMessageDialog(wizardDlg, "Rule Name already exists", "Masking Workbench",
						JOptionPane.ERROR_MESSAGE);				
				return false;
			}			
		}
		return true;
	}
}
