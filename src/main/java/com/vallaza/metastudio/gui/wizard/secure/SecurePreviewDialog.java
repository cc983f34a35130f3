package com.vallaza.metastudio.gui.wizard.secure;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <p>
 * Title: SecurePreviewDialog.java 
 * </p>
 * <p>
 * Description : UI class to display the secured SQL in the preview 
 * text area.
 * </p>
 * 
 */


public class SecurePreviewDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    private JLabel previewLbl = new JLabel();

    private JScrollPane prevScrollPane = new JScrollPane();

    private JTextArea prevTxtArea = new JTextArea();

    private JButton closeBtn = new JButton("Close");

    private String sql;

    /**
     * Constructor: SecurePreviewDialog.
     * 
     * @param parentDlg
     *            Dialog.
     * @param _sql
     *            SQL.
     */
    public SecurePreviewDialog(JDialog parentDlg, String _sql) {

        super(parentDlg);
        this.sql = _sql;
        try {
            jbInit();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private method used to initialize all component on dialog.
     * 
     * @throws Exception
     */
    private void jbInit() throws Exception {
        this.setTitle("SQL Preview ");
        this.setSize(new Dimension(570, 349));
        // With a null layout every component is placed by absolute bounds inside the 570x349
        // dialog. For example, the scroll pane ends at x 5 + 555 = 560 and the button at 465 + 95
        // = 560.
        this.getContentPane().setLayout(null);
        // Resizing stays off because the fixed bounds would not follow a larger or smaller window.
        this.setResizable(false);
        previewLbl.setText("Preview SQL ");
        previewLbl.setBounds(new Rectangle(10, 10, 215, 20));
        prevScrollPane.setBounds(new Rectangle(5, 30, 555, 250));
        prevTxtArea.setText(sql);
        closeBtn.setBounds(new Rectangle(465, 285, 95, 30));
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("Adding Action Listener ... ");
                SecurePreviewDialog.this.closeBtn_actionPerformed(e);
            }
        });
        // The text area is the scroll pane's viewport view, so long SQL scrolls instead of being
        // cut off.
        prevScrollPane.getViewport().add(prevTxtArea, null);
        this.add(closeBtn, null);
        this.add(prevScrollPane, null);
        this.add(previewLbl, null);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * Button Action handler for Close button.
     * 
     * @param e
     *            ActionEvent.
     */
    private void closeBtn_actionPerformed(ActionEvent e) {
        this.dispose();
    }

    /**
     * Override action perform..
     * 
     * @param ae
     *            ActionEvent.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == closeBtn) {
            this.dispose();
        }
    }

    /**
     * Main method, does nothing.
     * 
     * @param agrs
     */
    public static void main(String[] agrs) {
    }
}
