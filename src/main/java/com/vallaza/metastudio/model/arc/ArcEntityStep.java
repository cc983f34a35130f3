/*
 * Models one step of an arc entity: a step definition referenced by id, an optional interim and
 * entity table, an update subset id, an enabled flag and an executable name, plus an ordered list
 * of step parameters. Each constructor registers the new step with its parent ArcEntity through
 * addStep. Parameters are loaded lazily by loadDependents through the shared ArcDbEntityStepParam
 * loader, and each ArcEntityStepParam adds itself to this step when it is constructed. Removed
 * parameters are flagged deleted and kept aside until save2Db writes the step, its changed
 * parameters and the deleted ones. Persistence for every step goes through one ArcDbEntityStep,
 * created on first use.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbEntityStep;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class ArcEntityStep extends OrderedChangeableObject
{
   // private entity setup step specific variables.
   private boolean                    areDependentsLoaded = false;
   /**
    * Shared by all steps; getArcDbStep creates it on the first call and returns the same object
    * afterwards.
    */
   private static ArcDbEntityStep     gobjArcDbStep       = null;
   /**
    * Stays null until the first addStepEntityParam or setStepEntityParams call, so
    * getStepEntityParams can return null.
    */
   private ArrayList<ArcEntityStepParam> stepParams;    

   /**
    * Holds parameters taken out by removeStepEntityParams until save2Db writes them and resets
    * this field to null.
    */
   private ArrayList<ArcEntityStepParam> deletedArcEntityStepParams;

   private long                         stepId;
   private ArcInterim                   interim;
   private Integer                      updateSubsetId;
   private Boolean                      enabled;
   private String                       executableName;
   private ArcEntityTable               entityTable;
   
  
// =============================Constructors====================================
     
     public ArcEntityStep(ArcEntity parent, int stepOrder)
     {
        // New-step constructor: stepId stays 0 and interim and entityTable stay null until they
        // are set.
        super(parent, stepOrder);

        enabled = Boolean.TRUE;

        // Registration puts this step in the parent's step list, so creating the object is enough
        // to attach it.
        parent.addStep(this);
     }

     /**
      * Load constructor: interim and entity table ids are resolved into objects from the parent's
      * own lists, and a null id leaves the reference null.
      */
     public ArcEntityStep(ArcEntity parent, long id, String name, int stepOrder, long stepId,
        Long interimId, Integer updateSubsetId, Boolean enabled, String executableName,
        Long entityTableId)
     {
         super(parent, id, name, stepOrder);
         this.stepId = stepId;
        
        if (interimId != null)
        {
           this.interim = getObjectById(interimId, 
              parent.getInterims());
        }

        if (entityTableId != null)
        {
             // The search covers all entity tables connected to the parent entity, not only those
             // of this step's interim.
             entityTable = getObjectById(entityTableId, 
                parent.getAllConnectedEntityTables());
        }

         this.updateSubsetId = updateSubsetId;
         this.enabled = enabled;
         this.executableName = executableName;
      
         // Registration comes last, so the parent receives a step whose fields are already filled
         // in.
         parent.addStep(this);
     }

// =============================Methods====================================

     public ArcEntity getParentArcEntity()
     {
         return (ArcEntity)getParent();
     }

     /**
      * Clone this object under the given parent, resolving its interim and
      * entity table against the clone parent.
      * 
      * @param cloneParent Parent of clone object.
      */
     public ArcEntityStep clone(ArcEntity cloneParent)
        throws MetaException
     {
        // The short constructor registers the copy under cloneParent and defaults enabled to true;
        // the assignments below then overwrite that with this step's values.
        ArcEntityStep clonedStep = new ArcEntityStep(cloneParent, getOrder());
        clonedStep.setName(getName());
        clonedStep.setDescription(getDescription());

        clonedStep.stepId = this.stepId;
        clonedStep.updateSubsetId = this.updateSubsetId;
        clonedStep.enabled = this.enabled;
        clonedStep.executableName = this.executableName;

        // Match the interim by name and description when a description is present.
        if(interim != null && interim.getDescription() != null)
        {
           // Example: an interim named "I1" with description "d" matches only an interim of
           // cloneParent named "I1" with description "d"; with a null description, any interim
           // named "I1" matches.
           clonedStep.interim = interim == null ? null :
                   ModelObject.getObjectByNameDesc(
                   interim.getName(), interim.getDescription(), cloneParent.getInterims());
        }else{
           clonedStep.interim = interim == null ? null :
              ModelObject.getObjectByName(
              interim.getName(), cloneParent.getInterims());
        }
        
        // Try to get it from the cloned arc entity we just made.
        if (entityTable == null)
        {
           clonedStep.entityTable = null;
        }
        else
        {
           // First attempt: match the original entity table and its schema name among the tables
           // held directly by cloneParent.
           clonedStep.entityTable = cloneParent.getEntityTableByObjLocal(entityTable, 
              entityTable.getSchemaName());
        
            // If we didn't find the entity table directly under cloneParent then 
            // try again using the interim this step uses, if any.
            if (clonedStep.entityTable == null && clonedStep.interim != null)
            {
               // This lookup also requires the same order as the original table, so a same-named
               // table at a different order is not matched, and the field can still end up null.
               clonedStep.entityTable = ArcEntityTable.getEntityTableByObj(
                  entityTable, 
                  entityTable.getSchemaName(),
                  clonedStep.interim.getEntityTables());
            }
        } 

        return clonedStep;
     }

     public static ArcDbEntityStep getArcDbStep()
     {
        // Lazy creation: the same loader object serves every step from then on.
        if (gobjArcDbStep == null)
           gobjArcDbStep = new ArcDbEntityStep();

        return gobjArcDbStep;
     }

     @Override
     public DbObject getDbObject()
     {
         return getArcDbStep();
     }

     @Override
     public void loadDependents()
        throws MetaException
     {
         // The flag makes the database load run at most once per step object; later calls return
         // without reloading.
         if (!areDependentsLoaded )
         {
             // Fill StepEntityParam object
             ArcEntityStepParam.getArcDbEntityStepParam().load(this);
             areDependentsLoaded = true;
         }
     }

     public ArcStep getStep()
        throws MetaException
     {
        // The definition is looked up by id on every call; nothing is cached in this object.
        return ArcStep.getStepById(stepId);
     }

     public void setStep(ArcStep step)
     {
        // The step takes the definition's int id and its name, so the step's name follows the
        // chosen definition.
        stepId = step.getIdAsInt();
        setName(step.getName());
     }

     public long getStepId()
     {
        return stepId;
     }
   

     public ArcEntityTable getEntityTable()
     {
        return entityTable;
     }

     public void setEntityTable(ArcEntityTable entityTable)
     {
        this.entityTable = entityTable;
     }
   
     public Boolean isEnabled()
     {
        return enabled;
     }

 
     public void setEnabled(boolean enabled)
     {
        this.enabled = enabled;
     }

     public String getExecutableName()
     {
        return executableName;
     }

     public void setExecutableName(String executableName)
     {
        this.executableName = executableName;
     }

     public ArcInterim getInterim()
     {
        return interim;
     }

 
     public void setInterim(ArcInterim interim)
     {
        this.interim = interim;
     }

 
     public Integer getUpdateSubsetId()
     {
        return updateSubsetId;
     }
      
     public void setUpdateSubsetId(Integer updateSubsetId)
     {
        this.updateSubsetId = updateSubsetId;
     }
    
     public List<ArcInterim> getAllInterimTables() throws MetaException
     {
         // Interims belong to the parent entity, so every step of that entity sees the same list.
         return getParentArcEntity().getInterims();
     }

     /**
      * Returns an empty list of entity table names.
      */
     public ArrayList<String> getAllEntityTableNames()
     {
         return new ArrayList<String>();
     }

     
     /**
         * Sets the Display Order
         * 
         * @param iintOrder.
         */
        public void setStepOrder(int iintOrder)
        {
           // Step order is the inherited order value; getStepOrder reads the same value.
           setOrder(iintOrder);
        }

        /**
         * Gets the  Order
         * 
         * .
         */
        public int getStepOrder()
        {
           return (getOrder());
        }
        
        /**
         * Adds the  entity step param
         * 
         * @param lobjStep.
         */
        public void addStepEntityParam (
           ArcEntityStepParam lobjStep)
        {
           if (stepParams == null)
           {
              stepParams = new ArrayList<ArcEntityStepParam>();
           }
           stepParams.add(lobjStep);
        }

        /**
         * Gets the  ArcEntityStepParams
         * 
         * @return ArrayList<ArcEntityStepParam>  List.
         */
        public ArrayList<ArcEntityStepParam> getStepEntityParams()
        {
           return (stepParams);
        }
        
      public void setStepEntityParams(ArrayList<ArcEntityStepParam> stepParams)
      {
         this.stepParams = stepParams;
      }
        
        /**
         * Removes step entity params.
         * @param index the index of the step param to remove.
         */
        public void removeStepEntityParams(int index)
        {
            if (deletedArcEntityStepParams == null)
            {
               deletedArcEntityStepParams = new ArrayList<ArcEntityStepParam>();
            }

            // Removing shifts later parameters down by one, so the index must refer to the current
            // list; the removed parameter is flagged deleted and kept so save2Db can remove it
            // from the database.
            ArcEntityStepParam arcEntityStepParam = 
               stepParams.remove(index);
            deletedArcEntityStepParams.add(arcEntityStepParam);
            arcEntityStepParam.setDeleted();
        }

        public ArcEntity getParentArcEnity()
        {
           return (ArcEntity) getParent();
        }
        
   @Override
   public void save2Db()
         throws MetaException
   {
      // An invalid step is not written, and neither are its parameters or pending deletions.
      if (!isValid())
      {
         return;
      }
      
      // Read before the step itself is saved; this value alone decides whether the parameter lists
      // are written afterwards.
      boolean hasChangedChildren = hasChangedChildren();
      super.save2Db();

      if (hasChangedChildren)
      {
         // Changed parameters are written first, then the deleted ones.
         saveChangedObjects(stepParams);
         saveChangedObjects(deletedArcEntityStepParams);
         // Cleared so the same deletions are not written again on a later save.
         deletedArcEntityStepParams = null;
      }
   }
}
