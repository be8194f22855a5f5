/*
 * View model for the manage screen that exposes users, categories, apps and view state as LiveData
 * mirrored from the repository, and passes every edit straight to the repository. The constructor
 * takes the repository from the application, which must be a KidsLauncher or the cast fails. It
 * then wires one MediatorLiveData per stream that copies each repository value through. Mediator
 * sources only deliver while the mediator has an active observer, so nothing is copied until the
 * screen observes these getters.
 */
package com.dalnolor.zentaza.activities.manage;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.ZentaZaRepository;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;

import java.util.List;

public class ManageViewModel extends AndroidViewModel {

  private ZentaZaRepository repository;
  private KidsLauncher launcher;

  private MediatorLiveData<List<User>> users;
  private MediatorLiveData<List<Category>> categories;
  private MediatorLiveData<List<KidsApplication>> apps;
  private MediatorLiveData<ZentaZaRepository.ViewState> viewState;

  public ManageViewModel(@NonNull Application application) {
    super(application);

    launcher = (KidsLauncher) application;
    repository = launcher.getRepository();
    users = new MediatorLiveData<>();

    users.addSource(repository.observeUsers(), new Observer<List<User>>() {
      @Override
      public void onChanged(List<User> users) {
        ManageViewModel.this.users.setValue(users);
      }
    });

    categories = new MediatorLiveData<>();
    categories.addSource(repository.observeCategories(), new Observer<List<Category>>() {
      @Override
      public void onChanged(List<Category> categories) {
        com.dalnolor.zentaza.activities.manage.ManageViewModel.this.categories.setValue(categories);
      }
    });

    apps = new MediatorLiveData<>();
    // The source is chosen once, for the last used user id read at construction.
    apps.addSource(repository.observeAppsForUser(Utility.getLastUserId(application)), new Observer<List<KidsApplication>>() {
      @Override
      public void onChanged(List<KidsApplication> kidsApplications) {
        // postValue hands the list to the main thread; if several arrive before it runs, only the
        // last is delivered.
        ManageViewModel.this.apps.postValue(kidsApplications);
      }
    });

    viewState = new MediatorLiveData<>();
    viewState.addSource(repository.observeViewState(), new Observer<ZentaZaRepository.ViewState>() {
      @Override
      public void onChanged(ZentaZaRepository.ViewState viewState) {
        ManageViewModel.this.viewState.setValue(viewState);
      }
    });
  }

  /**
   * The mutators here return nothing and keep no state; the repository alone decides how and when
   * each change is applied.
   */
  public void saveCategory(Category category) {
    repository.saveCategoryAsync(category);
  }

  public LiveData<List<KidsApplication>> getApps() {
    return apps;
  }

  public LiveData<List<Category>> getCategories() {
    return categories;
  }

  public LiveData<List<User>> getUsers() {
    return users;
  }

  public LiveData<ZentaZaRepository.ViewState> getViewState() {
    return viewState;
  }

  public void setAppEnabled(boolean enabled, KidsApplication app) {
    repository.updateAppMembership(enabled, app);
  }

  public void selectUser(long userId) {
    repository.loadAppsForUser(userId);
  }

  public void setAppRestricted(KidsApplication app, boolean restricted) {
    repository.setCustomFiltering(app, restricted);
  }

  public void toggleWifi(KidsApplication a) {
    repository.toggleWifi(a);
  }
  public void deleteCategory(Category c) {
    repository.deleteCategoryAsync(c);
  }
}
