/*
 * Legend row inflated from a layout that holds a title and an image acting as a checkbox.
 * setChecked stores the flag and swaps the image and background together: a blue check on a
 * selected rectangle, or no image on an unselected one. getTitle returns the stored string, not
 * the TextView contents.
 */
package app.ui.listeners2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obronex.akconnect.R;

import java.util.Objects;

public class LegendItemView extends LinearLayout {

    public final TextView titleView;
    public final ImageView checkbox;
    public String title;

    public boolean checked;

    public LegendItemView(Context context) {
        // With only a Context constructor, this view can't be inflated from XML and must be
        // created in code.
        super(context, null, 0, 0);
        LayoutInflater layoutInflater =
                (LayoutInflater) Objects.requireNonNull(getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        layoutInflater.inflate(R.layout.activity_graph_filter_legend_item, this, true);

        titleView = (TextView) this.findViewById(R.id.title);
        checkbox = (ImageView) this.findViewById(R.id.checkbox);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        if (isChecked) {
            checkbox.setImageResource(R.drawable.ic_check_blue);
            checkbox.setBackgroundResource(R.drawable.selected_rectangle_checkbox);
        } else {
            // Clearing the image leaves only the unselected background, so the box shows empty.
            checkbox.setImageDrawable(null);
            checkbox.setBackgroundResource(R.drawable.unselected_rectangle_checkbox);
        }
    }
}
