package com.zallerix.share.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public class CollectionsUtils {

	/**
	 * A new map with the entries of both; where a key is in both, the second map's value wins.
	 */
	public static <K, V> Map<K, V> mapMerge(Map<K, V> first, Map<K, V> second) {
		var result = new HashMap<K, V>(first);
		result.putAll(second);
		return result;
	}

	/**
	 * The first element of the collection that matches the predicate, if any.
	 */
	public static <T> Optional<T> find(Collection<T> collection, Predicate<? super T> predicate) {
		return collection.stream().filter(predicate).findFirst();
	}
}
