package com.vallaza.installer.gui;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This class convert the Java Optionpane into a MessageBox like the
 * Windows version of the Installer.
 */
public class MessageBox
{

    public static final int MB_OK = 0x00000001;

    public static final int MB_OKCANCEL = 0x00000002;

    public static final int MB_YESNOCANCEL = 0x00000004;

    public static final int MB_YESNO = 0x00000008;

    public static final int MB_RETRYCANCEL = 0x00000010;

    public static final int MB_CONTINUEEXIT = 0x00000020;

    public static final int MB_ICONSTOP = 0x00000100;

    public static final int MB_ICONQUESTION = 0x00000200;

    public static final int MB_ICONEXCLAMATION = 0x00000400;

    private JOptionPane pane = null;

    private JDialog mainhwnd = null;

    private Object[] options = null;

    /**
     * Only the low byte of iFlags picks the buttons, so icon flags can be OR-ed in. For example
     * MB_YESNO | MB_ICONQUESTION = 0x208 still gives Yes/No. A low byte matching no single case,
     * such as 0x03, falls back to Ok.
     */
    MessageBox( JDialog parent, String lstrText, int iFlags )
    {
        mainhwnd = parent;
        pane = new JOptionPane( lstrText );

        //we could show icons in the messagebox !
        pane.setIcon( new ImageIcon( "splat.gif" ) );

        //based on the flag create an array of the buttons to put on the window
        switch (iFlags & 0x000000ff)
        {
            case MB_OKCANCEL:
                options = new String[]
                { "Ok", "Cancel" };
                break;

            case MB_YESNOCANCEL:
                options = new String[]
                { "Yes", "No", "Cancel" };
                break;

            case MB_YESNO:
                options = new String[]
                { "Yes", "No" };
                break;

            case MB_RETRYCANCEL:
                options = new String[]
                { "Retry", "Cancel" };
                break;

            case MB_CONTINUEEXIT:
                options = new String[]
                { "Continue", "Exit" };
                break;

            default:
                options = new String[]
                { "Ok" };
                break;
        }

        pane.setOptions( options );
    }

    /**
 * Returns an integer which indicates which button was pressed in the messagebox.
 * 
 */
    public int show()
    {
        // The dialog from createDialog is modal, so showing it blocks until the user dismisses it.
        JDialog dialog = pane.createDialog( mainhwnd, "Acmesoft Installer" );
        dialog.show();
        Object obj = pane.getValue();
        int result = -1;
        // The result is the button's index in options, for example Yes=0, No=1, Cancel=2 for
        // MB_YESNOCANCEL. It is -1 if the box is closed without a button.
        for (int k = 0; k < options.length; k++)
            if (options[ k].equals( obj ))
                result = k;
        return result;
    } // show()

    private String getClassName()
    {
        return getClass().getName();
    }

    public static String getVersion() throws Exception
    {
        return "26";
    }


} // class MessageBox
