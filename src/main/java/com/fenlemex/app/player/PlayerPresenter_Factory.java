/*
 * Builds PlayerPresenter instances through the constructor. The view and the FirebaseController
 * are taken from their providers only when get is called, not when the factory is made. create is
 * a static shortcut for the constructor.
 */
package com.fenlemex.app.player;

import com.fenlemex.app.data.firebase.FirebaseController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerPresenter_Factory implements Factory<PlayerPresenter> {
  private final Provider<PlayerContract.View> viewProvider;

  private final Provider<FirebaseController> firebaseControllerProvider;

  public PlayerPresenter_Factory(Provider<PlayerContract.View> viewProvider,
      Provider<FirebaseController> firebaseControllerProvider) {
    this.viewProvider = viewProvider;
    this.firebaseControllerProvider = firebaseControllerProvider;
  }

  @Override
  public PlayerPresenter get() {
    // The view is fetched before the controller, matching the constructor's argument order, and
    // every call returns a new presenter.
    return new PlayerPresenter(viewProvider.get(), firebaseControllerProvider.get());
  }

  public static PlayerPresenter_Factory create(Provider<PlayerContract.View> viewProvider,
      Provider<FirebaseController> firebaseControllerProvider) {
    return new PlayerPresenter_Factory(viewProvider, firebaseControllerProvider);
  }
}
