/*
 * Gives a SettingsFragment a presenter typed as the SettingsContract.Presenter interface, so its
 * field gets whatever implementation the provider yields. injectMembers fetches one per call and
 * passes it to injectPresenter, which assigns the field.
 */
package com.fenlemex.app.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<SettingsContract.Presenter> presenterProvider;

  public SettingsFragment_MembersInjector(
      Provider<SettingsContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<SettingsContract.Presenter> presenterProvider) {
    return new SettingsFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(
      SettingsFragment instance,
      SettingsContract.Presenter presenter) {
    // Needs no provider, so a caller can set a chosen presenter directly, for example a substitute
    // presenter.
    instance.presenter = presenter;
  }
}
