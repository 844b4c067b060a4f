package com.zallerix.share.util.tuples;

/**
 * Common supertype of the tuple types.
 */
public sealed interface Tuple permits Tuple2, Tuple3 {

}
