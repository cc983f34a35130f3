/*
 * A modal dialog that shows a text area for editing a string and returns the result from one
 * static call. The static method sets the fields, builds the components, then blocks in setVisible
 * until OK or Cancel disposes the dialog. OK stores the text only when it fits within maxLength,
 * and Cancel stores the starting text.
 */
package com.vallaza.metastudio.gui.util;

import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PopupTextEditor extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private static final String ERR_TEXT_LONGER = "Text cannot be longer than ";
	private String editedText;
	private JTextArea textArea;
	private String initText;
	private JFrame parentFrame;
	private int maxLength;
	private boolean blocked;

	/**
	 * The constructor is private, so instances are made only through editTextwithEditor.
	 */
	private PopupTextEditor(JFrame parentFrame) {
		super(parentFrame);
		this.parentFrame = parentFrame;
	}

	public static String editTextwithEditor(JFrame parentFrame, String title, String initText, int maxLength,
			boolean blocked) {
		PopupTextEditor editor = new PopupTextEditor(parentFrame);
		editor.setTitle(title);
		editor.setModal(true);
		editor.maxLength = maxLength;
		editor.blocked = blocked;
		// These fields must be set before init, which reads blocked and initText.
		editor.initText = initText;
		editor.init();
		// The dialog is modal, so this call returns only after the dialog closes. Closing it with
		// the window control never reaches actionPerformed and leaves editedText null.
		editor.setVisible(true);
		return editor.editedText;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A button's action command defaults to its label, so the OK button matches here and the
		// Cancel button falls to the else branch.
		if (e.getActionCommand().equalsIgnoreCase("OK")) {
			String text = textArea.getText();
			// With maxLength 10, eleven characters shows "Text cannot be longer than 10
			// characters" and the dialog stays open.
			if (text.length() > maxLength) {
				JOptionPane.showMessageDialog(parentFrame, ERR_TEXT_LONGER + maxLength + " characters", getTitle(),
						JOptionPane.ERROR_MESSAGE);
			} else {
				editedText = text;
				this.dispose();
			}
		} else // for 'Cancel' operation we set the field to the data we had
				// originally
		{
			editedText = initText;
			this.dispose();
		}
	}

	private void init() {
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		textArea = BuildJComponentHelper.buildTextArea(blocked);
		textArea.setText(initText);
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		// When blocked, OK is disabled, so the dialog can return only the starting text or null.
		okButton.setEnabled(!blocked);
		JButton cancelButton = new JButton("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		btnPanel.add(okButton);
		btnPanel.add(cancelButton);
		contentPane.add(new JScrollPane(textArea), BorderLayout.CENTER);
		contentPane.add(btnPanel, BorderLayout.PAGE_END);
		this.setSize(500, 200);
		textArea.requestFocusInWindow();
		// This is placed after setSize so the centering uses the final size.
		this.setLocationRelativeTo(parentFrame);
	}

}
