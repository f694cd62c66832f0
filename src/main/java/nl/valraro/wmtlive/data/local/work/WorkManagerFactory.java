/*
 * Dagger factory that supplies the WorkManager by delegating to WorkModule.provideWorkManager on
 * every get().
 */
package nl.valraro.wmtlive.data.local.work;

import androidx.work.WorkManager;

public final class WorkManagerFactory implements dagger.internal.Factory<WorkManager> {
  private final WorkModule module;

  public WorkManagerFactory(WorkModule module) {
    this.module = module;
  }

  @Override
  public WorkManager get() {
    return provideInstance(module);
  }

  public static WorkManager provideInstance(WorkModule module) {
    return provideNonNullWorkManager(module);
  }

  public static WorkManager provideNonNullWorkManager(WorkModule module) {
    // A null result from the module becomes a NullPointerException with this message, so injected
    // WorkManager references are never null.
    return dagger.internal.Preconditions.checkNotNull(module.provideWorkManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WorkManagerFactory create(WorkModule module) {
    return new WorkManagerFactory(module);
  }
}
