/*
 * Opens a VirtualViewWizard over a product family version's schemas and saves the view the wizard
 * builds. The constructor hands itself to the wizard, and createVirtualView stores the Table from
 * the wizard's getView through save2Db.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.VirtualViewWizard;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

public class CreateVirtualView {

    private ProductFamilyVersion pfv;
    private MetaMainFrame mainFrame;

	/**
	 * A MetaException from getSchemas or from building the wizard reaches the caller.
	 */
	public CreateVirtualView(ProductFamilyVersion pfvObject, MetaMainFrame mainFrame) throws MetaException {

		pfv = pfvObject;
	
		ArrayList<Schema> schemas = pfv.getSchemas();
		
        this.mainFrame = mainFrame;
		new VirtualViewWizard(mainFrame, schemas, pfv, this);
    }
		
	public void createVirtualView(VirtualViewWizard wizard, ProductFamilyVersion pfv) throws MetaException {

		Table virtualView = wizard.getView();		
		virtualView.save2Db();
		
	}
}
