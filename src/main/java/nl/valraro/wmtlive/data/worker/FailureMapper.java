/*
 * Turns any error in the upload Single into a failure result without regard to which Throwable
 * occurred; the error is neither logged nor rethrown.
 */
package nl.valraro.wmtlive.data.worker;

import androidx.work.ListenableWorker;

import io.reactivex.functions.Function;

final class FailureMapper implements Function<Throwable, ListenableWorker.Result> {

	public static final FailureMapper INSTANCE = new FailureMapper();

	@Override
	public final ListenableWorker.Result apply(Throwable it) {

		return ListenableWorker.Result.failure();
	}
}
