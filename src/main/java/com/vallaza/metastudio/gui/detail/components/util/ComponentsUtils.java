package com.vallaza.metastudio.gui.detail.components.util;

import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.MaskFormatter;

/**
 * Builders for masked cell editors and helpers that expose text component documents.
 */
public class ComponentsUtils {
	private static final String VERSION = "7";
	/**
	 * constructs and returns a cell formatter, all input must be alphanumeric
	 * 
	 * @param length
	 * @return DefaultCellEditor
	 */
	public static DefaultCellEditor getAlphanumericCellFormat( int length ) {
	    // Builds one 'A' per position; length 3 gives "AAA". In a MaskFormatter mask, 'A' accepts
	    // a letter or digit, and input is fixed to that many positions.
	    StringBuilder sb = new StringBuilder();
	    for( int i = 0; i < length; i++ )
	      sb.append("A");
	    JFormattedTextField ftf = new JFormattedTextField(
	        createFormatter(sb.toString()));
	    return new DefaultCellEditor(ftf);
	}

	/**
	 * constructs and returns a cell formatter, all input must be numeric
	 * 
	 * @param length
	 * @return DefaultCellEditor
	 */
	public static DefaultCellEditor getNumericCellFormat( int length ) {
	    // Builds one '#' per position; length 4 gives "####". In a MaskFormatter mask, '#' accepts
	    // a single digit.
	    StringBuilder sb = new StringBuilder();
	    for( int i = 0; i < length; i++ )
	      sb.append("#");
	    JFormattedTextField ftf = new JFormattedTextField(
	        createFormatter(sb.toString()));
	    return new DefaultCellEditor(ftf);
	}
	private static MaskFormatter createFormatter(String mask) {
		MaskFormatter formatter = null;
		try {
			// MaskFormatter throws ParseException for a mask it cannot parse. Here that ends the
			// whole JVM with status -1.
			formatter = new MaskFormatter(mask);
		} catch (ParseException pex) {
			System.err.println("formatter is bad: " + pex.getMessage());
			System.exit(-1);
		}
		return formatter;
	}
	/**
	 * returns the document of the passed in JTextField as an AbstractDocument
	 * 
	 * @param field
	 * @return AbstractDocument, null if the field's document is not an AbstractDocument
	 */
	public static AbstractDocument createAbstractDocument( JTextField field ) {
		// get a reference to the document
		Document nameDoc = field.getDocument();
		// Callers get null, not an exception, when the document is not an AbstractDocument, and
		// must check for it.
		if ( nameDoc instanceof AbstractDocument ) {
			return (AbstractDocument)nameDoc;
		} 
		return null;
	}
	
	/**
	 * returns the document of the passed in JTextArea as an AbstractDocument
	 * 
	 * @param field
	 * @return AbstractDocument, null if the field's document is not an AbstractDocument
	 */
	public static AbstractDocument createAbstractDocument( JTextArea field ) {
		// get a reference to the document
		Document nameDoc = field.getDocument();
		if ( nameDoc instanceof AbstractDocument ) {
			return (AbstractDocument)nameDoc;
		} 
		return null;
	}	
	
	/**
	 * @throws Exception
	 */
	public static String getVersion() throws Exception {
		return VERSION;
	}
}
