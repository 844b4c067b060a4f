package com.zallerix.share;

/**
 * Shared constant values. SVE_NAME and the content type string are plain literals read by name
 * wherever needed.
 */
public interface Constants {

    String SVE_NAME = "$STATE_VISIT";
    String HTTP_HEADER_CONTENT_TYPE = "text/plain; charset=utf-8";

    /**
     * HTTP header key carrying the server timer.
     */
    String HTTP_HEADER_SERVER_TIMIER = "Variant-Timer";

    /**
     * Date-time format used by the logger.
     */
    String LOGGER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";

}
