/*
 * Holds one installer page read from the manifest. Its attributes arrive by index through
 * setAttribute, and its UI fields are appended in order with AddPageField. addToList registers the
 * page with the shared Manifest instance and also stores the manifest reference. getDescription
 * uses that reference to resolve names, and evaluateCondition passes it to the condition
 * evaluator, so both behave differently before addToList is called. The page counts as a splash
 * screen whenever one of its fields is a SplashImage.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.processors.ConditionEval;

import java.util.ArrayList;

public class Page extends InstXMLObject
{
   /**
    * Attribute names in the order setAttribute numbers them: index 0 is description and index 7 is
    * id.
    */
   private static final String[] iPageAttrs;
   private ArrayList       iPageList;
   /**
    * Null until addToList runs, and getDescription skips name resolution while it is null.
    */
   private Manifest        iListMgr;

   private String          istrPageId;
   private String          istrDescription;
   private String          istrValFunc;
   private String          istrHeading;
   private String          istrBannerText;
   private String          istrCondition;
   private String          istrPostProc;
   private String          istrValFuncErrText;

   public Page()
   {
      iPageList           = new ArrayList();
      iListMgr            = null;
      istrPageId          = null;
      istrDescription     = null;
      istrValFunc         = null;
      istrHeading         = null;
      istrBannerText      = null;
      istrCondition       = null;
      istrPostProc        = null;
      istrValFuncErrText  = null;
   }

   @Override
   public void setAttribute(int iiNum, String lstrValue)
   {
      // Indexes outside 0 to 7 fall through with no effect.
      switch(iiNum)
      {
         case 0: // Description
            setDescription(lstrValue);
            break;
         case 1: // ValidateFunction
            setValidationFunction(lstrValue);
            break;
         case 2: // Heading
            setHeading(lstrValue);
            break;
         case 3: // BannerText
            setBannerText(lstrValue);
            break;
         case 4: // Condition
            setCondition(lstrValue);
            break;
         case 5: // ProcessFunction
            setPostProc(lstrValue);
            break;
         case 6: //  ErrorText
            setValFuncErrorText(lstrValue);
            break;
         case 7:
            setPageId(lstrValue);
            break;
      }
   }

   @Override
   public String[] getValidAttributes()
   {
      return( iPageAttrs );
   }

   @Override
   public boolean isComplete()
   {
      return(true);
   }

   @Override
   public void addToList()
   {
      // Keeping the manifest here is what enables name resolution in getDescription and condition
      // evaluation later.
      iListMgr = Manifest.getInstance();
      iListMgr.addPage(this);
   }

   public void AddPageField(UIComponent iobjField)
   {
      // Fields keep insertion order, and the index taken by getPageField refers to that order.
      iPageList.add(iobjField);
   }

   public UIComponent getPageField(int  i)
   {
      // A negative index yields null, but an index at or past getFieldCount still throws
      // IndexOutOfBoundsException from the list.
      if( i < 0 )
         return( null );

      return( (UIComponent) iPageList.get(i) );
   }

   public int getFieldCount()
   {
      return( iPageList.size() );
   }

   public String getDescription()
   {
      if (iListMgr != null)
      {
         try
         {
            NameResolver nr = iListMgr.getNameResolver();
            // Any failure while resolving or replacing skips the rest of this block and returns
            // the unresolved description below.
            String str = nr.Resolve(istrDescription);
            // The two-word phrase is replaced before its single words. In the other order each
            // word of the phrase would be replaced separately, and the result would carry the
            // replacement name twice.
            str = str.replace("Vendorco Productix", "Acmesoft");
            str = str.replace("Vendorco", "Acmesoft");
            str = str.replace("Productix", "Acmesoft");
            return str;
         }
         catch( Exception iobjException )
         {
         }
      }

      return( istrDescription );
   }

   public void setDescription(String istrDescription)
   {
      this.istrDescription = istrDescription;
   }

   public void setHeading(String istrHeading)
   {
      this.istrHeading = istrHeading;
   }

   public String getHeading()
   {
      return( istrHeading );
   }

   public void setBannerText(String istrBannerText)
   {
      this.istrBannerText = istrBannerText;
   }

   public String getBannerText()
   {
      return( istrBannerText );
   }

   public String getValidationFunction()
   {
      return( istrValFunc );
   }

   public void setValidationFunction(String istrValFunc)
   {
      this.istrValFunc = istrValFunc;
   }

   public void setPostProc(String lstrValue)
   {
      istrPostProc = lstrValue;
   }

   public String getPostProc()
   {
      return( istrPostProc );
   }

   public void setValFuncErrorText(String lstrValue)
   {
      istrValFuncErrText = lstrValue;
   }

   public String getValFuncErrorText()
   {
      return( istrValFuncErrText );
   }

   public void setCondition(String lstrValue)
   {
      istrCondition = lstrValue;
   }

   public boolean evaluateCondition()
   {
      boolean bReturn = false;

      // No condition, or an empty one, means the page is always shown.
      if( (istrCondition == null) || (istrCondition.length() == 0) )
         return( true );
      
      AMLogging log = AMLogManager.getLogger("Installer");
      log.debug("Evaluating page display conditions....");
      ConditionEval condProcessor = new ConditionEval(iListMgr);
      // A condition that fails to parse leaves bReturn false, so the page is hidden rather than
      // shown.
      if( condProcessor.parseCondition(istrCondition) )
      {
         bReturn = condProcessor.evaluateCondition();
         log.debug("Condition statement evaluated to " + (bReturn ? "true" : "false"));
      }

      return( bReturn );
   }

   public Manifest getManifest()
   {
      return( iListMgr );
   }

   /* No-op */
   @Override
   public void ProcessData(String lstrData) {}

   /* The following isn't part of the InstXMLObject interface; it tells
    * whether this page is a splash screen.
    */
   public boolean isSplashScreen()
   {
      // Returns true as soon as any field is a SplashImage, whatever its position in the list.
      for( int i = 0; i < iPageList.size(); i++ )
      {
         if( iPageList.get(i) instanceof SplashImage )
            return( true );
      }
      return( false );
   }


   public String getPageId()
   {
      return( istrPageId );
   }

   public void setPageId(String istrPageId)
   {
      this.istrPageId = istrPageId;
   }

   public static String getVersion() throws Exception
   {
      return("8");
   }
   static
   {
      iPageAttrs = (new String[]
      {
         "description", "valfunc", "heading", "bannertext", "condition",
         "postproc", "errtext", "id"
      });
   }
}
