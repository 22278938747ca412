/*
 * Checks DependencyGraphBuilder.buildGraph, which turns table definitions with foreign keys into
 * an AdjacencyGraph. getOrder(true) puts referenced tables before the tables that point at them,
 * and getOrder(false) reverses that. The table helper builds each DBTableDef from Properties, and
 * names() maps an order to strings with String.valueOf. The tests cover a reference to a table
 * missing from the input and a reference cycle.
 */
package com.lf.commons.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.lf.commons.db.exchange.DBTableDef;

/**
 * Foreign-key order of tables: referenced tables come before the tables pointing at them.
 */
class DependencyGraphBuilderTest {

	/**
	 * Builds a definition named by TABLE_NAME with one foreign key per referenced table. The key
	 * column is the lower-cased name plus "_id", so CUSTOMER gives customer_id.
	 */
	private static DBTableDef table(String name, String... references) {
		Properties props = new Properties();
		props.setProperty("TABLE_NAME", name);
		DBTableDef t = new DBTableDef(props);
		for (String ref : references) {
			Properties fk = new Properties();
			fk.setProperty("FKCOLUMN_NAME", ref.toLowerCase() + "_id");
			fk.setProperty("PKTABLE_NAME", ref);
			t.addForeignKey(fk);
		}
		return t;
	}

	/**
	 * Relies on each vertex's toString giving the table name, as the assertions on "ORDERS" and
	 * "D" expect.
	 */
	private static List<String> names(Vector order) {
		return order.stream().map(String::valueOf).toList();
	}

	@Test
	void ordersReferencedTablesFirstAndKeepsUnresolvedTargets() {
		Vector tables = new Vector();
		tables.add(table("ORDERS", "CUSTOMER", "PRODUCT"));
		tables.add(table("CUSTOMER"));
		tables.add(table("PRODUCT", "SUPPLIER")); // SUPPLIER is not in the list
		AdjacencyGraph graph = DependencyGraphBuilder.buildGraph(tables);

		Vector order = graph.getOrder(true);
		Object orders = tables.get(0), customer = tables.get(1), product = tables.get(2);
		// SUPPLIER is not one of the three definitions, yet the graph holds a vertex for it as
		// PRODUCT's first neighbour. That extra vertex is why the order has 4 entries.
		Object supplier = graph.getAdjacent(product)[0];
		assertEquals(4, order.size(), order.toString());
		assertTrue(order.indexOf(customer) < order.indexOf(orders), order.toString());
		assertTrue(order.indexOf(product) < order.indexOf(orders), order.toString());
		assertTrue(order.indexOf(supplier) < order.indexOf(product), order.toString());
		assertTrue(graph.findCycleVertices().isEmpty());
		// reversed: the referencing tables first (the order to delete rows in)
		assertEquals("ORDERS", names(graph.getOrder(false)).get(0));
	}

	@Test
	void cycleIsReportedAndStillOrdered() {
		Vector tables = new Vector();
		tables.add(table("A", "B"));
		tables.add(table("B", "C"));
		tables.add(table("C", "A"));
		tables.add(table("D", "A"));
		AdjacencyGraph graph = DependencyGraphBuilder.buildGraph(tables);

		// A to B to C to A closes a cycle. D points into the cycle but is not on it, so it must
		// not be reported.
		List<String> cycle = names(graph.findCycleVertices());
		assertTrue(cycle.containsAll(List.of("A", "B", "C")) && !cycle.contains("D"), cycle.toString());
		List<String> order = names(graph.getOrder(true));
		assertEquals(4, order.size(), order.toString());
		// D is placed last because it references A and no table references D.
		assertEquals("D", order.get(3));
	}
}
