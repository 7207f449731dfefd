/*
 * Injection runs in onCreate, before any view exists, so injected fields are ready by the time
 * onViewReady runs; findView and getApplicationComponent work only while a view exists or the
 * fragment is attached.
 */
package com.fenlemex.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlemex.app.PlayerApplication;
import com.fenlemex.app.dagger.ApplicationComponent;

/**
 * Injects the fragment when it is created, inflates the layout that it asks for, and tells it when
 * its views are ready.
 */
public abstract class BaseFragment extends Fragment {

  protected abstract int onRequestLayout();

  protected abstract void onViewReady();

  protected abstract void onInitializeInjection();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onInitializeInjection();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(onRequestLayout(), container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super, so subclasses get a fully created view.
    onViewReady();
  }

  protected View findView(int id) {
    // requireView throws IllegalStateException before onCreateView returns or after the view is
    // destroyed.
    return requireView().findViewById(id);
  }

  protected ApplicationComponent getApplicationComponent() {
    // requireActivity throws when detached, and the cast holds only while the application is a
    // PlayerApplication.
    return ((PlayerApplication) requireActivity().getApplication()).getApplicationComponent();
  }
}
