/*
 * A record holding three values of any types, read as _1, _2 and _3.
 */
package com.zallerix.share.util.tuples;

public record Tuple3<A, B, C>(A _1, B _2, C _3) implements Tuple {

}
