/*
 * Hands out the settings view contract. Each get asks the wrapped ViewModule for its screen cast
 * to SettingsContract.View, so it succeeds only for a module built around a screen with that
 * contract; a null result throws NullPointerException.
 */
package com.fenlemex.app.dagger;

import com.fenlemex.app.settings.SettingsContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewModule_ProvideSettingsViewFactory implements Factory<SettingsContract.View> {
  private final ViewModule module;

  public ViewModule_ProvideSettingsViewFactory(ViewModule module) {
    this.module = module;
  }

  @Override
  public SettingsContract.View get() {
    return Preconditions.checkNotNull(
        module.provideSettingsView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ViewModule_ProvideSettingsViewFactory create(ViewModule module) {
    return new ViewModule_ProvideSettingsViewFactory(module);
  }

  // Makes the same checked call once, without keeping a factory.
  public static SettingsContract.View proxyProvideSettingsView(ViewModule instance) {
    return Preconditions.checkNotNull(
        instance.provideSettingsView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
