/*
 * Callback for a click on a NavigatorModel, receiving the clicked model.
 */
package com.dalnolor.zentaza.controllers;

import com.dalnolor.zentaza.model.NavigatorModel;

interface NavigateModelClickedListener {
    public void onModelClicked(NavigatorModel modelClicked);
}
