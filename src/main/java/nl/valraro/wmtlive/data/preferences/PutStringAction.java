package nl.valraro.wmtlive.data.preferences;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import c.d.b.h;
import c.d.b.i;
import c.m;

/**
 * Edit action that writes one string pair; the caller applies the editor after this runs.
 */
final class PutStringAction extends i implements c.d.a.b_2 {

    final String key;
    final String value;

    PutStringAction(String key, String value) {
        super(1);
        this.key = key;
        this.value = value;
    }

    @Override
    public Object a(Object receiver) {
        putValue((SharedPreferences.Editor) receiver);
        // edit ignores this return value; only the write to the editor counts.
        return m.a;
    }

    public final void putValue(@NonNull SharedPreferences.Editor receiver) {
        h.b(receiver, "$receiver");
        receiver.putString(key, value);
    }
}
