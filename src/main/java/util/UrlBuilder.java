package util;

/**
 * Small helpers MainActivity uses for store links and the sensor low-pass filter.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static String buildUrl(String prefix, String id) {
        return prefix + id;
    }

    public static String buildUrlWithSuffix(String prefix, String id, String suffix) {
        return prefix + id + suffix;
    }

    // One low-pass step: moves from base by alpha of the gap between value and previous.
    public static float lowPassStep(float value, float previous, float alpha, float base) {
        return base + alpha * (value - previous);
    }
}
