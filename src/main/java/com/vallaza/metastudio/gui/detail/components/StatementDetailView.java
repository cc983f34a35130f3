/*
 * Edits the name and text of a SqlStatement on one tab, where a pair of radio buttons switches the
 * text between SQL and the fixed interim marker. init creates the components from the statement,
 * and buildTab1 lays them out and wires the radio buttons. applyValues writes changed, validated
 * values back and flags the statement as changed. The SQL typed before switching to interim is
 * kept in the statement's tempStatement field, so switching back can restore it.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

public class StatementDetailView extends AbstractDetailView {
	private static final long serialVersionUID = 1L;
	
	private SqlStatement currentStmt;
	// General information
	private JLabel lName;
	private JTextField tName;
	private JLabel lStmt;
	private JRadioButton rbSql;
	private JRadioButton rbInterim;
	private JTextArea tStmt;
	
	
	
	public StatementDetailView(MetaMainFrame parentFrame, SqlStatement statement) {
		super(parentFrame, statement);
		currentStmt = statement;
		// init must run before buildTabs because the layout uses the fields it creates; blocking
		// is applied last, to the finished name and statement fields.
		init();
		buildTabs(parentFrame);
		if (isBlocking)
			setComponentBlocking(new JTextComponent[] { tName, tStmt });
	}
	
	protected void init() {
		lName = new JLabel("Label");
		tName = new JTextField(MetaUtil.getNotNullTrimmedString(currentStmt.getName()));
		
		lStmt = new JLabel("Statement");
		rbSql = new JRadioButton("SQL");
		rbInterim = new JRadioButton("Interim Value");
		
		tStmt = BuildJComponentHelper.buildTextArea();
		tStmt.setText(MetaUtil.getNotNullTrimmedString(currentStmt.getSqlStatement()));

		AbstractDocument doc = ComponentsUtils.createAbstractDocument(tStmt);
		doc.setDocumentFilter(new DocumentValidationFilter(4000));
	}

	@Override
	protected void buildTabs(MetaMainFrame parentFrame) {
		
		add("General Information", buildTab1());

	}
	
	private JPanel buildTab1() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel tab1Panel = new JPanel(gridbag);
		
		addComponent(lName, tab1Panel, gridbag, cLabel);
		addComponent(tName, tab1Panel, gridbag, cText);
		
		addComponent(lStmt, tab1Panel, gridbag, cLabel);
		// A statement already of interim type opens with the interim button selected and the text
		// area disabled.
		if(currentStmt.isInterimValueType()) {
			rbInterim.setSelected(true);
			tStmt.setEnabled(false);
		} else {
			rbSql.setSelected(true);
		}
		rbSql.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text is replaced only when it is the interim marker, so SQL already present
				// stays; tempStatement holds whatever the last switch to interim saved.
				if(SqlStatement.isInterimValueType(tStmt.getText()))
					tStmt.setText(currentStmt.tempStatement);
				tStmt.setEnabled(true);
			}
		});
		rbInterim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current SQL is saved before the marker overwrites it, but not when the text
				// already is the marker, which would replace the saved SQL with the marker.
				if(!SqlStatement.isInterimValueType(tStmt.getText()))
					currentStmt.tempStatement = tStmt.getText();
				tStmt.setText("INTERIM_VALUE");
				tStmt.setEnabled(false);
			}
		});
		addComponent(rbSql, tab1Panel, gridbag, cLabel);
		addComponent(rbInterim, tab1Panel, gridbag, cText);
		ButtonGroup bgStmtType = new ButtonGroup();
		bgStmtType.add(rbSql);
		bgStmtType.add(rbInterim);
		
		addComponent(new JLabel(), tab1Panel, gridbag, cLabel);
		addComponent(new JScrollPane(tStmt), tab1Panel, gridbag, cFull);
		return tab1Panel;
	}

	@Override
	public boolean applyValues() {
		// With no statement there is nothing to apply, so the view reports success.
		if (currentStmt == null)
			return true;
		
		// Names are compared untrimmed but stored trimmed; checkName tests the new name against
		// the statements of the same product family version and a false result aborts the apply.
		if(!MetaUtil.equals(currentStmt.getName(), tName.getText())) {
			if(!MetaUtil.checkName(tName.getText(), currentStmt, currentStmt.getParentProductFamilyVersion().getSqlStatements(), "Statement", parentFrame))
				return false;
			currentStmt.setName(tName.getText().trim());
			currentStmt.setChangedItself(true);
		}
		if(!MetaUtil.equals(currentStmt.getSqlStatement(), tStmt.getText())) {
			// If this check fails, a name change made above is already applied; focus moves to the
			// statement area for correction.
			if(!MetaUtil.checkMandatoryField(tStmt.getText(), lStmt.getText(), parentFrame)) {
				tStmt.requestFocusInWindow();
				return false;
			}
			currentStmt.setSqlStatement(tStmt.getText().trim());
			currentStmt.setChangedItself(true);
		}
		
		return true;
	}

	@Override
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		// This detail view does not need to create a new Model Object
		return null;
	}

}
