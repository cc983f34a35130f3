/*
 * Wizard page that collects a cascade for a parent secure rule: a join condition and an SQL
 * expression applied to a table and column chosen on earlier pages. initialize reads that table
 * and column from the wizard dialog's client properties and places the widgets with absolute
 * bounds, in a compact form under SecureManualCascadesWizard and a wider form with an image banner
 * otherwise. The radio buttons enable or disable the join pane, and that enabled state later
 * decides which cascade type loadCascade builds. pageChange handles closing and the commands 4 and
 * 8, validating the text, building the cascade and, on 8, finishing the wizard.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.CascadeType;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleConsistency;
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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class CascadeDetailsPanel extends AbstractWizardPanel implements ActionListener
{

	private static final long	serialVersionUID	= 1L;

	private final JPanel		mainPanel			= new JPanel();
	private final JPanel		joinPanel			= new JPanel();
	private final JPanel		expressionPanel	= new JPanel();

	private final JLabel		joinConditionLbl			= new JLabel();
	private final JScrollPane	joinScrollPane			= new JScrollPane();
	private final JTextPane		joinConditionTxtPane	= new JTextPane();
	private final JLabel		expressionLbl			= new JLabel();
	private final JScrollPane	expressionScrollPane	= new JScrollPane();
	private final JTextPane		expressionTxtPane		= new JTextPane();

	private final JButton		previewButton	= new JButton();
	private final JPanel		maskDetailsPanel	= new JPanel();
	private final JLabel		maskTableLbl	= new JLabel();
	private final JTextField	maskTableTxt	= new JTextField();

	private final JLabel		maskColumnLbl	= new JLabel();
	private final JTextField	maskColumnTxt	= new JTextField();
	private final JPanel		cascTypePanel	= new JPanel();
	private final JRadioButton	cascTypeValue	= new JRadioButton();
	private final JRadioButton	cascTypeExpr	= new JRadioButton();
	/**
	 * Holds the last preview dialog opened by the Preview button; it is replaced on every click.
	 */
	private SecurePreviewDialog pd              = null;
	/**
	 * Holds the rule the cascade is attached to. The constructor sets it, setParentRule overwrites
	 * it, and loadCascade casts it to SecureRule when it builds a new cascade.
	 */
	protected ModelObject parentObj;
	MetaMainFrame _frame;

	CascadeDetailsPanel current = null;
	/**
	 * The table and column shown on this page come from the first entry of the client property
	 * lists during initialize, and the preview statement is built from them.
	 */
	Table cascadeTbl = null;
	Column cascadeColumn = null;
	/**
	 * loadCascade builds or updates this cascade on each forward command, and getRuleCascade
	 * exposes it.
	 */
	SecureRuleConsistency ruleCascade = null;
	SecureRule parentRule = null;
	 /**
	  * Banner panel; it is added to the page in both layouts but only gets the image and bounds in
	  * the wider one.
	  */
	 private JPanel main = new JPanel();
	protected static final String ICON_FOLDER = "metro";
	/**
	 * The image is loaded once, when the class loads, from the metro icon folder.
	 */
	private static final ImageIcon ADD_METRO8 = ImageLoader.getImageIcon(
			ICON_FOLDER, "edm8.jpg");
	public CascadeDetailsPanel(IWizardMgr _wizardMgr, ModelObject _modelObj,MetaMainFrame frame)
	{
		wizardMgr = _wizardMgr;
		parentObj = _modelObj;
		_frame=frame;
		current = this;
	}

	public SecureRuleConsistency getRuleCascade()
	{
		return ruleCascade;
	}
	public void initialize()
	{
		// The manual cascades wizard uses a narrower layout; any other manager, including
		// AddRuleWizard, gets the wider layout with the banner.
		if (!bInitialized)
		{if(wizardMgr instanceof SecureManualCascadesWizard){
			this.maskDetailsPanel.setBounds(new Rectangle(5, 20, 390, 100));
			this.maskTableLbl.setBounds(new Rectangle(5, 5, 100, 30));
			this.maskTableTxt.setBounds(new Rectangle(120, 5, 200, 20));
			this.maskColumnLbl.setBounds(new Rectangle(5, 30, 100, 30));
			this.maskColumnTxt.setBounds(new Rectangle(120, 30, 200, 20));
			this.mainPanel.setBounds(new Rectangle(0, 10, 390, 520));
			this.cascTypePanel.setBounds(new Rectangle(5, 100, 390, 50));
			this.cascTypeValue.setBounds(new Rectangle(5, 0, 150, 20));
			this.cascTypeExpr.setBounds(new Rectangle(200, 0, 150, 20));
			this.joinPanel.setBounds(new Rectangle(5, 140, 380, 200));
			this.joinConditionLbl.setBounds(new Rectangle(5, 0, 100, 20));
			this.joinScrollPane.setBounds(new Rectangle(5, 20, 370, 140));
			this.expressionPanel.setBounds(new Rectangle(5, 320, 380, 220));
			this.expressionLbl.setBounds(new Rectangle(5, 0, 250, 20));
			this.expressionScrollPane.setBounds(new Rectangle(5, 20, 370, 145));
			this.previewButton.setBounds(new Rectangle(280, 490, 75, 25));
		}
		else{
			main.setLayout(new FlowLayout());
			JLabel label = new JLabel(ADD_METRO8);
			main.add(label);
		
			main.setBounds(new Rectangle(0, 5, 640, 80));
			this.maskDetailsPanel.setBounds(new Rectangle(10, 20, 550, 100));
			this.maskTableLbl.setBounds(new Rectangle(5, 5, 100, 30));
			this.maskTableTxt.setBounds(new Rectangle(200, 5, 300, 20));
			this.maskColumnLbl.setBounds(new Rectangle(5, 30, 100, 30));
			this.maskColumnTxt.setBounds(new Rectangle(200, 30, 300, 20));
			this.mainPanel.setBounds(new Rectangle(10, 100, 600, 420));
			this.cascTypePanel.setBounds(new Rectangle(5, 90, 550, 50));
			this.cascTypeValue.setBounds(new Rectangle(5, 0, 150, 20));
			this.cascTypeExpr.setBounds(new Rectangle(200, 0, 150, 20));
			this.joinPanel.setBounds(new Rectangle(5, 120, 580, 175));
			this.joinConditionLbl.setBounds(new Rectangle(5, 0, 100, 20));
			this.joinScrollPane.setBounds(new Rectangle(5, 20, 565, 100));
			this.expressionPanel.setBounds(new Rectangle(5, 250, 580, 160));
			this.expressionLbl.setBounds(new Rectangle(5, 0, 250, 20));
			this.expressionScrollPane.setBounds(new Rectangle(5, 20, 565, 100));
			this.previewButton.setBounds(new Rectangle(500, 380, 75, 25));
		}
			maskDetailsPanel.setLayout(null);

			maskTableLbl.setText("Cascade Table");
			maskTableTxt.setEditable(false);
			List<Table> tableList=null;			
			// An earlier page must have stored a non-empty table list under this key, and only its
			// first table is used. If the key is absent, the table from an earlier call stays in
			// place; if there is none, the getName call below throws.
			tableList = (List<Table>)wizardDlg.getClientProperty("SEC_CASC_TABLE_NAME");
			if(tableList!=null)
				 cascadeTbl = tableList.get(0);
			
			maskTableTxt.setText(cascadeTbl.getName());
			maskColumnLbl.setText("Cascade Column");
			maskColumnTxt.setEditable(false);
			
			// The column list follows the same rule: only its first entry is used, and the earlier
			// value is kept when the key is absent.
			List <Column>columnList =  (List<Column>)wizardDlg.getClientProperty("CASC_COL_LIST");
			if(columnList!=null)
				cascadeColumn = columnList.get(0);
			
			maskColumnTxt.setText(cascadeColumn.getName());
			maskDetailsPanel.add(maskColumnLbl, null);
			maskDetailsPanel.add(maskTableTxt, null);
			maskDetailsPanel.add(maskTableLbl, null);
			maskDetailsPanel.add(maskColumnTxt, null);

			this.setLayout(null);

			mainPanel.setLayout(null);
			mainPanel.setBorder(BorderFactory.createTitledBorder("Cascade Details"));
			cascTypePanel.setLayout(null);
			cascTypeValue.setText("Constraint-based");
			cascTypeValue.setActionCommand("Value");
			cascTypeValue.addActionListener(this);
			cascTypeExpr.setText("Expression-based");
			cascTypeExpr.setActionCommand("Expression");
			cascTypeExpr.addActionListener(this);
			// Expression-based starts selected, so the join pane starts enabled and a new cascade
			// defaults to the expression type.
			cascTypeExpr.setSelected(true);
			ButtonGroup cascTypeGroup = new ButtonGroup();
			cascTypeGroup.add(cascTypeValue);
			cascTypeGroup.add(cascTypeExpr);
			cascTypePanel.add(cascTypeExpr, null);
			cascTypePanel.add(cascTypeValue, null);
			joinPanel.setLayout(null);
			joinConditionLbl.setText("Join Condition");
			joinConditionTxtPane.setEnabled(true);
			joinConditionTxtPane.setBackground(Color.WHITE);
			joinConditionTxtPane.setText("");

			expressionPanel.setLayout(null);
			expressionLbl.setText("SQL Expression/Formatter");
			expressionTxtPane.setEnabled(true);
			expressionTxtPane.setBackground(Color.WHITE);
			expressionTxtPane.setText("");

			previewButton.setText("Preview");
			previewButton.addActionListener(new java.awt.event.ActionListener()
			{
					public void actionPerformed(ActionEvent e)
					{
						String sql="";
						String joinTxt=joinConditionTxtPane.getText();
						String exprTxt=expressionTxtPane.getText();
						// Both texts must be non-empty whatever cascade type is selected; unlike
						// the check in pageChange, text made only of spaces passes here.
						if(joinTxt==null || joinTxt.length()<=0|| exprTxt==null || exprTxt.length()<=0){
							JOptionPane.showMessageDialog(wizardDlg,"Join Condition (or) Expression is not available","Error",JOptionPane.ERROR_MESSAGE );
						}
						else{
							// Only the expression is trimmed. With a table whose string form is T,
							// a column whose string form is C, expression " 0 " and join a=b, the
							// preview shows UPDATE T, SET C = 0 and WHERE a=b on three lines.
							sql="UPDATE " + cascadeTbl + "\nSET " + cascadeColumn + " = "+exprTxt.trim()+"\nWHERE " + joinTxt;
	
							pd = new SecurePreviewDialog(wizardDlg,sql);
							pd.setLocationRelativeTo(wizardDlg);
							pd.setVisible(true);
							pd.setDefaultCloseOperation(SecurePreviewDialog.DISPOSE_ON_CLOSE);
						}
					}
			});

			joinScrollPane.getViewport().add(joinConditionTxtPane, null);
			joinPanel.add(joinScrollPane, null);

			joinPanel.add(joinConditionLbl, null);

			expressionScrollPane.getViewport().add(expressionTxtPane, null);

			expressionPanel.add(expressionScrollPane, null);

			expressionPanel.add(expressionLbl, null);

			mainPanel.add(previewButton, null);

			mainPanel.add(expressionPanel, null);

			mainPanel.add(joinPanel, null);

			mainPanel.add(cascTypePanel, null);

			mainPanel.add(maskDetailsPanel, null);

			add(mainPanel, null);
			
			add(main, null);
			
			// Custom button 4 is enabled only inside the not-yet-initialized branch, while button
			// 8 below is enabled on every call.
			wizardDlg.setCustomButtonStatus(4, true);
			
		}
		wizardDlg.setCustomButtonStatus(8, true);

	}

	public void actionPerformed(ActionEvent e)
	{
		// Constraint-based disables and greys out the join pane, and expression-based restores it;
		// pageChange and loadCascade read this enabled flag as the chosen cascade type.
		if(e.getActionCommand().equalsIgnoreCase("value"))
		{
			joinConditionTxtPane.setEnabled(false);
			joinConditionTxtPane.setBackground(Color.LIGHT_GRAY);
		}
		else if(e.getActionCommand().equalsIgnoreCase("expression"))
		{
			joinConditionTxtPane.setBackground(Color.WHITE);
			joinConditionTxtPane.setEnabled(true);
		}

	}
	/**
	 * The current page number is recorded in every case. Command 1 closes the dialog, and under
	 * AddRuleWizard it also removes the parent rule from its rule set and saves the set. If that
	 * throws, the error is logged and shown to the user, and false is returned.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages)
	{
		
		wizardDlg.putClientProperty("PAGE_NUM", curPageNumber);
		
		if (command == 1)
		{
			try
			{
				// The dialog is disposed before the rule is removed, so a failed removal is
				// reported after the wizard has closed. parentRule must have been set through
				// setParentRule; if it was not, the null access is caught and shown as a removal
				// error.
				wizardDlg.dispose();
				if (wizardMgr instanceof AddRuleWizard)
				{

					SecureRuleSet parent = parentRule.getSecureRuleSet();
					parent.removeRule(parentRule);
					parent.save2Db();
					
				}
				
			 return	 false;
				
			}
			catch (Exception ex)
			{

				MetaLogging.error("Error Occurred while closing the Dialog Box" + ex.getMessage());
				JOptionPane.showMessageDialog(wizardDlg,"The rule could not be removed: " + ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
		}
	
		if (command == 4 ||command==8){
			// The join text is required only while the join pane is enabled, that is, for
			// expression-based cascades. If the text is blank after trimming, the page stays and
			// the method returns false.
			if(joinConditionTxtPane.isEnabled()){
				String casc=joinConditionTxtPane.getText();
				if(casc!= null && casc.trim().equals("")){
					JOptionPane.showMessageDialog(wizardDlg,"Join Condition (or) Expression is not available","Error",JOptionPane.ERROR_MESSAGE );
					return false;
				}
			}
			// Builds or updates ruleCascade, then clears the stored previous cascade table and
			// column properties.
			loadCascade();
			wizardDlg.putClientProperty("PREVIOUS_CASC_TAB", null);
			wizardDlg.putClientProperty("PREVIOUS_CASC_COL", null);
			if (command == 4)
			{
				if (wizardMgr instanceof AddRuleWizard)
				{
					// Under AddRuleWizard, command 4 asks the dialog for page change 2 twice after
					// the cascade is built.
					for (int i = 0; i < 2; i++)
					{
						wizardDlg.pageChangeCallback(2);
						
					}
				}
			}
			else
			{
				// On command 8, the manager's finishAction gets this page number, then the dialog
				// closes and a change event is fired for parentRule.
				wizardMgr.finishAction(curPageNumber);
			
			wizardDlg.dispose(); 

			EventManager.fireEvent(new ModelChangeEvent(parentRule, ModelChangeEvent.TYPE_ACTIVATE));
			}
			}

			// Commands other than 1, 4 and 8 only record the page number and return true.
			return true;
			}
	

	public void setRuleCascade(SecureRuleConsistency ruleCascade)
	{
		this.ruleCascade = ruleCascade;
	}
	/**
	 * An existing cascade on the same table is kept and takes the pane texts as they stand now;
	 * another table gets a new one. Expression type puts the expression in the third constructor
	 * argument, value type in the fourth. The method always returns false, and its caller ignores
	 * the result.
	 */
	private boolean loadCascade()
	{
		Table tab=null;
		Column col = null;
		tab = ((List<Table>)wizardDlg.getClientProperty("SEC_CASC_TABLE_NAME")).get(0);
		col=((List<Column>)wizardDlg.getClientProperty("CASC_COL_LIST")).get(0);
		if(ruleCascade == null || !ruleCascade.getSecureTable().getMetaTable().equals(tab))
		{
			if(joinConditionTxtPane.isEnabled()){
				// The join text is stored for both types, even when the pane is disabled for a
				// value cascade.
				ruleCascade = new SecureRuleConsistency((SecureRule)parentObj, 0, expressionTxtPane.getText(), null);
				ruleCascade.setCascType(CascadeType.EXPRESSION_CASCADE);
				ruleCascade.setJoinCondition(joinConditionTxtPane.getText());
			}
			else{
				ruleCascade = new SecureRuleConsistency((SecureRule)parentObj, 0, null , expressionTxtPane.getText());	
				ruleCascade.setCascType(CascadeType.VALUE_CASCADE);
				ruleCascade.setJoinCondition(joinConditionTxtPane.getText());
			}
		}
		else
		{
			// An existing cascade keeps its type even if the radio selection has changed since it
			// was built. The expression is always updated; the value is updated only for a value
			// cascade.
			ruleCascade.setExpression(expressionTxtPane.getText());
			if(ruleCascade.getCascType() == CascadeType.VALUE_CASCADE)
				ruleCascade.setValue(expressionTxtPane.getText());
			ruleCascade.setJoinCondition(joinConditionTxtPane.getText());
		}
		try
		{
			// If loading the table's dependents fails, the error is printed and ignored, and the
			// cascade is still bound to the table.
			tab.loadDependents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if(tab!= null)
		{
			ruleCascade.setSecureTable(tab);
			if(col != null)
				ruleCascade.setColumn(col.getIdAsInt());
		}
	return false;
	}

	public MetaMainFrame getMainFrame() {
		return _frame;
	}

	public void setMainFrame(MetaMainFrame mainFrame) {
		this._frame = mainFrame;
	}

	/**
	 * Keeps parentRule and parentObj pointing at the same rule, so the removal in pageChange and a
	 * newly built cascade use one rule.
	 */
	public void setParentRule(SecureRule parentRule)
	{
		this.parentRule = parentRule;
		this.parentObj = parentRule;
	}

}
