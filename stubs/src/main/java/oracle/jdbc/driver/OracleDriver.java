/*
 * Stand-in (stubs/): the older class name of the Oracle thin driver, named by the 8i entry of
 * AMDBKnowledgeBase; same work as oracle.jdbc.OracleDriver (hands on to the H2 stand-in server),
 * which registers itself when this class is loaded.
 */
package oracle.jdbc.driver;

public class OracleDriver extends oracle.jdbc.OracleDriver {
}
