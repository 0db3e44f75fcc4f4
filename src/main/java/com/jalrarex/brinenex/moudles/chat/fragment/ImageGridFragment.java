/*
 * Builds a three-column grid of the videos in the device's media store, listed newest first.
 * loadVideos fills mList before the adapter is attached, and the grid and the click handler both
 * read that one list. Tapping a cell puts the video's file path and its duration in milliseconds
 * into a result Intent, sets RESULT_OK, and finishes the hosting activity.
 */
package com.jalrarex.brinenex.moudles.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrarex.brinenex.moudles.chat.domain.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the videos stored on the device, newest first. Picking one returns its path ("path")
 * and duration in ms ("dur") to the hosting activity's caller.
 */
public class ImageGridFragment extends Fragment {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_DURATION = "dur";

    /**
     * The adapter uses this list directly as its data, so positions in the grid match indexes in
     * this list.
     */
    private final List<VideoEntity> mList = new ArrayList<>();

    public ImageGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(inflater.getContext());
        gridView.setNumColumns(3);
        // The query runs on the calling thread before the adapter is created, so the grid shows
        // the full list as soon as it appears.
        loadVideos();
        gridView.setAdapter(new ArrayAdapter<VideoEntity>(inflater.getContext(), android.R.layout.simple_list_item_1, mList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                VideoEntity entity = getItem(position);
                // Integer division drops the milliseconds. For example, 65432 ms is shown as 65".
                view.setText(entity.title + "\n" + entity.duration / 1000 + "\"");
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mList, which is the same list behind the adapter.
                VideoEntity entity = mList.get(position);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_PATH, entity.filePath);
                intent.putExtra(EXTRA_DURATION, entity.duration);
                // getActivity is valid here because clicks only reach the listener while the
                // fragment's view is attached.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        return gridView;
    }

    private void loadVideos() {
        // Clearing first stops the list from filling twice when the view is created again, for
        // example after returning from the back stack.
        mList.clear();
        Cursor cursor = null;
        try {
            // Passing null for the projection returns every column. Rows are sorted by the time
            // they were added, newest first.
            cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                VideoEntity entity = new VideoEntity();
                // getColumnIndexOrThrow throws if a column is missing. The catch below then stops
                // the loop, and the rows already added stay in the list.
                entity.ID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                entity.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                entity.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                entity.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                entity.size = (int) cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                mList.add(entity);
            }
        } catch (RuntimeException e) {
            // no readable video store: the grid stays empty
        } finally {
            // The cursor is closed whether the loop finished or a RuntimeException stopped it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
