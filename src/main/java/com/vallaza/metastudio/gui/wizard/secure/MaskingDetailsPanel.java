/*
 * Builds and drives the wizard page where the user picks a masking technique and option for the
 * selected column, fills in parameter values, a row qualifier and group-by text, and writes them
 * into a SecureRule. initialize lays out the Swing components once, guarded by bInitialized. On
 * later visits it only refills the technique combo when the column has changed. A change in the
 * technique combo refills the option combo, and a change in the option combo rebuilds the
 * parameter table through getParamTable, which also creates or reuses the rule. pageChange then
 * routes wizard commands to loadRule or editRule, validates the rule, and finishes, rolls back or
 * opens the cascades wizard.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.secure.MaskParamModel;
import com.vallaza.metastudio.gui.detail.components.secure.EachRowEditor;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureMaskOption;
import com.vallaza.metastudio.model.secure.SecureMaskParam;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureMaskType;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.model.secure.SecureTablesObject;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.secure.ValidateSecureRule;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * 
 * Masking Details Panel for Wizard
 * 
 *
 */
public class MaskingDetailsPanel extends AbstractWizardPanel {

    /**
     * Either a SecureRuleSet, under which getParamTable and loadRule create new rules, or a
     * SecureRule that is itself used as the rule; getSelectedSecureTable reads the SecureEntity
     * from either kind.
     */
    protected ModelObject parentObj;
	
	private static final long serialVersionUID = 1L;

	private JPanel maskingPanel = new JPanel();
	private JPanel mainMaskingPanel = new JPanel();
	private JPanel maskOptionsPanel = new JPanel();
	private JPanel dataTypePanel = new JPanel();
	private JLabel selectLbl = new JLabel();
	private JLabel colDataLenLbl = new JLabel();
	private JLabel colPrecisionLbl = new JLabel();
	private JLabel colDTNameLbl = new JLabel();
	private JLabel colNameLbl = new JLabel();
  private JLabel dataTypeValueLbl = new JLabel();
	private JLabel dataLenValueLbl = new JLabel();
	private JLabel dataPrecisionLbl = new JLabel();
	private JLabel maskTypeLbl = new JLabel();
	private JComboBox maskTypes = new JComboBox();
	private JLabel maskOptionsLbl = new JLabel();
	/**
	 * Replaced during the first initialize by a combo built from the filtered options; the
	 * technique listener reads this field when it fires, so it always works on the replacement.
	 */
	private JComboBox maskOptions = new JComboBox();
    private JPanel maskParamsPanel = new JPanel();

    /**
     * The parameter scroll pane currently inside maskParamsPanel; the option listener removes the
     * old pane through this reference before adding the new one, so the field must always point at
     * the pane that was added.
     */
    private JScrollPane paramsTbl;
	private JLabel paramsTblLbl = new JLabel();
	private JPanel rowQualifierPanel = new JPanel();
	private JLabel rowQualiLbl = new JLabel();
	private JScrollPane rowQScrollPane = new JScrollPane();
	private JTextPane rowQualiTxtPane = new JTextPane();
	private JPanel helpTxtPanel = new JPanel();
	private JScrollPane helpTxtScrollPane = new JScrollPane();
	private JTextPane helpTxtPane = new JTextPane();
	private JLabel helpLbl = new JLabel();
	private JComboBox tablesCombo;
	private JPanel main = new JPanel();
	private JPanel groupByPanel = new JPanel();
	private JLabel groupByLbl = new JLabel();
	private JScrollPane groupByScroll = new JScrollPane();
	private JTextPane groupByTxt = new JTextPane();
	
	/**
	 * Passed to every ValidateSecureRule built by loadRule and editRule; it stays null until
	 * setMainFrame is called.
	 */
	MetaMainFrame mainFrame;
	
	MetaTable tblRule;

	/**
	 * The rule being built or edited; the edit wizard takes it from EditRuleWizard.getRule(),
	 * otherwise it stays null until getParamTable or loadRule creates it.
	 */
	private SecureRule rule;
	private SecureMaskOption selectedMaskOption;
	/**
	 * Holds the option that was selected before the latest change in the option combo.
	 */
	private SecureMaskOption prevMaskOption = null;
	private SecureMaskType selectedMaskType;
	
	protected static final String ICON_FOLDER = "metro";
	
	/**
	 * Column shown on the previous visit; the add wizard compares it with the current column to
	 * decide whether to reset the technique list and the text fields.
	 */
	private Column previousCol = null;
	/**
	 * Column that pageChange hands to AddRuleWizard.setObjectPickerCol after the rule is loaded.
	 */
	private Column ruleCol = null;
	protected static final ImageIcon METRO4 = ImageLoader.getImageIcon(ICON_FOLDER, "m4.jpg");
	protected static final ImageIcon ADD_METRO4 = ImageLoader.getImageIcon(ICON_FOLDER, "edm4.jpg");

	
	protected static final String TITLE = "Masking Details "; 
	
	/**
	 * Stays false until getParamTable has run once in the edit wizard; after that every rebuild of
	 * the parameter table clears and recreates the rule's parameter values, even if the user
	 * returns to the rule's original option.
	 */
	private boolean firstEdit=false;
	/**
	 * Construtor
	 * 
	 * @param _wizardMgr
	 * @param _modelObj
	 */
	public MaskingDetailsPanel(IWizardMgr _wizardMgr, ModelObject _modelObj) {
		// Only stores the wizard manager and the parent; no component is built until initialize
		// runs.
		wizardMgr = _wizardMgr;
		parentObj = _modelObj;
	}
	
	/**
	 * Initializes the Masking Details Panel
	 */
	public void initialize() {
		MetaLogging.info("Initializing Masking details Panel .. ");
		MetaLogging.info("Page 1 Rule Name : " + wizardDlg.getClientProperty("RULE_NAME"));
		List<SecureMaskType> allMskTypes = SecureMaskType.getAllMaskTypes();
		// Filtering works on this copy, so removing techniques never changes the list returned by
		// getAllMaskTypes.
		List<SecureMaskType> mskTypes = new ArrayList<SecureMaskType>(allMskTypes);
		
		filterMaskTypesByColumn(mskTypes);
		// Each wizard property SEC_COLUMN_NAME and SEC_TABLE_NAME is a list, and only its first
		// element is used as the selected column or table.
		Column col = (Column) ((List)wizardDlg.getClientProperty("SEC_COLUMN_NAME")).get(0);
		Integer colprecision = col.getDataPrecision();
		if (colprecision==null) colprecision=0;
		// constructDataTypePanel rewrites and returns the same dataTypePanel object, so on later
		// visits the labels show the current column's name, type, length and precision.
		dataTypePanel = constructDataTypePanel(col, colprecision);
		
		// The filtered list must hold at least one technique, because get(0) throws on an empty
		// list.
		SecureMaskType firstMskType = mskTypes.get(0);
		// selectedMaskType survives between visits; the first technique is used only when nothing
		// has been chosen yet.
		if (selectedMaskType==null) {
			selectedMaskType = firstMskType;
		}
		if(!bInitialized) {
			// Every panel uses a null layout, so each setBounds below places its component in
			// absolute pixels.
			setLayout(null);
			maskingPanel.setBounds(new Rectangle(0, 5, 640, 540));
			maskingPanel.setLayout(null);
			main.setLayout(new FlowLayout());
			if(wizardMgr instanceof AddRuleWizard) {
				JLabel label = new JLabel(ADD_METRO4);
				main.add(label);
			}else if(wizardMgr instanceof EditRuleWizard) {
				JLabel label = new JLabel(METRO4);
				main.add(label);
			}
			main.setBounds(new Rectangle(0, 5, 640, 80));
			mainMaskingPanel.setBounds(new Rectangle(0, 85, 640, 540));
			mainMaskingPanel.setLayout(null);
			mainMaskingPanel.setBorder(BorderFactory.createTitledBorder("Masking Details"));
			maskOptionsPanel.setBounds(new Rectangle(5, 60, 630, 185));
			maskOptionsPanel.setLayout(null);
			maskTypeLbl.setText("Technique");
			maskTypeLbl.setBounds(new Rectangle(10, 10, 100, 20));
			maskTypes = new JComboBox(mskTypes.toArray());
			SecureMaskOption curMaskOption = null;
			// For an edit, the rule's technique, option and group-by are preselected only when
			// both the selected table and the selected column match the rule's stored ones by id;
			// otherwise the rule's row qualifier is cleared, since it belonged to the other table
			// or column.
			if(wizardMgr instanceof EditRuleWizard) { 
				rule = ((EditRuleWizard)wizardMgr).getRule();
				Table selTable=(Table)((List)wizardDlg.getClientProperty("SEC_TABLE_NAME")).get(0);
				Column selCol=(Column)((List)wizardDlg.getClientProperty("SEC_COLUMN_NAME")).get(0);
				if(selTable.getIdAsInt()==rule.getSecureTable().getMetaTable().getIdAsInt() && selCol.getIdAsInt()==rule.getColumn().getIdAsInt()) {
					selectedMaskType = rule.getMaskType();
					curMaskOption = rule.getMaskOption();
					maskTypes.setSelectedItem(selectedMaskType);
					groupByTxt.setText(rule.getGroupBy());
				}
				else {
					rule.setRowQualifier("");
				}
				// pageChange handles commands 4 and 8 in the same way, except that 8 also calls
				// finishAction and disposes the dialog.
				wizardDlg.setCustomButtonStatus(4, false);
			}
			
			maskTypes.setBounds(new Rectangle(90, 10, 190, 20));
			maskTypes.setMaximumRowCount(10);
			// On a technique change, the option combo is refilled with that technique's options
			// after date filtering, and the first option becomes selectedMaskOption and fills the
			// help text. When the list is empty, selectedMaskOption keeps its earlier value and
			// the help text is cleared.
			maskTypes.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {					
					SecureMaskType selMaskType = (SecureMaskType) maskTypes.getSelectedItem();
					if (selMaskType==null)
						return;
                    String ruleMaskType = selMaskType.getName();
					selectedMaskType = selMaskType;
					// Adding the first item to the emptied combo selects it, which fires the
					// option listener below and rebuilds the parameter table for that option.
					maskOptions.removeAllItems();
					Column newCol = (Column) ((List)wizardDlg.getClientProperty("SEC_COLUMN_NAME")).get(0);					
                    List<SecureMaskOption> selMaskOpts = new ArrayList<SecureMaskOption>((List<SecureMaskOption>) selMaskType.getChildren());
                    filterMaskOptionsByDatatype(selMaskOpts,newCol);
                    Iterator<SecureMaskOption> maskOptIter = selMaskOpts.iterator();
                    while (maskOptIter.hasNext()) {
                    	maskOptions.addItem(maskOptIter.next());
                    }				
					if (selMaskOpts!=null && selMaskOpts.size()>0) {
						String descr = selMaskOpts.get(0).getDescription();
						selectedMaskOption = selMaskOpts.get(0);
						setTextInTextPane(descr);
					}
					else {
						setTextInTextPane("");
					}
					
                    // Names are compared ignoring case; for these three techniques the group-by
                    // field is disabled, and its text is cleared both on screen and in the rule.
                    if (ruleMaskType.equalsIgnoreCase("encrypt") || (ruleMaskType.equalsIgnoreCase("nullify"))||(ruleMaskType.equalsIgnoreCase("Character Mask"))) {
                        groupByTxt.setEnabled(false);
                        groupByTxt.setBackground(Color.LIGHT_GRAY);
                        groupByTxt.setText("");
                        rule.setGroupBy("");
                    } else {
                        groupByTxt.setEnabled(true);
                        groupByTxt.setBackground(Color.WHITE);
                    }

				}

				
			});
			maskOptionsLbl.setText("Option");
			maskOptionsLbl.setBounds(new Rectangle(310, 10, 110, 20));

			List<SecureMaskOption> secMaskOpts = new ArrayList<SecureMaskOption>((List<SecureMaskOption>) selectedMaskType.getChildren());
			filterMaskOptionsByDatatype(secMaskOpts,col);
            SecureMaskOption firstMskOpt=null;
			if (secMaskOpts != null && secMaskOpts.size()>0) {
				firstMskOpt = secMaskOpts.get(0);
			}
            // An option already stored on the edited rule overrides the first option. For example,
            // if the rule uses the third option in the filtered list, that third option is the one
            // selected in the combo.
            selectedMaskOption = firstMskOpt;
	           if(curMaskOption != null)
	            {
	            	selectedMaskOption = curMaskOption;
	            }
			maskOptions = new JComboBox(secMaskOpts.toArray());
			maskOptions.setSelectedItem(selectedMaskOption);
			maskOptions.setBounds(new Rectangle(410, 10, 215, 20));
			// On an option change, the old option is remembered, and a new parameter table built
			// for the chosen option replaces the old one at the same bounds in maskParamsPanel.
			maskOptions.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {					
					SecureMaskOption mop = (SecureMaskOption) maskOptions.getSelectedItem();
					if (mop==null)
						return;
					prevMaskOption = selectedMaskOption;
					selectedMaskOption = mop;
					
					JScrollPane tmpParamsTbl = getParamTable(mop);
					tmpParamsTbl.setBounds(new Rectangle(10, 35, 610, 70));
					maskParamsPanel.remove(paramsTbl);
					maskParamsPanel.add(tmpParamsTbl);
					paramsTbl = tmpParamsTbl;
					if(mop!=null) {
						String descr = mop.getDescription();
						setTextInTextPane(descr);
					}

							
				}

				
			});
            maskParamsPanel.setBounds(new Rectangle(5, 90, 630, 140));
			maskParamsPanel.setLayout(null);
			paramsTblLbl.setText("Parameters");
			paramsTblLbl.setBounds(new Rectangle(10, 15, 335, 15));
			
			// With no selected option, getParamTable returns an empty scroll pane, so the
			// parameters area stays blank.
			paramsTbl=getParamTable(selectedMaskOption);
			paramsTbl.setBounds(new Rectangle(10, 35, 610, 70));
			rowQualifierPanel.setBounds(new Rectangle(5, 210, 630, 90));
			rowQualifierPanel.setLayout(null);
			rowQualiLbl.setText("Row Qualifier");
			rowQualiLbl.setBounds(new Rectangle(10, 5, 330, 15));
			rowQScrollPane.setBounds(new Rectangle(10, 20, 610, 60));
			groupByPanel.setBounds(new Rectangle(7, 305, 630, 65));
			groupByPanel.setLayout(null);
			groupByLbl.setText("Group-by  ( seperated by comma )");
			groupByLbl.setBounds(new Rectangle(7, 0, 630, 10));

			groupByScroll.setBounds(new Rectangle(7, 15, 620, 35));
						
			String ruleMaskType = selectedMaskType.getName();
			
			// Applies the same group-by rule as the technique listener, but without clearing the
			// text, so an edited rule's group-by stays visible even when the field is disabled.
			if (ruleMaskType.equalsIgnoreCase("encrypt") || (ruleMaskType.equalsIgnoreCase("nullify"))||(ruleMaskType.equalsIgnoreCase("Character Mask"))) {
				groupByTxt.setEnabled(false);
				groupByTxt.setBackground(Color.LIGHT_GRAY);
			}
			else {
				groupByTxt.setEnabled(true);
				groupByTxt.setBackground(Color.WHITE);
			}
			groupByScroll.getViewport().add(groupByTxt, null);

			groupByPanel.add(groupByScroll, null);
			groupByPanel.add(groupByLbl, null);	
			helpTxtPanel.setBounds(new Rectangle(5, 355, 620, 110));
			helpTxtPanel.setLayout(null);
			helpTxtScrollPane.setBounds(new Rectangle(10, 25, 610, 55));
			helpLbl.setText("Help");
			helpLbl.setBounds(new Rectangle(10, 10, 100, 15));

			String selMaskOptsHelp = "";			
			if (selectedMaskOption!=null) {
				selMaskOptsHelp = selectedMaskOption.getDescription();
			}	
			setTextInTextPane(selMaskOptsHelp);
			helpTxtScrollPane.getViewport().add(helpTxtPane, null);
			helpTxtPane.setEditable(false);
			maskOptionsPanel.add(maskOptions, null);
			maskOptionsPanel.add(maskOptionsLbl, null);
			maskOptionsPanel.add(maskTypes, null);
			maskOptionsPanel.add(maskTypeLbl, null);

			// In the add wizard, getParamTable above may already have created the rule, so its row
			// qualifier is shown as well.
			if (rule!=null) {
				rowQualiTxtPane.setText(rule.getRowQualifier());
			}
			rowQScrollPane.getViewport().add(rowQualiTxtPane, null);
			rowQualifierPanel.add(rowQScrollPane, null);
			rowQualifierPanel.add(rowQualiLbl, null);
			
			maskParamsPanel.add(paramsTblLbl, null);
			maskParamsPanel.add(paramsTbl, null);
			helpTxtPanel.add(helpLbl, null);
			helpTxtPanel.add(helpTxtScrollPane, null);

			mainMaskingPanel.add(helpTxtPanel, null);
			mainMaskingPanel.add(groupByPanel, null);
			mainMaskingPanel.add(rowQualifierPanel, null);
			mainMaskingPanel.add(maskParamsPanel, null);
			mainMaskingPanel.add(maskOptionsPanel, null);
			mainMaskingPanel.add(dataTypePanel, null);
			maskingPanel.add(mainMaskingPanel, null);
			maskingPanel.add(main,null);
			add(maskingPanel, null);
			
			wizardDlg.setCustomButtonStatus(8, true);
			previousCol = col;
		}
		else {
			
			// On a later visit in the add wizard, when the page number is not 6 and the column
			// differs from the previous visit, the techniques are refilled from the list just
			// filtered for the new column, and the group-by and row qualifier texts are cleared.
			if (wizardMgr instanceof AddRuleWizard) {
				int pageNum= (Integer) wizardDlg.getClientProperty("PAGE_NO");	
					
				if(pageNum!=6)
				{	
	        		if ( previousCol!=null && !col.equals(previousCol)) {
	        			maskTypes.removeAllItems();
	        			maskOptions.removeAllItems();
	        			
	        			for (SecureMaskType mtype : mskTypes) {
						  maskTypes.addItem(mtype);
	        			}
	        			maskTypes.setSelectedItem(selectedMaskType);
	        			groupByTxt.setText("");
	        			rowQualiTxtPane.setText("");
	        		}     	        		
				}
			   // previousCol records the column seen on this visit for the comparison on the next one.
			   previousCol=col;	
	           wizardDlg.setCustomButtonStatus(8, true);
            }
	        // In the edit wizard, whenever the selected column differs from the rule's column, the
	        // technique combo is refilled for that column and the two custom button states are set
	        // again.
	        if (wizardMgr instanceof EditRuleWizard && !rule.getColumn().equals(col)) {
	        	maskTypes.removeAllItems();
	        	maskOptions.removeAllItems();
	        	for (SecureMaskType mtype : mskTypes) {	
					  maskTypes.addItem(mtype);
	        	}
	        	maskTypes.setSelectedItem(selectedMaskType);
	           wizardDlg.setCustomButtonStatus(4, false);
	           wizardDlg.setCustomButtonStatus(8, true);
	      }
	 }
	 }
		/**
		 * Rewrites the labels of the shared dataTypePanel for the given column and returns that
		 * same panel. Adding a label that is already a child moves it rather than duplicating it,
		 * so repeated calls keep eight labels. getDataLength must not be null, because toString is
		 * called on it.
		 */
		private JPanel constructDataTypePanel(Column _col, Integer _colPrecision) {
		dataTypePanel.setBounds(new Rectangle(5, 20, 630, 185));
		dataTypePanel.setLayout(null);
		System.out.println(this.getFont().getName() + "-" + this.getFont().getSize());
		selectLbl.setText("Column :");
		selectLbl.setBounds(new Rectangle(10, 10, 150, 20));
		colNameLbl.setText(_col.getName());
		colNameLbl.setBounds(new Rectangle(135, 10, 119, 20));
		colNameLbl.setFont(new Font("Tahoma", Font.BOLD, 11));
		colDTNameLbl.setText("Data Type:");
		colDTNameLbl.setBounds(new Rectangle(280, 10, 119, 20));
		dataTypeValueLbl.setText(_col.getDataType());
		dataTypeValueLbl.setBounds(new Rectangle(340, 10, 119, 20));
		dataTypeValueLbl.setFont(new Font("Tahoma", Font.BOLD, 11));
		colDataLenLbl.setText("Data Length: ");
		colDataLenLbl.setBounds(new Rectangle(430, 10, 100, 20));
		dataLenValueLbl.setText(_col.getDataLength().toString());
		dataLenValueLbl.setBounds(new Rectangle(500, 10, 50, 20));
		dataLenValueLbl.setFont(new Font("Tahoma", Font.BOLD, 11));
		colPrecisionLbl.setText("Precision: ");
		colPrecisionLbl.setBounds(new Rectangle(535, 10, 100, 20));
		dataPrecisionLbl.setText(_colPrecision.toString());
		dataPrecisionLbl.setBounds(new Rectangle(600, 10, 55, 20));
		dataPrecisionLbl.setFont(new Font("Tahoma", Font.BOLD, 11));	

		dataTypePanel.add(colNameLbl, null);
		dataTypePanel.add(colDTNameLbl, null);
		dataTypePanel.add(dataPrecisionLbl, null);
		dataTypePanel.add(colPrecisionLbl, null);
		dataTypePanel.add(dataLenValueLbl, null);
		dataTypePanel.add(colDataLenLbl, null);
		dataTypePanel.add(dataTypeValueLbl, null);
		dataTypePanel.add(selectLbl, null);		
		return dataTypePanel;
		
	}
	/**
	 * Intializes the paramters Table 
	 * @param option
	 * @return
	 */
	private JScrollPane getParamTable(SecureMaskOption option) {
		if (option==null)
			return new JScrollPane();
		MetaLogging.info("Intializing Params Table .. ");
		String[] columnNames = {"Parameter Name", "Parameter Value"};
		
		String ruleName = wizardDlg.getClientProperty("RULE_NAME").toString();
		String ruleDesc = wizardDlg.getClientProperty("RULE_DESC").toString();

		// The current rule is reused only when its name equals RULE_NAME. Otherwise a new rule is
		// created under the rule set with order children + 1 (for example 4 when the set holds 3
		// rules), or parentObj itself becomes the rule.
		if((this.rule != null) && (this.rule.getName().equals(ruleName)) )
		{
			//Do nothing
		}
		else{
			if (parentObj instanceof SecureRuleSet) {
				rule = new SecureRule((SecureRuleSet) parentObj, ruleName, ruleDesc,parentObj.getChildren().size()+1);
			} else {
				rule = (SecureRule) parentObj;
			}	
		}

		List<SecureMaskParam> params = new ArrayList<SecureMaskParam>();
		if (option!=null) {
			params = (List<SecureMaskParam>) option.getChildren();
		}
		
		// The add wizard always clears the values and creates one empty SecureMaskParamValue per
		// parameter, keyed by the parameter id. The edit wizard keeps the rule's existing values
		// only on its first call and only while the option matches the rule's option.
		if(rule != null && (wizardMgr instanceof AddRuleWizard  || firstEdit ||  rule.getMaskOption().getIdAsInt() != option.getIdAsInt()))
		{
			rule.removeAllMaskParamValues();
			for(SecureMaskParam param:params)
			{
				new SecureMaskParamValue(rule,param.getId().intValue());
			}
		}
		if(wizardMgr instanceof EditRuleWizard)
			firstEdit = true;
		if (params!=null && params.size()>0) {
			for (int i=0; i<params.size(); i++) {
				SecureMaskParam param = params.get(i);
				// Overwrites each parameter's name with its description so that the name column
				// shows the description; the names stay changed after this call.
				param.setName(param.getDescription());
			}
		}
		MetaLogging.info("Rules Size : " + parentObj.getChildren().size());
		MaskParamModel paramModel = new MaskParamModel(rule, params, columnNames, new int[] { 0 }, new int[] {});
		MetaTable paramsTbl = new MetaTable(paramModel);

		   
		// For Dependent Shuffle, rows 0 to 3 of the value column share one combo listing the
		// selected table's other columns plus a blank entry.
		if ((option!=null) && (option.getName().equalsIgnoreCase("Dependent Shuffle"))) {

           JComboBox customCombo = getTableDependantComboBox();
           customCombo.addItem(" ");
           EachRowEditor rowEditor = new EachRowEditor(paramsTbl);
           rowEditor.setEditorAt(0,new DefaultCellEditor(customCombo));
           rowEditor.setEditorAt(1,new DefaultCellEditor(customCombo));
           rowEditor.setEditorAt(2,new DefaultCellEditor(customCombo));
           rowEditor.setEditorAt(3,new DefaultCellEditor(customCombo));
             

           paramsTbl.getColumn(columnNames[1]).setCellEditor(rowEditor);
	    }		 

		 // For Custom Data Set, only row 0 gets a combo, listing the custom data set names plus a
		 // blank entry.
		 if ((option!=null) && (option.getName().equalsIgnoreCase("Custom Data Set"))) {
	           JComboBox customCombo = getComboForCustomData();
	           customCombo.addItem(" ");
	           EachRowEditor rowEditor = new EachRowEditor(paramsTbl);
	           rowEditor.setEditorAt(0,new DefaultCellEditor(customCombo));

	           paramsTbl.getColumn(columnNames[1]).setCellEditor(rowEditor);
		    }
		 
		
		return new JScrollPane(paramsTbl);
	
	}
	
	private JComboBox getComboForCustomData() {
    	 // get the custom data sets only
		List<String> customData = SecureRule.getSecureDbRule().loadCustomDataSets();
		List<String> customDataSets = new ArrayList<String>();
		for(int i=0;i<customData.size();i++) {
			// replaceFirst removes the first occurrence of the prefix; for example
			// "XS_STATIC_CITIES" becomes "CITIES".
			customDataSets.add(customData.get(i).replaceFirst("XS_STATIC_",""));
		}
		return new JComboBox(customDataSets.toArray());
	}


	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		
		// Records the current page under PAGE_NUM before any command is handled.
		wizardDlg.putClientProperty("PAGE_NUM", curPageNumber);
		// Command 1 disposes the dialog and returns false on every path. In the add wizard it
		// removes the rule from its rule set and saves the set. In the edit wizard it rebuilds the
		// parameter values from the rule's saved duplicates.
		if(command==1)
		{
			try
			{
		     	wizardDlg.dispose();
				if(wizardMgr instanceof AddRuleWizard)
				{
				    SecureRuleSet parent = rule.getSecureRuleSet();
					parent.removeRule(rule);
				    parent.save2Db();
				}
				else
				{
					//Remove all param values created and add thm as duplicate
					
					rule.removeAllMaskParamValues();																
	                // When there are no saved duplicates, the method returns false right after
	                // clearing the values, without calling save2Db.
	                List<SecureMaskParamValue> vals = rule.getDupParamValues();
	                ArrayList<SecureMaskParamValue> dupvals =null;
	 				if(vals== null || vals.size()==0)
    					return false;
    				dupvals = new ArrayList<SecureMaskParamValue>();
    				Iterator itvals = vals.iterator();
    				while(itvals.hasNext())
    				{
    					SecureMaskParamValue val = (SecureMaskParamValue) itvals.next();
    					// Each duplicate becomes a new value with the same order and value, and is
    					// then removed from the duplicate list through the iterator; finally the
    					// rule receives an empty duplicate list and is saved.
    					SecureMaskParamValue cval = new SecureMaskParamValue(rule,val.getOrder());
    					cval.setValue(val.getValue());
    					MetaLogging.info(this.getClass() + " , " + "loading Param Values : " + val.getOrder() + " - value : " + val.getValue());
    					itvals.remove();
    				}
    				rule.setDupParamValues(new ArrayList<SecureMaskParamValue>());
    				rule.save2Db(); 
				}
				return false;
			} catch(Exception e)
			{
				// After a failure here the error is logged and shown, and false is returned.
				MetaLogging.error("Error Occurred while closing the Dialog Box" + e.getMessage());
				JOptionPane.showMessageDialog(wizardDlg,"The rule could not be rolled back: " + e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		
		// Commands 4 and 8 store the panel's choices into the rule and validate it; an invalid
		// rule returns false, which keeps the page open.
		if (command==4 || command==8) {
			boolean isValid = false;
			// In the add wizard, the rule and its column are handed to AddRuleWizard whatever the
			// validation result is; only the return value depends on isValid.
			if (wizardMgr instanceof AddRuleWizard) {
				isValid=loadRule();
				ruleCol=setRuleCol();
				AddRuleWizard wiz=(AddRuleWizard) wizardMgr;
				wiz.setRuleForCasc(rule);
				wiz.setRulecasc(rule);
				wiz.setObjectPickerCol(ruleCol);
				
			}
			else {
				Column col = (Column) ((List)wizardDlg.getClientProperty("SEC_COLUMN_NAME")).get(0);
				// When the edited rule moves to another column and it has any of the three kinds
				// of consistencies, the user chooses what to do. Yes clears them, saves the edit,
				// closes the dialog, opens the manual cascades wizard and returns true without
				// calling finishAction. No clears them and continues. Cancel, or closing the
				// dialog, returns false.
				if ( !rule.getColumn().equals(col)) {
					if (((rule.getRuleConsistencies()!= null && rule.getRuleConsistencies().size()>0) || (rule.getRuleExprConsistencies()!= null && rule.getRuleExprConsistencies().size()>0) || (rule.getRuleValueConsistencies()!= null && rule.getRuleValueConsistencies().size()>0))) {
						String msg = "As the rule column is changed existing cascades will be deleted. \n Click 'Yes' if u want to delete existing & add new cascades \n Click 'NO' if u want to delete existing cascades . \n Click 'CANCEL' if u dont want to delete the cascades";
						int option = JOptionPane.showConfirmDialog(null,msg , "Edit Cascades", JOptionPane.YES_NO_CANCEL_OPTION);
						if(option==JOptionPane.YES_OPTION ) {
							
							rule.removeAllRuleConsistencies();
							rule.removeAllRuleExprConsistencies();
							rule.removeAllRuleValueConsistencies();
							isValid=editRule();
							if (isValid==false) {
								return false;
							}
							wizardDlg.dispose();
							EditRuleWizard wiz = (EditRuleWizard) wizardMgr;
              new SecureManualCascadesWizard(wiz.getMainFrame(),rule);
							return true;
						}
						else if(option==JOptionPane.NO_OPTION){
							rule.removeAllRuleConsistencies();
							rule.removeAllRuleExprConsistencies();
							rule.removeAllRuleValueConsistencies();
						}
						else {
							return false;
						}
					}
				}
			
				isValid=editRule();
			}
			
			if (isValid==false) {
				return false;
			}	
			else {
				// Only command 8 calls finishAction and closes the dialog; command 4 returns true
				// after a successful validation.
				if(command == 8) {
					wizardMgr.finishAction(curPageNumber);
					wizardDlg.dispose();
				}
			}			
		}
		return true;
	}
	
	/**
	 * Fills the rule from this panel and the wizard properties, creating a new rule if the name
	 * has changed. Returns false if the selected table cannot be loaded, otherwise the result of
	 * ValidateSecureRule.applyValues.
	 */
	public boolean loadRule() {
		String ruleName = (String) wizardDlg.getClientProperty("RULE_NAME");
		String ruleDescr = (String) wizardDlg.getClientProperty("RULE_DESC");
		Column col= (Column) ((List)wizardDlg.getClientProperty("SEC_COLUMN_NAME")).get(0);
		// A new rule is created when there is none or when the page-one name no longer matches;
		// its order is the parent's child count plus one.
		if ((this.rule == null) || (!this.rule.getName().equals(ruleName))) {
			rule = new SecureRule((SecureRuleSet) parentObj, ruleName, ruleDescr,parentObj.getChildren().size()+1);
		}
		// The technique is written only when the rule has no option yet or the option has changed,
		// so selectedMaskOption must be non-null here.
		if( rule.getMaskOption() == null || (rule.getMaskOption().getIdAsInt() != selectedMaskOption.getIdAsInt())) {
		  rule.setMaskType(selectedMaskType.getIdAsInt());
		}
		rule.setMaskOption(selectedMaskOption.getIdAsInt());
		
		String txt = rowQualiTxtPane.getText();
		rule.setRowQualifier(txt);	
		
		String groupBy = groupByTxt.getText();
		rule.setGroupBy(groupBy);
	
		SecureTable tab=getSelectedSecureTable();
		if (tab == null)
			return false;
		MetaLogging.info("Secure Table " + tab.getName());
		rule.setSecureTable(tab);
		rule.setColumn(col);
		return new ValidateSecureRule(mainFrame, rule).applyValues();
	}
	
	/**
	 * Writes name, description, technique, option, row qualifier, group-by, table and column into
	 * the existing rule, then validates it. Returns false if the selected table cannot be loaded.
	 */
	public boolean editRule() {
		String ruleName = (String) wizardDlg.getClientProperty("RULE_NAME");
		String ruleDescr = (String) wizardDlg.getClientProperty("RULE_DESC");
		Column col= (Column) ((List)wizardDlg.getClientProperty("SEC_COLUMN_NAME")).get(0);
		rule.setName(ruleName);
		rule.setDescription(ruleDescr);
		// Unlike loadRule, the technique and option are always overwritten, whether or not they
		// changed.
		rule.setMaskType(selectedMaskType.getIdAsInt());
		rule.setMaskOption(selectedMaskOption.getIdAsInt());
		
		String txt = rowQualiTxtPane.getText();
		rule.setRowQualifier(txt);	
		
		String groupBy = groupByTxt.getText();
		rule.setGroupBy(groupBy);
		SecureTable tab=getSelectedSecureTable();
		if (tab == null)
			return false;
		rule.setSecureTable(tab);
		rule.setColumn(col);
		return new ValidateSecureRule(mainFrame, rule).applyValues();
	}
		
	/**
	 * Each call loads the selected table's dependents and wraps it in a new SecureTablesObject and
	 * SecureTable for the entity of the rule set or rule. Any exception is printed and null is
	 * returned, and callers treat null as a failed load.
	 */
	private SecureTable getSelectedSecureTable() {
		SecureTable tab = null;
		List<Table> tables = null;
		Table seltab=(Table) ((List)wizardDlg.getClientProperty("SEC_TABLE_NAME")).get(0);
		MetaLogging.info("getSelectedSecureTable().tabName : " + seltab);
		SecureEntity ent = null;
		if (parentObj instanceof SecureRuleSet) {
			ent =((SecureRuleSet)parentObj).getSecureEntity();
		}else {
			ent = ((SecureRule)parentObj).getSecureEntity();
		}
		try {
			seltab.loadDependents();
			Long tabId = Long.valueOf(seltab.getIdAsInt());
			Long tabSchId = Long.valueOf(seltab.getParentSchema().getIdAsInt());
			SecureTablesObject tablesObject = new SecureTablesObject(ent,ent.getIdAsInt(), "Tables", "Table List", 1);
			tab = new SecureTable(tablesObject, seltab);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return tab;
	}
	


	private void filterMaskOptionsByDatatype(List<SecureMaskOption> mskOption, Column column) {
		// ComboBox for  mask options..will not contain "Decrypt" option for non-Date columns
		if (!column.getDataType().toUpperCase().contains("DATE")) {
			removeMaskOption(mskOption, "Decrypt");
		}
		
	}
	 /**
	  * Removes only the first option whose name matches, ignoring case; the list is left unchanged
	  * when no name matches.
	  */
	 private void removeMaskOption(List<SecureMaskOption> mskOption, String  datatype) {
		Iterator<SecureMaskOption> it = mskOption.iterator();
		while (it.hasNext()) {
			SecureMaskOption curType = it.next();
			if (curType.getName().equalsIgnoreCase(datatype)) {
				it.remove();
				break;
			}
		}
	}
	
	/**
	 * Nothing is filtered when the selected table cannot be loaded or no column is selected. Type
	 * names must match exactly, ignoring case.
	 */
	private void filterMaskTypesByColumn(List<SecureMaskType> mskTypes) {
	 SecureTable selTable = getSelectedSecureTable();
	 if (selTable == null)
		 return;
	 List<Column> lst = (List) wizardDlg.getClientProperty("SEC_COLUMN_NAME");
	 if (lst == null || lst.size()==0)
		 return;
	 Column selCol = lst.get(0);
	 
	 if (selCol.getDataType().equalsIgnoreCase("NUMBER")) {
		 removeMaskTypeByName(mskTypes, "Character Mask");
	 }
	 else if (selCol.getDataType().equalsIgnoreCase("CHAR")) {
		 removeMaskTypeByName(mskTypes, "Skew");
	 }
	 else if (selCol.getDataType().equalsIgnoreCase("LONG") || selCol.getDataType().equalsIgnoreCase("LONG RAW") || selCol.getDataType().equalsIgnoreCase("CLOB")) {
		 SecureMaskType nulltype=SecureMaskType.getObjectByName("Nullify", mskTypes);
		 mskTypes.clear();
		 mskTypes.add(nulltype);
	 }
	 else if (selCol.getDataType().equalsIgnoreCase("BLOB")) {
		 SecureMaskType nulltype=SecureMaskType.getObjectByName("Nullify", mskTypes);
		 SecureMaskType blobType=SecureMaskType.getObjectByName("Substitute", mskTypes);
		 mskTypes.clear();
		 mskTypes.add(nulltype);
		 mskTypes.add(blobType);
	 }
	 else if (selCol.getDataType().equalsIgnoreCase("DATE")) {
		 removeMaskTypeByName(mskTypes, "Character Mask");
	 }
	 
	 // Applied after the type rules. For example, a BLOB column that does not allow nulls is first
	 // reduced to Nullify and Substitute, and then keeps only Substitute.
	 if (selCol.isPrimaryKey() || selCol.isNullAllowed()==false) {
		 removeMaskTypeByName(mskTypes, "Nullify");
	 }
	} 
	
	/**
	 * Removes only the first technique whose name matches, ignoring case; the list is left
	 * unchanged when none matches.
	 */
	private void removeMaskTypeByName(List<SecureMaskType> mskTypes, String name) {
		Iterator<SecureMaskType> it = mskTypes.iterator();
		while (it.hasNext()) {
			SecureMaskType curType = it.next();
			if (curType.getName().equalsIgnoreCase(name)) {
				it.remove();
				break;
			}
		}
	}

	
	// Help text For TextPane
	public void setTextInTextPane(String msg) {
		// Replaces the whole help text with msg, with no style attributes; a BadLocationException
		// only prints a message to standard error.
		StyledDocument doc = helpTxtPane.getStyledDocument();
		try {
			doc.remove(0, doc.getLength());
			doc.insertString(doc.getLength(), msg, null);
		} catch (BadLocationException ble) {
			System.err.println("Couldn't insert initial text into text pane.");
		}
	}


	
	public SecureRule getRule() {
		return rule;
	}

	public void setRule(SecureRule rule) {
		this.rule = rule;
	}
	/**
	 * Builds a combo over the entity's secure tables with nothing selected, then selects the given
	 * table. On this non-editable combo, selecting a table that is not in the list is ignored, so
	 * the selection stays empty.
	 */
	protected JComboBox createTablesCombo(SecureTable table,SecureEntity entity) {
		Collection<SecureTable> tables = (entity).getSecureTables();
		JComboBox combo = new JComboBox(new DefaultComboBoxModel(new Vector(tables)));
		
		combo.setSelectedItem(null);
		if(table!=null)
		{
			combo.setSelectedItem(table);
		}
		return combo;
	}
        /**
         * Lists the selected table's columns without the selected column; for example, with
         * columns A, B and C and B selected, the combo shows A and C. Dependents are loaded only
         * if they are not loaded yet; a MetaException leaves an empty list, and a table that
         * cannot be loaded gives an empty combo.
         */
        protected   JComboBox getTableDependantComboBox() {
          SecureTable table = getSelectedSecureTable();
          Column selCol=  (Column) ((List)wizardDlg.getClientProperty("SEC_COLUMN_NAME")).get(0);
          if (table == null) {
           return  new JComboBox();
          }
          MetaLogging.info("Loading dependents for " + table.getMetaTable().getName());
          List<Column> columns = null;
          if (!table.getMetaTable().isDependentsLoaded()) { 
            try {
                table.getMetaTable().loadDependents();
            } catch (MetaException e) {
                columns = new ArrayList<Column>();
                MetaLogging.error(getClass(),"init","Could not load application tables: " + e);
            }
          }
          if (columns == null) {
           columns = table.getMetaTable().getColumns();
          }

         List<Column> copyCols = new ArrayList<Column>(columns);
         if(selCol!= null)
             copyCols.remove(selCol);
         MetaLogging.debug(getClass(),"getDependentValues","return value for " + table + " " + columns);
         return  new JComboBox(copyCols.toArray());                  
        }

public MetaMainFrame getMainFrame() {
	return mainFrame;
}

/**
 * Until this is called, mainFrame is null and is passed as null to ValidateSecureRule.
 */
public void setMainFrame(MetaMainFrame mainFrame) {
	this.mainFrame = mainFrame;
}
/**
 * Returns the rule's column without changing anything; pageChange calls it after loadRule has set
 * the column.
 */
public Column setRuleCol() {
	 return  rule.getColumn();
			
	}
}
