/*
 * A side-effect hook that writes a debug log line through Timber when the upload Single succeeds,
 * leaving the emitted value unchanged.
 */
package nl.valraro.wmtlive.data.worker;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

import timber.log.Timber;

final class LogSuccessConsumer implements Consumer<Unit> {

	public static final LogSuccessConsumer INSTANCE = new LogSuccessConsumer();

	@Override
	public final void accept(Unit it) {

		Timber.d("doOnSuccess");
	}
}
