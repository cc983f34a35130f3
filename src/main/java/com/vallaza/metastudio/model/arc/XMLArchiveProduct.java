package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Product;

import java.util.ArrayList;

/**
 * Product for the XML archive tool. The no-argument constructor uses id 3, the same id isEnabled
 * looks up among the tool products.
 */
public class XMLArchiveProduct
extends Product
{
   public static XMLArchiveProduct instance;
   
   
   public XMLArchiveProduct(Application parent, long id, String shortName, String displayName) {
      super(parent, id, shortName, displayName);
   }

   /**
    * Creates the product with the default id 3 and registers it as the singleton instance.
    */
   public XMLArchiveProduct() {
      this(null, 3, "XMLARC", "Informia XML Archive");
      
      // Every no-argument construction replaces the shared instance, so the last one built is what
      // getInstance returns.
      XMLArchiveProduct.instance = this;
   }

   @Override
   public Product cloneForParent(Application appl) {
      Product product = new XMLArchiveProduct(appl, getIdAsInt(), getName(), getDescription());
      // A child list is attached only when the new parent application is already created;
      // otherwise the clone's children stay as the super constructor leaves them.
      if (appl.isCreated()) {
         product.setChildren(new ArrayList());
      }

      return product;
   }

   
   //Singleton-pattern implementation
   public static XMLArchiveProduct getInstance() {
      // The no-argument constructor sets instance itself, so the result of new is not kept here.
      if(instance == null) {
         new XMLArchiveProduct();
      }
      return instance;
   }
   
   /**
    * Checks whether the product with id 3 is among the model's tool products.
    */
   public static boolean isEnabled() {
	     return ModelObject.getObjectById(3, Model.getInstance().getToolProducts()) != null;
	   }

}
