/*
 * Shows a list of log lines, each with its message, a per-entry background and the time it was
 * created. entries is the public backing list, read by index on each bind, and each bind formats
 * the entry's timestamp with timeFormat.
 */
package app.eventlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.text.TextHelper;

public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public class LogViewHolder extends RecyclerView.ViewHolder {
        public final TextView message;
        public final TextView time;

        public LogViewHolder(View root) {
            super(root);
            this.message = (TextView)root.findViewById(R.id.text);
            this.time = (TextView)root.findViewById(R.id.time);
        }
    }

    /**
     * A log line; background is a resource id applied to the row with setBackgroundResource.
     */
    public static class LogEntry {
        public String message;
        public Date timestamp;
        public int background;

        public LogEntry(String message, int background) {
            this.message = message;
            this.background = background;
            // The timestamp is taken when the entry is created, not when it is shown.
            this.timestamp = new Date();
        }
    }

    public List<LogAdapter.LogEntry> entries = new ArrayList<>();
    /**
     * 24-hour time without a date: a timestamp at 2:05:09 pm prints as 14:05:09. SimpleDateFormat
     * is not thread-safe, so this shared instance suits binds on a single thread.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemIndex) {
        LogAdapter.LogEntry entry = this.entries.get(itemIndex);
        if (holder instanceof LogViewHolder) {
            LogViewHolder logViewHolder = (LogViewHolder) holder;
            logViewHolder.message.setText(entry.message);
            View v = logViewHolder.itemView;
            // The background is set on every bind, so a recycled row takes the new entry's
            // resource.
            v.setBackgroundResource(entry.background);
            TextView text = logViewHolder.time;
            SimpleDateFormat dateFormat = this.timeFormat;
            Date timestamp = entry.timestamp;
            String format = dateFormat.format(timestamp);
            text.setText(format);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = TextHelper.inflate(parent, R.layout.test_list_row, parent, false);
        return new LogViewHolder(root);
    }
}
