/*
 * Shows the supplied objects in the inherited picker under a given title, building the picker's
 * controls only on the first initialize so revisiting the page does not build them again.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;

import java.util.List;

public class MetadataTablePickerPanel extends ObjectPickerPanel
{
	private static final long serialVersionUID = 1L;
	private boolean initialized = false;

	public MetadataTablePickerPanel(IWizardMgr wizardMgr, String objectsLabel, List<? extends Object> objectList, String titleLabel)
	{
		super(wizardMgr, objectsLabel, objectList);
		this.objectsLabel = objectsLabel;
		this.titleLabel = titleLabel;
	}

	@Override
	public void initialize()
	{
		if (!initialized)
		{
			super.initialize();
			initialized = true;
		}
	}
}
