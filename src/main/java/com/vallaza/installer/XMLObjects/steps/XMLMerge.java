/*
 * Appends a copy of one XML file's root element into another XML file, as the last child of the
 * Nth element with a given name, and writes the result back over the target. setAttribute fills
 * the fields by index from the manifest attributes, isComplete checks that they are usable, and
 * Execute does the work. Execute resolves both paths through the manifest's NameResolver, parses
 * both files with SAXBuilder, picks the insertion element in document order, optionally backs up
 * the target, then writes it out pretty-printed. It returns -1 when a path cannot be resolved or a
 * file cannot be read or parsed, 1 when the insertion point is missing or the write fails, and 0
 * on success, passing the same value to setRC on failure.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLMerge extends Step {

    /**
     * Order matters here: setAttribute's index is the attribute name's position in this array, so
     * 0 is file and 8 is errtext.
     */
    private static final String iStepAttrs[] = { "file", "backup", "xmlinsert", "parent", "occurrence", "description", "onfail", "condition", "errtext" } ;

    private boolean bFileBackup=false;
    /**
     * A 1-based position among the elements named by istrParent; Execute counts it down while it
     * searches.
     */
    private int occurrenceNumber=1;

    private String istrFile=null;
    private String istrXmlInsert;
    private String istrParent;

    /**
     * Backup is on only for the value yes, in any case; any other text turns it off. Indexes
     * outside 0 to 8 are ignored.
     */
    public void setAttribute(int iiNum, String lstrValue){
        switch(iiNum){
            case 0:
                setFileName(lstrValue);
                break;
            case 1:
                setFileBackup((lstrValue.compareToIgnoreCase("yes") == 0));
                break;
            case 2:
                setXmlInsert(lstrValue);
                break;
            case 3:
                setParent(lstrValue);
                break;
            case 4:
                setOccurrence(lstrValue);
                break;
            case 5:
             	setDescription(lstrValue);
             	break;
            case 6:
            	setOnFailCode(TranslateOnFailCode(lstrValue));
            	break;
            case 7:
             	setCondition(lstrValue);
             	break;
            case 8:
                setManifestErrorText(lstrValue);
                break;
        }
    }

    public String[] getValidAttributes() {
    	return iStepAttrs;
    }
    
    /**
     * Occurrence must be at least 1, so a value of 0 or below from the manifest makes the step
     * incomplete.
     */
    public boolean isComplete() {
        return istrFile != null && istrFile.length()> 0 && 
               istrXmlInsert != null && istrXmlInsert.length() > 0 &&
               istrParent != null && istrParent.length() > 0 && 
               occurrenceNumber >= 1 ;
    } 

    public void setFileName( String lstrValue) { istrFile=lstrValue;}
    public void setFileBackup( boolean bValue) { bFileBackup=bValue;}
    public void setXmlInsert( String lstrValue) { istrXmlInsert=lstrValue;}
    public void setParent( String lstrValue) { istrParent=lstrValue;}
    /**
     * A value that is not an integer is swallowed and leaves the current value in place, which is
     * 1 unless it was set earlier.
     */
    public void setOccurrence(String lstrValue) {
        try {
            occurrenceNumber = Integer.parseInt(lstrValue);
        } catch (Exception ex) {}
    }

    public String reportConfig() {
        return null;
    }

    public int Execute( String lstrPayloadDir) {

        AMLogging log =AMLogManager.getLogger("Installer");
        NameResolver nr= iobjManifest.getNameResolver();
        File srcFile=null, snippetFile=null;
        Document xmlDoc=null, xmlSnippet=null;
        try {
            // The resolved name replaces the field, so the backup and the final write both use the
            // same resolved path.
            istrFile = nr.Resolve( istrFile );
            srcFile = new File(istrFile);

            log.debug( "XMLMerge: Attempting to read source file:"+srcFile.getAbsoluteFile() );
            SAXBuilder builder = new SAXBuilder();
            xmlDoc = builder.build(srcFile);
            log.debug( "XMLMerge: Parsing successful" );

            istrXmlInsert = nr.Resolve ( istrXmlInsert );
            snippetFile = new File(istrXmlInsert);
            log.debug( "XMLMerge: Attempting to read xml insertion file:"+snippetFile.getAbsoluteFile() );
            builder = new SAXBuilder();
            xmlSnippet = builder.build(snippetFile);
            log.debug( "XMLMerge: Parsing successful" );

        } catch (UnknownConstantException uce) {
            String nameResolverError="XMLMerge: Error resolving file name";
            log.error( nameResolverError);
            setErrorText( nameResolverError); setRC(-1);
            return -1;
        } catch  (IOException e) {
            String ioError="XMLMerge: IOException occurred while reading file. "+e.getMessage();
            log.error( ioError );
            setErrorText( ioError); setRC(-1);
            return -1;
        } catch  (Exception e) {
            String parserError="XMLMerge: Parse error occurred ";
            setErrorText( parserError+e.getMessage()); log.error( parserError+e.getMessage()); setRC(-1);
            return -1;
        }

        xmlDoc.getRootElement();
        Element snippetRoot = xmlSnippet.getRootElement();

        Element insertionPoint = null;
        
        // ElementFilter matches by element name, and the document's descendants include the root
        // element itself, walked in document order.
        Iterator itr = xmlDoc.getDescendants( new org.jdom.filter.ElementFilter(istrParent) );
        if ( !itr.hasNext() ) {
            String treeError = "XMLMerge: Insertion point specified does not exist";
            log.error( treeError ); setErrorText( treeError); setRC(1);
            return 1;
        }
        while ( itr.hasNext() ) {
            Content c = (Content)itr.next();
            // Example: with occurrence 2 and three matches A, B and C, the first match brings the
            // count to 1 and the second to 0, so B is chosen.
            if ( --occurrenceNumber <= 0 ) {
                insertionPoint = (Element)c ;
                break;
            }
        }

        // fewer matching elements than the requested occurrence
        if ( insertionPoint == null ) {
            String treeError = "XMLMerge: Insertion point specified does not exist";
            log.error( treeError ); setErrorText( treeError); setRC(1);
            return 1;
        }
        
        // The snippet root is cloned because it is still attached to its own document, and JDOM
        // will not add content that already has a parent. The clone goes in as the last child of
        // the insertion point.
        if ( insertionPoint.addContent( (Element) snippetRoot.clone() ) == null ) {
            String treeError = "XMLMerge: Error processing DOM model of XML Insert";
            log.error( treeError ); setErrorText( treeError); setRC(1);
            return 1;
        }
        XMLOutputter outp = new XMLOutputter( Format.getPrettyFormat() );
        try {
            // The backup is taken before the output stream is opened, because opening a
            // FileOutputStream truncates the target file.
            if ( bFileBackup )
                AMIoHelper.backupFile( istrFile );
            // output it to a real file
            BufferedOutputStream out = new BufferedOutputStream (new FileOutputStream( istrFile ));
            // The finally block closes the stream even when output fails, and the exception then
            // reaches the outer catch, which reports 1.
            try {
                outp.output( xmlDoc, out );
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            log.error( "XMLMerge: Error writing updated document" );
            log.error( "XMLMerge: "+ex.getMessage() );
            setErrorText(ex.getMessage()); setRC(1);
            return 1;
        }
        return 0;
    }


    /** The ProcessData method is provided to receive data from the XML data file reader. */
    public void ProcessData( String lstrData) {
        /* We stub this out because we're not concerned about data in the XML in this step */
    }

    public static String getVersion() throws Exception
    {
      return "8";
    }

}
