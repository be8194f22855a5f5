/*
 * Exposes the launcher repository's users, categories, apps and view state to the app-management
 * screen, and passes edits back to the repository. The constructor casts the Application to
 * KidsLauncher and takes its repository. It then wraps each repository LiveData in a
 * MediatorLiveData that copies every emitted value unchanged, so the screen observes the view
 * model's streams and not the repository's. The mutating methods hand their arguments straight to
 * repository calls and return nothing; any result reaches the screen only through the observed
 * streams.
 */
package com.dalnolor.zentaza.activities.manage;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.ZentaZaRepository;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;

import java.util.List;

public class ManageAppsViewModel extends AndroidViewModel {

  private  MediatorLiveData<List<User>> users ;
  private MediatorLiveData<List<Category>> categories;

  private MediatorLiveData<List<KidsApplication>> apps;
  private MediatorLiveData<ZentaZaRepository.ViewState> viewState;
  private ZentaZaRepository repository;
  private KidsLauncher launcher;

  public ManageAppsViewModel(@NonNull Application application) {
    super(application);
    // Throws ClassCastException unless the app's Application class is KidsLauncher.
    launcher = ((KidsLauncher)application);
    repository = launcher.getRepository();
    users  = new MediatorLiveData<>();
    // A MediatorLiveData observes its sources only while it has active observers of its own, so
    // repository updates reach this stream only while the screen is observing it.
    users.addSource(repository.observeUsers(), new Observer<List<User>>() {
      @Override
      public void onChanged(@Nullable List<User> kidsUsers) {
        users.setValue(kidsUsers);
      }
    });
    categories=new MediatorLiveData<List<Category>>();
    categories.addSource(repository.observeCategories(), new Observer<List<Category>>() {
      @Override
      public void onChanged(@Nullable List<Category> categories) {
        ManageAppsViewModel.this.categories.setValue(categories);
      }
    });

    apps =new MediatorLiveData<List<KidsApplication>>();
    // The user id comes from getLastUserId once, at construction, so apps stays bound to that
    // user; a later change of user does not rebind this source.
    apps.addSource(repository.observeAppsForUser(com.dalnolor.zentaza.Utility.getLastUserId(application)), new Observer<List<KidsApplication>>() {
      @Override
      public void onChanged(@Nullable List<KidsApplication> kidsApplications) {
        ManageAppsViewModel.this.apps.setValue(kidsApplications);
      }
    });
    viewState =new MediatorLiveData<>();
    viewState.addSource(repository.observeViewState(), new Observer<ZentaZaRepository.ViewState>() {
      @Override
      public void onChanged(@Nullable ZentaZaRepository.ViewState viewState) {
        ManageAppsViewModel.this.viewState.setValue(viewState);
      }
    });
  }

  public LiveData<List<Category>> getCategories(){
    return categories;
  }
  public LiveData<List<User>> getUsers(){
    return  users;
  }
  public LiveData<ZentaZaRepository.ViewState> getViewState(){
    return viewState;
  }

  public void removeUser(long id){
    repository.deleteUserAsync(id);
  }

  public void deleteCategory(Category category) {
    repository.deleteCategoryAsync(category);
  }

  public LiveData<List<KidsApplication>> getApps() {
    return  apps;
  }

  /**
   * The block flag is handed to updateAppMembership unchanged.
   */
  public void setAppAllowed(boolean block, KidsApplication item) {
    repository.updateAppMembership(block, item);
  }

  public void updateApp(KidsApplication ai) {
    repository.saveApplicationByIdAsync(ai);
  }

  public void saveCategory(Category toSave) {
    repository.saveCategoryAsync(toSave);
  }
}
