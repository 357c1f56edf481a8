/*
 * Stand-in for the old linq4j Function1 (net.hydromatic.linq4j.function.Function1), a function of
 * one argument: the same interface as Apache Calcite's
 * org.apache.calcite.linq4j.function.Function1, which it extends, so that
 * net.hydromatic.linq4j.Enumerable can hand it to Calcite's linq4j unchanged.
 */
package net.hydromatic.linq4j.function;

public interface Function1<T0, R> extends org.apache.calcite.linq4j.function.Function1<T0, R> {
}
