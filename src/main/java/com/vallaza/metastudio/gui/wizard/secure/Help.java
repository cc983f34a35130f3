/*
 * Modal dialog that shows the description of one mask option in a read-only, word-wrapped text
 * area inside a scroll pane, with a Close button that disposes it. The constructor stores the
 * option and calls jbInit, which places every component by absolute bounds; any exception there is
 * printed and the dialog keeps only the components added before the failure. A fixed multi-line
 * help text is also built here by setTextInTextPane.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.metastudio.model.secure.SecureMaskOption;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Help extends JDialog implements ActionListener {


	private static final long serialVersionUID = 1L;

private JLabel helpLbl = new JLabel();

   private JScrollPane helpScroll = new JScrollPane();

   private JTextArea helpTxt = new JTextArea();

   private JButton closeBtn = new JButton("Close");

   /**
    * Read in jbInit for the text; a null option makes jbInit throw before the text area is put in
    * the scroll pane or any component is added to the dialog.
    */
   SecureMaskOption maskOption=null;
   
  public Help(JFrame parentFrame, SecureMaskOption _maskOption)

   {

     super(parentFrame, " Help", true);

     maskOption= _maskOption ;
     try

     {

       jbInit();

     }

     catch (Exception e)

     {

       e.printStackTrace();

     }

   }



  private void jbInit() throws Exception

   {

     this.setSize(new Dimension(700, 549));

     // With no layout manager each component needs explicit bounds, and they fit the fixed 700 by
     // 549 window: the scroll pane ends at x 691 and the button at y 515, and resizing is turned
     // off so they stay in place.
     this.getContentPane().setLayout(null);

     this.setResizable(false);

     helpLbl.setText("Cascade Help");

     helpLbl.setBounds(new Rectangle(10, 10, 215, 20));

     helpScroll.setBounds(new Rectangle(5, 30, 686, 450));

     closeBtn.setBounds(new Rectangle(597, 485, 95, 30));

     // The anonymous listener also prints a line to standard output on every click before
     // disposing through closeBtn_actionPerformed.
     closeBtn.addActionListener(new ActionListener()

      {

        public void actionPerformed(ActionEvent e)

         {
        	 System.out.println("Adding Action Listener ... ");
           closeBtn_actionPerformed(e);

         }
      });

     helpTxt.setText(maskOption.getDescription());

     // The text area sits in the scroll pane's viewport, so long descriptions scroll vertically
     // while word wrapping keeps lines within its width.
     helpScroll.getViewport().add(helpTxt, null);

     helpTxt.setEditable(false);

     helpTxt.setLineWrap(true);

     helpTxt.setWrapStyleWord(true);

     this.getContentPane().add(closeBtn, null);

     this.getContentPane().add(helpScroll, null);

     this.getContentPane().add(helpLbl, null);

   }



  private void closeBtn_actionPerformed(ActionEvent e)

   {

     this.dispose();

   }



  /**
   * Disposes only when the event came from the Close button; events from any other source are
   * ignored.
   */
  public void actionPerformed(ActionEvent e)

   {

     if (e.getSource() == closeBtn)
         dispose();

   }



/**
 * Returns a fixed help text whose columns are aligned with tabs and line breaks; it does not
 * depend on the mask option.
 */
private String setTextInTextPane()

   {

     String msg = "Help for SecureRule Definition. \n 1.Mask Types and there Mask Options and Their limitations : \n " +

       "\t i.Character mask : Only Available for Varchar Data Type.\n " +

       "\t \t \t    Groupby and Trial Pane are not supported for this mask  \t \t \t " +

       "   type. \n " +

       "\t ii.Custom SQL    : This mask type dosen't support to use other table's \t\t\t\t " +

       "   columns for masking.\n " +

       "\t \t \t    Trial Pane dosen't support complex SQLs.\n " +

       "\t iii.Encrypt      : GroupBy is not supported for this mask type.\n " +

       "\t \t \t    Trial Pane is not supported for Decrypt.\n " +
       "\t \ta. Encrypt.\n "+

       "\t \tb. Decrypt \n "+

       "\t iv.Nullify       : This maskType is not available for Primary key/Unique \t \t \t \t " +

       "   Key/Not Null columns\n\t\t\t    GroupBy is not supported by this mask type.\n " +

       "\t v.Randomize      : This mask type is not guaranteed for Primary/Unique Key \t\t\t " +

       "   columns. \n " +
       "\t \ta. Random Date.\n "+

       "\t \tb. Random Integer. \n "+

       "\t \tc. Random Numeric.\n " +
       "\t \td. Unique Random. \n "+

       "\t vi.Sequential     : \n " +
       "\t \ta. Sequential Date. \n "+

       "\t \tb. Sequential Integer. \n "+

       "\t \tc. Sequential Numeric.\n " +

       "\t vii.Shuffle      : GroupBy is not supported by this mask Type.\n " +
       "\t \ta. Dependent Shuffle. \n "+

       "\t \tb. Shuffle.\n " +

       "\t viii.Skew        : This mask type is not guaranteed for Primary/Unique Key \t\t\t" +

       "    columns\n " +
       "\t \ta. Skew Date. \n "+

       "\t \tb. Skew Integer. \n "+

       "\t \tc. Skew Numeric.\n " +
       "\t ix.Substitute    : Trial Pane dosen't consider the mask option parameters.\n " +

       "\t \t \t    Trial Pane is supported for Custom Data Sets and SQL " +

       "\t\t\t\t    Data Sets. \n " +

       "\t \ta. Pre-definied Data Sets. \n " +

       "\t \tb. Custom Data Sets. " +
        " \n " +

       "\t \tc. SQL Data Sets.\n"
       ;

     return msg;

   }









}
