/*
 * Collects the options for mining a data source: include and exclude table patterns, and whether
 * to mine child tables, views, existing tables and SAP application metadata. It also asks for a
 * home URL when none is configured. initialize builds the controls once. On command 8, pageChange
 * reads every control into string fields, closes the dialog and calls the wizard's finish action,
 * after which the getters return those values. Command 2 restores the wizard's full panel list
 * instead.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.DatabaseMiningWizard;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.util.EdmResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 *
 * This class provides options to mine data source
 * 		if Appurl is provided
 * 			it has options for doing the EDM mining(include,exclude table names)
 * 		if Appurl is not provided
 * 			it has options(include,exclude table names and home url) for doing the background mining
 *
 */

public class MiningStandAloneParamsPanel extends AbstractWizardPanel
{

	private static final long serialVersionUID = 1L;

	public static String RESULT_LIST_PROPERTY_NAME =  "PickYesOrNo";

	private JPanel main     = new JPanel();

	private static final GridBagConstraints cLabel = GridBagFactory.getLabelConstraints();
	private static final GridBagConstraints cText = GridBagFactory.getTextConstraints();

	// standalone miner parameters
	private JTextField 	 tExcludeTbls;
	private JTextField 	 tIncludeTbls;
	private JTextField   tILMHomeURL;
	private JComboBox    cbMineChildTbls;
	private JCheckBox mineExistingTbls;
	private JCheckBox chkIncludeViews;
	private JCheckBox chkSAPAppMetaData;

	/**
	 * These are filled from the controls only in pageChange on command 8, so their getters return
	 * null before that; homeURL is the exception, set during initialize.
	 */
	private String includeTblsPattern;
	private String excludeTblsPattern;
	private String homeURL;
	private String mineChildTbls;
	private String reMineTbls;

	private String includeView;
	public String sapMining;

	public String getIncludeView()
	{
		return includeView;
	}

	public void setIncludeView(String includeView)
	{
		this.includeView = includeView;
	}

	public String getSapMining()
	{
		return sapMining;
	}

	public void setSapMining(String sapMining)
	{
		this.sapMining = sapMining;
	}

	public MiningStandAloneParamsPanel(IWizardMgr _wizardMgr)
	{
		wizardMgr = _wizardMgr;
	}

	public void initialize()
	{	
		// Button 2 is enabled on every visit; both branches below likewise enable button 8 and
		// disable button 4.
		wizardDlg.setCustomButtonStatus(2,true);

		// Controls are created only on the first call; later calls keep the existing fields and
		// their contents.
		if (!bInitialized)
		{
			JPanel controlPanel = new JPanel();
			controlPanel.setLayout(new GridLayout());

			JPanel rule = new JPanel();
			JPanel expression = new JPanel();

			// setup the layout for the rules
			rule.setLayout(new GridBagLayout());
			rule.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new TitledBorder(new EtchedBorder(
					EtchedBorder.LOWERED), EdmResourceBundle.getMessage("mining_parameters"))));

			expression.setLayout(new GridBagLayout());
			expression.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new TitledBorder(new EtchedBorder(
					EtchedBorder.LOWERED), EdmResourceBundle.getMessage("sample_regular_expression"))));

			//  Build the Filter for Qualified Tables
			// include tables with
			JLabel lIncludeTbls = new JLabel(EdmResourceBundle.getMessage("include_tables_with_regular_expression"));
			rule.add(lIncludeTbls,cLabel);
			tIncludeTbls	 = new JTextField();
			rule.add(tIncludeTbls,cText);

			// Exclude tables with
			JLabel lDescription = new JLabel(EdmResourceBundle.getMessage("exclude_tables_with_regular_expression"));
			rule.add(lDescription,cLabel);
			tExcludeTbls = new JTextField();
			rule.add(tExcludeTbls,cText);

			// create the drop down combo box with the Yes/No values
			JLabel lCmbMineChildTbls = new JLabel(EdmResourceBundle.getMessage("mine_child_tables"));
			// The combo holds the plain strings Yes and No, and pageChange stores the selected
			// string unchanged.
			cbMineChildTbls = new JComboBox();
			cbMineChildTbls.addItem("Yes");
			cbMineChildTbls.addItem("No");
			// Set default to Yes
			cbMineChildTbls.setSelectedItem("Yes");
			rule.add(lCmbMineChildTbls, cLabel);
			rule.add(cbMineChildTbls, cText);

			//get EDM URL from appurl
			homeURL = MetaStudio.EDM_URL;

			// A configured URL is cut just before jsp/RunEdm.jsp, so base/jsp/RunEdm.jsp?x becomes
			// base/, and no URL field is shown. A null or whitespace-only value instead adds a
			// text field for the user to enter it.
			if(homeURL != null && homeURL.trim().length()>0)
			{
				homeURL = homeURL.substring(0, homeURL.indexOf("jsp/RunEdm.jsp"));
				System.out.println("In MiningStandAloneParamsPanel.java,URL value is" + homeURL);
			}
			else
			{
				JLabel lhomeURL = new JLabel(EdmResourceBundle.getMessage("ILM_Home_URL"));
				rule.add(lhomeURL,cLabel);
				tILMHomeURL	 = new JTextField();
				rule.add(tILMHomeURL,cText);
			}
			chkIncludeViews = new JCheckBox(EdmResourceBundle.getMessage("include_views"));
			chkIncludeViews.setSelected(false);
			rule.add(chkIncludeViews, cText);

			// The sample patterns use regular-expression syntax, matching what the include and
			// exclude fields take.
			JTextArea help = new JTextArea();
			help.setText("The following examples show sample patterns and matches:\n" +
					"^abc = abc, abcdefg, abc123, ... \nabc$ = abc, endsinabc, 123abc, ...\n" +
					"a.c  = abc, aac, acc, adc, aec, ...\nbill|ted = ted, bill\nab{2}c = abbc\n" +
					"a[bB]c = abc, aBc\nab*c = ac, abc, abbc, abbbc, ...\n" +
					"For more examples, see the following website:\nhttp://regexlib.com/CheatSheet.aspx");

			JScrollPane scrollingArea = new JScrollPane(help);
			help.setLineWrap(true);
			help.setWrapStyleWord(true);
			// Replaces the GridBagLayout set earlier so the scroll pane fills the whole help
			// panel.
			expression.setLayout(new BorderLayout());
			expression.add(scrollingArea, BorderLayout.CENTER);

			mineExistingTbls = new JCheckBox(EdmResourceBundle.getMessage("update_metadata_for_existing_tables"));
			mineExistingTbls.setSelected(true);
			rule.add(mineExistingTbls, cText);
			chkSAPAppMetaData = new JCheckBox(EdmResourceBundle.getMessage("SAP_Application_Metadata"));
			chkSAPAppMetaData.setSelected(false);
			rule.add(chkSAPAppMetaData, cText);

			// Two equal rows: the rule controls above, the help text below.
			controlPanel.setLayout(new GridLayout(2,1));
			controlPanel.add(rule, null);

			controlPanel.add(expression, null);

			setLayout(new BorderLayout());
			add(controlPanel,BorderLayout.NORTH);

			wizardDlg.setCustomButtonStatus(8,true);
			wizardDlg.setCustomButtonStatus(4,false);
		}
		else
		{
			wizardDlg.setCustomButtonStatus(4,false);
			wizardDlg.setCustomButtonStatus(8,true);
		}
	}

	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages)
	{
		if(command == 2)
		{
			// Going back restores the wizard's full panel list.
			wizardDlg.setWfPanels(((DatabaseMiningWizard)wizardMgr).wfPanels);
		}
		else if(command == 8)
		{
			wizardDlg.getWfPanels();
			// parameters  for EDM mining
			reMineTbls = mineExistingTbls.isSelected()?"Y":"N";
			mineChildTbls = (String) cbMineChildTbls.getSelectedItem();
			includeTblsPattern = tIncludeTbls.getText();
			excludeTblsPattern = tExcludeTbls.getText();
			includeView = chkIncludeViews.isSelected()?"Y":"N";
			sapMining = chkSAPAppMetaData.isSelected()?"Y":"N";

			// tILMHomeURL exists only when no EDM URL was configured; otherwise homeURL keeps the
			// trimmed value from initialize.
			if(tILMHomeURL!=null){
				homeURL = tILMHomeURL.getText();
			}

			// The values are stored in the fields before the dialog is disposed and finishAction
			// runs, so they are available through the getters during finishing.
			wizardDlg.dispose();
			wizardMgr.finishAction(curPageNumber);
		}
		return true;
	}

	//return the querys exclude regular expression tble names
	public String getExcludeTblsPattern()
	{
		return excludeTblsPattern;
	}

	//return the home url
	public String getHomeURL()
	{
		return homeURL;
	}

	//return the querys include regular expression table names
	public String getIncludeTblsPattern()
	{
		return includeTblsPattern;
	}

	//return the query whether the child tables to be mined or not
	public String getMineChildTbls()
	{
		return mineChildTbls;
	}

	//return whether the existing table to be mined or not.
	public String getReMineTbls()
	{
		return reMineTbls;
	}
}
