package com.vallaza.metastudio.model;

/**
 * Changeable object that sorts by its order number instead of by name.
 */
public abstract class OrderedChangeableObject extends ChangeableObject {

    /**
     * Defaults to 0 unless a constructor sets it.
     */
    private int order = 0;

    /**
     * Constructor, with
     * @param   parent parent ModelObject
     * @param   id id within database, if not set, it is created and maintained
     * by the corresponding dbObject
     * @param   name name
     * @param   order order
     */
    public OrderedChangeableObject(ModelObject parent, long id, String name,
                                   int order) {
        super(parent, id, name);
        this.order = order;
    }

    /**
     * Constructor, with
     * @param   parent parent ModelObject
     * @param   id id within database, if not set, it is created and maintained
     * by the corresponding dbObject
     * @param   name name
     * @param   description description
     * @param   order order
     */
    public OrderedChangeableObject(ModelObject parent, long id, String name,
                                   String description, int order) {
        super(parent, id, name, description);
        this.order = order;
    }

    /**
     * Constructor, with
     * @param   parent parent ModelObject
     * @param   name name
     * @param   description description
     * @param   order order
     */
    public OrderedChangeableObject(ModelObject parent, String name,
                                   String description, int order) {
        super(parent, name, description);
        this.order = order;
    }

    /**
     * Constructor, with
     * @param   parent parent ModelObject
     * @param   order order
     */
    public OrderedChangeableObject(ModelObject parent, int order) {
        super(parent);
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
  * Compares the order, so that the collection is sorted from 0 to n.
  * @param   o ModelObject to compare.
  * @return int
  */
 public int compareTo(Object o) {
     if (o instanceof OrderedChangeableObject) {
         // Ascending order. For example, order 2 against order 5 gives -3, so 2 sorts first.
         return order - ( (OrderedChangeableObject) o).getOrder();
     }
     else {
         // Comparing with any other ModelObject throws, so a list must not mix the two kinds.
         throw new ClassCastException("Not an OrderedChangeableObject!");
     }
 }


}
