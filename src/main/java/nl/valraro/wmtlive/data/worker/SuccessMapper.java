/*
 * Maps the Unit from a finished upload to a success result, so any completed upload counts as
 * successful work.
 */
package nl.valraro.wmtlive.data.worker;

import androidx.work.ListenableWorker;

import io.reactivex.functions.Function;

import kotlin.Unit;

final class SuccessMapper implements Function<Unit, ListenableWorker.Result> {

	public static final SuccessMapper INSTANCE = new SuccessMapper();

	@Override
	public final ListenableWorker.Result apply(Unit it) {

		return ListenableWorker.Result.success();
	}
}
