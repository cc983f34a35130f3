package com.vallaza.metastudio.gui.detail;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.DefaultDetailView;
import com.vallaza.metastudio.gui.detail.components.secure.SecureDynamicDataSetDetailView;
import com.vallaza.metastudio.gui.detail.components.secure.SecureRuleDetailView;
import com.vallaza.metastudio.gui.detail.components.secure.SecureRuleSetView;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

/**
 * Unlike DetailViewFactory, this factory applies no role checks, so none of its views are disabled
 * here.
 */
public class SecureDetailViewFactory {
	/**
	 * A factory method to get the proper detail view.
	 * 
	 * @param object
	 *            The model object
	 * @param parentFrame
	 *            The parent.
	 * @return AbstractDetailView The proper detail view for this object.
	 */
	public static AbstractDetailView getTabbedPane(ModelObject object,
			MetaMainFrame parentFrame) {

		AbstractDetailView view = null;

		if (object instanceof SecureRule) {
			view = new SecureRuleDetailView(parentFrame, (SecureRule) object);
		} else if (object instanceof SecureDynamicDataSet) {
			view = new SecureDynamicDataSetDetailView(parentFrame, (SecureDynamicDataSet) object);
		} else if (object instanceof SecureRuleSet) {
			view = new SecureRuleSetView(parentFrame, (SecureRuleSet) object);
		}  else if (object == null) {
			return null;
		}
		else{
			 view = new DefaultDetailView(parentFrame, object);
		}
		// Only changeable objects become the focused model object of the view.
		if (object instanceof ChangeableObject) {
			view.setFocusedModelObject((ChangeableObject) object);
		}
		// save the view as last used component in main gui
		parentFrame.setLastFocussedComponent(view);
		return view;
	}
	
}
