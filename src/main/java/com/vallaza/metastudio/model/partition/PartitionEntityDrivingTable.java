package com.vallaza.metastudio.model.partition;

/**
 * Plain holder for one driving table of a partition entity: ids, the meta table's name and alias,
 * and an interim processing flag. It has no behaviour and no checks.
 */
public class PartitionEntityDrivingTable
{
    
    
    
    /**
     * Boxed so it can stay null until set, unlike the primitive ids below, which read as 0 when
     * unset.
     */
    private Long entityId ;
    
    /** The entity table Id. **/
    private long entityTableId ;
    
    /** The meta table Id. **/
    private long metaTableId ;
    
    /** The meta table Name. **/
    private String metaTableName ;
    
    /** The meta table Alias. **/
    private String metaTableAlias;

    /** The driving table Id. **/
    private long drivingTableId ;    

    
    
    /**
     * Kept as a string. The setter stores any value, including null, without checking it against
     * yes or no.
     */
    private String useInterimProcessingYesNo;
    

   /**
    * Gets the entity Id.
    * @return the entity Id.
    **/
    public Long getEntityId()
    {
        return entityId;
    }


    
    /**
     * Sets the entity Id.
     * @param entityId entity Id.
     **/
    public void setEntityId(Long entityId)
    {
        this.entityId = entityId;
    }



   /**
    * Gets the entity Table Id.
    * @return the entity table Id.
    **/
    public long getEntityTableId()
    {
        return entityTableId;
    }


    
    /**
     * Sets the entity Table Id.
     * @param entityTableId entity table Id.
     **/
    public void setEntityTableId(long entityTableId)
    {
        this.entityTableId = entityTableId;
    }
    /**
     * Gets the meta Table Id.
     * @return the meta table Id.
     **/
     public long getMetaTableId()
     {
         return metaTableId;
     }


     
     /**
      * Sets the meta Table Id.
      * @param metaTableId meta table Id.
      **/
     public void setMetaTableId(long metaTableId)
     {
         this.metaTableId = metaTableId;
     }
     /**
      * Gets the meta Table Name.
      * @return the meta table Name.
      **/
      public String getMetaTableName()
      {
          return metaTableName;
      }


      
      /**
       * Sets the meta Table Name.
       * @param metaTableName meta table Name.
       **/
      public void setMetaTableName(String metaTableName)
      {
          this.metaTableName = metaTableName;
      }

      
      
      /**
       * Gets the meta Table Alias.
       * @return the meta table Alias.
       **/
       public String getMetaTableAlias()
       {
           return metaTableAlias;
       }


       
       /**
        * Sets the meta Table Alias.
        * @param metaTableAlias meta table Alias.
        **/
       public void setMetaTableAlias(String metaTableAlias)
       {
           this.metaTableAlias = metaTableAlias;
       }


    /**
     * Gets the driving Table Id.
     * @return the driving table Id.
     **/
     public long getDrivingTableId()
     {
         return drivingTableId;
     }


     
     /**
      * Sets the Driving Table Id.
      * @param drivingTableId driving table Id.
      **/
     public void setDrivingTableId(long drivingTableId)
     {
         this.drivingTableId = drivingTableId;
     }      



     /**
      * Gets the use Interim Processing Flag.
      * @return the useInterimProcessingYesNo.
      **/
      public String getUseInterimProcessingYesNo()
      {
          return useInterimProcessingYesNo;
      }


      
      /**
       * Sets the Use Interim Processing Flag.
       * @param useInterimProcessingYesNo the use interim processing flag.
       **/
      public void setUseInterimProcessingYesNo(String useInterimProcessingYesNo)
      {
          this.useInterimProcessingYesNo = useInterimProcessingYesNo;
      }           
}
