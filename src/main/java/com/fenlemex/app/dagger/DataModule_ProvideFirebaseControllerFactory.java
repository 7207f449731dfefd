/*
 * Exposes DataModule's Firebase controller method both as a Factory and as a static helper. Each
 * calls the module and rejects a null result with NullPointerException. The factory keeps no
 * instance, so get calls the module every time; sharing comes from a wrapper such as the
 * DoubleCheck in the application component.
 */
package com.fenlemex.app.dagger;

import com.fenlemex.app.data.firebase.FirebaseController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_ProvideFirebaseControllerFactory implements Factory<FirebaseController> {
  private final DataModule module;

  public DataModule_ProvideFirebaseControllerFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public FirebaseController get() {
    return Preconditions.checkNotNull(
        module.provideFirebaseController(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataModule_ProvideFirebaseControllerFactory create(DataModule module) {
    return new DataModule_ProvideFirebaseControllerFactory(module);
  }

  public static FirebaseController proxyProvideFirebaseController(DataModule instance) {
    return Preconditions.checkNotNull(
        instance.provideFirebaseController(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
