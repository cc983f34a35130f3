/*
 * Collects a file location, table include and exclude text, and, when MetaStudio.EDM_URL is null
 * or empty, an application URL, in a modal dialog. The constructor builds the layout in
 * initialize, sizes it to 400 by 200 and shows it; being modal, it returns only after the dialog
 * is disposed. Both buttons route to actionPerformed, which disposes on Cancel or on a submit that
 * passes validation and otherwise shows an error and keeps the dialog open. Callers then check
 * isSubmitted and read the getters.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.util.EdmResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ErwinProfileDlg extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JLabel lblErwinFileLocation;
	private JTextField txtErwinFileLocation;
	private JLabel lblIncludeTables;
	private JTextField txtIncludeTables;
	private JLabel lblExcludeTables;
	private JTextField txtExcludeTables;
	private JLabel lblHomeURL;
	private JTextField txtHomeURL;
	private JPanel contentPanel;
	private JPanel btnPanel;
	private GridBagConstraints cLabel = GridBagFactory.getLabelConstraints();
	private GridBagConstraints cText = GridBagFactory.getTextConstraints();
	private GridBagConstraints cButton = GridBagFactory.getButtonConstraints();
	/**
	 * Captured from the text field on every non-cancel press, including presses that then fail
	 * validation.
	 */
	private String fileLocation;
	private boolean submitted = false;

	public ErwinProfileDlg(MetaMainFrame parent) {
		super(parent, EdmResourceBundle.getMessage("erwinDlgTitle"), true);
		initialize();
		setSize(400, 200);
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	protected void initialize() {
		// BorderLayout with 10-pixel gaps between the header, content and button areas.
		this.getContentPane().setLayout(new BorderLayout(10, 10));

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new GridBagLayout());
		headerPanel.add(new JLabel(EdmResourceBundle.getMessage("erwinFileLocationTip")), cText);

		contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		lblErwinFileLocation = new JLabel(EdmResourceBundle.getMessage("erwinFileLocation"));
		contentPanel.add(lblErwinFileLocation, cLabel);
		txtErwinFileLocation = new JTextField();
		txtErwinFileLocation.setToolTipText(EdmResourceBundle.getMessage("erwinFileLocationTip"));
		contentPanel.add(txtErwinFileLocation, cText);

		lblIncludeTables = new JLabel("Tables to Include:");
		contentPanel.add(lblIncludeTables, cLabel);
		txtIncludeTables = new JTextField();
		txtIncludeTables.setToolTipText(EdmResourceBundle.getMessage("includeTablesTooltip"));
		contentPanel.add(txtIncludeTables, cText);

		lblExcludeTables = new JLabel("Tables to Exclude:");
		contentPanel.add(lblExcludeTables, cLabel);
		txtExcludeTables = new JTextField();
		txtExcludeTables.setToolTipText(EdmResourceBundle.getMessage("excludeTablesTooltip"));
		contentPanel.add(txtExcludeTables, cText);

		final String homeURL = MetaStudio.EDM_URL;
		// The URL row is added only when EDM_URL has no value, so txtHomeURL stays null whenever
		// EDM_URL is set.
		if (homeURL == null || homeURL.isEmpty()) {
			lblHomeURL = new JLabel("Application URL:");
			contentPanel.add(lblHomeURL, cLabel);
			txtHomeURL = new JTextField();
			contentPanel.add(txtHomeURL, cText);
		}

		btnPanel = new JPanel();
		btnPanel.setLayout(new GridBagLayout());
		JButton submit = new JButton(EdmResourceBundle.getMessage("submitButton"));
		submit.setDefaultCapable(true);
		submit.setPreferredSize(new Dimension(100, 25));
		btnPanel.add(submit, cButton);
		submit.addActionListener(this);

		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(100, 25));
		cancel.addActionListener(this);
		btnPanel.add(cancel, cButton);

		getContentPane().add(headerPanel, BorderLayout.NORTH);

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(btnPanel, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A JButton's action command defaults to its text, so the Cancel button sends "Cancel",
		// which matches here case-insensitively.
		if ("cancel".equalsIgnoreCase(e.getActionCommand())) {
			submitted = false;
			dispose();
			return;
		}
		fileLocation = txtErwinFileLocation.getText();
		// An empty or null location skips every other check and shows the erwinFileLocationBlank
		// message instead.
		if (fileLocation != null && !fileLocation.isEmpty()) {
			// Same test as in initialize, so txtHomeURL is read here only when it was created.
			if (MetaStudio.EDM_URL == null || MetaStudio.EDM_URL.isEmpty()) {
				final String homeUrl = txtHomeURL.getText();
				if (homeUrl == null || homeUrl.isEmpty()) {
					JOptionPane.showMessageDialog(this, "Please input all the values", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			// Only a command equal to the submitButton message text, which is the submit button's
			// label, marks the dialog submitted and closes it.
			if (EdmResourceBundle.getMessage("submitButton").equals(e.getActionCommand())) {
				submitted = true;
				dispose();
			}
		} else
			JOptionPane.showMessageDialog(this, EdmResourceBundle.getMessage("erwinFileLocationBlank"), "Error",
					JOptionPane.ERROR_MESSAGE);
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public String getHomeURL() {
		return txtHomeURL.getText();
	}

	public String getIncludeTables() {
		return txtIncludeTables.getText();
	}

	public String getExcludeTables() {
		return txtExcludeTables.getText();
	}

	public boolean isSubmitted() {
		return submitted;
	}
}
