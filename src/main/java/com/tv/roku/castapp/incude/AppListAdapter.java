/*
 * RecyclerView adapter that shows each App as an image loaded by Glide and launches it on tap.
 * onCreateViewHolder captures the context and vibrator that the click handlers use later. A tap
 * vibrates and sends POST /launch/<id> to port 8060 on the app's own IP from a new thread. Network
 * errors are dropped with no feedback.
 */
package com.tv.roku.castapp.incude;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tv.roku.castapp.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private final List<App> mApps;
    private Context context;
    private Vibrator vibrator;

    // Pass in the app list into the constructor
    public AppListAdapter(List<App> apps){
        mApps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // RecyclerView creates a holder before binding it, so these fields are set by the time any
        // click handler runs.
        context =  parent.getContext();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Inflate the custom layout
        View contactView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( AppListAdapter.ViewHolder viewHolder, int position) {
        // Each bind installs a new listener that captures this position's app, so a recycled view
        // launches the item it currently shows.
        final App app = mApps.get(position);

        ImageView imageView = viewHolder.appImage;
        Glide.with(viewHolder.appImage.getContext())
                .load(app.getImage())
                .into(imageView);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable(){
                    public void run(){
                        try {
                            vibrator.vibrate(5);
                            Log.d("yoyoyo","http://"+app.getIp() +":8060/launch/"+app.getId());
                            URL obj = new URL("http://"+app.getIp() +":8060/launch/"+app.getId());
                            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                            con.setRequestMethod("POST");
                            // HttpURLConnection connects lazily, and this call is what actually
                            // sends the POST; the response code itself is discarded.
                            con.getResponseCode();
                        }catch (IOException er){

                        }
                    }
                }).start();


            }
        });
    }


    @Override
    public int getItemCount() {
        return mApps.size();
    }

    //View Holder Class
    public static class ViewHolder extends RecyclerView.ViewHolder{


        public ImageView appImage;

        public ViewHolder(View itemView) {

            super(itemView);

            appImage =itemView.findViewById(R.id.gridBtn);


        }


    }
}
