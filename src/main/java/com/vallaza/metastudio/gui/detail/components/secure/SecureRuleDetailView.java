/*
 * Builds the two-tab editor for a single secure masking rule and keeps the rule's fields, mask
 * settings and cascade lists in step with what the user changes. The Basic tab shows the rule's
 * name, description, table and column details. It also holds mask technique and option combos,
 * filtered by the column's data type, and a parameter table that is rebuilt whenever the option
 * changes. The Cascades tab stacks three consistency tables (auto, value and expression), and the
 * auto list is regenerated from database constraints for the rule's column. Model events routed
 * through EventManager refresh or rebuild those tables, and applyValues copies the edited fields
 * back into the rule after validation.
 */
package com.vallaza.metastudio.gui.detail.components.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.secure.MaskParamModel;
import com.vallaza.metastudio.gui.detail.components.model.secure.RuleConsistencyExprModel;
import com.vallaza.metastudio.gui.detail.components.model.secure.RuleConsistencyModel;
import com.vallaza.metastudio.gui.detail.components.model.secure.RuleConsistencyValueModel;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.NullActionListener;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.gui.dialog.secure.TrialPane;
import com.vallaza.metastudio.gui.wizard.secure.CascadeHelpDialog;
import com.vallaza.metastudio.gui.wizard.secure.Help;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.CascadeType;
import com.vallaza.metastudio.model.secure.SecureColumnToConstraintTree;
import com.vallaza.metastudio.model.secure.SecureMaskOption;
import com.vallaza.metastudio.model.secure.SecureMaskParam;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureMaskType;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleConsistency;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.util.MetaUtil;
import com.vallaza.metastudio.util.secure.ValidateSecureRule;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Also receives combo item events, and when a Column is selected in one of them it regenerates the
 * auto cascades for that column.
 */
public class SecureRuleDetailView extends SecureDetailView implements
		ItemListener {
	private static final long serialVersionUID = 1L;
	/**
	 * The rule being edited; every table model, combo and listener in this view reads or writes
	 * this one object.
	 */
	private final SecureRule rule;
	private final ArrayList<SecureRule> data;
	
	private JLabel lName;
	private JTextField tName;
	private JLabel lDescription;
	private JTextField tDescription;
	MetaTable tblRule;
	MetaTable tblConsistency;
	JComboBox maskTypes;
	JPanel optionPanel;
	JPanel consistencyPanel;
	JPanel tab2Section2;
	JPanel tab2Section1mask;
	JComboBox tablesCombo;
	JComboBox columnsCombo;
	/**
	 * Runs the view standalone in an 800x600 frame with a sample rule set, a rule and two mask
	 * parameter values attached to that rule, passing null as the parent frame.
	 */
	public static void main(String args[]) {
		
		JFrame f = new JFrame();
		SecureRuleSet ruleSet = new SecureRuleSet(null, -1L, "rs1", "rs1 desc", 0, null, 0);
		SecureRule rule = new SecureRule(ruleSet, -1L, "Rule1", "Rule1 des",0, 0l,0l,0,0, true, "Row Qualifier", null);
		
		ArrayList<SecureMaskParamValue> maskparams = new ArrayList<SecureMaskParamValue>();
		SecureMaskParamValue paramValue = new SecureMaskParamValue(rule, 0L, "param value 1", "", 0);
		maskparams.add(paramValue);
		paramValue = new SecureMaskParamValue(rule, 0L, "param value 2", "", 0);
		maskparams.add(paramValue);
		rule.setMaskParamValues(maskparams);
		f.getContentPane().add(new SecureRuleDetailView(null, rule));
		f.setSize(800, 600);
		f.setVisible(true);
	}
	/**
	 * True only when the parent rule set is enabled and unpublished; the constructor computes it,
	 * and it decides whether the value and expression cascade buttons and the parameter table
	 * accept edits.
	 */
	boolean enableView = true;
	MetaTable tblValueCascade;
	MetaTable tblExprCascade;
	JPanel dataTypePanel = new JPanel();
	/**
	 * Technique and option currently picked in the combos, which can differ from the rule's stored
	 * values until applyValues writes them back.
	 */
	private SecureMaskType selectedMaskType;
	private SecureMaskOption selectedMaskOption;
	/**
	 * Option that was selected before the latest option change; getParamTable compares ids against
	 * it to decide whether existing parameter values survive.
	 */
	private SecureMaskOption prevMaskOption = null;
	JPanel basicsPanel = new JPanel();
	
	/**
	 * The steps run in a fixed order: the rule field is assigned before init reads it, and init
	 * creates tName and tDescription before buildTabs lays them out.
	 */
	public SecureRuleDetailView(MetaMainFrame parentFrame, SecureRule rule) {
		super(parentFrame, rule);
		// A parent publish value of "N" with the rule set enabled gives true; any other publish
		// value, or a disabled set, gives false.
		enableView = ((SecureRuleSet) rule.getParent()).isEnable() && "N".equals(((SecureRuleSet) rule.getParent()).getPublish());
		this.rule = rule;
		this.data = new ArrayList<SecureRule>();
		data.add(rule);
		init();
		buildTabs(parentFrame);
		boolean valid = false;
		// valid is always false here, so nameCheck always runs once at construction and its result
		// is ignored; an empty name only raises the error message.
		if (!valid) {
			nameCheck();
		}
		// Re-reads the stored technique and option after the tabs are built, so the fields start
		// from the rule's saved values.
		selectedMaskOption = rule.getMaskOption();
		selectedMaskType = rule.getMaskType();
		// Subscribes to model events so handleCreate, handleUpdate and handleDelete can refresh
		// the cascade tables.
		EventManager.addEventListener( this, EventManager.MODEL_TYPE );
		requestFocusInWindow();
	}

	/**
	 * Returns false and shows an error when the trimmed name is empty. When modelObject is a
	 * SecureRuleSet, it also returns false if another rule in that set, not counting rules whose
	 * isCreated() is true, already has this name.
	 */
	protected boolean nameCheck(){
		String nameText = tName.getText().trim();
		if(nameText.length() == 0){ 
			parentFrame.showErrorMessage("The name field can not be empty or blank.");
	    	return false;
	    }
		if (modelObject!=null && modelObject instanceof SecureRuleSet) {
			SecureRuleSet rs=(SecureRuleSet) modelObject;
			List<SecureRule> rules = rs.getRules();
			List<SecureRule> ruleNames = new ArrayList<SecureRule>();
			for (int i=0; i<rules.size(); i++) {
				if (!rules.get(i).isCreated()) {
					ruleNames.add(rules.get(i));
				}
			}
			ModelObject obj = ModelObject.getObjectByName(nameText,
					ruleNames);
			if (obj != null) {
				parentFrame.showErrorMessage("Rule Name already exists");
				return false;
			}
			
		}
		
		return true;
	}
	
	/**
	 * Creates a blank consistency row for one of the three cascade tables. The dataType values 0,
	 * 1 and 2 match the indices the auto, value and expression sections pass to
	 * addActionBtnComponent, and any other value yields null.
	 */
	public OrderedChangeableObject createModelObject(int dataType, int row ) {
		switch (dataType) {
		case 0:
			return new SecureRuleConsistency(rule, row);
		case 1:
	        // A value cascade starts with the rule's own "TABLE.COLUMN" as its value, for example
	        // "EMP.SAL" for table EMP and column SAL, or "" if either name is missing.
	        String value="";
	        if (rule.getSecureTable()!=null && rule.getSecureTable().getName()!=null &&
	        		rule.getColumn()!=null && rule.getColumn().getName()!=null) {
	        	value=rule.getSecureTable().getName()+"."+rule.getColumn().getName();	
	        }	
	        return new SecureRuleConsistency(rule, row, (String)null, value);
		case 2:
			// An expression cascade gets the same "TABLE.COLUMN" text as its expression and a null
			// value, which is how handleUpdate later tells the two kinds apart.
			String expr="";
	        if (rule.getSecureTable()!=null && rule.getSecureTable().getName()!=null &&
	        		rule.getColumn()!=null && rule.getColumn().getName()!=null) {
	        	expr=rule.getSecureTable().getName()+"."+rule.getColumn().getName();	
	        }
			return new SecureRuleConsistency(rule, row, expr, null);
		default:
			return null;
		}
	}

	/**
	 * Marks the rule as the focused model object and registers this view as the last focused
	 * component of the root frame, so frame-level actions target it.
	 */
	public void focusGained(FocusEvent arg0) {
		setFocusedModelObject(rule);
		MetaMainFrame mmfParentFrame = MetaMainFrame.getRootFrame();
	    mmfParentFrame.setLastFocussedComponent(this);
	}
	
	public void focusLost(FocusEvent arg0) {
	}

	public void handleActivate(ModelObject object, ModelObject parent) {
	}

	/**
	 * Repaints the table that shows a newly created consistency: a null expression goes to the
	 * auto cascade table and anything else goes to the expression table. Both tables must already
	 * exist, which is why generateAutoCascades builds the sections before calling this.
	 */
	public void handleCreate(final ModelObject object, ModelObject parent) {
	    if (object instanceof SecureRuleConsistency) {
	    	if (((SecureRuleConsistency) object).getExpression()==null) {
	    	     tblConsistency.tableChanged( new TableModelEvent(tblConsistency.getModel()));
	    	} else {
	    		tblExprCascade.tableChanged( new TableModelEvent(tblExprCascade.getModel()));
	    	}	
		} else if (object instanceof SecureRule) {

		}
	}

	/**
	 * When a user-added consistency that has a column is deleted, removes from all three of the
	 * rule's consistency lists every entry tied to that column's database cascades. It then
	 * rebuilds the model of each table whose list shrank.
	 */
	public void handleDelete(ModelObject object) {
		if (object instanceof SecureRuleConsistency) {	
			SecureRuleConsistency cons = (SecureRuleConsistency) object;
			boolean delCascades = false;
			boolean delExprCascades = false;
			boolean delValueCascades = false;
			// Database consistencies and consistencies without a column skip the cleanup entirely.
			if (!cons.isDatabaseConsistency() && cons.getColumn()!=null){
				List<SecureColumnToConstraintTree.Column_Constraint_Pair> consistenciesFromDb = new SecureColumnToConstraintTree(this.rule.getSecureEntity()).getCascadeColumns(cons.getColumn());
				for (int i=0;i<consistenciesFromDb.size();i++) {
					Column conCol = consistenciesFromDb.get(i).getColumn();
					Constraint constr = consistenciesFromDb.get(i).getConstraint();
					for (int j=0;j<rule.getRuleConsistencies().size();j++) {
						SecureRuleConsistency ruleCons = rule.getRuleConsistencies().get(j);
						// An entry matches a database cascade when its column name, meta table id
						// and join condition all agree with the cascade column, the column's
						// parent table id and the constraint name.
						if (ruleCons.getColumn().getName().equals(conCol.getName()) 
								&& ruleCons.getMetaTableId() == conCol.getParentTable().getIdAsInt() 
								&& ruleCons.getJoinCondition().equals(constr.getName())) {
							rule.removeRuleConsistency(ruleCons);
							delCascades = true;
							}
					}
					for (int j=0;j<rule.getRuleExprConsistencies().size();j++) {
						SecureRuleConsistency ruleCons = rule.getRuleExprConsistencies().get(j);
						if (ruleCons.getColumn().getName().equals(conCol.getName()) 
								&& ruleCons.getMetaTableId() == conCol.getParentTable().getIdAsInt() 
								&& ruleCons.getJoinCondition().equals(constr.getName())) {
							rule.removeRuleExprConsistency(ruleCons);
							delExprCascades = true;
							}
					}
					for (int j=0;j<rule.getRuleValueConsistencies().size();j++) {
						SecureRuleConsistency ruleCons = rule.getRuleValueConsistencies().get(j);
						if (ruleCons.getColumn().getName().equals(conCol.getName()) 
								&& ruleCons.getMetaTableId() == conCol.getParentTable().getIdAsInt() 
								&& ruleCons.getJoinCondition().equals(constr.getName())) {
							rule.removeRuleValueConsistency(ruleCons);
							delValueCascades = true;
							}					
					}
					
					
				}
				System.out.println("delCascades = " + delCascades +
						" - delValueCascade = " + delValueCascades + " - delExprCascades = " + delExprCascades);
				
				// Each flag records whether its list changed, so only the affected tables get a
				// new model bound to the rule's current list.
				if (delCascades) {
					tblConsistency.setModel(new RuleConsistencyModel(rule, rule.getRuleConsistencies(),
							new String[] { "Order","Database Cascade", "Table Name", "Column Name" },
							new int[] { 0 ,1 }, new int[] {}));
				}
				if (delExprCascades) {
					tblExprCascade
					.setModel(new RuleConsistencyExprModel(rule, rule.getRuleExprConsistencies(),
							new String[] { "Order", "Database Cascade", "Table Name", "Column Name", "Join Condition","Expression" },
							new int[] { 0, 1 }, new int[] {}));
				}
				
				if (delValueCascades) {
					tblValueCascade
					.setModel(new RuleConsistencyValueModel(rule, rule.getRuleValueConsistencies(),
							new String[] { "Order","Database Cascade", "Table Name", "Column Name", "Join Condition","Expression" },
							new int[] { 0 , 1 }, new int[] {}, new int[] {}));	
				}
				
			}
		}

	}

	/**
	 * Routes a changed consistency to its table by which fields are null: both null means the auto
	 * table, only an expression null means the value table, and only a value null means the
	 * expression table. If both are set, no table is refreshed.
	 */
	public void handleUpdate(ModelObject object) {
	    if (object instanceof SecureRuleConsistency) {
	    	SecureRuleConsistency ruleConsistency=(SecureRuleConsistency)object;
	    	if (ruleConsistency.getExpression() == null && ruleConsistency.getValue() == null) {
	    	     tblConsistency.tableChanged( new TableModelEvent(tblConsistency.getModel()));
	    	}
	    	if (ruleConsistency.getExpression() == null && ruleConsistency.getValue()!= null) {
	    		tblValueCascade.tableChanged(new TableModelEvent(tblValueCascade.getModel()));
	    	}
	    	if (ruleConsistency.getValue() == null && ruleConsistency.getExpression() != null) {
	    		tblExprCascade.tableChanged(new TableModelEvent(tblExprCascade.getModel()));
	    	}
		} else if (object instanceof SecureRule) {

		}
	}

	/**
	 * Reacts only to SELECTED events. A selected SecureTable or any other non-Column item is
	 * ignored.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange()==ItemEvent.SELECTED) {			
			JComboBox source = (JComboBox) e.getSource();
			Object obj = source.getSelectedItem();
			if (!(obj instanceof SecureTable)) {	
				if (obj instanceof Column) {
					generateAutoCascades((Column) obj);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the consistency panel, then replaces the rule's auto cascades with one entry per
	 * database cascade of the column, unless every database cascade already has a matching entry.
	 * A database cascade whose parent table is not found in the rule's schema is skipped in both
	 * the check and the rebuild.
	 */
	public void generateAutoCascades(Column col){
		List<SecureRuleConsistency> autoCascs = rule.getRuleConsistencies();
		List<SecureColumnToConstraintTree.Column_Constraint_Pair> consistenciesFromDb = new SecureColumnToConstraintTree(this.rule.getSecureEntity()).getCascadeColumns(col);
		// The panel is built first because the section builders assign tblConsistency,
		// tblValueCascade and tblExprCascade, which handleCreate needs below.
		consistencyPanel = consistencySection();
		tab2Section2.add(consistencyPanel, getConsistencyLayoutConstraints());
		tab2Section2.validate();
		if (autoCascs!=null && autoCascs.size()>0) {
			{
				// keep the existing auto cascades if every database cascade is already present
				int matchCount = 0;
				// The loop counts existing entries whose column id and table id equal a database
				// cascade's. For example, two database cascades that are both already present give
				// matchCount 2, equal to the size, and the existing list is kept.
				for (int i=0;i<consistenciesFromDb.size();i++) {
					SecureColumnToConstraintTree.Column_Constraint_Pair colConst = consistenciesFromDb.get(i);
					Column conCol = colConst.getColumn();
					Table stable = rule.getSecureTable().getMetaTable().getParentSchema().getTableById(conCol.getParentTable().getIdAsInt());
					if (stable!=null){
						for (int j=0;j<autoCascs.size();j++) {
							SecureRuleConsistency autocasc = autoCascs.get(j);
							Column aconCol = autocasc.getColumn();
							Table atable = autocasc.getMetaTable();
							if (atable!=null && aconCol.getIdAsInt() == conCol.getIdAsInt() && atable.getIdAsInt()==stable.getIdAsInt()) 
								matchCount++;
						}
					}
				}
				if (consistenciesFromDb.size() == matchCount) {
					return;
				}
				
			}
		}
			// When there is no existing list, or it does not cover the database cascades, the
			// whole list is cleared and regenerated from the constraints.
			rule.removeAllRuleConsistencies();
			System.out.println("Auto cascades " + rule.getRuleConsistencies());
			for (int i=0;i<consistenciesFromDb.size();i++) {
					SecureColumnToConstraintTree.Column_Constraint_Pair colConst = consistenciesFromDb.get(i);
					Column conCol = colConst.getColumn();
					Table stable = rule.getSecureTable().getMetaTable().getParentSchema().getTableById(conCol.getParentTable().getIdAsInt());
					if (stable!=null){
						// The order is the cascade's index in the database list, so skipped
						// entries leave gaps: with three cascades and the middle table missing,
						// the orders are 0 and 2.
						SecureRuleConsistency ruleConsistency = new SecureRuleConsistency(rule, i);
						ruleConsistency.setColumn(conCol);
						ruleConsistency.setSecureTable(conCol.getParentTable().getIdAsInt());
							String name = colConst.getConstraint().getName();
							ruleConsistency.setJoinCondition(name);
							ruleConsistency.setDatabaseConsistency(true);
							ruleConsistency.setCascType(CascadeType.AUTO_CASCADE);
							// Each new entry is passed to handleCreate, which refreshes the
							// matching table view.
							this.handleCreate(ruleConsistency, rule);
					}
				}

	}
	/**
	 * Lays out the Basic tab with absolute bounds and loads it from the rule. Editable fields are
	 * made read-only when the rule is blocked, and setFieldValues fills the data type details and
	 * the mask combos.
	 */
	private JPanel buildTab1() {
		this.selectedMaskOption = rule.getMaskOption();
		// Both the current and previous option start as the rule's saved option, so no change is
		// seen at build time and the rule's parameter values are kept.
		this.prevMaskOption = selectedMaskOption;
		// With a null layout, every component below needs explicit bounds or it will not show.
		basicsPanel.setLayout(null);
		rnameLbl.setText("Rule Name");
		rnameLbl.setBounds(new Rectangle(-5, 20, 70, 20));
		rnameLbl.setHorizontalAlignment(SwingConstants.CENTER);
		tName.setBounds(new Rectangle(85, 20, 570, 20));
		tName.setText(rule.getName());
		if(rule.isBlocked())
			tName.setEditable(false);
		RdescLbl.setText("Rule Description");
		RdescLbl.setBounds(new Rectangle(5, 45, 85, 20));
		tDescription.setBounds(new Rectangle(85, 45, 570, 20));
		tDescription.setText(rule.getDescription());
			if(rule.isBlocked())
		tDescription.setEditable(false);
		trialPaneBtn.setText("Trial Pane");
		trialPaneBtn.setBounds(new Rectangle(5, 500, 110, 25));
trialPaneBtn.addActionListener(new ActionListener() {
	
	public void actionPerformed(ActionEvent ae) {
		trialPaneHandler();
	}
});
		helpBtn.setText("?");
		helpBtn.setBounds(new Rectangle(120, 500, 50, 25));
		String tableName = rule.getSecureTable().getMetaTable().getName();
		System.out.println(" Rule Table name"+ tableName);
		  tableNameTxt.setText(tableName);
		  tableNameTxt.setBounds(new Rectangle(85, 70, 220, 20));
		  tableNameTxt.setEditable(false);
		  tableLbl.setText("Table");
		  tableLbl.setBounds(new Rectangle(5, 70, 80, 20));
		  tableLbl.setHorizontalAlignment(SwingConstants.LEFT);
		  String colName = rule.getColumn().getName();
		  colNameTxt.setBounds(new Rectangle(420, 70, 235, 20));
		  colNameTxt.setText(colName);
		  colNameTxt.setEditable(false);
		  columnLbl.setText("Column");
		  columnLbl.setBounds(new Rectangle(325, 70, 105, 20));
		  columnLbl.setHorizontalAlignment(SwingConstants.LEFT);
		  dataTypeTxt.setBounds(new Rectangle(85, 95, 220, 20));
		  dataTypeTxt.setEditable(false);
		  dataTypeLbl.setBounds(new Rectangle(5, 95, 75, 20));
		  dataTypeLbl.setHorizontalAlignment(SwingConstants.LEFT);
		  dataLengthTxt.setBounds(new Rectangle(420, 95, 60, 20));
		  dataLengthTxt.setEditable(false);
		  dataLengthLbl.setBounds(new Rectangle(325, 95, 70, 20));
		  dataLengthLbl.setHorizontalAlignment(SwingConstants.LEFT);
		  
		  precisionLbl.setBounds(new Rectangle(520, 95, 70, 20));
		  precisionLbl.setHorizontalAlignment(SwingConstants.LEFT);

		  precisionTxt.setBounds(new Rectangle(595, 95, 60, 20));
		  precisionTxt.setEditable(false);
		  maskTypeLbl.setBounds(new Rectangle(5, 120, 75, 20));
		  maskTypeCmb.setBounds(new Rectangle(85, 120, 220, 20));
		  maskTypeCmb.setMaximumRowCount(10);
		  if(rule.isBlocked())
			  maskTypeCmb.setEnabled(false);
		  
		  maskOptionLbl.setBounds(new Rectangle(325, 120, 105, 20));
		  maskOptionCmb.setBounds(new Rectangle(420, 120, 235, 20));
		  if(rule.isBlocked())
			  maskOptionCmb.setEnabled(false);
		  
		  groupByTxt.setText(rule.getGroupBy());
		  groupByTxt.setBounds(new Rectangle(85, 145, 570, 20));
		  groupByTxt.setToolTipText("Columns separated by ," );
		  String ruleMaskType = rule.getMaskType().getName();
		  // Group-by applies only to techniques other than Encrypt, Nullify and Character Mask
		  // (case-insensitive). For those three it is cleared on both the field and the rule and
		  // then disabled, and the technique listener in setFieldValues repeats this rule.
		  if(!ruleMaskType.equalsIgnoreCase("encrypt") && !ruleMaskType.equalsIgnoreCase("nullify") && !ruleMaskType.equalsIgnoreCase("Character Mask")){
			groupByTxt.setEnabled(true);
		  }else {
			groupByTxt.setText("");
			rule.setGroupBy("");
			groupByTxt.setEnabled(false);
		  }
		  if(rule.isBlocked())
			  groupByTxt.setEditable(false);
		  
		  gropuByLbl.setText("Group-by");
		  gropuByLbl.setBounds(new Rectangle(5, 145, 75, 20));
		  gropuByLbl.setToolTipText("Columns separated by ,"); 
		  
		  groupByHelpLbl.setText("(Group By Columns separated by , )");
		  groupByHelpLbl.setBounds(new Rectangle(85,165,185,20));
		  
		  rowQualifierLbl.setText("Row Qualifier");
		  rowQualifierLbl.setBounds(new Rectangle(5, 190, 130, 15));
		  rowQualifierPane.setText(rule.getRowQualifier());
		  rowQualifierScroll.setBounds(new Rectangle(5, 210, 305, 105));
		  if(rule.isBlocked())
			  rowQualifierPane.setEditable(false);
		  
		  helpLbl.setText("Help");
		  helpLbl.setBounds(new Rectangle(5, 320, 105, 15));
		  // The help pane starts with the saved option's description; the option listener replaces
		  // it on each selection.
		  helpTxtPane.setText(rule.getMaskOption().getDescription());
		  helpTxtPane.setEditable(false);
		  helpTxtScroll.setBounds(new Rectangle(5, 340, 650, 150));
		  
		  paramsLbl.setBounds(new Rectangle(320, 190, 135, 14));
		  
		  
		  paramsScrollPane.setBounds(new Rectangle(320, 210, 335, 105));
		  
		// Passing null makes setFieldValues use the rule's own column, technique and option.
		setFieldValues(null);
		basicsPanel.add(groupByHelpLbl,null);
		basicsPanel.add(paramsLbl,null);
		basicsPanel.add(helpLbl,null);
		basicsPanel.add(paramsScrollPane,null);
		basicsPanel.add(rowQualifierLbl,null);
		basicsPanel.add(gropuByLbl,null);
		basicsPanel.add(groupByTxt,null);
		basicsPanel.add(maskOptionLbl,null);
		basicsPanel.add(maskOptionCmb,null);
		basicsPanel.add(maskTypeLbl,null);
		basicsPanel.add(maskTypeCmb,null);
		basicsPanel.add(dataLengthLbl,null);
		basicsPanel.add(dataLengthTxt,null);
		basicsPanel.add(dataTypeLbl,null);
		basicsPanel.add(dataTypeTxt,null);
		basicsPanel.add(precisionLbl,null);
		basicsPanel.add(precisionTxt,null);
		basicsPanel.add(RdescLbl,null);
		basicsPanel.add(rnameLbl,null);
		basicsPanel.add(tableLbl,null);
		basicsPanel.add(columnLbl,null);
		basicsPanel.add(colNameTxt,null);
		basicsPanel.add(tableNameTxt,null);
		basicsPanel.add(trialPaneBtn, null);
		basicsPanel.add(helpBtn,null);
		helpTxtScroll.getViewport().add(helpTxtPane,null);
		basicsPanel.add(helpTxtScroll,null);
		rowQualifierScroll.getViewport().add(rowQualifierPane,null);
		basicsPanel.add(rowQualifierScroll,null);
		basicsPanel.add(tDescription,null);
		basicsPanel.add(tName,null);

		return basicsPanel;
		
	}
	
	

	/**
	 * Fills the data type fields and loads the technique and option combos for a column, then
	 * wires their listeners. A null column means the rule's own column and saved selections; a
	 * non-null column selects the first technique and first option that survive filtering.
	 */
	private void setFieldValues(Column selCol){
		boolean isChange = true;
		if(selCol==null) {
			selCol = rule.getColumn();
			selectedMaskType = rule.getMaskType();
			selectedMaskOption = rule.getMaskOption();
			isChange = false;
		}
		
		dataTypeLbl.setText("Data Type");
		dataTypeTxt.setText(selCol.getDataType());
		dataLengthLbl.setText("Data Length");
		precisionLbl.setText("Precision");
		// A null length or precision leaves the field's previous text in place.
		if(selCol.getDataLength()!=null)
			dataLengthTxt.setText(selCol.getDataLength().toString());
		
		if(selCol.getDataPrecision()!=null)
			precisionTxt.setText(selCol.getDataPrecision().toString());
		
		maskTypeLbl.setText("Technique");
		List<SecureMaskType> allMskTypes = SecureMaskType.getAllMaskTypes();
		// The filter runs on a copy, so removing or clearing entries does not touch the list
		// returned by getAllMaskTypes.
		List<SecureMaskType> mskTypes = new ArrayList<SecureMaskType>(allMskTypes);
		filterMaskTypesByColumn(mskTypes,selCol);
		this.maskTypeCmb.removeAllItems();
		for(int i=0; i< mskTypes.size(); i++) {
			this.maskTypeCmb.addItem(mskTypes.get(i));
		}
		if(isChange)
			this.selectedMaskType = mskTypes.get(0);
		
		// The technique is selected before its listener is added, so building the view does not
		// mark the model as changed or reset the options.
		this.maskTypeCmb.setSelectedItem(this.selectedMaskType);
		// On a technique change, marks the model's children changed and reloads the option combo
		// from that technique's children, filtered by the rule's column. It makes the first option
		// the current one, shows its description (or "" when there are none) and applies the
		// group-by rule.
		this.maskTypeCmb.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				parentFrame.getSecureModel().setChangedChildren(true);
				SecureMaskType selMaskType = (SecureMaskType)SecureRuleDetailView.this.maskTypeCmb.getSelectedItem();
				if(selMaskType == null ) return;
				SecureRuleDetailView.this.selectedMaskType = selMaskType;
				SecureRuleDetailView.this.maskOptionCmb.removeAllItems();
				List<SecureMaskOption> selMaskOpts = new ArrayList<SecureMaskOption>((List<SecureMaskOption>) selMaskType.getChildren());
				filterMaskOptionsByDatatype(selMaskOpts,rule.getColumn());
				for(Iterator<SecureMaskOption> maskOptIter = selMaskOpts.iterator(); maskOptIter.hasNext();)
				{
					SecureRuleDetailView.this.maskOptionCmb.addItem(maskOptIter.next());
				}
				if( selMaskOpts != null && selMaskOpts.size() > 0 ) {
					String descr = selMaskOpts.get(0).getDescription();
					SecureRuleDetailView.this.selectedMaskOption = selMaskOpts.get(0);
					SecureRuleDetailView.this.setTextInTextPane(descr);
				} else {
					SecureRuleDetailView.this.setTextInTextPane("");
				}
			
					String ruleMaskType = selectedMaskType.getName();
					MetaLogging.info(getClass().getName()+"Mask Type : " + ruleMaskType );
					if(!ruleMaskType.equalsIgnoreCase("encrypt") && !ruleMaskType.equalsIgnoreCase("nullify") && !ruleMaskType.equalsIgnoreCase("Character Mask")){
						groupByTxt.setEnabled(true);
					}else {
						groupByTxt.setEnabled(false);
						groupByTxt.setText("");
						rule.setGroupBy("");
					}
					

			}
			
		});
		// Options come from a copy of the technique's children for the same reason as the types:
		// filtering must not alter the technique's own list.
		List<SecureMaskOption> secMaskOpts = new ArrayList<SecureMaskOption>((List<SecureMaskOption>) selectedMaskType.getChildren());
		filterMaskOptionsByDatatype(secMaskOpts, selCol);
		if(isChange)selectedMaskOption = secMaskOpts.get(0);
		this.maskOptionCmb.removeAllItems();
		for(int i=0; i < secMaskOpts.size(); i ++){
			this.maskOptionCmb.addItem(secMaskOpts.get(i));
		}
		// On an option change, records the old option in prevMaskOption and the new one as
		// current, then swaps in a parameter table and help text for it. A null selection keeps
		// the old values but still swaps in an empty pane.
		maskOptionCmb.addActionListener(new ActionListener() {

			
			public void actionPerformed(ActionEvent e) {
				SecureMaskOption mop = (SecureMaskOption) maskOptionCmb
						.getSelectedItem();
				if (mop != null) {
					prevMaskOption = selectedMaskOption;
					selectedMaskOption = mop;
				}
				JScrollPane tmpParamsTbl = getParamTable(mop);
				tmpParamsTbl.setBounds(new Rectangle(320, 210, 335, 105));
				// The old pane is removed and the field is updated to the new one, so the next
				// change removes the pane that is actually showing.
				basicsPanel.remove(paramsScrollPane);
				basicsPanel.add(tmpParamsTbl);
				paramsScrollPane = tmpParamsTbl;
				if( mop != null ) {
					String descr = mop.getDescription();
					setTextInTextPane(descr);
				}
			}
		});
		maskOptionLbl.setText("Option");
		// The option listener is already registered here, so this selection fires it once and
		// builds the first parameter table and help text.
		maskOptionCmb.setSelectedItem(selectedMaskOption);
		paramsLbl.setText("Prameters");
		// Help opens a dialog for whatever option is current at click time, not the one stored on
		// the rule.
		helpBtn.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae) {
				helpOption = new Help(parentFrame,selectedMaskOption);
				helpOption.setLocationRelativeTo(parentFrame);
				helpOption.setVisible(true);
				helpOption.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			}
			
		});
		
	}
	

	
	/**
	 * Replaces the whole help text: it deletes the document's contents and then inserts msg at the
	 * end. A BadLocationException is only reported on standard error.
	 */
	public void setTextInTextPane( String msg ) {
		StyledDocument doc = this.helpTxtPane.getStyledDocument();
		try {
			doc.remove(0, doc.getLength());
			doc.insertString(doc.getLength(), msg, null);
		} catch (BadLocationException ble) {
			System.err.println("Couldn't insert initial text into text pane.");
		}
	}
	
	
	/**
	 * Builds the Cascades tab as a grid-bag panel holding the section panel, which fills both
	 * directions, and a help button that opens the cascade help dialog.
	 */
	private JPanel buildTab2() {
		JPanel panel2 = new JPanel();
		panel2.setLayout(null);
		JButton cascadeHelp =new JButton();
		cascadeHelp.setBounds(new Rectangle(590, 580, 40, 25));
		cascadeHelp.setLayout(null);
		cascadeHelp.setText("?");
		cascadeHelp.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae) {
				helpDlg = new CascadeHelpDialog(parentFrame);
				helpDlg.setLocationRelativeTo(parentFrame);
				helpDlg.setVisible(true);
				helpDlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			}
			
		});
		JPanel secondPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBag = new GridBagConstraints();
		gridBag.fill = GridBagConstraints.BOTH;
		gridBag.ipady=20;
		gridBag.weightx = 1;
		gridBag.weighty = 1;
		gridBag.gridx = 0;
		gridBag.gridy =1;
		// tab2Section2 creates the section container and fills it through generateAutoCascades
		// before it is placed here.
		secondPanel.add(tab2Section2(),gridBag);
		secondPanel.add(cascadeHelp,null);
		return secondPanel;
		
	}
	
	/**
	 * Builds the auto cascade table. Column 2 is edited with a table combo and column 3 with a
	 * column combo that depends on it, but the table itself and its action buttons are disabled,
	 * so these rows come only from generateAutoCascades.
	 */
	private JPanel cascadeSection() {
		JPanel autoCascadePnl = new JPanel(new BorderLayout());
		autoCascadePnl.setBorder(new TitledBorder("Auto Cascades"));
		MetaTableModel mtModel = new RuleConsistencyModel(rule,rule.getRuleConsistencies(), new String[] { "Order", "Database Cascade", "Table Name", "Column Name" }, new int[] { 0 , 3 }, new int[] {});
		tblConsistency= new MetaTable(mtModel);
		tblConsistency.setColumnSize(new int[] { 0 });
		JComboBox autoCascadeTablesCombo = createTablesCombo(null, rule.getSecureRuleSet().getSecureEntity());
		JComboBox autoCascadeColumnsCombo = getTableDependantComboBox(autoCascadeTablesCombo,null); 
		TableColumn autoCascadeTableCol = tblConsistency.getColumnModel().getColumn(2);
		autoCascadeTableCol.setCellEditor(new DefaultCellEditor(autoCascadeTablesCombo));
		TableCellEditor autoCascadeCellEditor = new DefaultCellEditor(autoCascadeColumnsCombo);
		autoCascadeTableCol = tblConsistency.getColumnModel().getColumn(3);
		autoCascadeTableCol.setCellEditor(autoCascadeCellEditor);
		JScrollPane scrollPane = new JScrollPane(tblConsistency);
		
		autoCascadePnl.add(scrollPane, BorderLayout.CENTER);
		addActionBtnComponent(tblConsistency, ButtonEditor.INSERT_UP_DOWN_REMOVE, autoCascadePnl, 0, this, false);
		tblConsistency.setEnabled(false);
		return autoCascadePnl;
		
	}
	
	/**
	 * Stacks the auto, value and expression sections in three equal rows; each builder also
	 * assigns its table field.
	 */
	private JPanel consistencySection() {
		JPanel consistencyPanel = new JPanel(new GridLayout(3,1));
		consistencyPanel.add(cascadeSection());
		
		consistencyPanel.add(valueSection());
		consistencyPanel.add(expressionSection());
		return consistencyPanel;
	}
	
	 
	/**
	 * Builds the expression cascade table with table and column combos in columns 1 and 2, and
	 * popup text editors for the join condition (column 3) and the SQL expression (column 4).
	 */
	private JPanel expressionSection(){
		JPanel exprCascadePnl = new JPanel(new BorderLayout());
		exprCascadePnl.setBorder(new TitledBorder("Expression Cascades"));
		
		MetaTableModel exprMetaModel = new RuleConsistencyExprModel(rule,
				rule.getRuleExprConsistencies(), new String[] { "Order",
						"Table Name", "Column Name", "Join Condition", "SQL Expression" }, new int[] { 0 },
				new int[] {} );
		tblExprCascade = new MetaTable(exprMetaModel);
		tblExprCascade.setColumnSize(new int[] { 0 });
		JComboBox exprTablesCombo = createTablesCombo(null, rule.getSecureRuleSet().getSecureEntity());
		TableColumn exprTableCol = tblExprCascade.getColumnModel().getColumn(1);
		exprTableCol.setCellEditor(new DefaultCellEditor(exprTablesCombo));
		
		JComboBox columnsCombo = getTableDependantComboBox( exprTablesCombo, null);
		TableCellEditor editor=new DefaultCellEditor(columnsCombo);
		
		exprTableCol = tblExprCascade.getColumnModel().getColumn(2);
		exprTableCol.setCellEditor(editor);
		
		PopupCellEditor popupEditor =new PopupCellEditor(parentFrame, isBlocking, new String[]{"Join Condition"},new int[]{3});
		tblExprCascade.getColumnModel().getColumn(3).setCellEditor(popupEditor);
		PopupCellEditor exprPopupEditor =new PopupCellEditor(parentFrame, isBlocking, new String[]{"SQL Expression"},new int[]{4});
		tblExprCascade.getColumnModel().getColumn(4).setCellEditor(exprPopupEditor);
		
		JScrollPane scrollPane = new JScrollPane(tblExprCascade);
		
		exprCascadePnl.add(scrollPane, BorderLayout.CENTER);
		// Index 2 ties these buttons to createModelObject's expression case; they are enabled only
		// when the view is enabled and not blocking.
		addActionBtnComponent(tblExprCascade,ButtonEditor.INSERT_UP_DOWN_REMOVE,exprCascadePnl, 2, this, enableView && !isBlocking);
	return exprCascadePnl;
	}

	/**
	 * Places the consistency panel in grid row 2 with twice the vertical weight, below the row-1
	 * content used in buildTab2.
	 */
	private GridBagConstraints getConsistencyLayoutConstraints(){
		GridBagConstraints gridBag = new GridBagConstraints(); 
		gridBag.fill = GridBagConstraints.BOTH;
		gridBag.weightx = 1;
		gridBag.weighty = 2;
		gridBag.gridx = 0;
		gridBag.gridy=2;
		return gridBag;
	}

	/**
	 * Copies the edited fields into the rule, setting setChangedItself for each field that
	 * differs, and returns false at the first failed check. Fields already written before a
	 * failure stay written, because the steps run in order and nothing is undone.
	 */
	public boolean applyValues() {
		ValidateSecureRule validate= new ValidateSecureRule(parentFrame, rule);
	    // A renamed rule must pass checkName against its rule set's rules before the trimmed name
	    // is stored.
	    if (!MetaUtil.equals( rule.getName(), tName.getText())) { 
	    	if (! MetaUtil.checkName(tName.getText(), rule, rule.getSecureRuleSet().getRules(), "Secure Rule", parentFrame))
	    		return false;
	        rule.setName(tName.getText().trim()); 
	        rule.setChangedItself(true);
	    }
	    if (!MetaUtil.equals( rule.getDescription(), tDescription.getText())){ 
	        rule.setDescription(tDescription.getText().trim());
	        rule.setChangedItself(true);
	    }
	    String tableString=tableNameTxt.toString();
	    tableString = tableString==null ? "" : tableString ;
    	if(tableString.length()==0) 
    		return true;
	    if (!MetaUtil.checkMandatoryField(tableString, "Secure Rule \"" + this.rule.getName() + "\" Table Name", parentFrame))
	    	return false;
	    String colString=rule.getColumn().getName();
	    colString=colString==null ? "" :colString;
	    if (!MetaUtil.checkMandatoryField(colString, "Column Name", parentFrame))
	    	return false;
	    if(!rule.getColumn().getName().equalsIgnoreCase(colString)){
	    	Column selCol = rule.getSecureTable().getMetaTable().getColumnByName(colString);
	    	rule.setColumn(selCol);
	    	rule.setChangedItself(true);;
	    }
	    String rowQualifier=this.rowQualifierPane.getText();
	    rowQualifier =rowQualifier==null ? "" : rowQualifier;
	    String ruleRowQualifier=rule.getRowQualifier();
	    ruleRowQualifier = ruleRowQualifier==null ? "" : ruleRowQualifier;
	    // The row qualifier and group-by comparisons ignore case, so text that differs only in
	    // letter case is not written back.
	    if(!ruleRowQualifier.equalsIgnoreCase(rowQualifier)) {
	    	rule.setRowQualifier(rowQualifier);
	    	rule.setChangedItself(true);
	    }			
	    String groupBy=this.groupByTxt.getText();
	    groupBy = groupBy==null ? "" : groupBy;
	    String rulegroupBy = rule.getGroupBy();
	    rulegroupBy = rulegroupBy==null ? "" : rulegroupBy;
	    if(!rulegroupBy.equalsIgnoreCase(groupBy)){
	    	rule.setGroupBy(groupBy);
	    	rule.setChangedItself(true);
	    }
	    SecureMaskType selmaskType=(SecureMaskType)maskTypeCmb.getSelectedItem();
	    String maskString=selmaskType.toString();
	    maskString =maskString==null ? "" :maskString;
	    if (!MetaUtil.checkMandatoryField(maskString, "Mask Type", parentFrame))
	    	return false;
	    // The technique and option are compared by name, case-insensitively, and the combo's
	    // object replaces the rule's when the names differ.
	    if(!rule.getMaskType().getName().equalsIgnoreCase(maskString)) {
	    	rule.setMaskType(selmaskType);
	    	rule.setChangedItself(true);
	    }
	    SecureMaskOption selmaskOption=(SecureMaskOption)maskOptionCmb.getSelectedItem();
	    String maskOption=selmaskOption.toString();
	    maskOption=maskOption==null ? "" : maskOption;
	    if (!MetaUtil.checkMandatoryField(maskOption, "Mask Option", parentFrame))
	    	return false;
	    if(!rule.getMaskOption().getName().equalsIgnoreCase(maskOption)){
	    	rule.setMaskOption(selmaskOption);
	    	rule.setChangedItself(true);
	    }
	    		
	    // Despite its name, isError is true when ValidateSecureRule accepts the rule, so false
	    // stops the apply.
	    boolean isError=validate.applyValues();
	    if (!isError)
	    	return false;
	    // Every auto cascade row needs a non-empty table name in column 2 and column name in
	    // column 3 before the apply succeeds.
	    for (int rowVal=0;rowVal<tblConsistency.getRowCount();rowVal++){
	    	Object conTabObject = tblConsistency.getModel().getValueAt(rowVal, 2);
	    	if (!MetaUtil.checkMandatoryField(conTabObject.toString(), "Secure Rule \"" + this.rule.getName() + "\" Consistency Table name", parentFrame))
		    	return false;
	    	Object conColObject=tblConsistency.getModel().getValueAt(rowVal, 3);
	    	if (!MetaUtil.checkMandatoryField(conColObject.toString(), "Secure Rule \"" + this.rule.getName() + "\" Consistency Column name", parentFrame))
		    	return false;
	    }
	    return true;
	} 

	MetaTable tblParam=null;
	
	/**
	 * Builds the parameter table for an option and, when the option differs from prevMaskOption,
	 * replaces the rule's parameter values. A null option yields an empty scroll pane.
	 */
	private JScrollPane getParamTable(SecureMaskOption option) {
		if (option == null) {
			return new JScrollPane();
		}
		List<SecureMaskParam> params = new ArrayList<SecureMaskParam>();
		if( option != null ) {
			params = (List<SecureMaskParam>)(option.getChildren());
		}
		// For example, switching from an option with id 5 to one with id 7 removes all stored
		// values and creates one new SecureMaskParamValue per parameter of the new option.
		// Reselecting id 5 keeps the values the user typed.
		if(prevMaskOption == null || (params != null && option.getIdAsInt() != prevMaskOption.getIdAsInt())) {
			rule.removeAllMaskParamValues(); 
			for(int i=0; i< params.size();i++){
				new SecureMaskParamValue(rule, params.get(i).getId().intValue());
			}
		}
		if( params != null &&  params.size() > 0) {
			for(int i=0; i < params.size(); i++ ) {
				SecureMaskParam param = params.get(i); 
				// Copies each parameter's description into its name, changing the shared parameter
				// objects themselves.
				param.setName(param.getDescription());
			}
		}
		MaskParamModel paramModel = new MaskParamModel(rule, params,
				new String[] { "Parameter Name", "Parameter Value" },
				new int[] { 0 }, new int[] {} );
		tblParam = new MetaTable(paramModel);
		// Dependent Shuffle rows 0 to 3 of the value column share one combo listing the current
		// table's columns plus a blank entry.
		if(option!=null && option.getName().equalsIgnoreCase("Dependent Shuffle")){
			JComboBox customCombo = getComboBoxForCurrentTable();
			customCombo.addItem(" ");
			EachRowEditor rowEditor=new EachRowEditor(tblParam);
			rowEditor.setEditorAt(0, new DefaultCellEditor(customCombo));
			rowEditor.setEditorAt(1, new DefaultCellEditor(customCombo));
			rowEditor.setEditorAt(2, new DefaultCellEditor(customCombo));
			rowEditor.setEditorAt(3, new DefaultCellEditor(customCombo));
			tblParam.getColumn("Parameter Value").setCellEditor(rowEditor);
		}
		
		if(option!=null){
			// For Custom Data Set, row 0 of the value column picks from the custom data set names
			// plus a blank entry.
			if(option.getName().equalsIgnoreCase("Custom Data Set")){
				JComboBox customCombo = getComboForCustomData();
				customCombo.addItem(" ");
				EachRowEditor rowEditor=new EachRowEditor(tblParam);
				rowEditor.setEditorAt(0, new DefaultCellEditor(customCombo));
				tblParam.getColumn("Parameter Value").setCellEditor(rowEditor);
			}
		}
		
		JScrollPane pane =new JScrollPane(tblParam);
		// A disabled or blocking view hands both the table and its pane to setComponentBlocking.
		if(!enableView || isBlocking) {
			setComponentBlocking(new JComponent[]{tblParam, pane});
			
		}
		return pane;
	}
	/**
	 * Lists the custom data set names from loadCustomDataSets with the first "XS_STATIC_" removed
	 * from each, so "XS_STATIC_CITIES" appears as "CITIES".
	 */
	private JComboBox getComboForCustomData(){
		List<String> customData =SecureRule.getSecureDbRule().loadCustomDataSets();
		List<String> customDataSets = new ArrayList<String>(customData.size()); 
		for (int i=0;i<customData.size();i++){
			customDataSets.add(customData.get(i).replaceFirst("XS_STATIC_", ""));
		}
		
		return new JComboBox(customDataSets.toArray());
		
	}
	/**
	 * Offers every column of the rule's own table as a choice.
	 */
	private JComboBox getComboBoxForCurrentTable(){
		List<Column> cols = rule.getSecureTable().getMetaTable().getColumns();
		
		return new JComboBox(cols.toArray());
	}
	

	/**
	 * The panel must exist before generateAutoCascades runs, because that method adds the
	 * consistency sections to it.
	 */
	private JPanel tab2Section2(){
		tab2Section2 = new JPanel(new GridBagLayout());
		generateAutoCascades(rule.getColumn());
		return tab2Section2;
	}
	/**
	 * Builds the value cascade table with table and column combos in columns 1 and 2 and a popup
	 * editor for the formatter in column 3. Index 1 ties its buttons to createModelObject's value
	 * case.
	 */
	private JPanel valueSection(){
		JPanel valueCascadePnl =new JPanel(new BorderLayout());
		valueCascadePnl.setBorder( new TitledBorder("Value Cascades"));
		MetaTableModel mtModel=new RuleConsistencyValueModel(rule, rule.getRuleValueConsistencies(),new String[]{"Order","Table Name","Column Name","Formatter"}, new int[]{0},new int[]{},new int[]{});
		tblValueCascade = new MetaTable(mtModel);
		tblValueCascade.setColumnSize(new int[] { 0 });
		SecureTable table = rule.getSecureTable();
		JComboBox valueCascadeTablesCombo=createTablesCombo(table, rule.getSecureRuleSet().getSecureEntity());
		valueCascadeTablesCombo.revalidate();
		JComboBox valueCascadeColumnsCombo=getTableDependantComboBox(valueCascadeTablesCombo,null);
		TableColumn valueCascadeTableCol = tblValueCascade.getColumnModel().getColumn(1);
		valueCascadeTableCol.setCellEditor(new DefaultCellEditor(valueCascadeTablesCombo));
		TableCellEditor valueCascadeEditor= new DefaultCellEditor(valueCascadeColumnsCombo);
		valueCascadeTableCol = tblValueCascade.getColumnModel().getColumn(2);
		valueCascadeTableCol.setCellEditor(valueCascadeEditor);
		
		//Allocate PopupCellEditor for the text input
		PopupCellEditor valuePopupEditor =new PopupCellEditor(parentFrame, isBlocking, new String[]{"Formatter"},new int[]{3});
		tblValueCascade.getColumnModel().getColumn(3).setCellEditor(valuePopupEditor);
		
		JScrollPane scrollPane = new JScrollPane(tblValueCascade);
		valueCascadePnl.add(scrollPane, BorderLayout.CENTER);
		addActionBtnComponent(tblValueCascade, ButtonEditor.INSERT_UP_DOWN_REMOVE, valueCascadePnl,1,this,this.enableView && !isBlocking);
		return valueCascadePnl;
	}


	/**
	 * Adds the Basic and Cascades tabs in that order and opens on Basic.
	 */
	protected void buildTabs(MetaMainFrame parentFrame) {
	    add( "Basic", buildTab1() );
		add( "Cascades", buildTab2() );
		setSelectedIndex( 0 );
	}
	
	/**
	 * Creates the name and description fields and loads the tables of the rule's secure entity
	 * into pfvTables. Focus and property listeners are attached to the name field only when the
	 * rule is not blocked.
	 */
	protected void init(){
		lName = new JLabel( "Name" );
	    tName = new JTextField( rule.getName() );
	    if(!rule.isBlocked()) {
	    	tName.addFocusListener(this);
	    	// Any property change on the name field moves focus to its parent container.
	    	tName.addPropertyChangeListener(new PropertyChangeListener(){
	    		public void propertyChange(PropertyChangeEvent pce) {
	    			tName.getParent().requestFocusInWindow();
	    		}
	    	});
	    }
	    
		pfvTables = getTables(rule.getSecureEntity());
		// Installs a DocumentValidationFilter on each text field, with 100 for the name and 240
		// for the description.
		ComponentsUtils
				.createAbstractDocument(tName)
		.setDocumentFilter(new DocumentValidationFilter(100));
		
		if(!rule.isBlocked())
			tName.addActionListener(new NullActionListener( ));
		
	    lDescription = new JLabel( "Description" );
	    tDescription = new JTextField( rule.getDescription() );
	    
	    ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(
				new DocumentValidationFilter(240));
		tName.requestFocusInWindow();
		if ( maskTypeCmb != null && rule.getMaskType() != null ) {
			maskTypeCmb.setSelectedItem( rule.getMaskType() );
		}
	}
	
	// CHECK WhETHER OPTIONS NEED TO BE DISABLED
	private void filterMaskOptionsByDatatype(List<SecureMaskOption> mskOption, Column column){
		
		// Drops Decrypt unless the upper-cased data type contains DATE; "TIMESTAMP" loses it,
		// "DATE" keeps it.
		if( !column.getDataType().toUpperCase().contains("DATE")) {
			removeMaskOption( mskOption, "Decrypt");
		}
	 
	}
	/**
	 * Removes only the first option whose name equals the given text, ignoring case; later
	 * duplicates stay.
	 */
	private void removeMaskOption( List<SecureMaskOption> mskOption, String datatype ) {
		for(Iterator<SecureMaskOption> it = mskOption.iterator(); it.hasNext(); ) {
			SecureMaskOption curType = it.next();
			if( curType.getName().equalsIgnoreCase( datatype ) ) {
				it.remove();
				break;
			}
		}
	}
	//*Filtering Mask Types on Basis of Data Types*/
	private void filterMaskTypesByColumn(List<SecureMaskType> mskTypes, Column selCol){
		// Narrows the techniques by exact, case-insensitive data type, then drops Nullify for
		// primary keys and columns that disallow nulls. For example, a nullable BLOB column is
		// left with Nullify and Substitute, and a BLOB primary key with only Substitute.
		if( selCol.getDataType().equalsIgnoreCase("NUMBER")) {
			removeMaskTypeByName(mskTypes,"Character Mask");
		}
		else if(selCol.getDataType().equalsIgnoreCase("CHAR")){
			removeMaskTypeByName(mskTypes,"Skew");
		}
		else if(selCol.getDataType().equalsIgnoreCase("LONG") || selCol.getDataType().equalsIgnoreCase("LONG RAW") ||selCol.getDataType().equalsIgnoreCase("CLOB")){
			SecureMaskType nulltype=SecureMaskType.getObjectByName("Nullify", mskTypes);
			mskTypes.clear();
			mskTypes.add(nulltype);
		}
		else if(selCol.getDataType().equalsIgnoreCase("BLOB")){
			SecureMaskType nulltype=SecureMaskType.getObjectByName("Nullify", mskTypes);
			SecureMaskType blobType=SecureMaskType.getObjectByName("Substitute", mskTypes);
			mskTypes.clear();
			mskTypes.add(nulltype);
			mskTypes.add(blobType);
		}
		else if(selCol.getDataType().equalsIgnoreCase("DATE")){
			removeMaskTypeByName(mskTypes, "Character Mask");
		}
		if( selCol.isPrimaryKey() || !selCol.isNullAllowed()){
			removeMaskTypeByName(mskTypes, "Nullify");
		}
	
	}
	

	/**
	 * Same first-match, case-insensitive removal as removeMaskOption, applied to techniques.
	 */
	private void removeMaskTypeByName( List<SecureMaskType> mskTypes, String name ) {
		for(Iterator<SecureMaskType> it = mskTypes.iterator(); it.hasNext(); ) {
			SecureMaskType curType = it.next();
			if( curType.getName().equalsIgnoreCase( name ) ) {
				it.remove();
				break;
			}
		}
	}
	
JTextField ruleNameTxt = new JTextField();
JTextField ruleDescTxt = new JTextField();
JScrollPane rowQualifierScroll = new JScrollPane();
JScrollPane helpTxtScroll = new JScrollPane();
JTextPane helpTxtPane = new JTextPane();
JTextPane rowQualifierPane = new JTextPane();
JButton trialPaneBtn = new JButton();
JButton helpBtn = new JButton();
JTextField tableNameTxt = new JTextField();
JTextField colNameTxt = new JTextField();
JLabel columnLbl= new JLabel();
JLabel tableLbl= new JLabel();
JLabel rnameLbl= new JLabel();
JLabel RdescLbl= new JLabel();
JTextField dataTypeTxt= new JTextField();
JLabel dataTypeLbl= new JLabel();
JTextField dataLengthTxt= new JTextField();
JLabel dataLengthLbl= new JLabel();
JLabel precisionLbl= new JLabel();
JTextField precisionTxt= new JTextField();
JComboBox maskTypeCmb= new JComboBox();
JLabel maskTypeLbl= new JLabel();
JComboBox maskOptionCmb= new JComboBox();
JLabel maskOptionLbl= new JLabel();
JTextField groupByTxt= new JTextField();
JLabel gropuByLbl= new JLabel();
JLabel rowQualifierLbl= new JLabel();
JScrollPane paramsScrollPane= new JScrollPane();
JLabel helpLbl= new JLabel();
JLabel paramsLbl= new JLabel();
JLabel groupByHelpLbl= new JLabel();
/**
 * Tables of the rule's secure entity, filled in init and exposed through getPfvTables.
 */
List<Table> pfvTables = new ArrayList<Table>();

private CascadeHelpDialog helpDlg = null;
private Help helpOption = null;
	
	/**
	 * Refuses the trial pane for the Character Mask and Encrypt techniques and for the Custom Data
	 * Set, SQL Data Set and Dependent Shuffle options, showing a message instead. The checks read
	 * the rule's stored technique and option, so combo changes not yet applied are not considered.
	 */
	private void trialPaneHandler() {
		if( this.rule.getMaskType().getName().equalsIgnoreCase("Character Mask")) {
			parentFrame.showInfoMessage("Character mask is not supported by trial pane");
		} else if(this.rule.getMaskOption().getName().equalsIgnoreCase("Custom Data Set")){
			parentFrame.showInfoMessage("Custom Data Set is not supported by trial pane");
		} else if(this.rule.getMaskOption().getName().equalsIgnoreCase("SQL Data Set")){
			parentFrame.showInfoMessage("SQL Data Set is not supported by trial pane");
		} else if(this.rule.getMaskType().getName().equalsIgnoreCase("Encrypt")){
			parentFrame.showInfoMessage("Encrypt is not supported by trial pane");
		} else if (this.rule.getMaskOption().getName().equalsIgnoreCase("Dependent Shuffle")){
			parentFrame.showInfoMessage("Dependent Shuffle is not supported by trial pane");
		}else {
			try {
			// If loading the dependents fails, the stack trace is printed and the trial pane opens
			// anyway.
			rule.loadDependents();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			TrialPane tp = new TrialPane( parentFrame, "Trial Pane", true, this.rule );
			tp.setLocationRelativeTo(this);
			tp.setVisible(true);
		}
	}

	/**
	 * Returns the list object itself, so callers see and share later changes to it.
	 */
	public List<Table> getPfvTables() {
		return pfvTables;
	}
}
