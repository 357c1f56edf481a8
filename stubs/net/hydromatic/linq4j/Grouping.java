/*
 * Stand-in for the old linq4j group (net.hydromatic.linq4j.Grouping): the elements that share a
 * key, wrapping an Apache Calcite linq4j Grouping.
 */
package net.hydromatic.linq4j;

public class Grouping<K, V> extends Enumerable<V> {

	private final K mKey;

	Grouping(org.apache.calcite.linq4j.Grouping<K, V> group) {
		super(group);
		mKey = group.getKey();
	}

	public K getKey() {
		return mKey;
	}
}
