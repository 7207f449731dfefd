/*
 * Supplies the player screen's PlayerContract.View from ViewModule through a Factory or a static
 * proxy, each calling the module afresh and throwing NullPointerException on a null result. The
 * view component calls the static proxy each time it builds a PlayerPresenter, so every presenter
 * receives whatever the module returns at that moment.
 */
package com.fenlemex.app.dagger;

import com.fenlemex.app.player.PlayerContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewModule_ProvidePlayerViewFactory implements Factory<PlayerContract.View> {
  private final ViewModule module;

  public ViewModule_ProvidePlayerViewFactory(ViewModule module) {
    this.module = module;
  }

  @Override
  public PlayerContract.View get() {
    return Preconditions.checkNotNull(
        module.providePlayerView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ViewModule_ProvidePlayerViewFactory create(ViewModule module) {
    return new ViewModule_ProvidePlayerViewFactory(module);
  }

  public static PlayerContract.View proxyProvidePlayerView(ViewModule instance) {
    return Preconditions.checkNotNull(
        instance.providePlayerView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
