/*
 * Base activity that styles a shared toolbar layout and fills its left and right button slots.
 * onResume registers the screen as a connection listener while a connection exists, makes the
 * status bar transparent, grows the toolbar by the top system inset, and pushes the top-level
 * RecyclerView or views tagged "constraint_to_toolbar" below it. Colors switch between a red
 * toolbar with white text when connected and a white toolbar with charcoal text otherwise.
 * onDestroy removes the listener again and onDisconnected closes the screen. Right-button and
 * title changes are posted to the toolbar's queue rather than applied at once.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

import app.bluetooth.connection.BleConnectionManager;
import app.casecontroller.Connection;
import app.casecontroller.ConnectionHost;
import app.casecontroller.Parameter;
import app.util.AppHelper;

@SuppressLint("Registered")
public class ToolbarActivity extends AppCompatActivity implements ConnectionHost.Callback
{

    /**
     * Walks the tree depth first; the ViewGroup and TextView checks are independent, so a view
     * that is both is recursed into and also recolored.
     */
    public final void setTextColorRecursive( ViewGroup vg, int color )
    {
        for ( int i = 0; i < vg.getChildCount(); ++i )
        {
            View child = vg.getChildAt(i);
            if ( child instanceof ViewGroup )
            {
                this.setTextColorRecursive((ViewGroup)child, color);
            }

            if ( child instanceof TextView )
            {
                ((TextView)child).setTextColor(color);
            }
        }

    }

    /**
     * Clears the left slot before adding the icon, so repeated calls leave only one back image;
     * the white icon variant matches the red connected toolbar.
     */
    public void showBackButton()
    {
        View toolbar = this.findViewById(R.id.toolbar);
        if ( toolbar != null )
        {
            LinearLayout backView = (LinearLayout)toolbar.findViewById(R.id.left_button);
            backView.removeAllViews();
            backView.setOnClickListener(new BackPressClickListener(this));

            ImageView backImage = new ImageView(this);
            backImage.setImageResource(App.getCurrentConnection() != null ? R.drawable.ic_back_white : R.drawable.ic_back);
            backView.addView(backImage);
        }

    }

    /**
     * Uses BackClickListener rather than the BackPressClickListener of the back button, with the
     * close icon in the same connected and disconnected color variants.
     */
    public void showCloseButton()
    {
        View toolbar = this.findViewById(R.id.toolbar);
        if ( toolbar != null )
        {
            LinearLayout backView = (LinearLayout)toolbar.findViewById(R.id.left_button);
            backView.setOnClickListener(new BackClickListener(this));

            ImageView backImage = new ImageView(this);
            backImage.setImageResource(App.getCurrentConnection() != null ? R.drawable.ic_close_white : R.drawable.ic_close);
            backView.addView(backImage);
        }

    }

    public View attachRightView( View view )
    {
        // Defaults to an animated swap.
        return this.attachRightViewAnimated(view, true);
    }

    /**
     * The swap runs later on the slot's queue, so the returned right_button container does not yet
     * hold the new view; null is returned when the layout has no toolbar.
     */
    public View attachRightViewAnimated( View view, boolean animated )
    {
        ViewGroup parent = (ViewGroup)this.findViewById(R.id.toolbar);
        if ( parent != null )
        {
            LinearLayout temp = (LinearLayout)parent.findViewById(R.id.right_button);
            temp.post(new ViewSwapRunnable(this, temp, view, animated, parent));
            return temp;
        }
        else
        {
            return null;
        }
    }

    public void showRightTextButton( int itemId, String text, View.OnClickListener clickListener )
    {
        ConstraintLayout toolbar = (ConstraintLayout)this.findViewById(R.id.toolbar);

        if (toolbar != null)
        {
            LinearLayout view = (LinearLayout)toolbar.findViewById(R.id.right_button);
            // ButtonRowRunnable gets the layout resource to inflate, its text and listener, and
            // runs after the toolbar's pending work.
            toolbar.post(new ButtonRowRunnable(this, view, itemId, toolbar, text, clickListener));
        }

    }

    @Override
    public void onDisconnected( String name, Parameter device, Integer loginCode )
    {
        // A disconnect closes this screen.
        this.finish();
    }

    @Override
    public void onCreate( Bundle bundle )
    {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy()
    {
        ((BleConnectionManager)App.transport).listeners.remove(this);
        super.onDestroy();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Added once, while connected, and removed when the screen is destroyed.
        if ( App.getCurrentConnection() != null && !((BleConnectionManager)App.transport).listeners.contains(this) )
        {
            ((BleConnectionManager)App.transport).listeners.add(this);
        }

        // Unlike the other helpers, this method needs the layout to have R.id.toolbar and does not
        // check for null.
        ViewGroup toolbar = (ViewGroup)this.findViewById(R.id.toolbar);
        Window window = this.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the transparent status bar
        // color below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getColor(android.R.color.transparent));
        LayoutParams toolbarLayoutParams = toolbar.getLayoutParams();

        // Extend the toolbar under the status bar
        toolbar.setPadding(0, AppHelper.getTopInset(this), 0, 0);
        ((ConstraintLayout.LayoutParams)toolbarLayoutParams).height = this.getResources().getDimensionPixelSize(R.dimen.toolbar_height) + AppHelper.getTopInset(this);
        toolbar.setLayoutParams(toolbarLayoutParams);
        toolbar.setBackgroundResource(App.getCurrentConnection() != null ? R.color.bright_red : android.R.color.white);

        View container = this.findViewById(R.id.toolbar_container);
        if ( container != null )
        {
            // The shadow only shows on the white, disconnected toolbar.
            container.findViewById(R.id.shadow).setVisibility(App.getCurrentConnection() != null ? View.INVISIBLE : View.VISIBLE);
        }

        // Dark status bar icons are requested only for the white toolbar; the red one keeps the
        // default light icons.
        toolbar.setSystemUiVisibility(App.getCurrentConnection() != null ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.setTextColorRecursive(toolbar, this.getColor(App.getCurrentConnection() != null ? android.R.color.white : R.color.charcoal_grey));

        // The first child of the content root must be a ConstraintLayout, as the margins set below
        // are ConstraintLayout params.
        ConstraintLayout topView = (ConstraintLayout)((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);

        // Push content below the toolbar
        for ( int i = 0; i < topView.getChildCount(); ++i )
        {
            View child = topView.getChildAt(i);

            if ( child instanceof RecyclerView )
            {
                RecyclerView rv = (RecyclerView)child;
                // With clipToPadding off, list items scroll through the bottom inset padding
                // instead of being clipped above the navigation bar.
                rv.setClipToPadding(false);
                rv.setPadding(0, 0, 0, AppHelper.getBottomInset(this));
                LayoutParams lp = child.getLayoutParams();
                ((ConstraintLayout.LayoutParams)lp).topMargin = this.getResources().getDimensionPixelSize(R.dimen.toolbar_height) + AppHelper.getTopInset(this);
                child.setLayoutParams(lp);
            } else if ( "constraint_to_toolbar".equals(child.getTag()) )
            {
                LayoutParams params = child.getLayoutParams();

                ((ConstraintLayout.LayoutParams)params).topMargin = this.getResources().getDimensionPixelSize(R.dimen.toolbar_height) + AppHelper.getTopInset(this);
                child.setLayoutParams(params);
            }
        }
    }

    @Override public void setTitle( final CharSequence title )
    {
        final View toolbar = this.findViewById(R.id.toolbar);
        if ( toolbar != null )
        {
            // The title update is deferred to the toolbar's queue; without a toolbar, even the
            // super call is skipped.
            toolbar.post(() -> {
                super.setTitle(title);
                final TextView titleView = (TextView)toolbar.findViewById(R.id.title);
                titleView.setText(title);
            });
        }
    }

    /**
     * The connection callbacks from here to the end do nothing by default; subclasses override the
     * ones they need.
     */
    @Override
    public void onSessionReady( final Connection connection, final Parameter parameter )
    {
    }

    @Override
    public void onDeviceDiscovered( final Parameter device )
    {
    }

    @Override
    public void onConnected( final BluetoothDevice device )
    {
    }

    @Override
    public void onDownloadProgress( final double progress )
    {
    }

    @Override
    public void onStateChanged( final ConnectionHost.Callback.State state )
    {
    }

    @Override
    public void onError( final Connection.ConnectionError connectionError, final Parameter parameter, final String s )
    {
    }

    @Override
    public void onMtuChanged( int mtu )
    {
    }
}
