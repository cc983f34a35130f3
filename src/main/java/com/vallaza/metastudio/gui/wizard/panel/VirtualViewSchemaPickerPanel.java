/*
 * Lets the user pick exactly one schema for the virtual view. The first forward move (command 4)
 * with a selection checks the view name against that schema's tables, ignoring case. It then
 * creates a Table with type and data level code "V" to stand for the view, stores it in the wizard
 * and sets the wizard's validated flag. That flag stops later passes from checking again or
 * building a second Table. Command 2 after validation disables the name field on the wizard's
 * first page, which must be a VirtualViewPanel.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.VirtualViewWizard;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MetaException;

import java.util.List;

public class VirtualViewSchemaPickerPanel extends ObjectPickerPanel {

	private static final long serialVersionUID = 1L;
	public static final String RESULT_LIST_PROPERTY_NAME
	= "VirtualViewSchemaPickerPanel_SelectedList";
	private String schemaName;
	private VirtualViewWizard wizard; 

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public VirtualViewSchemaPickerPanel(IWizardMgr wMgr
										,List<Schema> objList
										,String pageTitle
										,ProductFamilyVersion pfv) {
		super(wMgr, pageTitle, objList);
		wizard = (VirtualViewWizard) wMgr;
		this.pfv = pfv;
		// One schema at most, so pageChange only ever reads the first selected element.
		setMaxSelectableObjects(1);
		resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
	}

	@Override
	public void initialize()	{
		// bInitialized keeps the base setup from running again, so the selection survives when the
		// user comes back to this page.
		if (! bInitialized)
			super.initialize();
	}
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {

		// With command 2 the page always changes; the selection is not read.
		if (command == 2) {
			if(wizard.isValidated()) {
				((VirtualViewPanel)wizard.wfPanels[0]).disableNameField();
			}
			return true;
		}
		try {
			List<Schema> selSchemas = (List<Schema>) getSelectedObjects();
			// Runs only before validation and with a non-empty selection; otherwise nothing is
			// checked or created and the page changes.
			if (command == 4
					&& !wizard.isValidated()
					&& null != selSchemas
					&& selSchemas.size() > 0 ) {

				this.setSchemaName(selSchemas.get(0).getName());
				ProductFamilyVersion pfv = this.pfv;
				// The schema is looked up again by name among the ProductFamilyVersion's schemas.
				Schema schema = ProductFamilyVersion.getObjectByName(this.schemaName,this.pfv.getSchemas());

				// the view name must not match an existing table in the schema
				List<Table> tblList = schema.getTables();
				if(null!=tblList && tblList.size()>0) {
					for(Table table: tblList) {
						String tableName = table.getName();
						// The view name was copied into the wizard by VirtualViewPanel.pageChange;
						// e.g. view "Orders" against table "ORDERS" matches, shows the error and
						// blocks the page.
						if(tableName.equalsIgnoreCase(wizard.getViewName())) {
							MetaStudio.getMetaMainFrame().showErrorMessage(
									EdmResourceBundle.getMessage
									("virtualView.duplicate.name1")
									+ "\""
									+ tableName
									+"\" "
									+ EdmResourceBundle.getMessage
									("virtualView.duplicate.name2"));
							return false;
						}
					}
				}
				// An existing view in the wizard is kept, so only one Table is ever created.
				if(wizard.getView() == null && null!= schema ) {
					// table object standing for the virtual view
					Table table = new Table(schema
							,wizard.getViewName()
							,wizard.getViewDesc()
							,"V");
					table.setDataLevelCode("V");
					wizard.setView(table);
				}
				// Set even when a view already existed, so later passes skip this whole block.
				wizard.setValidated(true);
			}
		}
		catch ( MetaException e ) {
			// A MetaException is logged and the page stays where it is.
			MetaLogging.error("VirtualViewSchemaPickerPanel","pageChange","int, int, int, int",e);
			return false;
		}
		// Returns true when no MetaException occurred, so the page changes.
		return true;
	}

	public void globalCancel() {
		wizard.wizardCancel();
	}

}
