/*
 * Package-private callback that is handed a NavigatorModel on navigation.
 */
package app.base;

import com.dalnolor.zentaza.model.NavigatorModel;

interface NavigatorListener {
    void onNavigate(NavigatorModel navigationModel);
}
