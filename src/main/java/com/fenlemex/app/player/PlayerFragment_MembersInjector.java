/*
 * Gives a PlayerFragment its PlayerPresenter by field assignment. injectMembers asks the provider
 * for one presenter on each call and passes it to injectPresenter, which writes the fragment's
 * presenter field directly.
 */
package com.fenlemex.app.player;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerFragment_MembersInjector implements MembersInjector<PlayerFragment> {
  private final Provider<PlayerPresenter> presenterProvider;

  public PlayerFragment_MembersInjector(Provider<PlayerPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PlayerFragment> create(Provider<PlayerPresenter> presenterProvider) {
    return new PlayerFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PlayerFragment instance) {
    // Each call asks the provider again, so whether fragments share one presenter is decided by
    // the provider, not here.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PlayerFragment instance, PlayerPresenter presenter) {
    instance.presenter = presenter;
  }
}
