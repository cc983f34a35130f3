/*
 * Lists database schemas in the inherited picker and sets resultListPropertyName to its own key.
 * It also adds an image header when the wizard is a multiple-entity creation wizard.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.wizard.CreateMultipleEntityWizard;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MiningSchemaPickerPanel extends ObjectPickerPanel
{

	private static final long serialVersionUID = 1L;

	public static final String RESULT_LIST_PROPERTY_NAME = "MiningSchemaPickerPanel_SelectedList";
	protected static final ImageIcon METRO1 = ImageLoader.getImageIcon("metro", "auto_ent_metro_1.jpg");

	public MiningSchemaPickerPanel(IWizardMgr wizardMgr, List<String> schemas, String label)
	{
		super(wizardMgr, label, schemas);
		resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
	}

	@Override
	public void initialize()
	{
		// Delegates to the base build only while bInitialized is false, so revisits do not rebuild
		// the list.
		if(!bInitialized)
		{
			super.initialize();
		}
	}

	/**
	 * Adds an image panel with header constraints only when the wizard is a
	 * CreateMultipleEntityWizard; other wizards get no header.
	 */
	protected void createMetro()
	{
		// Add Metro
		if (wizardMgr instanceof CreateMultipleEntityWizard)
		{
			JPanel metro = new JPanel();
			metro.setLayout(new GridLayout(2,1));
			JPanel metro2 = new JPanel();
			metro2.setLayout(new FlowLayout());
			JLabel label2 = new JLabel(METRO1);
			metro2.add(label2);

			GridBagConstraints cFull = GridBagFactory.getHeaderConstraints();
			metro.add(metro2);
			add(metro,cFull);
		}
	}
}
