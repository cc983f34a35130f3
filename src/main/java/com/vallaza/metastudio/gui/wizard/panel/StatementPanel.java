/*
 * Wizard page for creating a SQL statement under an application version from a label and a
 * statement text. initialize builds the form once: a label field capped at maxLabelLength
 * characters, SQL and Interim Value radio buttons, and a statement area. Document listeners on
 * both fields send dialog state codes as text is typed or deleted. Choosing Interim Value saves
 * the typed text, fills the area with INTERIM_VALUE and disables it; choosing SQL again restores
 * the saved text. On command 8, pageChange checks the label, then the statement, and only then
 * calls finishAction.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel for create a new SQL statement
 */
public class StatementPanel extends AbstractWizardPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Held as ModelObject but cast to ProductFamilyVersion in labelCheck; when null, the
     * uniqueness check is skipped.
     */
    protected ModelObject parentObj;
    private static final GridBagConstraints cLabel = GridBagFactory.getLabelConstraints();
    private static final GridBagConstraints cText = GridBagFactory.getTextConstraints();
    private static final GridBagConstraints cFull = GridBagFactory.getFullConstraints();
    /**
     * Read once, when the label field's DocumentValidationFilter is created in initialize;
     * changing it later has no effect on that filter.
     */
    private int maxLabelLength = 50;
    /** the label text field */
    private JTextField tLabel;
    /** the statement text area */
    private JTextArea tSqlStatment;
    /**
     * Text the statement area held before Interim Value was chosen; it is put back when SQL is
     * chosen again.
     */
    private String tempStatement;
    private MandatoryTextField labelListener;
    private MandatoryTextArea stmtListener;

    /**
     * Constructor
     * 
     * @param wizardMgr
     *            The manager handling wizard dialogs
     */
    public StatementPanel(IWizardMgr wizardMgr, ProductFamilyVersion parentObj) {
        // No components are built here; tLabel and tSqlStatment exist only after initialize, so
        // the accessors, checks and pageChange need it to have run first.
        this.wizardMgr = wizardMgr;
        this.parentObj = parentObj;
    }

    public void initialize() {
        // The bInitialized guard keeps a revisit from adding a second set of components.
        if (!bInitialized) {
            setLayout(new GridBagLayout());
            setBorder(new EmptyBorder(2, 2, 2, 2));

            // label
            JLabel lLabel = new JLabel("Label");
            add(lLabel, cLabel);

            // the label field
            tLabel = new JTextField();
            add(tLabel, cText);

            // statement
            JLabel lStatement = new JLabel("Statement");
            add(lStatement, cLabel);
            
            JRadioButton rbSql = new JRadioButton("SQL");
            final JRadioButton rbInterim = new JRadioButton("Interim Value");
            // SQL is the starting mode, and the statement area starts enabled.
            rbSql.setSelected(true);
            rbSql.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Restores the saved text only when leaving interim mode, that is when the
					// area holds an interim value and is disabled; clicking SQL while already in
					// SQL mode leaves the text alone.
					if(SqlStatement.isInterimValueType(tSqlStatment.getText()) && !tSqlStatment.isEnabled())
						tSqlStatment.setText(tempStatement);
					tSqlStatment.setEnabled(true);
				}
			});
            
            rbInterim.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Saves only text that is not already an interim value, so clicking Interim
					// Value twice does not overwrite the saved SQL with INTERIM_VALUE.
					if(!SqlStatement.isInterimValueType(tSqlStatment.getText())){
	            		tempStatement = tSqlStatment.getText();
	            	}
					tSqlStatment.setText("INTERIM_VALUE");
					tSqlStatment.setEnabled(false);
				}
			});
            
            add(rbSql, cLabel);
            add(rbInterim, cText);
            ButtonGroup bgStmtType = new ButtonGroup();
            bgStmtType.add(rbSql);
            bgStmtType.add(rbInterim);
            
            add(new JLabel(), cLabel);
            tSqlStatment = new JTextArea(5, 20);
            JScrollPane scrollPane = new JScrollPane(tSqlStatment);
            add(scrollPane, cFull);

            tLabel.grabFocus();
            
            // The listeners also fire on setText from the radio handlers, because Swing raises
            // document events for programmatic changes too.
            labelListener = new MandatoryTextField(tLabel);
            tLabel.getDocument().addDocumentListener(labelListener);
            
            stmtListener = new MandatoryTextArea(tSqlStatment);
            tSqlStatment.getDocument().addDocumentListener(stmtListener);

            // set a filter on the labelField
          ComponentsUtils.createAbstractDocument(tLabel)
              .setDocumentFilter(new DocumentValidationFilter(maxLabelLength));
        }
    }
  
    /**
     * Rejects an empty trimmed label with an error dialog; then, when there is a parent, returns
     * false if MetaUtil.checkName refuses the label against the version's existing SQL statements
     * under the type name "Statement".
     */
    private boolean labelCheck() {
        String labelText = getLabelText();
        if (labelText.length() == 0) {
            JOptionPane.showMessageDialog(wizardDlg, "The label field can not be empty or blank.",
                    "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (parentObj != null) {
            List<SqlStatement> siblings = ((ProductFamilyVersion) parentObj).getSqlStatements();
            if (!MetaUtil.checkName(labelText, siblings, "Statement", wizardDlg)) {
                return false;
            }
        }

        return true;
    }

    private boolean statementCheck() {
        String stmtText = getSqlStatmentText();
        // The text is trimmed first, so a statement of only spaces or line breaks counts as empty.
        if (stmtText.length() == 0) {
            JOptionPane.showMessageDialog(wizardDlg, "The statement field can not be empty or blank.",
                    "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * This method is called just before the page changes
     * 
     * @param command
     *            The wizard move command
     * @param direction
     *            The page change direction
     * @param curPageNumber
     *            the current page number
     * @param totalPages
     *            The total number of pages in this wizard
     */
    public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
        // Only command 8 validates; any other command returns true without checks, so ordinary
        // page moves never stop here.
        if (command == 8) {
            if (!labelCheck()) {
                tLabel.requestFocusInWindow();
                return false;
            }
            if(!statementCheck()) {
            	tSqlStatment.requestFocusInWindow();
            	return false;
            }
        	// Reached only when both the label and the statement checks pass.
        	wizardMgr.finishAction(curPageNumber);
        }
        return true;
    }

    public ChangeableObject createObject(ModelObject parentObj) throws MetaException {
        // Uses the parent argument, not the parentObj field, together with the trimmed field
        // values; in interim mode the statement text is INTERIM_VALUE.
        SqlStatement stmt = new SqlStatement((ProductFamilyVersion) parentObj, getLabelText(),
                getSqlStatmentText());
        return stmt;
    }
    
    /**
     * Listener that reports whether the label is filled: an insert sends 21 when the trimmed text
     * is non-empty, a removal sends 17 when the trimmed text becomes empty, and attribute changes
     * send nothing.
     */
    protected class MandatoryTextField implements DocumentListener {
        JTextField textField;
      
        /**
         * Plain constructor
         * 
         * @param textField
         *            The associated text field
         */
        public MandatoryTextField(JTextField textField) {
          this.textField = textField;
        }
      
        /**
         * @see DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(DocumentEvent e) {
        }
      
        /**
         * @see DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(DocumentEvent e) {
          // Inserting only checks for filled text; for example, typing a space into an empty field
          // leaves a trimmed length of 0 and sends no code.
          switchButtonsOnTextLength(false, true);
        }
        
      
        /**
         * @see DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(DocumentEvent e) {
          // Deleting only checks for emptiness; removing one character of "ab" sends nothing, and
          // removing the last one sends 17.
          switchButtonsOnTextLength(true, false);
        }
      
        /**
         * Here we take the actual length of the text field and update the
         * wizard buttons according to this length
         */
        public void switchButtonsOnTextLength(boolean checkEmpty, boolean checkFilled) {
          // Neither listener looks at the other field, so the most recent event from either
          // listener decides the state sent to the dialog.
          if (checkEmpty && textField.getText().trim().length() == 0) {
              wizardDlg.setStateCallback(17);
          } else if (checkFilled && textField.getText().trim().length() > 0) {
              wizardDlg.setStateCallback(21);
          }
        }
      }
    
    /**
     * Same logic as MandatoryTextField, applied to the statement area. When Interim Value replaces
     * non-empty text, setText fires a removal (code 17) and then an insert (code 21), so the state
     * ends at 21.
     */
    protected class MandatoryTextArea implements DocumentListener {
        JTextArea textArea;
      
        /**
         * Plain constructor
         * 
         * @param textArea
         *            The associated text area
         */
        public MandatoryTextArea(JTextArea textArea) {
          this.textArea = textArea;
        }
      
        /**
         * @see DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(DocumentEvent e) {
        }
      
        /**
         * @see DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(DocumentEvent e) {
          switchButtonsOnTextLength(false, true);
        }
        
      
        /**
         * @see DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(DocumentEvent e) {
          switchButtonsOnTextLength(true, false);
        }
      
        /**
         * Here we take the actual length of the text area and update the
         * wizard buttons according to this length
         */
        public void switchButtonsOnTextLength(boolean checkEmpty, boolean checkFilled) {
          if (checkEmpty && textArea.getText().trim().length() == 0) {
              wizardDlg.setStateCallback(17);
          } else if (checkFilled && textArea.getText().trim().length() > 0) {
              wizardDlg.setStateCallback(21);
          }
        }
      }
    
    /**
     * Accessor method
     * 
     * @return The current content of the label field
     */
    public String getLabelText() {
        // Trimmed, so leading and trailing spaces never reach the checks or the created statement.
        return tLabel.getText().trim();
    }

    /**
     * Accessor method
     * 
     * @return The current content of the statement field
     */
    public String getSqlStatmentText() {
        // Trimmed like the label; in interim mode this returns INTERIM_VALUE.
        return tSqlStatment.getText().trim();
    }
}
