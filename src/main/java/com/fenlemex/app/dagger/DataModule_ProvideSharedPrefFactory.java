/*
 * Turns DataModule's shared-preferences method into a Factory that first obtains a Context from
 * its provider and passes it to the module, rejecting a null result. The static proxy does the
 * same with a Context the caller already holds.
 */
package com.fenlemex.app.dagger;

import android.content.Context;

import com.fenlemex.app.data.sp.SharedPreferencesController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_ProvideSharedPrefFactory implements Factory<SharedPreferencesController> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  public DataModule_ProvideSharedPrefFactory(
      DataModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesController get() {
    // The context is fetched on every get. With the application component's DoubleCheck context
    // provider, each call therefore receives the same Context, and any caching of the controller
    // is left to the wrapper around this factory.
    return Preconditions.checkNotNull(
        module.provideSharedPref(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataModule_ProvideSharedPrefFactory create(
      DataModule module, Provider<Context> contextProvider) {
    return new DataModule_ProvideSharedPrefFactory(module, contextProvider);
  }

  public static SharedPreferencesController proxyProvideSharedPref(
      DataModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideSharedPref(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
