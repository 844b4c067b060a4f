package com.zallerix.share.util.immutable;

/**
 * Thrown when an attempt to modify any of the many unmodifiable
 * collection views this library produces.
 */
public class ImmutableCollectionException extends UnsupportedOperationException {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so only this package can throw it; code elsewhere can only catch it.
     */
    ImmutableCollectionException() {
        super("Illegal attempt to modify an immutable collection");
    }
}
