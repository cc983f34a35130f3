package com.vallaza.amplatform.swing.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Modal wizard dialog showing a sequence of pages (IWizardPanel panels) with the buttons Cancel
 * (1), Back (2), Next (4) and Finish (8). On each visit of a page it calls initialize, display and
 * run of the page; on a button it asks the page through pageChange and moves or closes when the
 * page agrees. Button state masks (setStateCallback and the constructor's enablingControl): 1
 * Cancel, 2 Back (not on the first page), 4 Next (Finish on the last page), 8 Finish, 16 Finish and
 * Back (not on the first page).
 */
public class WizardFrame extends JDialog {
	private static final long serialVersionUID = 1L;

	private static final int CANCEL = 1;
	private static final int BACK = 2;
	private static final int NEXT = 4;
	private static final int FINISH = 8;

	private JPanel[] wfPanels;
	private final int startPage;
	private final int enablingControl;
	private final int closeOperation;
	private int pageNumber = -1;
	private boolean autoResize = false;
	private boolean started = false;

	private final JPanel pageHolder = new JPanel(new BorderLayout());
	private final JButton btnCancel = new JButton("Cancel");
	private final JButton btnBack = new JButton("< Back");
	private final JButton btnNext = new JButton("Next >");
	private final JButton btnFinish = new JButton("Finish");

	/**
	 * @param panels pages (kept by reference)
	 * @param startPage first page shown
	 * @param enablingControl button mask applied when a page is shown; Next (4) is always added
	 * @param title dialog title
	 * @param size dialog size
	 * @param closeOp 1 hide, 2 dispose when the wizard ends
	 * @param notSaveModified kept for the callers; no effect
	 * @param parent owner frame
	 */
	public WizardFrame(JPanel[] panels, int startPage, int enablingControl, String title, Dimension size,
			int closeOp, boolean notSaveModified, JFrame parent) {
		super(parent, title, true);
		this.wfPanels = panels;
		this.startPage = startPage;
		this.enablingControl = enablingControl;
		this.closeOperation = closeOp;

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnBack);
		buttons.add(btnNext);
		buttons.add(btnFinish);
		buttons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pageHolder, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		btnCancel.addActionListener(e -> buttonPressed(CANCEL));
		btnBack.addActionListener(e -> buttonPressed(BACK));
		btnNext.addActionListener(e -> buttonPressed(NEXT));
		btnFinish.addActionListener(e -> buttonPressed(FINISH));

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancelAll();
				close();
			}
		});
		if (size != null)
			setSize(size);
		setLocationRelativeTo(parent);
	}

	/** Shows the start page the first time the dialog is made visible. */
	@Override
	public void setVisible(boolean b) {
		if (b && !started) {
			started = true;
			showPage(startPage);
		}
		super.setVisible(b);
	}

	/** Enables or disables one button (1 Cancel, 2 Back, 4 Next, 8 Finish). */
	public void setCustomButtonStatus(int button, boolean enabled) {
		if ((button & CANCEL) != 0)
			btnCancel.setEnabled(enabled);
		if ((button & BACK) != 0)
			btnBack.setEnabled(enabled);
		if ((button & NEXT) != 0)
			btnNext.setEnabled(enabled);
		if ((button & FINISH) != 0)
			btnFinish.setEnabled(enabled);
	}

	/** Sets all buttons from a mask (see the class comment). */
	public void setStateCallback(int mask) {
		boolean last = pageNumber >= wfPanels.length - 1;
		btnCancel.setEnabled((mask & CANCEL) != 0);
		btnBack.setEnabled((mask & (BACK | 16)) != 0 && pageNumber > 0);
		btnNext.setEnabled((mask & NEXT) != 0 && !last);
		btnFinish.setEnabled((mask & (FINISH | 16)) != 0 || ((mask & NEXT) != 0 && last));
	}

	/**
	 * Back (2) or Next (4) as their buttons do it: asks the current page through pageChange, then
	 * moves when the page agrees. Other commands are ignored.
	 */
	public void pageChangeCallback(int command) {
		if (command == BACK || command == NEXT)
			buttonPressed(command);
	}

	/** 0-based number of the current page. */
	public int getPageNumber() {
		return pageNumber;
	}

	public JPanel[] getWfPanels() {
		return wfPanels;
	}

	/** Replaces the page sequence; the current page number is kept. */
	public void setWfPanels(JPanel[] panels) {
		wfPanels = panels;
	}

	public void putClientProperty(Object key, Object value) {
		getRootPane().putClientProperty(key, value);
	}

	public Object getClientProperty(Object key) {
		return getRootPane().getClientProperty(key);
	}

	/** When set, the dialog is fitted to each page shown. */
	public void setAutoResize(boolean autoResize) {
		this.autoResize = autoResize;
	}

	private void buttonPressed(int command) {
		int cur = pageNumber;
		int direction = command == BACK ? -1 : command == NEXT ? 1 : 0;
		JPanel panel = wfPanels[cur];
		boolean ok = !(panel instanceof IWizardPanel)
				|| ((IWizardPanel) panel).pageChange(command, direction, cur, wfPanels.length);
		if (!ok)
			return;
		if (command == CANCEL || command == FINISH) {
			if (command == CANCEL)
				cancelAll();
			close();
		} else {
			// from the page the wizard is on now: pageChange may have moved it (pageChangeCallback)
			int next = pageNumber + direction;
			if (next >= 0 && next < wfPanels.length)
				showPage(next);
		}
	}

	private void showPage(int page) {
		pageNumber = page;
		JPanel panel = wfPanels[page];
		pageHolder.removeAll();
		pageHolder.add(panel, BorderLayout.CENTER);
		setStateCallback(enablingControl | NEXT);
		if (panel instanceof IWizardPanel) {
			IWizardPanel wp = (IWizardPanel) panel;
			wp.initialize(this);
			if (pageNumber != page)
				return; // the page moved on while initializing
			wp.display();
			wp.preRun();
			wp.run();
		}
		if (autoResize)
			pack();
		pageHolder.revalidate();
		pageHolder.repaint();
	}

	private void cancelAll() {
		for (JPanel p : wfPanels)
			if (p instanceof IWizardPanel)
				((IWizardPanel) p).globalCancel();
	}

	private void close() {
		if (closeOperation == WindowConstants.DISPOSE_ON_CLOSE)
			dispose();
		else
			setVisible(false);
	}
}
