package nl.valraro.wmtlive.data.worker;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

import f.a.a_2;

/**
 * Runs only after a successful upload and passes the value on unchanged.
 */
final class LogSuccessConsumer implements Consumer<Unit> {

	public static final LogSuccessConsumer INSTANCE = new LogSuccessConsumer();

	@Override
	public final void accept(Unit it) {

		a_2.b("doOnSuccess");
	}
}
