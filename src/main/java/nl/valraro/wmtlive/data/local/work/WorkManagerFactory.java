package nl.valraro.wmtlive.data.local.work;

import androidx.work.o;

/**
 * Supplies the work scheduler through the module on each get(). Any sharing comes from the module
 * method.
 */
public final class WorkManagerFactory implements a.a.b_2<o> {
  private final WorkModule module;

  public WorkManagerFactory(WorkModule module) {
    this.module = module;
  }

  @Override
  public o get() {
    return provideInstance(module);
  }

  public static o provideInstance(WorkModule module) {
    return provideNonNullWorkManager(module);
  }

  public static o provideNonNullWorkManager(WorkModule module) {
    return a.a.d_2.a(module.provideWorkManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WorkManagerFactory create(WorkModule module) {
    return new WorkManagerFactory(module);
  }
}
