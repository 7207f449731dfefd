/*
 * Fills the shared-preferences field of a MainActivity. The instance path, injectMembers, calls
 * the provider's get on each call and hands the result to the static setter. A component that
 * already holds a controller can call that setter directly, as the view component does.
 */
package com.fenlemex.app;

import com.fenlemex.app.data.sp.SharedPreferencesController;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SharedPreferencesController> sharedPrefControllerProvider;

  public MainActivity_MembersInjector(
      Provider<SharedPreferencesController> sharedPrefControllerProvider) {
    this.sharedPrefControllerProvider = sharedPrefControllerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SharedPreferencesController> sharedPrefControllerProvider) {
    return new MainActivity_MembersInjector(sharedPrefControllerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectSharedPrefController(instance, sharedPrefControllerProvider.get());
  }

  // Writes the field directly, so the field must be visible from this package; no null check is
  // made at this point.
  public static void injectSharedPrefController(
      MainActivity instance, SharedPreferencesController sharedPrefController) {
    instance.sharedPrefController = sharedPrefController;
  }
}
