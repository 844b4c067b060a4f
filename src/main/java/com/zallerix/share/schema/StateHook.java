package com.zallerix.share.schema;

public interface StateHook extends Hook {
    /**
     * @return this hook's associated state.
     */
    State getState();
}
