/*
 * Inflates the friendship screen and keeps references to its three buttons; no listeners are
 * attached here.
 */
package com.solralix.gd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solralix.gd.R;

public class FriendshipFeaments extends Fragment {
	Button addButton;
	Button friendButton;
	Button fantuanButton;
	View friendShipView;
	
	/**
	 * Factory that stores the bundle through setArguments, so the fragment still has it after the
	 * system recreates it.
	 */
	public static FriendshipFeaments newInstance(Bundle bundle) {
		FriendshipFeaments f = new FriendshipFeaments();
		f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		friendShipView = inflater.inflate(R.layout.friendshipmain, null);
		addButton = (Button)friendShipView.findViewById(R.id.add);
		friendButton = (Button)friendShipView.findViewById(R.id.friend);
		fantuanButton = (Button)friendShipView.findViewById(R.id.fantuan);
		return friendShipView;
	}
}
