/*
 * Compound view inflated from a layout that holds a dot image and a text label. Its setters pass
 * text, text colour, dot image and dot size to those two children. The text is also kept in a
 * field, so getText returns the last value passed to setText, not whatever the TextView shows.
 */
package app.ui.listeners2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppHelper;

import com.obronex.akconnect.R;

import java.util.Objects;

public class DotTextView extends LinearLayout {

    public final ImageView dotView;
    public final TextView textView;
    public String text;

    public DotTextView(Context context) {
        // With only a Context constructor, the view can't be inflated from XML and must be created
        // in code.
        super(context, null, 0, 0);
        LayoutInflater layoutInflater =
                (LayoutInflater) Objects.requireNonNull(getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        layoutInflater.inflate(R.layout.dot_and_text_view, this, true);

        textView = (TextView) this.findViewById(R.id.text);
        dotView = (ImageView) this.findViewById(R.id.dot);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Despite the parameter name, the int is used as a drawable resource id, not as a colour
     * value.
     */
    public void setDot(int color) {
        dotView.setImageResource(color);
    }

    public void setDot(Drawable drawable) {
        dotView.setImageDrawable(drawable);
    }

    public void setDotSize(float size) {
        // The size is given in dp and converted to pixels. Height and width get the same value, so
        // the dot stays square.
        int dotSize = AppHelper.dpToPx(getContext(), size);
        ViewGroup.LayoutParams params = dotView.getLayoutParams();
        params.height = dotSize;
        params.width = dotSize;
        dotView.setLayoutParams(params);
    }
}
