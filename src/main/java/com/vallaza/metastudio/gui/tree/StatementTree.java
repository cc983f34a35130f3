/*
 * A MetaTree listing SQL statements: product families expand into their versions, and versions
 * into statements, which are leaves. It listens for statement events as well as model events and
 * has no diagram. The popup offers New Statement on a version and Delete Statement on a statement;
 * actionPerformed sends these to the statement wizard or to the inherited deleteAction, which in
 * turn calls removeObject here.
 */
package com.vallaza.metastudio.gui.tree;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.wizard.StatementWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.util.MetaException;

import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class StatementTree extends MetaTree
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_ADD_STMT = "New Statement";
	private static final String MENU_DEL_STMT = "Delete Statement";
	public static final String VIEWER_ROLE = "OPERATOR";

	public StatementTree(Model model, MetaMainFrame mainFrame)
			throws MetaException
	{
		super(model, null, mainFrame);
		// The superclass constructor has already registered for MODEL_TYPE; this adds statement
		// events.
		EventManager.addEventListener(this,
				EventManager.STATEMENT_TYPE);
	}

	protected void loadDependents(ModelObject parent,
			DefaultMutableTreeNode parentNode)
	{
		// A null parent arrives, for example, from loadViewData when no node is selected.
		if (parent == null) {
			return;
		}

		try {
			mainFrame.setWaitCursor();

			if ((parent instanceof ProductFamily)
					|| (parent instanceof ProductFamilyVersion)) {
				// On the first expansion the placeholder is dropped and the data loaded; this
				// branch adds no nodes itself.
				if (!parent.isDependentsLoaded()) {
					removeDummyNode(parentNode);
					parent.loadDependents();
				} else if (removeDummyNode(parentNode)) {
					// Versions get a placeholder so they stay expandable; statements get none, so
					// they are leaves.
					if (parent instanceof ProductFamily)
						addChildren(
								((ProductFamily) parent)
										.getProductFamilyVersions(),
								parentNode, true);
					else
						addChildren(
								((ProductFamilyVersion) parent).getSqlStatements(),
								parentNode, false);

				}
			}
		} catch (MetaException e) {
			mainFrame
					.showExceptionMessage("Error while creating statements tree. (See log file for details.)");
			MetaLogging.error(
					getClass(),
					"loadDependents",
					e.getMessage() + "\n" + AMException.getStackTrace(e));
		} finally {
			// The wait cursor is reset even when loading fails.
			mainFrame.setDefaultCursor();
		}
	}

	protected void loadViewData(ModelObject modelObject)
	{
		loadDependents(modelObject, currentNode);
	}

	protected void initViews(ModelObject modelObject)
	{
		detailView = DetailViewFactory.getTabbedPane(modelObject, mainFrame);
		mainFrame.setDetailView(detailView);
		// Repaints the selected node and its ancestors so changed names show.
		pathChanged(currentNode);
	}

	public String getName()
	{
		return "StatementTree";
	}

	protected JPopupMenu createPopupMenu(ModelObject modelObject)
	{
		JPopupMenu popupMenu = new JPopupMenu();
		User user = User.getInstance();

		// Operators see the same items, but disabled.
		if (user.getRole().equals("OPERATOR")) {

			if (modelObject instanceof ProductFamilyVersion) {
				addPopupItem(MENU_ADD_STMT, popupMenu, false);
			} else if (modelObject instanceof SqlStatement) {
				addPopupItem(MENU_DEL_STMT, popupMenu, false);
			} else {
				// A null menu means no popup is shown for other node types.
				popupMenu = null;
			}

		}

		else {
			if (modelObject instanceof ProductFamilyVersion) {
				addPopupItem(MENU_ADD_STMT, popupMenu);
			} else if (modelObject instanceof SqlStatement) {
				// Deleting is disabled for blocked statements.
				addPopupItem(MENU_DEL_STMT, popupMenu,
						!((modelObject).isBlocked()));
			} else {
				popupMenu = null;
			}

		}

		return popupMenu;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(MENU_ADD_STMT)) {
			// The wizard opens only if the current detail view holds valid values; the cast holds
			// because this item is offered only on versions.
			if (applyValuesInView()) {
				new StatementWizard(mainFrame,
						(ProductFamilyVersion) getModelObject(currentNode));
			}
		} else if (e.getActionCommand().equals(MENU_DEL_STMT)) {
			if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " "
					+ getModelObject(currentNode) + "? \n"
					+ "(Click Cancel if it is used by any interims.)")) {
				deleteAction();
			}
		}
	}

	protected boolean removeObject(ChangeableObject object)
	{
		// Returning false for anything else makes deleteAction put the map entry back and keep the
		// node.
		if (object instanceof SqlStatement) {
			SqlStatement stmt = (SqlStatement) object;
			stmt.getParentProductFamilyVersion().removeSqlStatement((stmt));
			return true;
		}
		return false;
	}

	public void handleCreate(ModelObject object, ModelObject parent)
	{
		// Creation events for Application objects never add nodes to this tree.
		if (!(object instanceof Application)) {
			super.handleCreate(object, parent);
		}
	}
}
