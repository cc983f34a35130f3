/*
 * Models a security element type that belongs to a ProductFamily, with a lov id, and persists
 * through one shared DbSecurityElementType. The parent-only constructor fills in fixed default
 * values, and both constructors register the object with the parent.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbSecurityElementType;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class SecurityElementType extends ChangeableObject {

  private static DbSecurityElementType gobjDb; // loaded once not repeatedly for each element
  private long lovId;

  public SecurityElementType(ProductFamily parent) {
    super(parent);
    setDefaultValues();
    parent.addSecurityElementType(this);
  }

  public SecurityElementType(ProductFamily parent, long id, String code, String description, long lovId) {
    super(parent, id, code, description);
    this.lovId = lovId;
    parent.addSecurityElementType(this);
  }

  private void setDefaultValues() {
    // Defaults for a newly created type: the name CUSTOM_APP, the description Custom App and lov
    // id 27.
    setName("CUSTOM_APP");
    setDescription("Custom App");
    setLovId(27);
  }

  @Override
  public void loadDependents() throws MetaException {
  }

  @Override
  public DbObject getDbObject() {
    return getDbSecurityElementType();
  }

  public static DbSecurityElementType getDbSecurityElementType() {
    if (gobjDb == null) {
      gobjDb = new DbSecurityElementType();
    }
    return gobjDb;
  }

  public long getLovId() {
    return lovId;
  }

  public void setLovId(long lovId) {
    this.lovId = lovId;
  }

  @Override
  public String toString() {
    return getDescription();
  }

}
