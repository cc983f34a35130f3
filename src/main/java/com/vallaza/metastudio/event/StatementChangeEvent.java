package com.vallaza.metastudio.event;

import com.vallaza.metastudio.model.am.SqlStatement;

/**
 * This class is an event to indicate a change in a SqlStatement
 */
public class StatementChangeEvent extends ModelChangeEvent {

    /**
     * Create a new StatementChangeEvent for the given statement
     * stmt -the SqlStatement
     * <p>
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     * <p>
     * excl - the ModelChangeListener that caused the event (null if not known).  This allows event suppression for the property dialogs so that
     * when the dialog fires an event, it is not processed by the dialog itself.
     */
    public StatementChangeEvent(SqlStatement stmt, int type, ModelChangeListener excl) {
        // The parent is taken from the statement at construction. Only listeners registered with
        // EventManager.STATEMENT_TYPE receive this event, via the StatementChangeEvent overload of
        // fireEvent.
        super(stmt, type, excl);
    }

    /**
     * Create a new StatementChangeEvent for the given statement
     * stmt -the SqlStatement
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     */
    public StatementChangeEvent(SqlStatement stmt, int type) {
        super(stmt, type);
    }

    public static String getVersion() throws Exception {
        return "3";
    }
}
