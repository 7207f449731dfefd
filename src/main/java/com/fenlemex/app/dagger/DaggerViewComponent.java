/*
 * Injects presenters and the preferences controller into the main activity and the player and
 * settings fragments. Shared objects come from an ApplicationComponent and view objects from a
 * ViewModule. The Builder gathers these dependencies, initialize copies them into fields, and each
 * inject call routes to a private helper that builds what that target needs. Nothing is cached
 * here: every inject call constructs a new presenter, while the controllers come from the
 * application component, whose own scoping decides whether they are shared.
 */
package com.fenlemex.app.dagger;

import com.fenlemex.app.MainActivity;
import com.fenlemex.app.MainActivity_MembersInjector;
import com.fenlemex.app.player.PlayerFragment;
import com.fenlemex.app.player.PlayerFragment_MembersInjector;
import com.fenlemex.app.player.PlayerPresenter;
import com.fenlemex.app.settings.SettingsContract;
import com.fenlemex.app.settings.SettingsFragment;
import com.fenlemex.app.settings.SettingsFragment_MembersInjector;
import com.fenlemex.app.settings.SettingsPresenter;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerViewComponent implements ViewComponent {
  private ViewModule viewModule;

  private PresenterModule presenterModule;

  private ApplicationComponent applicationComponent;

  private DaggerViewComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private PlayerPresenter getPlayerPresenter() {
    return new PlayerPresenter(
        ViewModule_ProvidePlayerViewFactory.proxyProvidePlayerView(viewModule),
        Preconditions.checkNotNull(
            applicationComponent.getFirebaseController(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private SettingsPresenter getSettingsPresenter() {
    return new SettingsPresenter(
        ViewModule_ProvideSettingsViewFactory.proxyProvideSettingsView(viewModule),
        Preconditions.checkNotNull(
            applicationComponent.getSharedPref(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private SettingsContract.Presenter getPresenter() {
    return PresenterModule_PrivodeSettingsPresenterFactory.proxyPrivodeSettingsPresenter(
        presenterModule, getSettingsPresenter());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.applicationComponent = builder.applicationComponent;
    this.viewModule = builder.viewModule;

    this.presenterModule = builder.presenterModule;
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(PlayerFragment playerFragment) {
    injectPlayerFragment(playerFragment);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    injectSettingsFragment(settingsFragment);
  }

  @SuppressWarnings("unchecked")
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectSharedPrefController(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.getSharedPref(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @SuppressWarnings("unchecked")
  private PlayerFragment injectPlayerFragment(PlayerFragment instance) {
    PlayerFragment_MembersInjector.injectPresenter(instance, getPlayerPresenter());
    return instance;
  }

  @SuppressWarnings("unchecked")
  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    SettingsFragment_MembersInjector.injectPresenter(instance, getPresenter());
    return instance;
  }

  public static final class Builder {
    private ViewModule viewModule;

    private ApplicationComponent applicationComponent;

    private PresenterModule presenterModule;

    private Builder() {
    }

    /**
     * ViewModule and ApplicationComponent are required and fail here if never set; PresenterModule
     * falls back to a default instance. Because the setters reject null immediately, leaving a
     * dependency unset is the only way to reach these checks.
     */
    public ViewComponent build() {
      if (viewModule == null) {
        throw new IllegalStateException(ViewModule.class.getCanonicalName() + " must be set");
      }
      if (presenterModule == null) {
        this.presenterModule = new PresenterModule();
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerViewComponent(this);
    }

    public Builder viewModule(ViewModule viewModule) {
      this.viewModule = Preconditions.checkNotNull(viewModule);
      return this;
    }

    public Builder presenterModule(PresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
