/*
 * RecyclerView adapter for a grid of Folder entries. Their thumbnail style depends on the
 * CastMedia preference, which is read at each bind. Video and image entries load their path as a
 * file URI through Glide, while music entries show the embedded album picture or a fallback icon.
 * A tap vibrates and reports the folder's path, name and layout position to the itemClickListener
 * supplied by the owner. The Screen preference decides whether the small folder icon is hidden.
 */
package com.tv.roku.castapp.incude;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tv.roku.castapp.R;

import java.util.List;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.ViewHolder> {

    private final List<Folder> mFolderList;
    private Context context;
    private itemClickListener listenToClick;
    private SharedPreferences myPreferences;
    private String SScreen;
    private String SCastMedia;
    private Vibrator vibrator;

    // Pass in the folder list into the constructor
    public FolderListAdapter( List<Folder> media, Context mcontext,itemClickListener itemClickListener) {
        mFolderList = media;
        listenToClick = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context =  parent.getContext();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);


        // Inflate the custom layout
        View contactView = LayoutInflater.from(context).inflate(R.layout.grid_folder_item, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( FolderListAdapter.ViewHolder viewHolder, int position) {
        final Folder mFolder = mFolderList.get(position);
        System.out.println("yoyoyo" + mFolder.getImage());

        ImageView imageView = viewHolder.folderImage;
        // Preferences are re-read on every bind, so a change to CastMedia or Screen applies to
        // rows bound afterwards.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SScreen = myPreferences.getString("Screen", "unknown");
        SCastMedia = myPreferences.getString("CastMedia", "unknown");
        // CastMedia must hold "Video", "Music" or "Image". The unset default "unknown" reaches the
        // default branch, which throws IllegalStateException while binding.
        switch (SCastMedia) {
            case "Video":
                Glide.with(viewHolder.folderImage.getContext())
                        .load("file://" + mFolder.getImage()).placeholder(R.drawable.loading)
                        .into(imageView);
                break;
            case "Music":
                try {
                    // For music, getImage is used as a local file path, and the retriever is
                    // released as soon as the picture bytes are read.
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource( mFolder.getImage());
                    byte[] albumImageBytes = mediaMetadataRetriever.getEmbeddedPicture();
                    mediaMetadataRetriever.release();
                    // A file with no embedded art returns null and gets the music icon. Any
                    // failure to open or read the file gets the same icon in the catch below.
                    if (albumImageBytes != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(albumImageBytes, 0, albumImageBytes.length);
                        Glide.with(viewHolder.folderImage.getContext()).load(bitmap)
                                .apply(new RequestOptions().centerCrop())
                                .placeholder(R.drawable.loading)
                                .into(imageView);
                    } else {
                        Glide.with(viewHolder.folderImage.getContext()).load(R.drawable.music)
                                .apply(new RequestOptions().centerCrop())
                                .placeholder(R.drawable.loading)
                                .into(imageView);
                    }
                } catch (Exception e) {
                    Glide.with(viewHolder.folderImage.getContext()).load(R.drawable.music)
                            .apply(new RequestOptions().centerCrop())
                            .placeholder(R.drawable.loading)
                            .into(imageView);
                }
                break;
            case "Image":
                Glide.with(viewHolder.folderImage.getContext())
                        .load("file://" + mFolder.getImage()).placeholder(R.drawable.loading)
                        .into(imageView);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + SCastMedia);
        }

        TextView textMedia = viewHolder.folderName;
        textMedia.setText(mFolder.getName());
        // Only the exact value "FolderItem" hides the icon; any other value leaves the visibility
        // untouched.
        if( SScreen.equals("FolderItem")){
            viewHolder.iconfolderImage.setVisibility(View.GONE);
        }


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrator.vibrate(5);
                // The position is read at click time, so the reported index follows the current
                // layout rather than the position given to this bind.
                int pos = viewHolder.getLayoutPosition();
                listenToClick.onPicClicked(mFolder.getPath(), mFolder.getName(),pos);



            }


        });

    }

    @Override
    public int getItemCount() {
        return mFolderList.size();
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder{


        public ImageView folderImage;
        public ImageView iconfolderImage;
        public TextView folderName;

        public ViewHolder(View itemView) {

            super(itemView);

            folderImage =itemView.findViewById(R.id.gridFolderImage);
            folderName =itemView.findViewById(R.id.FolderName);
            iconfolderImage =itemView.findViewById(R.id.iconFolderImage);


        }

    }


}
