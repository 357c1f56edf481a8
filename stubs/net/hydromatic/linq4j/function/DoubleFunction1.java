/*
 * Stand-in for the old linq4j DoubleFunction1 (net.hydromatic.linq4j.function.DoubleFunction1), a
 * function of one argument giving a double: the same interface as Apache Calcite's
 * org.apache.calcite.linq4j.function.DoubleFunction1, which it extends, so that
 * net.hydromatic.linq4j.Enumerable can hand it to Calcite's linq4j unchanged.
 */
package net.hydromatic.linq4j.function;

public interface DoubleFunction1<T0> extends org.apache.calcite.linq4j.function.DoubleFunction1<T0> {
}
