/*
 * Declares string preference reads with a fallback value and string writes. The nested helper
 * serves calls that left the fallback out, substituting an empty string.
 */
package nl.valraro.wmtlive.api;

public interface PrefsStore {

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    final class DefaultImpls {
        // Uses "" as defaultValue when bit 1 of mask is set
        public static String getString$default(PrefsStore prefsStore, String key, String defaultValue, int mask, Object handler) {
            // A non-null handler signals a super call, which this helper always rejects.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getString");
            }
            return prefsStore.getString(key, (mask & 2) != 0 ? "" : defaultValue);
        }
    }

}
