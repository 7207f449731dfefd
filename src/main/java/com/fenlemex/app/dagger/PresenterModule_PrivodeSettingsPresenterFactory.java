/*
 * Adapts the PresenterModule method that takes a concrete SettingsPresenter and returns it as the
 * SettingsContract.Presenter interface. The factory form pulls the presenter from a provider on
 * each get. The static proxy takes one already built, which is the path the view component uses.
 * Either way, a null result from the module throws NullPointerException with the message shown.
 */
package com.fenlemex.app.dagger;

import com.fenlemex.app.settings.SettingsContract;
import com.fenlemex.app.settings.SettingsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PresenterModule_PrivodeSettingsPresenterFactory implements Factory<SettingsContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SettingsPresenter> presenterProvider;

  public PresenterModule_PrivodeSettingsPresenterFactory(
      PresenterModule module, Provider<SettingsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SettingsContract.Presenter get() {
    // Nothing is stored, so repeated calls share a presenter only if presenterProvider does.
    return Preconditions.checkNotNull(
        module.privodeSettingsPresenter(presenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterModule_PrivodeSettingsPresenterFactory create(
      PresenterModule module, Provider<SettingsPresenter> presenterProvider) {
    return new PresenterModule_PrivodeSettingsPresenterFactory(module, presenterProvider);
  }

  public static SettingsContract.Presenter proxyPrivodeSettingsPresenter(
      PresenterModule instance, SettingsPresenter presenter) {
    return Preconditions.checkNotNull(
        instance.privodeSettingsPresenter(presenter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
