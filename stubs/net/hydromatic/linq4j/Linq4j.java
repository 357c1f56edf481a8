/*
 * Stand-in for the old linq4j entry class (net.hydromatic.linq4j.Linq4j), a thin layer over
 * Apache Calcite's linq4j (org.apache.calcite.linq4j.Linq4j), which does the work.
 */
package net.hydromatic.linq4j;

public class Linq4j {

	private Linq4j() {
	}

	/** The elements of a list or other collection, to query. */
	public static <T> Enumerable<T> asEnumerable(Iterable<T> iterable) {
		return new Enumerable<T>(org.apache.calcite.linq4j.Linq4j.asEnumerable(iterable));
	}
}
