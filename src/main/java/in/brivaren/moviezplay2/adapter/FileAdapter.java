/*
 * Binds a list of VideoFile rows into a RecyclerView: each row shows the file name and a size
 * line, and a tap passes the file to a video player through the app's FileProvider. The adapter
 * keeps the caller's list itself rather than a copy, so the row count and contents follow that
 * list the next time the view binds. A caller that changes the list must notify the adapter.
 */
package in.brivaren.moviezplay2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import in.brivaren.moviezplay2.R;
import in.brivaren.moviezplay2.modal.VideoFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one row per downloaded file with its name and "downloaded / total MB"; a tap opens a file
 * that has a path for viewing.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

        /**
         * The caller's own list; getItemCount and onBindViewHolder read it at call time.
         */
        private ArrayList<VideoFile> files;
        private Context context;

        public FileAdapter(Context context, ArrayList<VideoFile> files) {
            this.context = context;
            this.files = files;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View listItem= layoutInflater.inflate(R.layout.file_list_item, parent, false);
            return new ViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Declared final so the click listener can capture this row's file. Each bind sets a
            // fresh listener, so a recycled holder never opens the file of an earlier row.
            final VideoFile videoFile = files.get(position);
            holder.textView.setText(videoFile.getName());
            // Both numbers are printed as the model holds them, with no conversion here. For
            // example, 1 and 2 give "1 / 2 MB".
            holder.txtSize.setText(videoFile.getPending_download() + " / " + videoFile.getFile_size() + " MB");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The placeholder row has no path yet, so there is nothing to open.
                    if (videoFile.getPath() == null || videoFile.getPath().isEmpty()) return;
                    // The authority "<package>.fileprovider" must match the manifest's provider,
                    // and the file must lie under one of its paths, or getUriForFile throws
                    // IllegalArgumentException. The read-grant flag lets the receiving player open
                    // the content URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(videoFile.getPath())), "video/*")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
            });
        }


        @Override
        public int getItemCount() {
            return files.size();
        }


        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public TextView txtSize;

            public ViewHolder(View itemView) {
                super(itemView);

                // Both ids must exist in file_list_item, or the bind step fails on a null view.
                this.textView = itemView.findViewById(R.id.textView);
                this.txtSize = itemView.findViewById(R.id.txtSize);
            }
        }
}
