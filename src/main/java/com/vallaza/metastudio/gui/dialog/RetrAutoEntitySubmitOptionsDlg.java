/*
 * Shows a modal options dialog for generating retirement entities. It asks for the number of
 * tables per entity, an entity prefix and suffix, and whether to group tables beyond schemas, and
 * shows help text beside these fields. The constructor blocks until OK or Cancel closes the
 * dialog. OK checks the inputs in order: table count present, table count of one to three digits,
 * prefix present, then prefix and suffix not already in use. The first failure shows an error and
 * keeps the dialog open. Only when every check passes does OK fill the args map and close. Callers
 * then read isCanceled and getArgs.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.CreateRetrAutoEntities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class RetrAutoEntitySubmitOptionsDlg {
	protected static final Dimension SIZE = new Dimension(400, 600);
	protected static final String TITLE = "Generate Retirement Entities";

	/**
	 * These fields can be set through their setters, but the OK handler leaves them unchanged; its
	 * results go only into args.
	 */
	protected int noOfTbls;
	private long selectedNode;
	protected String prefixForEntity;
	protected String suffixForEntity;

	/**
	 * Starts true to match the checkbox's initial state, and the checkbox listener keeps the two
	 * in step.
	 */
	protected boolean beyondSchemas = true;
	protected boolean canceled = false;

	/**
	 * Stays null if the user cancels, closes through the title bar or never passes validation.
	 */
	protected Map<String, Object> args;

	protected JDialog optionDlg;
	JTextField txtNumberOfTbls = new JTextField(20);
	JTextField txtPrefix = new JTextField(20);
	JTextField txtSuffix = new JTextField(20);
	JCheckBox chkBeyondSchemas = null;
	JLabel label = null;
	JButton chooseFile = null;
	JComboBox cbMineChildTbls = null;
	JPanel buttonPanel = null;

	public Map<String, Object> getArgs() {
		return args;
	}

	public void setArgs(Map<String, Object> args) {
		this.args = args;
	}

	public boolean isBeyondSchemas() {
		return beyondSchemas;
	}

	public void setBeyondSchemas(boolean beyondSchemas) {
		this.beyondSchemas = beyondSchemas;
	}

	public int getNoOfTbls() {
		return noOfTbls;
	}

	public void setNoOfTbls(int noOfTbls) {
		this.noOfTbls = noOfTbls;
	}

	public String getPrefixForEntity() {
		return prefixForEntity;
	}

	public void setPrefixForEntity(String prefixForEntity) {
		this.prefixForEntity = prefixForEntity;
	}

	public String getSuffixForEntity() {
		return suffixForEntity;
	}

	public void setSuffixForEntity(String suffixForEntity) {
		this.suffixForEntity = suffixForEntity;
	}

	public long getSelectedNode() {
		return selectedNode;
	}

	public void setSelectedNode(int selectedNode) {
		this.selectedNode = selectedNode;
	}

	public RetrAutoEntitySubmitOptionsDlg(MetaMainFrame parentFrame,
			long curId) {
		// Uses the default title and 400×600 size.
		this(parentFrame, TITLE, SIZE, curId);
	}

	protected RetrAutoEntitySubmitOptionsDlg(MetaMainFrame parentFrame,
			String title, Dimension size, long currentNodeId) {
		// Recorded before any controls are built, because the OK handler passes this id to the
		// usage check and stores it as PFV_ID.
		selectedNode = currentNodeId;
		optionDlg = new JDialog(parentFrame, title);
		optionDlg.setModal(true);
		// Options go NORTH, help text LINE_START, and initButtons adds the buttons SOUTH.
		optionDlg
				.getContentPane()
				.add(createOptionsPanel(title),
						BorderLayout.NORTH);
		optionDlg.getContentPane().add(createExpressionsPanel(),
				BorderLayout.LINE_START);

		initButtons();
		optionDlg.setSize(size);
		optionDlg.setLocationRelativeTo(parentFrame);
		// Blocks here because the dialog is modal, until OK or Cancel disposes it.
		optionDlg.setVisible(true);
	}

	private JPanel createExpressionsPanel() {
		JPanel controlPanel = new JPanel();
		JPanel expression = new JPanel();
		controlPanel.setLayout(new FlowLayout());
		expression.setLayout(new GridBagLayout());
		expression.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2),
				new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
						"Example")));

		JTextArea help = new JTextArea(10, 45);

		// The help text matches the checks OK makes: at most three digits for the table count and
		// a required prefix.
		help.setText("Number of Tables in each Entity:\n"
				+ "Enter the number of tables to create within each entity. You can create a maximum of 999 tables in each entity. \n"
				+ "Note that the first three values are considered when you enter the number of tables to create in each entity.\n"
				+ "\nThe following examples show allowed patterns you can use:\n"
				+ "To create one table you can enter 1, 01, or 001.\n"
				+ "To create eleven tables, you can enter 11 or 011.\n"
				+ "To create a hundred and eleven tables, you enter 111.\n\n"
				+ "Prefix for Entity:\n"
				+ "A prefix will be appended before the entity name to identify it with the retirement entity. You can also use a suffix.\n"
				+ "When the prefix is abc and the suffix is xyz for an entity 1, the entity appears as Abc_1_xyz. \n"
				+ "The total length of the entity name including the prefix and suffix cannot be more than 45 characters.");
		JScrollPane scrollingArea = new JScrollPane(help);
		help.setLineWrap(true);
		help.setWrapStyleWord(true);
		// This replaces the GridBagLayout set above, so the help text fills the titled panel in
		// BorderLayout; controlPanel's FlowLayout is likewise replaced by a GridLayout.
		expression.setLayout(new BorderLayout());
		expression.add(scrollingArea, BorderLayout.CENTER);
		controlPanel.setLayout(new GridLayout());
		controlPanel.add(expression, null);

		return controlPanel;
	}

	public boolean isCanceled() {
		return canceled;
	}

	protected JPanel createOptionsPanel(String title) {
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new java.awt.FlowLayout(FlowLayout.LEADING));
		// The trailing spaces widen the labels so the text fields start at roughly the same spot
		// in each row.
		JLabel label1 = new JLabel("Number of Tables in each Entity          ");
		panel1.add(label1);
		panel1.add(txtNumberOfTbls);

		final JPanel panel2 = new JPanel();
		panel2.setLayout(new java.awt.FlowLayout(FlowLayout.LEADING));
		JLabel label2 = new JLabel("Prefix for Entity                                    ");
		panel2.add(label2);
		panel2.add(txtPrefix);

		final JPanel panel3 = new JPanel();
		panel3.setLayout(new java.awt.FlowLayout(FlowLayout.LEADING));
		JLabel label3 = new JLabel(" Suffix for Entity                                   ");
		panel3.add(label3);
		panel3.add(txtSuffix);

		final JPanel panel4 = new JPanel();
		panel4.setLayout(new java.awt.FlowLayout(FlowLayout.LEADING));
		chkBeyondSchemas = new JCheckBox(" Group Tables beyond the Schemas",
				true);
		panel4.add(chkBeyondSchemas);

		// Copies the checkbox state into beyondSchemas on every toggle; the args map, though,
		// reads the checkbox directly.
		chkBeyondSchemas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				beyondSchemas = chkBeyondSchemas.isSelected();
			}
		});

		// With a row count of 4 and four components, GridLayout works out (4+4-1)/4 = 1 column, so
		// the sub-panels stack one per row.
		JPanel optionsPanel = new JPanel(new GridLayout(4, 2));
		optionsPanel.setBorder(new CompoundBorder(new EmptyBorder(1, 1, 1, 1),
				new TitledBorder(title)));

		optionsPanel.add(panel1);
		optionsPanel.add(panel2);
		optionsPanel.add(panel3);
		optionsPanel.add(panel4);
		return optionsPanel;
	}

	protected void initButtons() {
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Prefix and suffix are trimmed once here, and the trimmed values are what get
				// checked and stored.
				String prefix = txtPrefix.getText();
				String suffix = txtSuffix.getText();

				boolean numFlag = false;
				if (null != prefix) {
					prefix = prefix.trim();
				}

				if (null != suffix) {
					suffix = suffix.trim();
				}

				// Blank input such as three spaces trims to length 0 and gets the empty-value
				// message instead of the 999 message.
				if (txtNumberOfTbls.getText() == null
						|| txtNumberOfTbls.getText().trim().length() <= 0) {
					JOptionPane.showMessageDialog(null,
							"The number of tables value cannot be empty.",
							"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// String.matches needs the whole untrimmed text to fit. That means one to
				// three digits, leading zeros allowed. So 7, 07, 001, 0 and 999 pass, while
				// 1000, 12a and " 7" fail, all reported with the 999 message.
				if (txtNumberOfTbls.getText().matches("[0-9]?[0-9]?[0-9]")) {
					numFlag = true;
				} else {
					numFlag = false;
				}

				if (!numFlag) {
					JOptionPane
							.showMessageDialog(
									null,
									"You cannot create more than 999 tables in an entity.",
									"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// A blank prefix is rejected; the suffix may be empty. The usage check gets the
				// trimmed prefix and suffix plus the selected node id and returns true when they
				// are already in use.
				if (null != prefix && prefix.trim().length() > 0) {
					boolean entityExists = CreateRetrAutoEntities
							.verifyUsageOfPrefixSuffix(prefix.trim(),
									suffix.trim(), selectedNode);

					if (entityExists) {
						JOptionPane
								.showMessageDialog(
										null,
										"The prefix or the suffix name is in use. Enter a different name.",
										"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				} else {
					JOptionPane.showMessageDialog(null,
							"The prefix value cannot be empty.", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				// A fresh map is built only after every check has passed, so a failed attempt
				// leaves args as it was.
				args = new HashMap<String, Object>();

				// The count is stored as the entered text without parsing, so 007 stays "007".
				args.put("NUMBER_OF_TBLS_IN_ENTITY",
						txtNumberOfTbls.getText());
				args.put("ENTITY_PREFIX", prefix);
				args.put("ENTITY_SUFFIX", suffix);
				if (chkBeyondSchemas.isSelected()) {
					args.put("BEYOND_SCHEMAS", "Y");
				} else {
					args.put("BEYOND_SCHEMAS", "N");
				}

				// selectedNode is stored as a boxed Long, while the other values are strings.
				args.put("PFV_ID", selectedNode);
				args.put("ENTITY_ID_COUNTER", "1");
				// Disposing releases the blocked constructor, and args is then ready for the
				// caller.
				optionDlg.dispose();
			}
		});

		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel leaves args unset, so callers should check isCanceled before reading
				// getArgs.
				canceled = true;
				optionDlg.dispose();
			}
		});

		// add buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		optionDlg.getContentPane().add(buttonPanel,
				BorderLayout.SOUTH);
	}

}
