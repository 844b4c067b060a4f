package com.zallerix.share.schema;

import java.util.Optional;

/**
 * Durability of experience targeting and qualification.
 */
public interface TimeToLive {
    /**
     * Returns the time to live policy to qualify the experience.
     */
    Scope getQualificationDurability();

    /**
     * Returns the time to live policy targeting the experience.
     */
    Scope getTargetingDurability();

    /**
     * Durability scopes.
     */
    enum Scope {
        STATE,
        SESSION,
        EXPERIMENT;

        /**
         * Like valueOf, but an unknown or wrongly cased name gives empty instead of throwing; null
         * input still throws from valueOf.
         */
        public static Optional<Scope> valueOfOpt(String string) {
            try {
                return Optional.of(Scope.valueOf(string));
            } catch (IllegalArgumentException e) {
                return Optional.empty();
            }
        }
    }

    /**
     * Default: session scope for both targeting and qualification.
     */
    TimeToLive Default = new TimeToLive() {
        @Override
        public Scope getTargetingDurability() {
            return Scope.SESSION;
        }

        @Override
        public Scope getQualificationDurability() {
            return Scope.SESSION;
        }
    };
}
