/*
 * Wraps one key/value pair as a function over a SharedPreferences.Editor, so
 * SharedPreferencesRepository.edit can run it inside one edit transaction.
 */
package nl.valraro.wmtlive.data.preferences;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class PutStringAction extends Lambda implements kotlin.jvm.functions.Function1 {

    final String key;
    final String value;

    PutStringAction(String key, String value) {
        // Arity 1: the function takes only the editor as its argument.
        super(1);
        this.key = key;
        this.value = value;
    }

    @Override
    public Object invoke(Object receiver) {
        putValue((SharedPreferences.Editor) receiver);
        // Unit is returned because Function1 must return a value; callers ignore it.
        return Unit.INSTANCE;
    }

    public final void putValue(@NonNull SharedPreferences.Editor receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        receiver.putString(key, value);
    }
}
