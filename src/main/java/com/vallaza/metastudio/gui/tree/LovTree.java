/*
 * Shows product families, their versions, the products in each version, and the lists of values
 * (Lov) and their variants beneath them, as a MetaTree tied to a diagram. Children are filled
 * lazily: loadDependents either loads model data or, once removeDummyNode reports true for the
 * node, adds the model's children. On selection, initViews loads tree and diagram data, installs
 * the detail view, chooses how to initialise the diagram and enables the insert menu. The context
 * menu depends on the user's role and on whether the object is blocked. Its actions open
 * LovWizard, create variants, or confirm a delete that deleteAction performs through removeObject.
 */
package com.vallaza.metastudio.gui.tree;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudioVersion;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.wizard.LovWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ITable;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovVariant;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.util.MetaException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class LovTree extends MetaTree {
	private static final long serialVersionUID = 1L;

	private static final String MENU_ADD_LOV = "New List Of Values";

	private static final String MENU_ADD_LOV_VAR = "New Alternate List Of Values";

	private static final String MENU_CLONE_LOV_VAR = "Duplicate Lov Variant";

	private static final String MENU_DEL_LOV = "Delete List Of Values";

	private static final String MENU_DEL_LOV_VAR = "Delete Alternate List Of Values";

	private static final String MENU_INS_TBL = "Insert Table";

	public static final String VIEWER_ROLE = "OPERATOR";

	public LovTree(Model inModel, MetaDiagram inDiagram, MetaMainFrame mainFrame)
			throws MetaException {
		super(inModel, inDiagram, mainFrame);

		EventManager.addEventListener(this, EventManager.LOV_TYPE);
	}

	/**
	 * Nodes of other types are ignored; in each handled branch, children are added only when
	 * removeDummyNode returns true.
	 */
	protected void loadDependents(ModelObject inModelObject,
			DefaultMutableTreeNode inParent) {
		if (inModelObject != null) {
			try {
				mainFrame.setWaitCursor();

				// On the first expansion of a family only its data is loaded and no children are
				// added; later calls add the versions.
				if (inModelObject instanceof ProductFamily) {
					if (!inModelObject.isDependentsLoaded()) {
						inModelObject.loadDependents();
					} else {
						if (removeDummyNode(inParent)) {
							addChildren(((ProductFamily) inModelObject)
									.getProductFamilyVersions(), inParent, true);
						}
					}
				} else if (inModelObject instanceof ProductFamilyVersion) {
					if (removeDummyNode(inParent)) {
						ArrayList<ProductInVersion> products = ((ProductFamilyVersion) inModelObject)
								.getProducts();
						// the product with id 20 is not shown in the tree
						ModelObject defaultProduct = ModelObject
								.getObjectById(20, products);
						products.remove(defaultProduct);
						addChildren(products, inParent, true);
					}
				} else if (inModelObject instanceof ProductInVersion) {
					// The dummy node is removed before the null check, so when the LOVs still have
					// to be loaded this call leaves the node with no children.
					boolean modFlag = removeDummyNode(inParent);
					ProductInVersion productInVersion = (ProductInVersion) inModelObject;
					ArrayList<Lov> lovList = productInVersion.getLovs();
					if (lovList == null) {
						productInVersion.loadLovs();
					} else if (modFlag) {
						addChildren(lovList, inParent, true);
					}
				}

				else if (inModelObject instanceof Lov) {
					// A Lov node adds no tree children here; it only loads its tables when they
					// are still null.
					removeDummyNode(inParent);

					if (((Lov) inModelObject).getLovTables() == null) {
						inModelObject.loadDependents();
					}
				}

			} catch (MetaException e) {
				mainFrame
						.showExceptionMessage("Error while creating lov tree. (See log file for details.)");
				MetaLogging.error(getClass(), "loadDependents", e.getMessage()
						+ "\n" + AMException.getStackTrace(e));
			} finally {
				mainFrame.setDefaultCursor();
			}

		}
	}

	/**
	 * This overload loads the data the diagram needs, and only when the Lov's dependents are not
	 * yet marked loaded; failures are shown and logged, not rethrown.
	 */
	private void loadDependents(Lov inLov) {
		if (!inLov.isDependentsLoaded()) {
			try {
				mainFrame.setWaitCursor();
				inLov.loadDependentsForDiagram();

			} catch (Exception e) {
				mainFrame.showExceptionMessage("Error while loading diagram: "
						+ e.getMessage());
				MetaLogging.error(AMException.getStackTrace(e));
			} finally {
				mainFrame.setDefaultCursor();
			}

		}
	}
	
	@Override
	protected void loadViewData(ModelObject inModelObject) {
		// The tree data is loaded first, then for a Lov the diagram data as well.
		loadDependents(inModelObject, currentNode);

		if (inModelObject instanceof Lov) {
			loadDependents((Lov) inModelObject);
		}
	}
	
	@Override
	protected void initViews(ModelObject inModelObject) {
		loadViewData(inModelObject);
		detailView = DetailViewFactory.getTabbedPane(inModelObject,
				mainFrame);

		mainFrame.setDetailView(detailView);

		// A Lov initialises the diagram with itself, and a table or a child of a table leaves the
		// diagram unchanged. Any other object resets the diagram only when the version enables
		// diagrams.
		if (inModelObject instanceof Lov) {
			diagram.init((Lov) inModelObject);
		} else if (inModelObject != null
				&& (inModelObject instanceof ITable || inModelObject.getParent() instanceof ITable)) {
			// do nothing
		} else if (MetaStudioVersion.getInstance().isDiagramEnabled()) {
			diagram.init();
		}

		pathChanged(currentNode);

		mainFrame.getMetaMenuBar().setInsertMenuStatusForSecGroup(true);
	}

	public String getName() {
		return "LovTree";
	}

	protected JPopupMenu createPopupMenu(ModelObject inModelObject) {
		JPopupMenu _popupMenu = new JPopupMenu();

		User user = User.getInstance();

		// OPERATOR users get the same items as others, but every item is added with false.
		if (user.getRole().equals(
				LovTree.VIEWER_ROLE)) {
			if (inModelObject instanceof ProductInVersion) {
				addPopupItem(LovTree.MENU_ADD_LOV, _popupMenu, false);
			} else if (inModelObject instanceof LovVariant) {
				addPopupItem(LovTree.MENU_CLONE_LOV_VAR, _popupMenu, false);
				addPopupItem(LovTree.MENU_INS_TBL, _popupMenu, false);
				addPopupItem(LovTree.MENU_DEL_LOV_VAR, _popupMenu, false);

			} else if (inModelObject instanceof Lov) {
				addPopupItem(LovTree.MENU_ADD_LOV_VAR, _popupMenu, false);
				addPopupItem(LovTree.MENU_INS_TBL, _popupMenu, false);
				addPopupItem(LovTree.MENU_DEL_LOV, _popupMenu, false);

			}

			else {
				_popupMenu = null;
			}
		}

		else {

			if (inModelObject instanceof ProductInVersion) {
				addPopupItem(LovTree.MENU_ADD_LOV, _popupMenu);
			} else if (inModelObject instanceof LovVariant) {
				addPopupItem(LovTree.MENU_CLONE_LOV_VAR, _popupMenu);
				// For non-operators, Insert Table and Delete are added with false when the object
				// is blocked; the add and clone items use the two-argument overload.
				addPopupItem(LovTree.MENU_INS_TBL, _popupMenu, !inModelObject
						.isBlocked());
				addPopupItem(LovTree.MENU_DEL_LOV_VAR, _popupMenu,
						!inModelObject.isBlocked());

			} else if (inModelObject instanceof Lov) {
				addPopupItem(LovTree.MENU_ADD_LOV_VAR, _popupMenu);
				addPopupItem(LovTree.MENU_INS_TBL, _popupMenu, !inModelObject
						.isBlocked());
				addPopupItem(LovTree.MENU_DEL_LOV, _popupMenu, !inModelObject
						.isBlocked());

			}

			else {
				_popupMenu = null;
			}
		}

		return _popupMenu;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(LovTree.MENU_ADD_LOV)
				|| e.getActionCommand().equals(LovTree.MENU_ADD_LOV_VAR)
				|| e.getActionCommand().equals(LovTree.MENU_CLONE_LOV_VAR)) {
			// Pending edits in the view must be applied successfully first; if applyValuesInView
			// returns false, no wizard opens and no variant is created.
			boolean succ = applyValuesInView();
			if (succ) {
				if (e.getActionCommand().equals(LovTree.MENU_ADD_LOV)) {
					new LovWizard(mainFrame,
							(ProductInVersion) getModelObject(currentNode));
				} else {
					// Both "New Alternate List Of Values" and "Duplicate Lov Variant" reach this
					// branch, so both cast the selected object to Lov and call createVariant. The
					// activate event then announces the new variant.
					Lov parentlov = (Lov) getModelObject(currentNode);
					LovVariant lovVariant = parentlov.createVariant();
					EventManager.fireEvent(new ModelChangeEvent(lovVariant,
							ModelChangeEvent.TYPE_ACTIVATE));
				}
			}
		}

		if (e.getActionCommand().equals(LovTree.MENU_INS_TBL)) {
			new LovWizard(mainFrame, (Lov) getModelObject(currentNode),
					0);

		}

		if (e.getActionCommand().equals(LovTree.MENU_DEL_LOV)
				|| e.getActionCommand().equals(LovTree.MENU_DEL_LOV_VAR)) {

			// The display name has each '*' turned into a space and is then trimmed, so "Colors*"
			// becomes "Colors".
			String modelObjectName = getModelObject(currentNode)
					.getMetaTreeName().replace('*', ' ').trim();
			// The hint about entities is added only when deleting a whole list of values, not a
			// variant.
			String mesg = e.getActionCommand().equals(LovTree.MENU_DEL_LOV) ? "(Click Cancel if it is used by any entities.)"
					: "";

			if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " "
					+ modelObjectName + "? \n" + mesg)) {
				deleteAction();
			}
		}
	}

	/**
	 * A LovVariant is detached from its parent Lov and a Lov from its ProductInVersion. Anything
	 * else returns false.
	 */
	protected boolean removeObject(ChangeableObject inChangeableObject) {
		if (inChangeableObject instanceof LovVariant) {
			LovVariant lv = (LovVariant) inChangeableObject;
			lv.getParentLov().removeLovVariant(lv);
			return true;
		}

		else if (inChangeableObject instanceof Lov) {
			Lov lv = (Lov) inChangeableObject;
			lv.getParentProductInVersion().removeLov(lv);
			return true;
		}
		return false;
	}

	public void handleCreate(ModelObject inModelObject, ModelObject inParent) {
		// A created Application is ignored by this tree; all other creations go to the superclass
		// handling.
		if (inModelObject instanceof Application) {
			return;
		}

		super.handleCreate(inModelObject, inParent);
	}
}
