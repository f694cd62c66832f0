/*
 * Stores string values in a private SharedPreferences file: reads go straight to getString, while
 * each write is wrapped in a PutStringAction and run by edit, which opens an editor, lets the
 * action stage its change and then applies it.
 */
package nl.valraro.wmtlive.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import nl.valraro.wmtlive.api.PrefsStore;

/**
 * A wrapper for shared preferences.
 *
 */
public final class SharedPreferencesRepository implements PrefsStore {

    public static final Companion Companion = new Companion(null);

    private final SharedPreferences preferences;

    public SharedPreferencesRepository(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        // MODE_PRIVATE limits the file to this app, and every instance opened with this same name
        // shares the same stored values.
        preferences = context.getSharedPreferences("StorageDataRepository", Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(defValue, "defValue");
        // Returns defValue when the key has no stored entry.
        final String prefsValue = preferences.getString(key, defValue);
        Intrinsics.checkExpressionValueIsNotNull(prefsValue, "preferences.getString(key, defValue)");
        return prefsValue;
    }

    @Override
    public void putString(final String key, final String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");

        edit(new PutStringAction(key, value));
    }

    /**
     * Modifies the preferences by writing the modified map resulting from the edit transaction
     * specified in [action].
     */
    private void edit(@NonNull kotlin.jvm.functions.Function1<? super SharedPreferences.Editor, Unit> action) {
        final SharedPreferences.Editor editor = preferences.edit();
        // The action must only stage changes on the editor; nothing is stored until apply() below.
        action.invoke(editor);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        editor.apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
