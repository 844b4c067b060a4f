package com.zallerix.share.util;

import java.time.Duration;

public class TimeUtils {

	/**
	 * Formats a duration as seconds with milliseconds, e.g. "1.042s".
	 */
	public static String formatDuration(Duration duration) {
		return "%d.%03ds".formatted(duration.toSeconds(), duration.toMillisPart());
	}
}
