/*
 * Moves the main content sideways together with the navigation drawer: on every slide event,
 * drawerContent shifts by the open fraction times the drawer width. The open, close and state
 * callbacks do nothing.
 */
package app.ui.listeners;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obronex.casecontroller.activities.MainActivity;

public class MainDrawerListener implements DrawerLayout.DrawerListener {
    public final View drawerContent;
    public MainDrawerListener(MainActivity activity, View drawerContent) {
        this.drawerContent = drawerContent;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // The shift is negative, so the content moves left; for example, a 300 px drawer half open
        // (0.5) gives -150 px.
        drawerContent.setTranslationX(-slideOffset * (float) drawerView.getWidth());
        // The drawer is raised above its siblings on every slide step, and the layout is requested
        // again so the new order and translation are drawn.
        MainActivity.drawerLayout.bringChildToFront(drawerView);
        MainActivity.drawerLayout.requestLayout();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }
}
