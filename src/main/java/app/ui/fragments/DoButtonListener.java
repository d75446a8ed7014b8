/*
 * Click handler that hands every click to the IoFragment given at construction by calling
 * openIoChannel with IOType.DO; a null fragment throws NullPointerException on click.
 */
package app.ui.fragments;

import android.view.View;

import com.obronex.casecontroller.communication.cdf.IOType;

import java.util.Objects;

public final class DoButtonListener implements View.OnClickListener {
    public final IoFragment ioFragment;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(ioFragment);
        ioFragment.openIoChannel(IOType.DO);
    }

    public DoButtonListener(IoFragment ioFragment) {

        this.ioFragment = ioFragment;
    }
}
