/*
 * Builds a detail view for any model object with one tab, where its name and description can be
 * edited. The constructor runs init and buildTabs, then makes both fields read-only if the view is
 * blocking or the object is a secure tables or rule-sets object. Only a ChangeableObject gets
 * edits written back, and only fields that changed are validated and marked.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.NullActionListener;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.arc.ArcModule;
import com.vallaza.metastudio.model.secure.SecureRuleSetsObject;
import com.vallaza.metastudio.model.secure.SecureTablesObject;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DefaultDetailView extends AbstractDetailView {

	private static final long serialVersionUID = 1L;

	// Swing-Components
	private JLabel lName;
	private JTextField tName;
	private JLabel lDescription;
	private JTextField tDescription;

	/**
	 * @param parentFrame
	 *            das uebergeordnete MetaMainFrame
	 * @param modelObject
	 *            das ModelObject, welches angezeigt / bearbeitet werden soll
	 */
	public DefaultDetailView(MetaMainFrame parentFrame, ModelObject modelObject) {
		super(parentFrame, modelObject);

		init();
		buildTabs(parentFrame);

		// Secure tables and rule-sets objects are always read-only here, even when the view itself
		// is not blocking.
		if (isBlocking || modelObject instanceof SecureTablesObject || modelObject instanceof SecureRuleSetsObject) {
			setComponentBlocking(new JTextField[] { tName, tDescription });
		}
	}

	/**
	 * Initialisierung der Swing-Komponenten
	 */
	public void init() {
		lName = new JLabel("Name");
		tName = new JTextField(modelObject.getName());
		tName.addActionListener(new NullActionListener());
		// ArcModule names get a filter configured with 50, while all other objects get 30.
		if (modelObject instanceof ArcModule) { // besser implement interface that has the getMaxNameLength method
			ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(50));

		} else {
			ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(30));
		}

		lDescription = new JLabel("Description");
		tDescription = new JTextField(modelObject.getDescription());
		tDescription.addActionListener(new NullActionListener());

		// The description field's filter is configured with 240.
		ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(new DocumentValidationFilter(240));
	}

	/**
	 * Erzeugt die Tabs
	 * 
	 * @see AbstractDetailView#buildTabs(MetaMainFrame)
	 */
	protected void buildTabs(MetaMainFrame parentFrame) {
		add("General Information", buildTab1());
	}

	/**
	 * Tab mit allgemeinen Infos (Name, Beschreibung)
	 * 
	 * @return das Panel des Tabs
	 */
	private JPanel buildTab1() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel mainPanel = new JPanel(gridbag);

		addComponent(lName, mainPanel, gridbag, cLabel);
		addComponent(tName, mainPanel, gridbag, cText);

		addComponent(lDescription, mainPanel, gridbag, cLabel);
		addComponent(tDescription, mainPanel, gridbag, cText);

		// A filler panel placed with cFull below the two rows.
		addComponent(new JPanel(), mainPanel, gridbag, cFull);

		return mainPanel;
	}

	/**
	 * @return nicht benutzt
	 * @see AbstractDetailView#createModelObject(int,int)
	 */
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		// This view has no tables, so it never creates child objects.
		return null;
	}

	/**
	 * @return Rueckgabewert, ob die Aktion ausgefuehrt werden durfte (abhaengig von applyValues())
	 * @see AbstractDetailView#applyValues()
	 */
	public boolean applyValues() {
		// Namen uebernehmen...
		if (modelObject instanceof ChangeableObject) {
			// A raw comparison followed by a trimmed store means " Sales" counts as a change and
			// is saved as "Sales".
			if (!MetaUtil.equals(modelObject.getName(), tName.getText())) {
				// The short class name of the object is passed along with its name, and a
				// rejection keeps focus in the name field.
				if (!MetaUtil.checkName(tName.getText(), modelObject, MetaUtil.getShortName(modelObject.getClass()), parentFrame)) {
					tName.requestFocusInWindow();
					return false;
				}
				modelObject.setName(tName.getText().trim());
				((ChangeableObject) modelObject).setChangedItself(true);
			}

			// Beschreibung uebernehmen...
			if (!MetaUtil.equals(modelObject.getDescription(), tDescription.getText())) {
				// Beschreibung ist fuer Produkt-Familien Pflicht
				if (modelObject instanceof ProductFamily && !MetaUtil.checkMandatoryField(tDescription.getText(), "Description", parentFrame)) {
					tDescription.requestFocusInWindow();
					return false;
				}
				modelObject.setDescription(tDescription.getText().trim());
				((ChangeableObject) modelObject).setChangedItself(true);
			}
		}

		// Objects that are not ChangeableObject are never written to, and true is always returned
		// for them.
		return true;
	}
}
