/*
 * Hosts a two-tab download screen that swaps either DownloadingListFragment or
 * DownloadHistoryFragment into download_container, and the field action records which tab is
 * showing (0 for in-progress, 1 for history). onCreateView picks the first tab from action, wires
 * the tab clicks to downloadFragment and historyFragment, and sets up a pause/resume control that
 * talks to the DownloadManager singleton. The history child receives callback so it can switch
 * this parent back to the in-progress tab.
 */
package com.solralix.gd.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.download.DownloadManager;

public class DownloadParentFragment extends Fragment{
	
	private TextView downloadingFragmentTab;
	private TextView historyFragmentTab;
    private TextView downloadCtrl;
	/**
	 * The current tab; downloadFragment and historyFragment compare against it so a click on the
	 * tab already shown does nothing.
	 */
	int  action = 0;
	
	/**
	 * A missing "action" key reads as 0 under Bundle.getInt, which opens the in-progress tab.
	 */
	public DownloadParentFragment(Bundle bundle) {
		action = bundle.getInt("action");
	}
	
	public DownloadParentFragment(){};
	
	public interface CallLoadingFragment {
		public void call();
	}
	
	/**
	 * Handed to DownloadHistoryFragment.newInstance so the child can trigger downloadFragment,
	 * which switches to the in-progress tab unless it is already shown.
	 */
	CallLoadingFragment callback = new CallLoadingFragment() {
		@Override
		public void call() {
			DownloadParentFragment.this.downloadFragment();
		}
	};
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_parentfragment, null);
		downloadingFragmentTab = (TextView) view.findViewById(R.id.downing_tab);
		historyFragmentTab = (TextView) view.findViewById(R.id.history_tab);
        downloadCtrl = (TextView) view.findViewById(R.id.download_ctrl);
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Any nonzero value opens history and is normalised to 1. For example, action 3 shows
		// history and stores 1, so a later history-tab click is skipped by historyFragment.
		if (action == 0) {
			downloadingFragmentTab.setTextColor(Color.RED);
			downloadingFragmentTab.setBackgroundResource(R.drawable.notify_tab_on);
			historyFragmentTab.setTextColor(Color.WHITE);
			historyFragmentTab.setBackgroundResource(R.drawable.task_tab);
			ft.replace(R.id.download_container, DownloadingListFragment.newInstance());
            downloadCtrl.setVisibility(View.GONE);
		}else {
			downloadingFragmentTab.setTextColor(Color.WHITE);
			downloadingFragmentTab.setBackgroundResource(R.drawable.notify_tab);
			historyFragmentTab.setTextColor(Color.RED);
			historyFragmentTab.setBackgroundResource(R.drawable.task_tab_on);
			ft.replace(R.id.download_container, DownloadHistoryFragment.newInstance(callback));
            downloadCtrl.setVisibility(View.GONE);
			action = 1;
		}
		// commitAllowingStateLoss lets the replace run even after the host's state was saved, at
		// the cost of the change possibly not being restored.
		ft.commitAllowingStateLoss();

        downloadingFragmentTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadFragment();
            }
        });

        historyFragmentTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                historyFragment();
            }
        });

        // The label reflects the manager's state only at view creation: the pause text while
        // downloading, the resume text otherwise.
        if(DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).isDownloading()){
            downloadCtrl.setText("暂停");
        }else {
            downloadCtrl.setText("继续");
        }

        downloadCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty queue only shows a toast. Otherwise the click toggles between
                // stopDownload and restart and flips the label to the opposite action.
                if(DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).getDownloadItems().size()==0){
                    Toast.makeText(SolraLixDragonApp.app,"下载队列为空!",Toast.LENGTH_SHORT).show();
                }else{
                    if(DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).isDownloading()){
                        DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).stopDownload();
                        downloadCtrl.setText("继续");
                    }else {
                        DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).restart();
                        downloadCtrl.setText("暂停");
                    }
                }

            }
        });


		return view;
	}

    /**
     * Restyles both tabs, replaces the container child with a new DownloadingListFragment and sets
     * action to 0, but only when another tab is showing.
     */
    private void downloadFragment() {
        if (action!=0) {
            downloadingFragmentTab.setTextColor(Color.RED);
            downloadingFragmentTab.setBackgroundResource(R.drawable.notify_tab_on);
            historyFragmentTab.setTextColor(Color.WHITE);
            historyFragmentTab.setBackgroundResource(R.drawable.task_tab);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.download_container, DownloadingListFragment.newInstance());
            ft.commitAllowingStateLoss();
            action = 0;
            downloadCtrl.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors downloadFragment for the history tab, guarded by action != 1 and passing callback to
     * the new history fragment.
     */
    private void historyFragment() {
        if (action!=1) {
            downloadingFragmentTab.setTextColor(Color.WHITE);
            downloadingFragmentTab.setBackgroundResource(R.drawable.notify_tab);
            historyFragmentTab.setTextColor(Color.RED);
            historyFragmentTab.setBackgroundResource(R.drawable.task_tab_on);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.download_container, DownloadHistoryFragment.newInstance(callback));
            ft.commitAllowingStateLoss();
            action = 1;
            downloadCtrl.setVisibility(View.GONE);
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Builds HTML for Html.fromHtml in which the type appears in red square brackets, followed by
	 * the file name in dark grey. For example, type "X" and name "a.mp4" render as a red "[X]"
	 * then "a.mp4".
	 */
	public static String getFormatString(String type, String fileName) {
		return "<html><font color = 'red'>["+type+"]</font><font color='#313131'>"+fileName+"</font><html>";
	}
}
