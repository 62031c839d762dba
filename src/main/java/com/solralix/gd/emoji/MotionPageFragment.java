/*
 * Shows one page of a motion-sticker grid: the rows of the sticker content provider that belong to
 * one aid. onCreate reads "begin" and "aid" from the arguments bundle, and onCreateView then
 * queries the provider and binds the cursor to a MotionCursorAdapter. A tap rebuilds a MotionItem
 * from the tapped cursor row. The item is then either broadcast locally for sending, or
 * StickerDetailActivity is opened for its aid. The cursor field is shared by the query, the click
 * handler and onDestroy, and onDestroy closes it.
 */
package com.solralix.gd.emoji;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StickerDetailActivity;
import com.solralix.gd.adapter.MotionCursorAdapter;
import com.solralix.gd.db.StickerConfig;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.Sticker;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.provider.StickerProvider;

import java.util.HashMap;

/**
 * A single page of the sticker grid.
 */
public class MotionPageFragment extends Fragment  {

    /**
     * Assigned only when aid is non-empty, so it can stay null; the click handler and onDestroy
     * both check for that.
     */
    Cursor cursor = null;
    private int begin = 0;
    /**
     * Starts empty so no query runs before onCreate. onCreate may set it to null when the bundle
     * has no "aid" key.
     */
    private String aid = "";

    /**
     * The bundle becomes the fragment's arguments and must carry an int "begin"; "aid" is
     * optional. Without arguments, onCreate throws a NullPointerException.
     */
    public static MotionPageFragment newInstance(Bundle args, ImageFetcher imageFetcher) {
        final MotionPageFragment f = new MotionPageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The cast requires the layout's root to be a GridView.
        final GridView gv  = (GridView) inflater.inflate(R.layout.motion_grid, null);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                    long l) {
                // Taps are ignored when there was no query or it matched no rows.
                if(cursor != null && cursor.getCount() > 0){
                    // The grid position maps directly to a cursor row because the adapter was
                    // built on this same cursor.
                    cursor.moveToPosition(pos);
                    MotionItem item = new MotionItem();
                    // getColumnIndexOrThrow throws IllegalArgumentException if the projection
                    // lacks the column.
                    item.setAid(cursor.getString(cursor.getColumnIndexOrThrow("aid")));
                    item.setAdid(cursor.getString(cursor.getColumnIndexOrThrow("adid")));

                    XFile file = new XFile();
                    file.setMid(cursor.getString(cursor.getColumnIndexOrThrow("mid")));
                    file.setSuffix(cursor.getString(cursor.getColumnIndexOrThrow("suffix")));
                    // Receivers look up the two pictures by these size keys: "300-0" holds the
                    // original URL and "300-350" the thumbnail URL.
                    HashMap<String, RPicture> mediaInfoHashMap = new HashMap<String, RPicture>();

                    RPicture mt300_0 = new RPicture();
                    mt300_0.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("original")));
                    mediaInfoHashMap.put("300-0", mt300_0);

                    RPicture mt300_350 = new RPicture();
                    mt300_350.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumbnails")));
                    mediaInfoHashMap.put("300-350", mt300_350);
                    file.setMediaInfoHashMap(mediaInfoHashMap);
                    item.setPicture(file);
                    // Available and not VIP broadcasts the item. Available, VIP and a user with
                    // vip == 1 also broadcasts. Available and VIP with any other user vip value
                    // opens the detail screen flagged vip_sticker. Unavailable opens the detail
                    // screen without that flag.
                    if (Sticker.isItemAvailable(item.getAid())) {
                        if (Sticker.isItemVip(item.getAid())) {
                            if (SolraLixDragonApp.user.getVip() == 1) {
                                // Only receivers registered with LocalBroadcastManager for this
                                // action get the item. Putting it as an extra requires MotionItem
                                // to be Serializable or Parcelable.
                                Intent intent = new Intent("com.solralix.action.motion.send");
                                intent.putExtra("motionitem", item);
                                LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), StickerDetailActivity.class);
                                intent.putExtra("aid", item.getAid());
                                intent.putExtra("vip_sticker", true);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent("com.solralix.action.motion.send");
                            intent.putExtra("motionitem", item);
                            LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), StickerDetailActivity.class);
                        intent.putExtra("aid", item.getAid());
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        // With a null or empty aid, the grid is returned with no adapter and shows nothing.
        if (aid != null && !aid.equals("")) {
            // The args array also carries begin and the page size 8, the same value as ITEM_COUNT
            // in the pager adapter.
            cursor = SolraLixDragonApp.app.getContentResolver().query(
                    StickerProvider.CONTENT_URI, StickerConfig.STICKER_PROJECTION,
                    "aid=?", new String[] { aid, String.valueOf(begin), String.valueOf(8)  }, null);
            gv.setAdapter(new MotionCursorAdapter(getActivity(), cursor));
        }
        return gv;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor stays open for the fragment's whole life because the adapter and click
        // handler read from it. It is closed only here.
        if(cursor != null){
            cursor.close();
        }
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lifecycle runs onCreate before onCreateView, so both values are set before the
        // query.
        begin = getArguments().getInt("begin");
        aid = getArguments().getString("aid");
    }
}
