package com.solralix.gd.fragments;

/** One page of board icons (argument "page"); NewNaviFragment holds the code and its newInstance builds this class. */
public class NaviFragment extends NewNaviFragment {
}
