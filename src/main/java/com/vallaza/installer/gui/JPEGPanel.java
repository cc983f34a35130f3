/*
 * Shows an image on a Swing panel, either drawn straight from a BufferedImage or as an icon in a
 * centred label. openImage reads a file with ImageIO and passes the result to setBufferedImage,
 * which sets the preferred size to the image size; paintComponent then draws the image from its
 * top-left corner, cut to the panel size.
 */
package com.vallaza.installer.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Subclass of JPanel to drawn images on
 * a panel in Swing
 */
public class JPEGPanel extends JPanel 
{
	  protected BufferedImage m_bi = null;
	  /**
	   * Panel size at the first paint; each later paint resets the preferred size to it. For
	   * example, a panel first painted at 400x70 that then gets a 600x100 image goes back to
	   * 400x70.
	   */
	  private Dimension initSize = null;
	
	  public void setBufferedImage(BufferedImage bi) 
	  {
	    // A null image is ignored, and the current image stays in place.
	    if (bi == null)
	    	return;
	    m_bi = bi;
	    Dimension d = new Dimension( 
	    	m_bi.getWidth(this), m_bi.getHeight(this) 
	    );
	    setPreferredSize(d);
	    revalidate();
	    repaint();
	  }
	
	  public void paintComponent(Graphics g) 
	  {
	    super.paintComponent(g);
	    Dimension d = getSize();
	    
	    if (initSize == null)
	    	initSize = d;
	    else
	    	setPreferredSize(initSize);
	    
	    // Source and target rectangles are both the panel size, so the image is drawn at full
	    // scale and cropped; transparent pixels show green.
	    if (m_bi != null)
	    	g.drawImage( m_bi, 0, 0, d.width, d.height, 
	    		0, 0, d.width, d.height, Color.GREEN, this);
	  }
	
	  public BufferedImage getBufferedImage() 
	  {
	    return m_bi;
	  }
	  
	  public void addImageIcon( ImageIcon image )
	  {
	  	// Each call resets the layout and adds one more label.
	  	this.setLayout( new BorderLayout(10,10));
	  	JLabel tmpLabel = new JLabel( image );
	  	this.add( tmpLabel, BorderLayout.CENTER );
	  }
	  
	  public boolean openImage( File file )
      { 
          try
          {
	          // see if the file exists; if not, just return
	          if( file == null || !file.exists() )
	              return false;
	       
	          FileInputStream in = new FileInputStream(file);
	          // ImageIO.read returns null when no reader can handle the format; setBufferedImage
	          // then keeps the current image.
	          BufferedImage buffImage = ImageIO.read( in );
	          setBufferedImage( buffImage );
	          in.close();
	          
	          return true;
		  }
		  catch( FileNotFoundException fex )
		  { 
		      return false;
		  }
		  catch( IOException ioe )
		  { 
		      return false;
		  }
      } // openImage()

    // always reports the image as fully handled
    public boolean imageUpdate(Image imb, int infoflags, 
                           int x, int y, int width, int height)
    {
        // Under the ImageObserver contract, returning true asks for further updates on the image.
        return (true);
    }

	
    public static String getVersion() throws Exception
    {
        return "4";
    }

}
