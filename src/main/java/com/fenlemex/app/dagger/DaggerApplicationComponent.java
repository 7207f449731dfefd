/*
 * Builds the application-wide object graph from an ApplicationModule and a DataModule and hands
 * out three shared objects. The Builder collects and checks the modules, and the constructor wires
 * each provider once in initialize. The getters then only read those providers. Each provider is
 * wrapped in DoubleCheck, so a getter returns the same instance on every call after the first, and
 * the shared-preferences controller is built from that single Context instance.
 */
package com.fenlemex.app.dagger;

import android.content.Context;

import com.fenlemex.app.PlayerApplication;
import com.fenlemex.app.data.firebase.FirebaseController;
import com.fenlemex.app.data.sp.SharedPreferencesController;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> provideContextProvider;

  private Provider<SharedPreferencesController> provideSharedPrefProvider;

  private Provider<FirebaseController> provideFirebaseControllerProvider;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.provideContextProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideContextFactory.create(builder.applicationModule));

    // Order matters: the context provider must exist before this factory is created, because the
    // factory captures it rather than looking it up later.
    this.provideSharedPrefProvider =
        DoubleCheck.provider(
            DataModule_ProvideSharedPrefFactory.create(
                builder.dataModule, provideContextProvider));

    this.provideFirebaseControllerProvider =
        DoubleCheck.provider(
            DataModule_ProvideFirebaseControllerFactory.create(builder.dataModule));
  }

  @Override
  public Context getContext() {
    return provideContextProvider.get();
  }

  @Override
  public SharedPreferencesController getSharedPref() {
    return provideSharedPrefProvider.get();
  }

  @Override
  public FirebaseController getFirebaseController() {
    return provideFirebaseControllerProvider.get();
  }

  // Leaves the application untouched; no member of it is set here.
  @Override
  public void inject(PlayerApplication application) {
  }

  // Modules are read only once, inside initialize, so changing a Builder after build has no effect
  // on the component already returned.
  public static final class Builder {
    private ApplicationModule applicationModule;
    private DataModule dataModule;

    private Builder() {
    }

    /**
     * The ApplicationModule is required, and its absence fails here at build time. A missing
     * DataModule is replaced by a default instance.
     */
    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(
            ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Rejects null at once, so a null module fails at the setter instead of later looking unset
      // in build.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder dataModule(DataModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }
  }
}
