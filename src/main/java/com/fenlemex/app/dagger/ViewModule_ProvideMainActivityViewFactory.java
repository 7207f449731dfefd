/*
 * Supplies the main activity's IView from ViewModule in two ways: through the Factory's get, which
 * calls the module on each request, or through the static proxy, which is given a module directly.
 * A null view from the module is rejected with NullPointerException rather than returned.
 */
package com.fenlemex.app.dagger;

import com.fenlemex.app.base.IView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewModule_ProvideMainActivityViewFactory implements Factory<IView> {
  private final ViewModule module;

  public ViewModule_ProvideMainActivityViewFactory(ViewModule module) {
    this.module = module;
  }

  @Override
  public IView get() {
    return Preconditions.checkNotNull(
        module.provideMainActivityView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ViewModule_ProvideMainActivityViewFactory create(ViewModule module) {
    return new ViewModule_ProvideMainActivityViewFactory(module);
  }

  public static IView proxyProvideMainActivityView(ViewModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMainActivityView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
