/*
 * Copies a collection into an insertion-ordered backing set and exposes it read-only. Lookups,
 * equality and hashing come from the inherited set methods, which work only through the iterator
 * and size shown here. All mutation, including removal through an iterator, ends in an exception.
 */
package com.zallerix.share.util.immutable;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A set built from a collection, in its order; every mutator throws
 * {@link ImmutableCollectionException}.
 */
public class ImmutableSet<E> extends AbstractSet<E> {

	private final Set<E> elements;

	public ImmutableSet(Collection<? extends E> elements) {
		// The copy keeps the first-seen order and drops duplicates, so [a, b, a] becomes [a, b].
		// Later changes to the source collection do not reach this set.
		this.elements = new LinkedHashSet<>(elements);
	}

	@Override
	public Iterator<E> iterator() {
		var iterator = elements.iterator();
		// Traversal passes through to the backing iterator, but its remove is blocked so no caller
		// can change the backing set this way.
		return new Iterator<E>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public E next() {
				return iterator.next();
			}

			@Override
			public void remove() {
				throw new ImmutableCollectionException();
			}
		};
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public boolean add(E e) {
		throw new ImmutableCollectionException();
	}

	@Override
	public boolean remove(Object o) {
		throw new ImmutableCollectionException();
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		throw new ImmutableCollectionException();
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new ImmutableCollectionException();
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new ImmutableCollectionException();
	}

	@Override
	public boolean removeIf(Predicate<? super E> filter) {
		throw new ImmutableCollectionException();
	}

	@Override
	public void clear() {
		throw new ImmutableCollectionException();
	}
}
