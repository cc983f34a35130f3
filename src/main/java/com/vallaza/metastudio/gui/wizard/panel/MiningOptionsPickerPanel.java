/*
 * Lets the user choose between two ways of running metadata extraction in the database mining
 * wizard, and reshapes the wizard's page sequence to match. The radio buttons set
 * runMiningStandAlone through actionPerformed. When command 4 arrives, pageChange copies a subset
 * of the wizard's wfPanels into the dialog, and command 2 restores the full array so the choice
 * can be made again.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.DatabaseMiningWizard;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;

import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class manages pick Extract Metadata Options in  a Database Mining Wizard
 *
 */
public class MiningOptionsPickerPanel extends AbstractWizardPanel implements ActionListener
{

	private static final long serialVersionUID = 1L;

	public static String RESULT_LIST_PROPERTY_NAME =  "PickYesOrNo";

	private JPanel main     = new JPanel();
	private JPanel searchPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();

	private JRadioButton colLbl = new JRadioButton();
	private JRadioButton ruleColLbl = new JRadioButton();

	/**
	 * Starts true to match the first radio button, which initialize selects.
	 */
	private boolean runMiningStandAlone = true;
	private String pfName;

	public MiningOptionsPickerPanel(IWizardMgr _wizardMgr, String pfName)
	{
		wizardMgr = _wizardMgr;
		this.pfName = pfName;
	}

	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages)
	{
		wizardDlg.putClientProperty("PAGE_NUM",curPageNumber);

		if(command == 4)
		{
				
			// Standalone: pages 0 and 1 are kept and the third slot is panel 4, or panel 3 when
			// pfName contains PS_TARGET as a substring.
			if(runMiningStandAlone)
			{
				JPanel[] panels = ((DatabaseMiningWizard)wizardMgr).wfPanels;
				JPanel[] newSetOfPanels = new JPanel[3];

				newSetOfPanels[0] = panels[0];
				newSetOfPanels[1] = panels[1];

				if(!this.pfName.contains(DatabaseMiningWizard.PS_TARGET))
					newSetOfPanels[2] =panels[4];
				else
					newSetOfPanels[2] =panels[3];



				wizardDlg.setWfPanels(newSetOfPanels);
			}
			else
			{

				JPanel[] panels = ((DatabaseMiningWizard)wizardMgr).wfPanels;

				// Otherwise pages 0 to 3 are kept, dropping page 3 only when pfName equals
				// PS_TARGET ignoring case; this is an equality test, unlike the substring test in
				// the standalone branch.
				if(!this.pfName.equalsIgnoreCase(DatabaseMiningWizard.PS_TARGET))
				{
					JPanel[] newSetOfPanels = new JPanel[4];

					newSetOfPanels[0] = panels[0];
					newSetOfPanels[1] = panels[1];
					newSetOfPanels[2] = panels[2];
					newSetOfPanels[3] =panels[3];

					wizardDlg.setWfPanels(newSetOfPanels);
				}
				else
				{
					JPanel[] newSetOfPanels = new JPanel[3];

					newSetOfPanels[0] = panels[0];
					newSetOfPanels[1] = panels[1];
					newSetOfPanels[2] = panels[2];

					wizardDlg.setWfPanels(newSetOfPanels);
				}

			}
		
		}
		if(command == 2)
		{
			// Going back restores the wizard's full panel array, undoing any trimming made on an
			// earlier forward step.
			wizardDlg.setWfPanels(((DatabaseMiningWizard)wizardMgr).wfPanels);
		}
		return true;
	}

	public void initialize()
	{	
		// With a null layout, each panel is placed only by the explicit bounds set below.
		setLayout(null);		
		main.setLayout(new FlowLayout());
		searchPanel.setBounds(new Rectangle(5, 5, 340, 150));
		searchPanel.setLayout(null);
		searchPanel.setBorder(BorderFactory.createTitledBorder("Pick Extract Metadata options"));
		wizardDlg.setCustomButtonStatus(2,true);
		// The radio buttons are created and added only once; on later visits button 8 stays
		// disabled and button 4 is enabled.
		if (!bInitialized)
		{
			buttonPanel.setBounds(new Rectangle(5, 25, 300, 100));
			buttonPanel.setLayout(null);
			colLbl.setText(" Submit Extract Metadata as a background job ");
			colLbl.setBounds(new Rectangle(10, 10, 250, 30));
			colLbl.setActionCommand("yes");
			colLbl.addActionListener(this);
			colLbl.setSelected(true);
			ruleColLbl.setText(" Continue Extract Metadata through EDM ");
			ruleColLbl.setBounds(new Rectangle(10, 50, 250, 30));
			ruleColLbl.setActionCommand("no");
			ruleColLbl.addActionListener(this);
			ButtonGroup group = new ButtonGroup();
			group.add(colLbl);
			group.add(ruleColLbl);

			buttonPanel.add(colLbl, null);
			buttonPanel.add(ruleColLbl, null);

			searchPanel.add(buttonPanel, null);
			add(searchPanel, null);
			add(main,null);
			wizardDlg.setCustomButtonStatus(8,false);
		}
		else
		{
			wizardDlg.setCustomButtonStatus(8,false);
			wizardDlg.setCustomButtonStatus(4,true);
		}	
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any command other than yes, which only the second button sends, selects the EDM path.
		if (e.getActionCommand().equalsIgnoreCase("yes"))
			runMiningStandAlone = true;
		else
			runMiningStandAlone = false;
	}
}
