/*
 * A record pairing two values of any types, read as _1 and _2.
 */
package com.zallerix.share.util.tuples;

public record Tuple2<A, B>(A _1, B _2) implements Tuple {

}
