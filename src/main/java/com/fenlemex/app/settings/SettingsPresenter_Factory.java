/*
 * Builds SettingsPresenter instances from a view and a SharedPreferencesController, both taken
 * from providers inside get. Because the factory holds providers rather than values, each get uses
 * whatever instances the providers return at that moment. create wraps the constructor as a static
 * entry point.
 */
package com.fenlemex.app.settings;

import com.fenlemex.app.data.sp.SharedPreferencesController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPresenter_Factory implements Factory<SettingsPresenter> {
  private final Provider<SettingsContract.View> viewProvider;

  private final Provider<SharedPreferencesController> sharedPreferencesControllerProvider;

  public SettingsPresenter_Factory(
      Provider<SettingsContract.View> viewProvider,
      Provider<SharedPreferencesController> sharedPreferencesControllerProvider) {
    this.viewProvider = viewProvider;
    this.sharedPreferencesControllerProvider = sharedPreferencesControllerProvider;
  }

  @Override
  public SettingsPresenter get() {
    // Arguments go in view-then-controller order to match the constructor. A new presenter is
    // built on every call, so any reuse has to be arranged outside this method.
    return new SettingsPresenter(
        viewProvider.get(), sharedPreferencesControllerProvider.get());
  }

  public static SettingsPresenter_Factory create(
      Provider<SettingsContract.View> viewProvider,
      Provider<SharedPreferencesController> sharedPreferencesControllerProvider) {
    return new SettingsPresenter_Factory(viewProvider, sharedPreferencesControllerProvider);
  }
}
