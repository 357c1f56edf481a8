/*
 * Stand-in for the old linq4j IntegerFunction1 (net.hydromatic.linq4j.function.IntegerFunction1),
 * a function of one argument giving an int: the same interface as Apache Calcite's
 * org.apache.calcite.linq4j.function.IntegerFunction1, which it extends, so that
 * net.hydromatic.linq4j.Enumerable can hand it to Calcite's linq4j unchanged.
 */
package net.hydromatic.linq4j.function;

public interface IntegerFunction1<T0> extends org.apache.calcite.linq4j.function.IntegerFunction1<T0> {
}
