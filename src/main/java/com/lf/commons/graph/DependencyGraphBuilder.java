package com.lf.commons.graph;

import com.lf.commons.db.exchange.DBTableDef;
import com.lf.commons.util.UnresolvedTable;

import java.beans.Beans;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>
 * Creates a graph structure out of a Vector of <code>DBTableDef</code>s.<br>
 * The result is an <code>AdjacencyGraph</code> where each adjacency
 * of a table represents all the tables references via an imported foreign key
 * constraint.
 * </p>
 *
 * @see com.lf.commons.graph.AdjacencyGraph
 */

public class DependencyGraphBuilder {

    /**
     * <p>
     * Always throws an <code>InstantiationException</code> outside
     * of design time, as this class must never be instantiated.
     * </p>
     */
    public DependencyGraphBuilder()
            throws InstantiationException
    {
        // Static helper only; the constructor is usable only inside a bean builder at design time.
        super();
        // do not allow instances of this class outside design time
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * <p>
     * Tries to build a graph from the values of the Vector.
     * See class description about the way this is done.
     * </p>
     */
    public static AdjacencyGraph buildGraph(Vector tables)
    {
        // Every element must be a DBTableDef, otherwise the cast below throws ClassCastException.
        if (tables == null)
            throw new NullPointerException();

        AdjacencyGraph g = new AdjacencyGraph();

        DBTableDef t;
        String[] refColumns;
        Properties fk;
        DBTableDef foundTable;
        // Builds the adjacency list by reading every table
        Object[] adjacency;
        for (Iterator ti = tables.iterator(); ti.hasNext(); ) {
            t = (DBTableDef) ti.next();
            refColumns = t.getFKColumns();
            // One slot per foreign key column, so a table referencing the same table through two
            // columns gets that table twice.
            adjacency = new Object[refColumns.length];
            for (int fki = 0; fki < refColumns.length; fki++) {
                // read the information about the pointer
                fk = (Properties) t.cacheFKByColumn.get(refColumns[fki]);
                // build the id of the referenced table
                String refTable = DBTableDef.createTableID(
                        fk.getProperty("PKTABLE_CAT"),
                        fk.getProperty("PKTABLE_SCHEM"),
                        fk.getProperty("PKTABLE_NAME"));
                // try to locate the table in the given list
                foundTable = null;
                // Linear lookup by table id for each key, so building is quadratic in the number
                // of tables.
                for (Iterator dti = tables.iterator(); dti.hasNext(); ) {
                    DBTableDef dt = (DBTableDef) dti.next();
                    // Matches on toString, so it relies on a DBTableDef printing the same id that
                    // createTableID builds.
                    if (dt.toString().equals(refTable))
                    {	// if found, leave the loop so that the right table is known
                        // The first match wins if several tables print the same id.
                        foundTable = dt;
                        break;
                    }
                }
                /* If the table is not found, the reference points to a table
                 *  not contained in the given list. It is kept as an unresolved
                 *  table instead of throwing an exception.
                 */
                if (foundTable != null)
                    adjacency[fki] = foundTable;
                else
                    adjacency[fki] = new UnresolvedTable(refTable, null);
            }
            // add the new adjacency list to the graph
            g.addAdjacency(t, adjacency);
        }
        return g;
    } // End of #buildGraph()

} // End of class
