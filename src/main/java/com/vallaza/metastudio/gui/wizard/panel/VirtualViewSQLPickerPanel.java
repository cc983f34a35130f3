/*
 * Last wizard page, where the SQL query text of the virtual view is typed in. On command 8 a
 * non-blank query is attached as a VirtualViewQryText to the view the wizard holds, the view is
 * flagged as having changed children, and the wizard's finishAction runs. Blank text shows a
 * message and keeps the page open. Custom button 4 is turned off and button 8 on, both in
 * initialize and on each page change. These button calls use wizardDlg, which is inherited from
 * AbstractWizardPanel.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.wizard.VirtualViewWizard;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.VirtualViewQryText;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MetaException;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class VirtualViewSQLPickerPanel extends AbstractWizardPanel	{
	private VirtualViewWizard wizard;

	protected JTextArea sqlArea;

	public VirtualViewSQLPickerPanel(VirtualViewWizard wizard, ProductFamilyVersion pdfv) {
		this.wizard  = wizard;
		sqlArea = BuildJComponentHelper.buildTextArea();

		setLayout(new BorderLayout());
		add(new JLabel(EdmResourceBundle.getMessage("virtualview.queryText")), BorderLayout.PAGE_START);
		add(new JScrollPane(sqlArea), BorderLayout.CENTER);
	}

	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {

		// The button states are set again on every page change, so button 8 stays the only active
		// custom action here.
		wizardDlg.setCustomButtonStatus(4, false);
		wizardDlg.setCustomButtonStatus(8, true);
		// Only command 8 is checked; every other command lets the page change with no checks.
		if (command == 8) {
			// Whitespace-only input counts as empty: "   " trims to "", so the else branch shows
			// the message and returns false.
			if(null!=this.sqlArea.getText()
					&& !this.sqlArea.getText().trim().equals("")) {
				// add the query text to the view on completion
				try {
					// Uses the view the schema page stored with setView; the new query text object
					// is marked changed itself.
					new VirtualViewQryText(this.wizard.getView(), this.sqlArea.getText()).setChangedItself(true);
					wizard.getView().setChangedChildren(true);
				}catch(MetaException me) {
					// A MetaException here is printed and shown, and the page stays open without
					// running finishAction.
					me.printStackTrace();
					MetaStudio.getMetaMainFrame().showInfoMessage(String.valueOf(me.getMessage()));
					return false;
				}
				// finishAction runs only after the query text has been attached without error.
				wizard.finishAction(curPageNumber);

				return true;
			}
			else {
				MetaStudio.getMetaMainFrame().showInfoMessage(
						EdmResourceBundle.getMessage("virtualView.sql.text"));
				return false;
			}
		}
		return true;
	}

	public void initialize ()	{
		wizardDlg.setCustomButtonStatus(4, false);
		wizardDlg.setCustomButtonStatus(8, true);
	}

	public void globalCancel() {
		wizard.wizardCancel();
	}
}
