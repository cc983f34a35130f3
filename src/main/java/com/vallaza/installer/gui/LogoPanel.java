package com.vallaza.installer.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The banner at the top of the installer window: a bold heading over a line of text.
 */
public class LogoPanel extends JPanel
{
    private JLabel heading;
    private JLabel text;

    public LogoPanel()
    {
        setLayout( new BorderLayout() );
        setBackground( Color.white );
        setBorder( BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.gray ),
                BorderFactory.createEmptyBorder( 8, 12, 8, 12 ) ) );

        heading = new JLabel();
        heading.setFont( heading.getFont().deriveFont( Font.BOLD, 14f ) );
        text = new JLabel();
        text.setVerticalAlignment( JLabel.TOP );

        add( heading, BorderLayout.NORTH );
        add( text, BorderLayout.CENTER );
    }

    public void setHeading( String lstrHeading )
    {
        heading.setText( lstrHeading );
    }

    /**
     * The text is wrapped as HTML so a long banner line breaks inside the panel.
     */
    public void setText( String lstrText )
    {
        text.setText( lstrText == null ? null : "<html>" + lstrText + "</html>" );
    }
}
