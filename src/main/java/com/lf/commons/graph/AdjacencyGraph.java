package com.lf.commons.graph;

import com.lf.commons.core.CommonsCore;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

/**
 * <p>
 * Representation of a non-weighted graph using an adjacency list.
 * </p>
 */

public class AdjacencyGraph {

    /**
     * Keys are vertices and values are their adjacency arrays; a vertex added twice keeps only its
     * last array here.
     */
    protected Hashtable adjacency = new Hashtable(0);
    /**
     * Holds vertices in insertion order, so the iteration order of the graph walks is stable; a
     * vertex added twice appears twice.
     */
    protected Vector vertices = new Vector(0);

    /* Methods */

    /**
     * <p>
     * Redefined method to handle removing elements of adjacency.
     * </p>
     */
    protected void finalize() throws Throwable
    {
        // call the original implementation
        super.finalize();
        // remove all elements
        adjacency.clear();
        vertices.removeAllElements();
    }

    /* Interface */


    /**
     * <p>
     * Adds this entry to the list of adjacency lists representing the graph.
     * </p>
     *
     * @param	vertex The vertex the adjacency list belongs to
     * @param	vAdjList An array of adjacent vertices
     *
     * @see #getAdjacent( Object )
     */
    public void addAdjacency(Object vertex, Object[] vAdjList)
    {
        // Both are required: the table rejects null keys and values, and the walks below
        // dereference every adjacency array.
        if (vertex == null || vAdjList == null)
            throw new NullPointerException();

        // Directly add the entry to the adjacency list
        adjacency.put(vertex, vAdjList);
        // Recorded even when the vertex was already present, so duplicates show up in
        // getAllVertices and are walked again.
        vertices.addElement(vertex);
    }

    /**
     * <p>
     * Gets an array of adjacent vertices which can be reached
     * directly from the given vertex.
     * </p>
     *
     * @param	vertex
     *          The vertex of which the adjacents shall be returned.
     *
     * @return	Array of adjacents or a null pointer if the vertex is
     *          not found in the graph.
     *
     * @see #addAdjacency( Object, Object[] )
     */
    public Object[] getAdjacent(Object vertex)
    {
        // get the adjacency list
        return (Object[]) adjacency.get(vertex);
    }

    /**
     * Returns a new array in insertion order; changes to it do not touch the graph.
     */
    public Object[] getAllVertices()
    {
        int nSize = vertices.size();
        Object[] verticesNew = new Object[nSize];

        for (int i = 0; i < nSize; i++)
            verticesNew[i] = vertices.elementAt(i);

        return verticesNew;
    }

    /**
     * <p>
     * Returns a vector of all vertices which are part of a cycle.
     * </p>
     *
     * @return	The vertices which are part of a cycle as Vector
     *
     * @see	#getOrder( boolean )
     */
    public Vector findCycleVertices()
    {
        // Reused as the visited set for each start vertex and cleared after each walk.
        Vector cycleVertices = new Vector(0);

        Vector mandatoryTables = new Vector(0);
        for (Iterator vi = vertices.iterator(); vi.hasNext(); ) {
            Object v = vi.next();
            // A start vertex is added once for each edge that leads back to it, so the result can
            // hold duplicates; a self loop counts as a cycle.
            this.collectCycles(v, v, cycleVertices, mandatoryTables);
            cycleVertices.removeAllElements();
        }
        return mandatoryTables;
    } // End of #findCycleVertices()

    /**
     * <p>
     * Helper method that walks depth-first from the current vertex and adds
     * the start vertex to the result each time it is reached again.
     * </p>
     *
     * @param	startVertex
     * 	    The vertex the walk started at.
     * @param	currentVertex
     * 	    The vertex which is currently inspected.
     * @param	visitedVertices
     * 	    The vertices visited so far.
     * @param	mandatoryTables
     * 	    The vector collecting the vertices which are part of a cycle.
     *
     * @see	#findCycleVertices()
     */
    private void collectCycles(Object startVertex, Object currentVertex,
            Vector visitedVertices, Vector mandatoryTables)
    {
        visitedVertices.addElement(currentVertex);

        // A vertex without an adjacency list of its own (an unresolved table) has no neighbours.
        Object[] adjacent = (Object[]) adjacency.get(currentVertex);
        for (int i = 0; adjacent != null && i < adjacent.length; i++)
        {
            // Identity comparison, so only the very same object closes a cycle, not an equal one.
            if (adjacent[i] == startVertex)
                mandatoryTables.addElement(startVertex);

            // if the current node has not been visited, call recursively
            if (!visitedVertices.contains(adjacent[i]))
                this.collectCycles(startVertex, adjacent[i],
                        visitedVertices, mandatoryTables);
        }
    } // End of #collectCycles()

    /**
     * <p>
     * Returns all vertices in depth-first post order, so that each vertex
     * follows the vertices it is adjacent to.
     * </p>
     *
     * @param	useCycleVertices
     *          <code>true</code> to return the order as found,
     *          <code>false</code> to return it reversed
     *
     * @return	The ordered vertices as Vector
     *
     * @see	#findCycleVertices()
     */
    public Vector getOrder(boolean useCycleVertices)
    {
        // Doubles as the visited set and the result; contains is a linear scan, so ordering is
        // quadratic in the number of vertices.
        Vector root = new Vector(0);

        // visit every vertex which has not been ordered yet
        for (Iterator ai = vertices.iterator(); ai.hasNext(); ) {
            Object v = ai.next();
            // Skipping vertices already placed keeps each vertex in the result exactly once.
            if (!root.contains(v))
                this.visit(v, root, new Vector(0));
        }

        // insert at index 0 if the list shall not be used as it is
        if (!useCycleVertices)
        {
            int nSize = root.size();
            Vector reverse = new Vector(nSize);

            // Inserting each element at index 0 reverses the order, e.g. [A, B, C] becomes [C, B,
            // A].
            for (int i = 0; i < nSize; i++)
                reverse.insertElementAt(root.elementAt(i), 0);

            root.removeAllElements();
            root = reverse;
        }

        return root;
    } // End of #getOrder()


    private void visit(Object v, Vector vCycle, Vector vVisiting)
    {
        // The vertex is added only after all its neighbours; the vertices on the current path are
        // remembered so a cycle ends the walk instead of recursing forever. A vertex without an
        // adjacency list of its own (an unresolved table) has no neighbours.
        vVisiting.addElement(v);
        Object[] adjacent = (Object[]) adjacency.get(v);
        for (int i = 0; adjacent != null && i < adjacent.length; i++) {
            Object n = adjacent[i];
            if (!vCycle.contains(n) && !vVisiting.contains(n))
            {
                visit(n, vCycle, vVisiting);
            }
        }
        vCycle.addElement(v);
    } // End of #visit()

    /**
     * <p>
     * Prints, in addition to the number of adjacency
     * lists of the given graph, all vertices and their
     * adjacent vertices.
     * </p>
     */
    public void printAdjacency()
    {
        // Counting starts at 1 for the printed list numbers.
        int nCount = 1;
        // print readable format of the graph
        CommonsCore.logWithPrefix(Level.CONFIG, "Number of adjacency lists: " +
                adjacency.size());
        // Hashtable key order is not insertion order, so the printed order may differ from
        // getAllVertices.
        for (Iterator ki = adjacency.keys().asIterator(); ki.hasNext(); ) {
            Object o = ki.next();
            Object[] list = (Object[]) adjacency.get(o);
            CommonsCore.logWithPrefix(Level.CONFIG, nCount + ": " + o.toString());
            for (Object itemToPrint : list) {
                CommonsCore.logWithPrefix(Level.CONFIG, "-----> " +
                        itemToPrint.toString());
            }
            nCount++;
        }
    } // End of #printAdjacency()

} // end of class com.lf.commons.graph.AdjacencyGraph
