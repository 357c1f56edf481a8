/*
 * Stand-in for the old linq4j query sequence (net.hydromatic.linq4j.Enumerable): a thin wrapper
 * round an Apache Calcite linq4j Enumerable, which does the work, offering the operators the app
 * uses: where, select, groupBy, orderBy, count, sum, min, max, foreach and toList.
 */
package net.hydromatic.linq4j;

import net.hydromatic.linq4j.function.BigDecimalFunction1;
import net.hydromatic.linq4j.function.DoubleFunction1;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.IntegerFunction1;
import net.hydromatic.linq4j.function.Predicate1;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class Enumerable<T> implements Iterable<T> {

	final org.apache.calcite.linq4j.Enumerable<T> delegate;

	Enumerable(org.apache.calcite.linq4j.Enumerable<T> delegate) {
		this.delegate = delegate;
	}

	public Enumerable<T> where(Predicate1<T> predicate) {
		return new Enumerable<T>(delegate.where(predicate));
	}

	public <R> Enumerable<R> select(Function1<T, R> selector) {
		return new Enumerable<R>(delegate.select(selector));
	}

	/** Groups the elements by key. */
	public <K> Enumerable<Grouping<K, T>> groupBy(Function1<T, K> keySelector) {
		org.apache.calcite.linq4j.Enumerable<org.apache.calcite.linq4j.Grouping<K, T>> groups =
				delegate.groupBy(keySelector);
		return new Enumerable<Grouping<K, T>>(groups.select(
				new org.apache.calcite.linq4j.function.Function1<org.apache.calcite.linq4j.Grouping<K, T>, Grouping<K, T>>() {
					@Override
					public Grouping<K, T> apply(org.apache.calcite.linq4j.Grouping<K, T> group) {
						return new Grouping<K, T>(group);
					}
				}));
	}

	/** Sorts by key, ascending; elements with equal keys keep their order. */
	@SuppressWarnings("rawtypes")
	public <K extends Comparable> Enumerable<T> orderBy(Function1<T, K> keySelector) {
		return new Enumerable<T>(delegate.orderBy(keySelector));
	}

	public int count() {
		return delegate.count();
	}

	public int sum(IntegerFunction1<T> selector) {
		return delegate.sum(selector);
	}

	public double sum(DoubleFunction1<T> selector) {
		return delegate.sum(selector);
	}

	public BigDecimal sum(BigDecimalFunction1<T> selector) {
		return delegate.sum(selector);
	}

	public double min(DoubleFunction1<T> selector) {
		return delegate.min(selector);
	}

	public double max(DoubleFunction1<T> selector) {
		return delegate.max(selector);
	}

	/** Applies the function to each element in turn; gives the last result, or null if empty. */
	public <R> R foreach(Function1<T, R> function) {
		return delegate.foreach(function);
	}

	public List<T> toList() {
		return delegate.toList();
	}

	@Override
	public Iterator<T> iterator() {
		return delegate.iterator();
	}
}
