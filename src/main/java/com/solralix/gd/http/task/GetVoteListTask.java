/*
 * Requests the vote list in one call that covers two ranges, one set by the cur parameters and one
 * by the exp parameters, and reports the parsed result to a GetVoteListListener. Vote.parseVote
 * turns the "attachment" object into a list of lists. onPostExecute passes that result on with the
 * loadMore flag unchanged, or calls onError when it is null.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Vote;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetVoteListTask extends
		AsyncTask<Void, Void, List<List<Vote>>> {
	/**
	 * expStart and currSize come from the constructor, while currStart stays 0 and expSize stays
	 * 20. Every request therefore asks for the cur range from offset 0 and for 20 exp items
	 * starting at expStart. The initial -1 of currSize is always replaced by the constructor
	 * argument.
	 */
	private int expStart = 0;
	private int expSize = 20;
	private int currStart = 0;
	private int currSize = -1;
	private boolean loadMore;//是加载更多数据还是刷新数据
	
	private GetVoteListListener listener;
	
	public interface GetVoteListListener{
		/**
		 * 
		 * @param votes  请求的数据集，
		 * 参见{@link Vote}
		 * @param loadMore 是否是加载更多数据
		 */
		public void onPostVoteList(List<List<Vote>> votes,boolean loadMore);
		public void onError();
	}
	
	/**
	 * @param expStart 
	 * @param currSize 进行中投票的条数
	 * @param loadMore 
	 * @param listener 
	 */
	public GetVoteListTask(int expStart,int currSize,boolean loadMore,GetVoteListListener listener){
		this.expStart = expStart;
		this.currSize = currSize;
		this.listener = listener;
		this.loadMore = loadMore;
	}
	
	@Override
	protected List<List<Vote>> doInBackground(Void... params) {
		List<List<Vote>> list = null;
		HashMap<String, String> paras = new HashMap<String,String>();
		String url = Constants.VOTE_LIST_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("cursize", String.valueOf(currSize));
		paras.put("curstart", String.valueOf(currStart));
		paras.put("expstart", String.valueOf(expStart));
		paras.put("expsize", String.valueOf(expSize));
		paras.put("pmtfs", "300-150,300-0");
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
		if (json!=null) {
			JSONObject jsonObject = json.optJSONObject("attachment");
			if (jsonObject != null) {
				// Status is read from the outer object after the attachment check, so a non-OK
				// status that comes with an attachment still yields null.
				if(json.optInt("status") == Constants.REQUESTOK){
					list = Vote.parseVote(jsonObject);
				}
			}
		}
		return list;
	}
	
	@Override
	protected void onPostExecute(List<List<Vote>> result) {
		super.onPostExecute(result);
		if (result == null) {
			listener.onError();
		}else {
			listener.onPostVoteList(result,loadMore);
		}
	}
}
