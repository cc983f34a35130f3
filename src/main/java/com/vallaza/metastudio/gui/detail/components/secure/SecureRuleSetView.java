/*
 * Shows a SecureRuleSet in two tabs: "Basics" holds the name and description fields, and "RuleSet"
 * holds a table of the set's rules. The constructor first decides from the rule set's enable and
 * publish flags whether editing is allowed. It then creates the fields in init and lays them out
 * in buildTabs, and blocks the fields and tables when editing is not allowed or the view is
 * blocking. applyValues writes an edited name and description back to the model, checking the name
 * against sibling rule sets first. The model change callbacks do nothing, and gaining focus on the
 * name field registers this view with the root frame.
 */
package com.vallaza.metastudio.gui.detail.components.secure;

import com.vallaza.metastudio.event.ModelChangeListener;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.secure.RuleSetViewRuleModel;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.NullActionListener;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * View for <code>SecureRuleSet</code> objects.
 * 
 */
public class SecureRuleSetView extends AbstractDetailView implements ModelChangeListener, FocusListener
{
	/** Serialization ID */
	private static final long serialVersionUID = 1L;
	

	/** SecureRuleSet. */
	private SecureRuleSet ruleSet;
	
	/** Label for the name.*/
	private JLabel lName;

	/** Textfield for the name. */
	private JTextField tName;
	
	/** Label for the description.*/
	private JLabel lDescription;
	
	/** Textfield for the description. */
	private JTextField tDescription;
	
	/** Table for the rules. */
	MetaTable tblRule;
	
	/** Table for the consistency columns. */
	MetaTable tblConsistency;	
	
	/** enable View */
	boolean enableView = true;
	

	/**
	 * Constructs an instance of <code>SecureRuleSetView</code> for the specified object.
	 * 
	 * @param parentFrame parent frame in which detail is shown
	 * @param ruleSet the SecureRuleSet object which is viewed
	 */
	public SecureRuleSetView(MetaMainFrame parentFrame, SecureRuleSet ruleSet)
	{
		super(parentFrame, ruleSet);
		this.ruleSet = ruleSet;
		// Editing is allowed only when the rule set is enabled and its publish flag is exactly
		// "N". An enabled set with publish "Y" opens read-only, and so does a null publish value,
		// because "N".equals(null) is false.
		enableView = ruleSet.isEnable() && "N".equals(ruleSet.getPublish());
		// init must run before buildTabs, because the tab builders add the labels and fields that
		// init creates.
		init();
		buildTabs(parentFrame);
		if(!enableView || this.isBlocking){this.setComponentBlocking(new JComponent[]{this.tName,  this.tDescription, this.tblRule, this.tblConsistency});}
	}


	protected void init()
	{
		this.lName = new JLabel("Name");
		this.tName = new JTextField(ruleSet.getName());
		this.tName.addFocusListener(this);
		this.tName.addPropertyChangeListener(new PropertyChangeListener(){
		    public void propertyChange(PropertyChangeEvent pce){        	
		    	// Any property change on the name field moves keyboard focus to the field's
		    	// containing panel.
		    	tName.getParent().requestFocusInWindow();
		    	             
		    }
		});
		// The name field's document gets a DocumentValidationFilter built with 100, and the
		// description field's document one built with 240.
		ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(100)); 
		
		this.tName.addActionListener(new NullActionListener());
		this.lDescription = new JLabel("Description");
		this.tDescription = new JTextField(ruleSet.getDescription());
		ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(new DocumentValidationFilter(240)); 
		tName.requestFocusInWindow();
	}

	
	protected void buildTabs(MetaMainFrame frame){
		add("Basics", buildTab1());
		add("RuleSet", buildTab2());
	}
	
	private JPanel buildTab1(){
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);
		addComponent(lName, firstTabPanel, gridbag, cLabel);
		addComponent(tName, firstTabPanel, gridbag, cText);
		addComponent(lDescription, firstTabPanel, gridbag, cLabel);
		addComponent(tDescription, firstTabPanel, gridbag, cText);

		addComponent(new JPanel(), firstTabPanel, gridbag, cFull);	
		return firstTabPanel;
	}

	private JPanel buildTab2()
	{		
        JPanel secondPanel = new JPanel(new GridBagLayout());
        
		GridBagConstraints gridBag = new GridBagConstraints(); 
        // The rule table panel is the only cell, at (0,0), with both weights 1.0 and fill BOTH, so
        // it stretches over the whole tab; ipady adds 20 pixels to its minimum height.
        gridBag.fill = GridBagConstraints.BOTH; 
        gridBag.ipady = 20;
        gridBag.weightx = 1.0; 
        gridBag.weighty = 1.0; 
        gridBag.gridx = 0; 
        gridBag.gridy = 0;
        
        secondPanel.add(tab2Section2(), gridBag);
                
        return secondPanel;
	}
	
	
	private JPanel tab2Section2() {
	      JPanel panel = new JPanel(new BorderLayout());
			  
			  // The table model is built over the rule set's own rule list, with these headings
			  // and the listed column indices.
			  MetaTableModel mtModel =  new RuleSetViewRuleModel(ruleSet, ruleSet.getRules(), new String[]{"Order", "Rule Name", "Table Name", "Column Name", "Mask Type", "Mask Option", "Row Qualifier"}, new int[]{1, 2,3,4,5,6});
			  tblRule = new MetaTable(mtModel);
  
			  tblRule.setColumnSize(new int[0]);
				
			  tblRule.setBorder(BorderFactory.createEmptyBorder());
			  
		      JScrollPane   scrollPane = new JScrollPane(tblRule);

		      panel.add(scrollPane, BorderLayout.CENTER);
		      
		      // The action buttons get the same editability condition that the constructor uses
		      // for blocking, so they are enabled only when the set is editable and the view is
		      // not blocking.
		      addActionBtnComponent(tblRule, new int[]{2,3}, panel, 0, this, enableView && !this.isBlocking);

	  		return panel;
	  }
	 


	
	/**
	 * Nothing is written when the name check fails. The description is compared untrimmed but
	 * stored trimmed: a stored "abc" and a field holding "abc " differ, so "abc" is stored again
	 * and the set is marked changed.
	 */
	public boolean applyValues()
	{
       
        
        //set the name.
		if( !MetaUtil.equals( ruleSet.getName( ), tName.getText( ) ) ) 
		{
			// A new name is checked against the children of the rule set's secure entity. If the
			// check fails, false is returned before the description is compared, so neither field
			// is applied.
			if( !MetaUtil.checkName( tName.getText( ),
							ruleSet,
							ruleSet.getSecureEntity( ).getChildren( ),
							"Secure RuleSet",
							parentFrame ) )
			{
				return false;
			}
			ruleSet.setName( tName.getText( ).trim( ) );
			ruleSet.setChangedItself( true );
		}
		
        //set the description.
		if( !MetaUtil.equals( ruleSet.getDescription( ), tDescription.getText( ) ) ) 
		{
			ruleSet.setDescription( tDescription.getText( ).trim( ) );
			ruleSet.setChangedItself( true );
		}
		
		return true;
	}

	
	@Override
	public OrderedChangeableObject createModelObject(int dataType, int row)
	{
		// Returns null, so this view never creates model objects for its table.
		return null;
	}
	
	
	public void handleCreate(ModelObject object, ModelObject parent) {	
	
	}


	@Override
	public void handleUpdate(ModelObject object) {
		
	}

	
	@Override
	public void handleDelete(ModelObject object)
	{

	}

	
	@Override
	public void handleActivate(ModelObject object, ModelObject parent) {

	}


	@Override
	public void focusGained(FocusEvent arg0) {
		
		// Focus on the name field records this view as the root frame's last focused component.
		MetaMainFrame mmfParentFrame=MetaMainFrame.getRootFrame();
		mmfParentFrame.setLastFocussedComponent(this);
	}

	@Override
	public void focusLost(FocusEvent arg0) {
			
	}
	
	
	
	
	/**
	 * Builds sample objects with negative ids and no parent, and shows the view in an 800x600
	 * frame with a null main frame.
	 */
	public static void main(String args[])
	{
		JFrame f = new JFrame();
		SecureRuleSet ruleSet = new SecureRuleSet(null, -1L, "rs1", "rs1 desc", 0, null, 0);
		SecureRule rule1 = new SecureRule(ruleSet, -1L, "Rule1", "Rule1 des",0, 0L, 0L, 0, 0, true, "Row Qualifier", null);
		SecureRule rule2 = new SecureRule(ruleSet, -2L, "Rule2", "Rule2 des",0, 0L, 0L, 0, 0, true, "Row Qualifier", null);
		
		SecureDynamicDataSet dds = new SecureDynamicDataSet(ruleSet, -1L, "dds1", "dds desc", 0L, 0L, "wc");
		ArrayList cols = new ArrayList();
		cols.add(new Integer(0));
		cols.add(new Integer(1));
		dds.setMappingColumns(cols);
		
		f.getContentPane().add(new SecureRuleSetView(null, ruleSet));
		f.setSize(800,600);		
		f.setVisible(true);
	}



	
}
