/*
 * A RecyclerView adapter for UserViewHolder rows that reports zero items, so RecyclerView has no
 * positions to create or bind.
 */
package com.dalnolor.zentaza.view;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class UserRecyclerAdapter extends RecyclerView.Adapter<UserViewHolder> {


    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {


    }

    @Override
    public int getItemCount() {

        return 0;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return null;
    }

}
