package com.vallaza.installer.util;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class AMXmlUtil{
    
  /**
   * Creates a new factory and transformer on every call, so the stylesheet is compiled again each
   * time.
   */
  public void transform(Source xml, Source xsl, Result result)
      throws TransformerException {
    TransformerFactory tfactory = TransformerFactory.newInstance();

    Transformer t = tfactory.newTransformer(xsl);

    t.transform(xml, result);
  }
  
  public void transform(File xml,  File xsl,
                        File result) throws TransformerException {
      transform(new StreamSource(xml), new StreamSource(xsl), new StreamResult(result));
  }
    
    public String transform(File xml, File xsl) throws TransformerException {
        return transform(new StreamSource(xml), new StreamSource(xsl));
    }
    
    public String transform(String xml, String xsl) throws TransformerException {
        return transform(sourceFromString(xml), sourceFromString(xsl));
    }
    
    /**
     * Buffers the whole output in memory as characters, so no charset decoding is involved.
     */
    public String transform( Source xml, Source xsl) throws TransformerException {
        StringWriter ob = new StringWriter();
        // construct a result targeted at the Writer
        Result result = new StreamResult(ob);
        transform(xml, xsl, result);
        return ob.toString();
    }
    
    private Source sourceFromString(String s) {
        // Read as characters, so no charset encoding is involved. The stream source has no system
        // id, so relative URIs in the input have no base to resolve against.
        return new StreamSource(new StringReader(s));
    }
      /**
       * Entry point.
       * @param args optional -xml=file, -xsl=file and -out=file arguments
       */
      public static void main(String[] args) {
        AMXmlUtil xu = new AMXmlUtil();
        try {
          String xmlfn = "test.xml";
          String xslfn = "test.xsl";
          String outfn = "test.htm";
          // Unrecognised arguments are ignored, and a repeated flag overrides the earlier one.
          // substring(5) drops the five-character prefix, such as "-xsl=".
          for(int i=0; i<args.length; i++) {
            String arg = args[i];
            if(arg.startsWith("-xsl="))
              xslfn = arg.substring(5);
            else if(arg.startsWith("-xml="))
              xmlfn = arg.substring(5);
            else if(arg.startsWith("-out="))
              outfn = arg.substring(5);
          }
          xu.transform(new File(xmlfn), new File(xslfn), new File(outfn));
          System.out.println("transform " + xmlfn + " by " + xslfn + " to " + outfn);
        } catch (Exception e) {
          // Failures are only printed, and main still returns normally.
          e.printStackTrace();
        }
  }
}
