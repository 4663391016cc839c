/*
 * Shows one row for each MovieDetails entry of the first Movie in the given list, binding name,
 * age and size into an inflated list_item layout. Tapping a row checks the entry's magnet string,
 * then starts Activity_Movie with that MovieDetails serialized into the extras under
 * Activity_Movie_List.KEY_Movie. The list is held by reference, so later changes by the caller are
 * seen on the next bind, though this class never signals them itself.
 */
package in.brivaren.moviezplay2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import in.brivaren.moviezplay2.Activity_Movie;
import in.brivaren.moviezplay2.Activity_Movie_List;
import in.brivaren.moviezplay2.R;
import in.brivaren.moviezplay2.modal.Movie;
import in.brivaren.moviezplay2.modal.MovieDetails;

import java.util.ArrayList;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.ViewHolder> {

        private ArrayList<Movie> listdata;
        /**
         * Used to show the toast and to start the movie screen from a click.
         */
        private Context context;

        public MoviesAdapter(Context context, ArrayList<Movie> listdata) {
            this.context = context;
            this.listdata = listdata;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the RecyclerView, which adds the view itself.
            View listItem= layoutInflater.inflate(R.layout.list_item, parent, false);
            return new ViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only the first movie's details are listed
            final MovieDetails movieDetails = listdata.get(0).details.get(position);
            holder.textView.setText(movieDetails.getName());
            holder.txtAge.setText(movieDetails.getAge());
            holder.txtSize.setText(movieDetails.getSize());
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                // Validate the magnet link before opening the movie screen
                try {
                    // The parsed Uri is discarded and the call only serves as the check; a null
                    // magnet makes replace throw, which also lands in the catch, shows the toast
                    // and keeps the screen from opening.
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
            // Must agree with onBindViewHolder, which indexes the first Movie's details by
            // position; returning 0 for an empty list keeps listdata.get(0) from being called at
            // all.
            if(listdata.size()>0) return listdata.get(0).details.size();
            else return 0;
        }


        /**
         * Holds the row's views, looked up once when the row is inflated so each later bind only
         * sets text and listeners.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public TextView txtAge;
            public TextView txtSize;
            public ConstraintLayout relativeLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                this.imageView = itemView.findViewById(R.id.imageView);
                this.textView = itemView.findViewById(R.id.textView);
                this.txtAge = itemView.findViewById(R.id.txtAge);
                this.txtSize = itemView.findViewById(R.id.txtSize);
                relativeLayout = itemView.findViewById(R.id.relativeLayout);
            }
        }
}
