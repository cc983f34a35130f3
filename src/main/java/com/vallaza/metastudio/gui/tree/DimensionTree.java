/*
 * Shows the dimensions of a PartitionDimensionProduct as a MetaTree panel with no diagram, and
 * listens for dimension-type events. When a node is selected, initViews loads its dependents into
 * currentNode, swaps in a tabbed detail view and updates the path. For a product node,
 * loadDependents rebuilds the node's children from the product's dimension list. Right-clicking
 * offers "New Dimension" or "Delete Dimension", each added with the flag false for the OPERATOR
 * role and true otherwise. The chosen item either opens PartitionDimensionWizard or confirms the
 * delete and hands it to deleteAction, with removeObject detaching the object from its parent.
 */
package com.vallaza.metastudio.gui.tree;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.wizard.partition.PartitionDimensionWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.PartitionDimensionProduct;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.partition.Dimension;
import com.vallaza.metastudio.util.MetaException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class DimensionTree extends MetaTree {
	private static final long serialVersionUID = 1L;

	public static final String VIEWER_ROLE = "OPERATOR";

	private static final String MENU_ADD_DIMENSION = "New Dimension";

	private static final String MENU_DELETE_DIMENSION = "Delete Dimension";

	public DimensionTree(Model inModel, MetaMainFrame mainFrame)
			throws MetaException {
		super(inModel, null, mainFrame);

		EventManager.addEventListener(this, EventManager.DIMENSION_TYPE);
	}

	/**
	 * Any exception is shown to the user and logged with its stack trace rather than rethrown, and
	 * the finally block restores the cursor on every path.
	 */
	protected void loadDependents(ModelObject inModelObject, DefaultMutableTreeNode inParent) {
		if (inModelObject != null) {
			try {
				mainFrame.setWaitCursor();
				
				if (inModelObject instanceof PartitionDimensionProduct) {
					if (!inModelObject.isDependentsLoaded()) {
						inModelObject.loadDependents();
					}

					// Holding the lock on this keeps a rebuild's removeAllChildren and addChildren
					// from interleaving with another rebuild of the same tree.
					synchronized (this) {
						List<Dimension> dimensionList = ((PartitionDimensionProduct) inModelObject).getDimensions();
						// An empty or null list triggers one more loadDependents, and the result
						// is copied into a new ArrayList; for example, a product whose first load
						// gave zero dimensions is reloaded once before its children are built.
						if (dimensionList == null || dimensionList.size() == 0) {
							((PartitionDimensionProduct) inModelObject).loadDependents();
							dimensionList = new ArrayList<Dimension>(
									((PartitionDimensionProduct) inModelObject).getDimensions());
						}

						// With a null parent nothing is cleared, but addChildren is still called
						// with that null parent.
						if (inParent != null) {
							inParent.removeAllChildren();
						}

						addChildren(dimensionList, inParent, false);

					}
				}

				// A Dimension node is reloaded on every call, whether or not its dependents were
				// already loaded.
				if (inModelObject instanceof Dimension) {

					inModelObject.loadDependents();
				}

			}

			catch (Exception e) {
				mainFrame.showExceptionMessage(
						"Error while creating Dimension tree. (See log file for details.)");
				MetaLogging.error(getClass(), "loadDependents", e.getMessage()
						+ "\n" + AMException.getStackTrace(e));
			}

			finally {
				mainFrame.setDefaultCursor();
			}

		}
	}
	
	@Override
	protected void loadViewData(ModelObject inModelObject) {
		if (inModelObject != null) {
			loadDependents(inModelObject, currentNode);
		}
	}
	
	/**
	 * Loading comes first so the tabbed pane is built from the already loaded object.
	 */
	protected void initViews(ModelObject inModelObject) {
		loadViewData(inModelObject);
		detailView = DetailViewFactory.getTabbedPane(inModelObject,
				mainFrame);
		mainFrame.setDetailView(detailView);
		pathChanged(currentNode);
	}

	public String getName() {
		return "DimensionTree";
	}

	protected JPopupMenu createPopupMenu(ModelObject inModelObject) {
		User user = User.getInstance();

		JPopupMenu _popupMenu = null;

		// The role must be non-null, because equals is called on it.
		if (user.getRole().equals(
				DimensionTree.VIEWER_ROLE)) {
			_popupMenu = addMenuItems(false, inModelObject);
		} else {
			_popupMenu = addMenuItems(true, inModelObject);
		}

		return _popupMenu;
	}

	private JPopupMenu addMenuItems(boolean flag, ModelObject inModelObject) {

		JPopupMenu _popupMenu = new JPopupMenu();

		if (inModelObject instanceof Dimension) {
			addPopupItem(DimensionTree.MENU_DELETE_DIMENSION, _popupMenu, flag);
		}

		else if ((getModelObject(currentNode).getName() != null && getModelObject(currentNode).getName().equalsIgnoreCase("DIMENSIONS"))
				|| inModelObject instanceof PartitionDimensionProduct) {
			addPopupItem(DimensionTree.MENU_ADD_DIMENSION, _popupMenu, flag);
		}

		else {
			System.out.println("else block");
			_popupMenu = null;
		}

		return _popupMenu;
	}

	public void actionPerformed(ActionEvent e) {
		// With no selected node the whole model is used, which is not a PartitionDimensionProduct
		// here, so "New Dimension" then does nothing.
		ModelObject _modelObject = currentNode != null ? getModelObject(currentNode)
				: mainFrame.getModel();
		if (e.getActionCommand().equals(DimensionTree.MENU_ADD_DIMENSION)) {
			if (_modelObject instanceof PartitionDimensionProduct) {
				PartitionDimensionProduct pdp = (PartitionDimensionProduct) _modelObject;
				new PartitionDimensionWizard(mainFrame,pdp);
			}

		}

		// The && short-circuits, so the confirm dialog is only shown for the delete command, and
		// deleteAction runs only if the user confirms.
		if (e.getActionCommand().equals(DimensionTree.MENU_DELETE_DIMENSION)
				&& mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " "
						+ getModelObject(currentNode) + "?")) {
			deleteAction();
		}

	}
	
	@Override
	protected boolean removeObject(ChangeableObject inChangeableObject) {
		inChangeableObject.getParent().removeChild(inChangeableObject);
		return true;
	}

}
