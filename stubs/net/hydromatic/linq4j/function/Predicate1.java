/*
 * Stand-in for the old linq4j Predicate1 (net.hydromatic.linq4j.function.Predicate1), a test of
 * one argument: the same interface as Apache Calcite's
 * org.apache.calcite.linq4j.function.Predicate1, which it extends, so that
 * net.hydromatic.linq4j.Enumerable can hand it to Calcite's linq4j unchanged.
 */
package net.hydromatic.linq4j.function;

public interface Predicate1<T0> extends org.apache.calcite.linq4j.function.Predicate1<T0> {
}
