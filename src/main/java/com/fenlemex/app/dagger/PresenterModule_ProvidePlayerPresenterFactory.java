/*
 * Adapts the PresenterModule method that turns a concrete PlayerPresenter into the
 * PlayerContract.Presenter interface. It offers a provider-backed Factory and a static proxy that
 * takes a ready presenter. Both throw NullPointerException if the module returns null.
 */
package com.fenlemex.app.dagger;

import com.fenlemex.app.player.PlayerContract;
import com.fenlemex.app.player.PlayerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PresenterModule_ProvidePlayerPresenterFactory implements Factory<PlayerContract.Presenter> {
  private final PresenterModule module;

  private final Provider<PlayerPresenter> presenterProvider;

  public PresenterModule_ProvidePlayerPresenterFactory(
      PresenterModule module, Provider<PlayerPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public PlayerContract.Presenter get() {
    // The provider is asked once per get and nothing is kept, so whether two calls share a
    // presenter depends entirely on presenterProvider.
    return Preconditions.checkNotNull(
        module.providePlayerPresenter(presenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterModule_ProvidePlayerPresenterFactory create(
      PresenterModule module, Provider<PlayerPresenter> presenterProvider) {
    return new PresenterModule_ProvidePlayerPresenterFactory(module, presenterProvider);
  }

  public static PlayerContract.Presenter proxyProvidePlayerPresenter(
      PresenterModule instance, PlayerPresenter presenter) {
    return Preconditions.checkNotNull(
        instance.providePlayerPresenter(presenter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
