/*
 * Lists every Download in the given list, one row per entry, showing the movie's name, size and
 * current session progress from a downloads_list_item layout. The stop button stops that entry's
 * torrent session, removes it from the list, rebinds the whole list and updates the shared
 * Global.GNotification. Tapping elsewhere on the row opens Activity_Movie for the entry's
 * MovieDetails, the same way the movie list does. The list is held by reference, so a removal here
 * changes the caller's list too.
 */
package in.brivaren.moviezplay2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import in.brivaren.moviezplay2.Activity_Movie;
import in.brivaren.moviezplay2.Activity_Movie_List;
import in.brivaren.moviezplay2.R;
import in.brivaren.moviezplay2.global.Global;
import in.brivaren.moviezplay2.modal.Download;
import in.brivaren.moviezplay2.modal.MovieDetails;

import java.util.ArrayList;

public class MoviesDownloadAdapter extends RecyclerView.Adapter<MoviesDownloadAdapter.ViewHolder> {

        private ArrayList<Download> downloads;
        private Context context;

        public MoviesDownloadAdapter(Context context, ArrayList<Download> downloads) {
            this.context = context;
            this.downloads = downloads;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View listItem= layoutInflater.inflate(R.layout.downloads_list_item, parent, false);
            return new ViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final MovieDetails movieDetails = downloads.get(position).getMovieDetails();
            holder.textView.setText(movieDetails.getName());
            // Progress stays "0" until the listener has stored a first TorrentSessionStatus on the
            // Download; after that the status's progress value is shown as text, and the row only
            // changes when the list is bound again.
            holder.txtProgress.setText(downloads.get(position).getGTorrentSessionStatus()==null?"0"  : downloads.get(position).getGTorrentSessionStatus().getProgress()+"");
            holder.txtSize.setText(movieDetails.getSize());
            // Stops the torrent session and drops the download from the list
            holder.imgStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.txtProgress.setText("Deleting...");
                     // The session is stopped before the entry is removed, since once removed the
                     // Download and its session are no longer reachable through this list.
                     downloads.get(position).getGTorrentSession().stop();
                      // remove(position) shifts every later Download down by one index, so
                      // every row is bound again with its new position.
                      downloads.remove(position);
                      notifyDataSetChanged();
                      // GNotification is a static this class does not set; it has to be assigned
                      // before any stop click or this call fails on a null reference.
                      Global.GNotification.update();
                }
            });
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Validate the magnet link before opening the movie screen
                    try {
                        // As in MoviesAdapter, the parse result is dropped, and a null magnet
                        // reaches the catch through replace.
                        Uri.parse(movieDetails.getMagnet().replace("url=", ""));
                    } catch (Exception exception) {
                        Toast.makeText(context, "Error in link please an other.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bundle appData = new Bundle();
                    appData.putSerializable(Activity_Movie_List.KEY_Movie, movieDetails);
                    context.startActivity(new Intent(context, Activity_Movie.class)
                            .putExtras(appData));
                }
            });
        }


        @Override
        public int getItemCount() {
            // Every Download is one row with no filtering, so row positions match list indexes
            // directly.
            return downloads.size();
        }


        /**
         * Caches the row's views once per inflation; imgStop is the Button that carries the stop
         * listener.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public TextView txtProgress;
            public TextView txtSize;
            public Button imgStop;
            public ConstraintLayout relativeLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                this.imageView = itemView.findViewById(R.id.imageView);
                this.textView = itemView.findViewById(R.id.textView);
                this.txtProgress = itemView.findViewById(R.id.txtProgress);
                this.txtSize = itemView.findViewById(R.id.txtSize);
                this.imgStop = itemView.findViewById(R.id.imgStop);
                relativeLayout = itemView.findViewById(R.id.relativeLayout);
            }
        }
}
