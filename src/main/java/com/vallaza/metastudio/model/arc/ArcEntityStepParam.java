/*
 * Models one parameter of an ArcEntityStep: its data type, parameter type, default value, interim
 * column name and order within the step. Both constructors add the new parameter to its parent
 * step through addStepEntityParam, so constructing one is enough to attach it. The shorter
 * constructor also sets created, marking the parameter as new. Persistence for every parameter
 * goes through one ArcDbEntityStepParam, created on first use; ArcEntityStep.loadDependents uses
 * the same object to load a step's parameters.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbEntityStepParam;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

public class ArcEntityStepParam extends OrderedChangeableObject
{
   // Variables specific to Arc Entity Step params
   private static ArcDbEntityStepParam gobjDb     = null; 
   private static ArrayList<ArcEntityStepParam> stepParams;
   private String                       paramDataType;
   private String                       paramType;
   private String                       paramDefaultValue;
   private String                       interimColumnName;

// =============================Constructors====================================
   
   
   public ArcEntityStepParam(ArcEntityStep parent, int id, String name, 
      String description, int paramOrder, String dataType, String paramType, 
      String defaultValue, String interimColumn)
   {
      // Full constructor: sets every field from its arguments, then registers with the parent
      // step, which places the parameter at the end of the step's list.
      super(parent, id, name, description, paramOrder);

      this.paramDataType = dataType;
      this.paramType = paramType;
      this.paramDefaultValue = defaultValue;
      this.interimColumnName = interimColumn;
      
      parent.addStepEntityParam(this);
   }

   public ArcEntityStepParam(ArcEntityStep parent, int stepOrder)
   {
      // Short constructor for a new parameter: the data fields stay null until their setters are
      // called.
      super(parent, null, null, stepOrder);
      
      parent.addStepEntityParam(this);
      // Set after registration; the inherited created flag marks this parameter as new.
      created = true;
   }
   
// =============================Methods====================================   

   public static ArcDbEntityStepParam getArcDbEntityStepParam()
   {     
      // Lazy creation: every parameter and every step shares this one loader.
      if(gobjDb == null)
      {
         gobjDb = new ArcDbEntityStepParam();
      }     
      
      return gobjDb;
   }

   @Override
   public DbObject getDbObject()
   {
      return getArcDbEntityStepParam();
   }
   
   /**
    * Returns at once, so repeated calls are harmless.
    */
   @Override
   public void loadDependents() throws MetaException
   {
      // Step params have no dependents to load.
   }
   
   public String getInterimColumnName()
   {
      return interimColumnName;
   }

   public void setInterimColumnName(String InterimColumnName)
   {
      this.interimColumnName = InterimColumnName;
   }

   public String getParamDataType()
   {
      return paramDataType;
   }

   public void setParamDataType(String paramDataType)
   {
      this.paramDataType = paramDataType;
   }

   public String getParamDefaultValue()
   {
      return paramDefaultValue;
   }

   public void setParamDefaultValue(String paramDefaultValue)
   {
      this.paramDefaultValue = paramDefaultValue;
   }

   public String getParamType()
   {
      return paramType;
   }

   public void setParamType(String paramType)
   {
      this.paramType = paramType;
   }

   public void setParamOrder(int iintOrder)
   {
      // Parameter order is the inherited order value; getParamOrder reads it back.
      setOrder(iintOrder);
   }
   
   public int getParamOrder()
   {
      return (getOrder());
   }
   
   public ArcEntityStep getParentArcEntityStep()
   {
      // The cast holds because both constructors take an ArcEntityStep as parent.
      return (ArcEntityStep) getParent();
   }
}
