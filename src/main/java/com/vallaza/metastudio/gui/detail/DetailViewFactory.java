/*
 * Chooses and builds the tabbed detail view for a model object shown in the main frame, then locks
 * its controls when the current user may only view. The two-argument getTabbedPane picks a view
 * from the object's runtime type, and for a Table also from the tree the frame currently shows.
 * The three-argument variant handles subset objects, loading their dependents first, and hands any
 * other object to the two-argument method. Both compare the shared User's role with VIEWER_ROLE
 * and call disable, which walks a few fixed levels of each tab and switches components off.
 */
package com.vallaza.metastudio.gui.detail;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.ArcEntityDetailView;
import com.vallaza.metastudio.gui.detail.components.ArcInterimDetailView;
import com.vallaza.metastudio.gui.detail.components.ArchiveTableDetailView;
import com.vallaza.metastudio.gui.detail.components.ConstraintDetailView;
import com.vallaza.metastudio.gui.detail.components.DefaultDetailView;
import com.vallaza.metastudio.gui.detail.components.LovDetailView;
import com.vallaza.metastudio.gui.detail.components.LovVariantDetailView;
import com.vallaza.metastudio.gui.detail.components.MetaApiDetailView;
import com.vallaza.metastudio.gui.detail.components.StatementDetailView;
import com.vallaza.metastudio.gui.detail.components.XmlEntityDetailView;
import com.vallaza.metastudio.gui.detail.components.XmlTableDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionDimensionDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionTableDetailView;
import com.vallaza.metastudio.gui.detail.components.subset.SubConstraintDetailView;
import com.vallaza.metastudio.gui.detail.components.subset.SubPFVersionDetailView;
import com.vallaza.metastudio.gui.detail.components.subset.SubTableDetailView;
import com.vallaza.metastudio.gui.tree.ConstraintTree;
import com.vallaza.metastudio.gui.tree.PartitionTree;
import com.vallaza.metastudio.gui.tree.xml.XmlTree;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovVariant;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.MetaApi;
import com.vallaza.metastudio.model.partition.Dimension;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.model.xml.XmlEntity;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class DetailViewFactory {
	/**
	 * A user whose role equals this string gets every view built here with its controls disabled;
	 * the comparison is exact and case-sensitive because String.equals is used.
	 */
	public final static String VIEWER_ROLE="OPERATOR";
	/**
	 * A factory method to get the proper detail view.
	 * 
	 * @param object The model object
	 * @param parentFrame The parent.
	 * @return AbstractDetailView The proper detail view for this object.
	 */
	public static AbstractDetailView getTabbedPane(ModelObject object, MetaMainFrame parentFrame) {
		AbstractDetailView view = null;
		// One shared User instance supplies both the role and the per-object assignment checks
		// used below.
		User user=User.getInstance(); 
        
		// Branches are tested in order and the first instanceof match wins, so the order decides
		// which view an object gets when it matches more than one type.
		if (object instanceof XmlEntity) {
			view = new XmlEntityDetailView(parentFrame, (XmlEntity) object);
		} else if (object instanceof PartitionEntity) {
			view = new PartitionEntityDetailView(parentFrame, (PartitionEntity) object);
		} else if (object instanceof ArcEntity) {
			view = new ArcEntityDetailView(parentFrame, (ArcEntity) object);
			if(user.getRole().equals(VIEWER_ROLE)){
   			 disable(view); //disables GUI controls
   		 }
		} else if (object instanceof ArcInterim) {
			view = new ArcInterimDetailView(parentFrame, (ArcInterim) object);
			if(user.getRole().equals(VIEWER_ROLE)){
	   			 disable(view); //disables GUI controls
	   		 }
		} else if (object instanceof Table) {
			// The same Table object gets a different view depending on which tree the frame is
			// showing; any tree other than the three tested falls through to the archive view.
			if (parentFrame.getCurrentTree() instanceof XmlTree) {
				view = new XmlTableDetailView(parentFrame, (Table) object);
			} else if (parentFrame.getCurrentTree() instanceof PartitionTree) {
				view = new PartitionTableDetailView(parentFrame, (Table) object);
				if(user.getRole().equals(VIEWER_ROLE)){
					 disable(view); //disables GUI controls
				 }
			} else if (parentFrame.getCurrentTree() instanceof ConstraintTree) {
				view = new SubTableDetailView(parentFrame, (Table) object);
				if(user.getRole().equals(VIEWER_ROLE)){
					 // The re-enable call must follow disable, because disable would otherwise
					 // switch the constraint table off again.
					 disable(view); //disables GUI controls, but enables the constraint table
					 ((SubTableDetailView)view).setConstraintTableEnabled(true);
				 }
			} else {
				view = new ArchiveTableDetailView(parentFrame, (Table) object);
		   			 if(user.getRole().equals(VIEWER_ROLE)){
		   				 disable(view); //disables GUI controls
		   			 }
			}
		} else if (object instanceof Constraint) {
			view = new ConstraintDetailView(parentFrame, (Constraint) object);
			if(user.getRole().equals(VIEWER_ROLE)){
   			 disable(view); //disables GUI controls
   		 }
		} else if (object instanceof Dimension) {
			view = new PartitionDimensionDetailView(parentFrame, (Dimension) object);
			if(user.getRole().equals(VIEWER_ROLE)){
   			 disable(view); //disables GUI controls
   		 }
		} else if (object instanceof LovVariant) {
			view = new LovVariantDetailView(parentFrame, (LovVariant) object);
			if(user.getRole().equals(VIEWER_ROLE)){
   			 disable(view); //disables GUI controls
   		 }
		} else if (object instanceof Lov) {
			view = new LovDetailView(parentFrame, (Lov) object);
			if(user.getRole().equals(VIEWER_ROLE)){
   			 disable(view); //disables GUI controls
   		 }
		} else if (object instanceof SqlStatement) {
			view = new StatementDetailView(parentFrame, (SqlStatement) object);
			if(user.getRole().equals(VIEWER_ROLE)){
   			 disable(view); //disables GUI controls
   		 }
		} else if (object instanceof MetaApi) {
			view = new MetaApiDetailView(parentFrame, (MetaApi) object);
			// A MetaApi view stays editable only for a user who is an admin and does not have the
			// viewer role.
			if(user.getRole().equals(VIEWER_ROLE) || 	!User.getInstance().isAdmin()){
   			 disable(view); //disables GUI controls
   		 }
		} else if(object!=null) {
			 view = new DefaultDetailView(parentFrame, object);
			 // Generic objects start locked; only an assignment to the user can unlock them.
			 // Example: an Application assigned to a non-viewer gives disableFlag false and an
			 // editable view, while an object of any other type stays disabled.
			 boolean disableFlag=true;
			 if(object instanceof ProductFamilyVersion) disableFlag=!User.getInstance().isPFVAssignedToUser(object);
			 else if(object instanceof Application) disableFlag=!User.getInstance().isApplicationAssignedToUser(object); 
       		 if(user.getRole().equals(VIEWER_ROLE) || disableFlag ){
       			 disable(view); //disables GUI controls
       		 }
		} else if (object == null) {
			// Returning here skips setLastFocussedComponent, so the frame keeps its previous last
			// focused component when nothing is selected.
			return null;
		}
		else{
			 view = new DefaultDetailView(parentFrame, object);
			 if(user.getRole().equals(VIEWER_ROLE) || 	!User.getInstance().isAdmin()){
				 disable(view); //disables GUI controls
			 }
		}

		// Only changeable objects are registered as the view's focused model object.
		if (object instanceof ChangeableObject) {
			view.setFocusedModelObject((ChangeableObject) object);
		}

		// save the view as last used component in main gui
		parentFrame.setLastFocussedComponent(view);

		return view;
	}
   
	/**
	 * Subset-specific dispatch: builds subset views for a product family version, driving class,
	 * table or constraint, and otherwise falls back to the general factory.
	 */
	public static AbstractDetailView getTabbedPane(ModelObject object, MetaMainFrame parentFrame, int productType) {
		AbstractDetailView view = null;
		User user=User.getInstance();
		if (object instanceof ProductFamilyVersion) {
			view = new SubPFVersionDetailView(parentFrame, (ProductFamilyVersion) object);
			if(user.getRole().equals(VIEWER_ROLE)){
	   			 disable(view); //disables GUI controls
	   		 }
		} else if (object instanceof SubDrivingClass) {
			// A view is built only when the driving class sits under an Application; for any other
			// parent the view stays null and null is returned.
			ModelObject parentObject = object.getParent();

			if (parentObject instanceof Application) {
				// The driving class's table has its dependents loaded before the driving class
				// loads its own.
				Table table = ((SubDrivingClass) object).getTable();

				try {
					// Dependents are loaded before the view is built. After a MetaException no
					// view is built and null is returned.
					table.loadDependents();
					((SubDrivingClass) object).loadDependents();
				} catch (MetaException e) {
					e.printStackTrace();
					return null;
				}

				view = new SubTableDetailView(parentFrame, (SubDrivingClass) object);
				if(user.getRole().equals(VIEWER_ROLE)){
		   			 disable(view); //disables GUI controls
		   		 }
			}
		} else if (object instanceof Table) {
			try {
				((Table) object).loadDependents();
			} catch (MetaException e) {
				// On a load failure the stack trace is printed and null is returned, so callers
				// must handle a missing view.
				e.printStackTrace();
				return null;
			}
			view = new SubTableDetailView(parentFrame, (Table) object);
			if(user.getRole().equals(VIEWER_ROLE)){
		   			 disable(view); //disables GUI controls
		   		 }
		} else if (object instanceof Constraint) {
			view = new SubConstraintDetailView(parentFrame, (Constraint) object);
			if(user.getRole().equals(VIEWER_ROLE)){
	   			 disable(view); //disables GUI controls
	   		 }
		} else {
			// The fallback can return null, for example for a null object, which is why the null
			// check comes before disable.
			view = getTabbedPane(object, parentFrame);
			if(view != null && user.getRole().equals(VIEWER_ROLE)){
   			 disable(view); //disables GUI controls
   		 }
		}
		// Only the delegated path records the view as the frame's last focused component or sets
		// its focused model object; the subset views built in this method do neither.
		return view;
	}
	
	/**
	 * Swing's setEnabled on a container does not reach its children, so this walks each tab's
	 * panel up to three levels down and disables what it finds there, leaving deeper components
	 * unchanged.
	 */
	static public void disable(final AbstractDetailView view){
		for (int i = 0; i < view.getTabCount(); i++) {
			Component comp = view.getComponentAt(i);
			// Each tab of the view must be a JPanel, otherwise this cast throws
			// ClassCastException.
			JPanel panel = (JPanel) comp;//all are JPanel
			for (int j = 0; j < panel.getComponentCount(); j++) {
				if(panel.getComponent(j) instanceof JScrollPane){
					// For a direct scroll pane child only the scrolled view inside the viewport is
					// disabled, not the scroll pane itself.
					JScrollPane scrollPane = (JScrollPane) panel.getComponent(j);
						for (int k = 0; k < scrollPane.getComponentCount(); k++) {
							scrollPane.getViewport().getView().setEnabled(false);
						}
				}else if(panel.getComponent(j) instanceof JPanel){
					JPanel jpanel	= (JPanel)panel.getComponent(j);
						for (int k = 0; k < jpanel.getComponentCount(); k++) {
							// Inside a nested panel each child is disabled first, then a scroll
							// pane child also has its viewport view disabled and a panel child has
							// its own children disabled.
							jpanel.getComponent(k).setEnabled(false);
							if(jpanel.getComponent(k) instanceof JScrollPane){
								JScrollPane scrollPane = (JScrollPane) jpanel.getComponent(k);
									for (int l = 0; l < scrollPane.getComponentCount(); l++) {
										scrollPane.getViewport().getView().setEnabled(false);
									}
							}else if(jpanel.getComponent(k) instanceof JPanel){
								JPanel jkpanel	= (JPanel)jpanel.getComponent(k);
								for (int m = 0; m < jkpanel.getComponentCount(); m++) {
									jkpanel.getComponent(m).setEnabled(false);
								}
								
							}
								
						}
				}else if(panel.getComponent(j) instanceof JSplitPane){
					// The split pane itself is not disabled; only its scroll pane and panel
					// children are handled, and any other child component keeps its state.
					JSplitPane splitPane=(JSplitPane)panel.getComponent(j);
					for (int k = 0; k < splitPane.getComponentCount(); k++) {
						if(splitPane.getComponent(k) instanceof JScrollPane){
							JScrollPane scrollPane = (JScrollPane) splitPane.getComponent(k);
								for (int l = 0; l < scrollPane.getComponentCount(); l++) {
									scrollPane.getViewport().getView().setEnabled(false);
								}
						}else if(splitPane.getComponent(k) instanceof JPanel){
							JPanel jkpanel	= (JPanel)splitPane.getComponent(k);
							for (int m = 0; m < jkpanel.getComponentCount(); m++) {
								jkpanel.getComponent(m).setEnabled(false);
							}
							
						}
					}
				}
				else panel.getComponent(j).setEnabled(false);
			}
			// The tab panel itself is disabled after its contents.
			comp.setEnabled(false);
		}
		
	}
}
