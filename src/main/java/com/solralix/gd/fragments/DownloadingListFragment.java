/*
 * Shows download items read from DbOperator with getdownloadItem(0) in a ListView backed by the
 * inner DownloadAdapter. While the view exists, a local broadcast receiver reacts to two statuses.
 * A completion broadcast removes the matching row by URL and refreshes the adapter. A progress
 * broadcast patches the visible row in place through views found by tag instead of rebuilding the
 * list. getView sets those tags, putting the item URL on each row's ProgressBar and the item mid
 * on its size text.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.db.DbOperator;
import com.solralix.gd.download.DownloadItem;
import com.solralix.gd.download.DownloadThread;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.dLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Lists unfinished downloads from the database and keeps the rows current from local broadcasts on
 * "com.solralix.gd.downloadaction".
 */
public class DownloadingListFragment extends Fragment {

    /**
     * Backing list for the adapter; it is appended from the database in onCreateView and shrunk by
     * delete.
     */
    private List<DownloadItem> items = new ArrayList<DownloadItem>();
    private ListView downloadingList;
    DownloadAdapter mAdapter;

    public DownloadingListFragment() {}

    /**
     * The bundle is ignored; newInstance calls this form with null.
     */
    public DownloadingListFragment(Bundle bumdle) {}

    public static DownloadingListFragment newInstance() {
        return new DownloadingListFragment(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroyView, so broadcasts reach delete and
        // updateProgress only while the ListView exists.
        LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateReceiver, new IntentFilter("com.solralix.gd.downloadaction"));

        View view = inflater.inflate(R.layout.list_fragment,null);

        downloadingList = (ListView) view.findViewById(R.id.common_listview);
        items.addAll(DbOperator.getDBOInstance().getdownloadItem(0));
        mAdapter = new DownloadAdapter();
        downloadingList.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateReceiver);
    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 4);
            // status 2 removes the item from the list, status 5 updates its progress
            switch (status) {
                case DownloadThread.DOWNLOAD_COMPLETE:
                    delete(intent.getExtras());
                    break;
                case DownloadThread.DOWNLOAD_PROGRESS:
                    updateProgress(intent.getExtras());
                    break;
                default:
                    break;
            }
        }
    };

    class DownloadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new row is inflated and its child views are cached in a Holder. A recycled
            // convertView reuses its Holder from the tag, so every field below must be reset for
            // the current item.
            if(convertView == null){
                holder = new Holder();
                convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.download_item, null);
                convertView.setTag(holder);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
                holder.fileInfo = (TextView) convertView.findViewById(R.id.fileinfo);
                holder.filePrecent = (TextView) convertView.findViewById(R.id.download_precent);
                holder.thumbs = (ImageView) convertView.findViewById(R.id.download_thumbs);
                convertView.setTag(holder);
            }else {
                holder = (Holder) convertView.getTag();
            }
            DownloadItem item = items.get(position);
            // Types 403, 404 and 402 get a red bracketed label before the name through
            // getFormatString, while any other type shows the plain name.
            switch (item.getType()) {
                case 403:
                    holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment.getFormatString("图片", item.getName())));
                    break;
                case 404:
                    holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment.getFormatString("音频", item.getName())));
                    break;
                case 402:
                    holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment.getFormatString("视频", item.getName())));
                    break;
                default:
                    holder.fileInfo.setText(item.getName());
                    break;
            }

            // The URL tag lets updateProgress locate this row's bar with findViewWithTag.
            // Rebinding a recycled row overwrites the tag, so the old item's URL no longer points
            // at it.
            holder.progress.setTag(item.getUrl());
            // Progress comes from the partial file at path/mid on disk. For example, a 250-byte
            // file for a 1000-byte item gives 0.25, which sets a bar with max 100 to 25. A length
            // of 0 gives 0 rather than dividing by zero.
            File file = new File(item.getPath()+File.separator+item.getMid());
            if(file.exists()){
                double precent;
                if(item.getLength()==0){
                    precent = 0;
                }else{
                    precent =  (double)file.length() / (double)item.getLength();
                }
                holder.progress.setProgress((int)(holder.progress.getMax()*precent));
                // Shows the item's total length as formatted by Utils.getFileFormatSize.
                holder.filePrecent.setText(Utils.getFileFormatSize(item.getLength()));
                holder.filePrecent.setTag(item.getMid());
            }else {
                // With no file on disk yet, the bar is set to 1 and a zero size text is shown.
                holder.progress.setProgress(1);
                holder.filePrecent.setText("0.00M/0.00M");
                holder.filePrecent.setTag(item.getMid());
            }
            // A null, empty or blank thumbs URL falls back to the current user's head image, and
            // Picasso shows loadingimage until the image loads.
            if (item.getThumbs()==null||item.getThumbs().trim().equals("")) {
                Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage()).
                placeholder(R.drawable.loadingimage).into(holder.thumbs);
            }else {
                Picasso.with(SolraLixDragonApp.app).load(item.getThumbs()).
                placeholder(R.drawable.loadingimage).into(holder.thumbs);
            }
            return convertView;

        }

    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    class Holder{
        ProgressBar progress;
        TextView fileInfo;
        TextView filePrecent;
        ImageView thumbs;
    }

    /**
     * Removes only the first item whose URL equals the "url" extra, then refreshes the adapter. A
     * null bundle is just logged, and a null or unmatched URL leaves the list unchanged.
     */
    private void delete(Bundle bundle) {
        if (bundle != null) {
            dLog.d("DownloadManager", "delete downling list item success");
            String url = bundle.getString("url");
            if (url != null) {
                for (Iterator<DownloadItem>iter = items.iterator(); iter.hasNext();) {
                    DownloadItem item = iter.next();
                    if (url.equals(item.getUrl())) {
                        iter.remove();
                        if(mAdapter!=null){
                            mAdapter.notifyDataSetChanged();
                        }
                        return;
                    }

                }
            }


        }else {
            dLog.d("DownloadManager", "delete downling list item error");
        }
    }

    /**
     * Patches a visible row without notifyDataSetChanged. The bar tagged with the "url" extra gets
     * precent times its max, so 0.4 on a max of 100 gives 40. The text tagged with the "name"
     * extra gets download_size. Rows off screen have no matching view and stay unchanged until
     * getView rebinds them from the file on disk.
     */
    private void updateProgress(Bundle bundle) {

        if (bundle != null) {
            dLog.d("DownloadManager", "update progress success");

            String url = bundle.getString("url");
            String name = bundle.getString("name");
            String downloadSize = bundle.getString("download_size");
            // A missing "precent" extra reads as 0.0 under Bundle.getDouble, which empties the
            // bar.
            double precent = bundle.getDouble("precent");
            ProgressBar progress = (ProgressBar) downloadingList.findViewWithTag(url);
            if (progress != null) {
                progress.setProgress((int)(precent*progress.getMax()));
            }

            TextView textView = (TextView) downloadingList.findViewWithTag(name);
            if (textView != null) {
                textView.setText(downloadSize);
            }
        }else{
            dLog.d("DownloadManager", "update progress error");
        }
    }


}
