/*
 * Click handler that hands every click to the IoFragment given at construction by calling
 * openIoChannel with IOType.AI; a null fragment throws NullPointerException on click.
 */
package app.ui.fragments;

import android.view.View;

import com.obronex.casecontroller.communication.cdf.IOType;

import java.util.Objects;

public final class AiButtonListener implements View.OnClickListener {
    public final IoFragment ioFragment;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(ioFragment);
        ioFragment.openIoChannel(IOType.AI);
    }

    public AiButtonListener(IoFragment ioFragment) {

        this.ioFragment = ioFragment;
    }
}
