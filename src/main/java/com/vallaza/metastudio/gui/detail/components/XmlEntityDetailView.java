/*
 * Adds an "XML Parameter" tab to the arc-entity view built on an XML entity's embedded arc entity.
 * A date label plus a Date-typed interim column form the entity's first parameter. init lists
 * those columns as "interim.column", loads any stored parameter to prefill both controls and wires
 * the listeners. A changed non-empty label or a new combo selection runs changeIlmEntity, which
 * creates the parameter if needed, flags changes and stores the description and column id.
 * Clearing the label offers to delete the entity.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.PopupTextEditor;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimDefaultColumn;
import com.vallaza.metastudio.model.xml.XmlEntity;
import com.vallaza.metastudio.model.xml.XmlEntityParam;
import com.vallaza.metastudio.util.MetaException;

import java.awt.GridBagLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class XmlEntityDetailView extends ArcEntityDetailView {
	private static final long serialVersionUID = 1L;
	private XmlEntity xmlEntity;
	private XmlEntityParam xmlEntityParam;
	
	private JLabel lDateLabel;
	private JTextField tDateLabel;
	private JLabel lDateColumn;
	private JComboBox cbDateColumnList;
	private IlmFocusListener focusListener;
	private MetaMainFrame parentFrame;
	private static final String DATE_LABEL_POPUP_PROMPT = "Edit Date Prompt";
	private static final int DATE_LABEL_MAX_LENGTH = 50;
	private static final String CONFIRM_DELETE_MESG = "Are you sure you want to delete this XML Entity?";

	
	public XmlEntityDetailView(MetaMainFrame parentFrame, XmlEntity entity) {
		super(parentFrame, (ModelObject) entity.getEmbeddedArcEntity());
		this.parentFrame = parentFrame;
		xmlEntity = entity;
		// entity must be set before init, because getInterimDateColumns reads its interims to fill
		// the combo box.
		this.entity = xmlEntity.getEmbeddedArcEntity();
		init();
		buildTabs();
	}

	protected void init() {
		super.init();
		lDateLabel = new JLabel("Date Label");
		tDateLabel = new JTextField();
		lDateColumn = new JLabel("Date Column");
		cbDateColumnList = new JComboBox(getInterimDateColumns());
		focusListener = new IlmFocusListener(this);
		// One listener serves the view and both controls, so focus on any of them marks the XML
		// entity as focused.
		this.addFocusListener(focusListener);
		tDateLabel.addFocusListener(focusListener);
		cbDateColumnList.addFocusListener(focusListener);
		
		// Typing is disabled; the label is edited through the popup editor opened on click.
		tDateLabel.setEnabled(false);
		tDateLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				String prevDateLabel = tDateLabel.getText();
				
				tDateLabel.setText(PopupTextEditor.editTextwithEditor(MetaMainFrame.getRootFrame(), DATE_LABEL_POPUP_PROMPT, tDateLabel.getText(), DATE_LABEL_MAX_LENGTH,isBlocking()));	
				
				
				
				// An unchanged label does nothing. A non-empty new label updates the parameter
				// only if a date column is selected. An empty one asks to delete, and on
				// confirmation marks the XML entity and any parameter as deleted.
				if(!prevDateLabel.equals(tDateLabel.getText()))
				{
					if(null != tDateLabel.getText() && !tDateLabel.getText().equals(""))
					{
						if(cbDateColumnList.getSelectedItem() != null)
							changeIlmEntity();
					}
					else
					{
						boolean result = parentFrame.showConfirmDeleteDialog(CONFIRM_DELETE_MESG);
						if(result)
						{
							xmlEntity.setDeleted();
							if(xmlEntityParam != null)
								xmlEntityParam.setDeleted();
						}
					}
				}
			}
		});
		
		cbDateColumnList.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// JComboBox sends an item event for both the deselected and the selected item, so
				// this can run changeIlmEntity twice per change; an empty label suppresses it.
				if(false == tDateLabel.getText().equals(""))
				{
					changeIlmEntity();	
				}
			}
		});
		
		try {
			// Without stored parameters the method returns here, leaving the label empty and the
			// combo on its initial selection.
			XmlEntityParam.getDbXmlParam().load(xmlEntity);
			if(xmlEntity.getParameters()== null || xmlEntity.getParameters().size()==0)
				return;
			xmlEntityParam = xmlEntity.getParameters().get(0);
	
			tDateLabel.setText(xmlEntityParam.getDescription());
			// The item whose column id equals the stored reference is selected. Because the label
			// is set just above, a selection here can fire the item listener, which then finds
			// both values matching and raises no change flags.
			for (int i=0; i< cbDateColumnList.getItemCount(); i++)
			{
				String interimItem = cbDateColumnList.getItemAt(i).toString();
				
				if(isCbItemEqualsStoredValue(interimItem))
				{
					cbDateColumnList.setSelectedIndex(i);
				}
			}
		} catch (MetaException e) {
			// A load failure is logged and leaves the view without a parameter.
			MetaLogging.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * used to get list of Interim Columns of Type - Date
	 * @return Vector<String> dateColumns - vector of Interim Column Names
	 */
	private Vector<String> getInterimDateColumns() {
		ArrayList columns = null;
		
		Vector<String> dateColumns = new Vector<String>();
		
		// Example: interim ORDERS with Date column CREATED yields the item "ORDERS.CREATED"; items
		// follow interim order, then column order.
		for(ArcInterim interim : entity.getInterims())
		{
			String name  = interim.getName();
			columns = interim.getDefaultColumns();
			for(Iterator iterator = columns.iterator(); iterator.hasNext();)
			{
				ArcInterimDefaultColumn column = (ArcInterimDefaultColumn)iterator.next();
				Lookup lookup = column.getColumnType();
				String code = lookup.getLookupCode();
				
				if(code.equalsIgnoreCase("Date")) {
					dateColumns.add(name + '.' + column.getName());
				}
			}
			
		}
		
		return dateColumns;
	}

	protected void buildTabs() {
		super.buildTabs(parentFrame);
		add("XML Parameter", buildTab4());
	}
	
	private JPanel buildTab4() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);
		
		addComponent(lDateLabel, firstTabPanel, gridbag, cLabel);
		addComponent(tDateLabel, firstTabPanel, gridbag, cText);
		addComponent(lDateColumn, firstTabPanel, gridbag, cLabel);
		addComponent(cbDateColumnList, firstTabPanel, gridbag, cText);
		addComponent(new JPanel(), firstTabPanel, gridbag, cFull);
		return firstTabPanel;
	}
	public void changeIlmEntity() {
		if (null == xmlEntityParam)
		{
			try {
				// The new parameter gets the current parameter count, zero when none were loaded.
				xmlEntityParam = new XmlEntityParam(this.xmlEntity, xmlEntity.getParameters().size());
			} catch (MetaException e) {
				parentFrame.showExceptionMessage("Error Creating Xml Parameter: " + e.getMessage());
				MetaLogging.error(AMException.getStackTrace(e));
				return;
			}
		}
		
		// Change flags are set only when the label is non-empty and the selection differs from the
		// stored column or the label differs from the stored description.
		if(tDateLabel.getText() != null && !tDateLabel.getText().equals("") && (!isCbItemEqualsStoredValue(cbDateColumnList.getSelectedItem().toString()) || !tDateLabel.getText().equals(xmlEntityParam.getDescription())))
		{
			xmlEntity.setChangedItself(true);
			xmlEntityParam.setChangedItself(true);
		}
		
		String colName = cbDateColumnList.getSelectedItem().toString();
		// The item is split at its last '.', the separator added in getInterimDateColumns:
		// "ORDERS.CREATED" gives interim ORDERS and column CREATED.
		String interimName = colName.substring(0, colName.lastIndexOf("."));
		colName = colName.substring(colName.lastIndexOf(".")+1);
		ArcInterim arcInterim = entity.getInterimByName(interimName);
		// If the interim or column isn't found, description and reference stay as they were,
		// though the change flags above may already be set.
		if(null == arcInterim)
			return;
		ArcInterimDefaultColumn interimColumn = arcInterim.getDefaultColumnByName(colName);
		if (null == interimColumn)
			return;
		xmlEntityParam.setDescription(tDateLabel.getText());
		xmlEntityParam.setOrder(1);
		xmlEntityParam.setRefInterimColumnId(interimColumn.getId());
	}

	private boolean isCbItemEqualsStoredValue(String cbItemString) {
		String cbInterimPart = cbItemString.substring(0, cbItemString.lastIndexOf("."));
		String cbFieldPart = cbItemString.substring(cbItemString.lastIndexOf(".")+1);
		ArcInterim interim = entity.getInterimByName(cbInterimPart);
		ArcInterimDefaultColumn column = interim.getDefaultColumnByName(cbFieldPart); 
		// A missing reference becomes 0 on the parameter itself, so the comparison below never
		// calls equals on null.
		if(xmlEntityParam.getRefInterimColumnId()==null){
			xmlEntityParam.setRefInterimColumnId(new Long(0));
		}
		if(xmlEntityParam.getRefInterimColumnId().equals(column.getId())){
			return true;
		}
		else{
			return false;
		}
	}
	
	private class IlmFocusListener extends FocusAdapter{

		private XmlEntityDetailView view;
		
		public IlmFocusListener(XmlEntityDetailView detailView) {
			view = detailView;
		}

		public void focusGained(FocusEvent e) {
			// The focused model object is the outer XML entity, not the embedded arc entity the
			// superclass was built on.
			view.setFocusedModelObject(xmlEntity);
			MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();
			mainFrame.setLastFocussedComponent(view);
		}

	}
}
