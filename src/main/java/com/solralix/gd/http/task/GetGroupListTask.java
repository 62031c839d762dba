/*
 * Builds the list of Ftuan groups for one page, optionally delivering cached data first and then
 * the network result. doInBackground fills localFtcEntity from cache reads and publishes it
 * through onProgressUpdate. It then fills ftcEntity from network reads and returns it to
 * onPostExecute. Each delivery converts the entity with Group.convertData and calls postGroupList
 * with that entity's rest and the loadLocal flag. The user's own groups are requested only for the
 * first page, while hot groups are paged by start and DEFAULT_SIZE.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.util.Log;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.FtuanConversationsEntity;
import com.solralix.gd.entity.Group;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取F团列表
 * 默认展示规则：[热门剧] 
 * （用户加入的：按照最近加入排序）上面显示
 * （推荐剧：按照热度从高到底排序）用户没有加入的F团放在下面显示
 * 	数据表示：[[type,fid,count,pname,pids],[type,fid,count,pname,pids]]
 * 	其中，type：1体育，2live行，3影视剧，4新闻音乐，fid:F团ID，count:热度，pname:F团名称，pids:存放每个专辑抽样图的pid的数组
 */
public class GetGroupListTask extends DialogAsyncTask<Void, List<Group>, List<Group>>{

	public static final String DEFAULT_SIZE = "20";//F团列表的默认请求长度
	
	private int start;//开始下标
	private FtuanConversationsEntity ftcEntity;//存放网络获取的数据
	private FtuanConversationsEntity localFtcEntity;//存放本地加载的数据
	private GetGroupListCallback callback;//请求F团列表后的回调接口
	private boolean loadLocal;//是否加载本地
	
	//请求后的回调接口
	public interface GetGroupListCallback{
		/**
		 * 请求完成之后的回调方法
		 * @param grops
		 * @param rest
		 * @param isLocal true为缓存数据，false为网络数据
		 */
		void postGroupList(List<Group> grops, int rest,boolean isLocal);
	}
	public GetGroupListTask(int start,GetGroupListCallback callback,Activity context){
		super(context);
		this.start = start;
		this.callback = callback;
	}
	/**
	 * Same as the three-argument constructor but also sets loadLocal; without it loadLocal is
	 * false and no cached pass is made.
	 */
	public GetGroupListTask(int start,GetGroupListCallback callback,Activity context,boolean laodLocal){
		super(context);
		this.start = start;
		this.callback = callback;
		this.loadLocal = laodLocal;
	}
	@Override
	protected void onProgressUpdate(List<Group>... data) {
		super.onProgressUpdate(data);
		if (data!=null&&data.length>0&&callback!=null) {
			// localFtcEntity is assigned in doInBackground before publishProgress, so it is set
			// here, and isLocal is true whenever progress is published.
			callback.postGroupList(data[0], localFtcEntity.getRest(), loadLocal);
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected List<Group> doInBackground(Void... v) {
		// Both entities are recreated on every run, so onPostExecute reads rest from the ftcEntity
		// filled by this run.
		ftcEntity = new FtuanConversationsEntity();
		localFtcEntity = new FtuanConversationsEntity();
		if (loadLocal) {
			getLocalMyGroups();
			getLocalHotGroups();
			publishProgress(Group.convertData(localFtcEntity));
		}
		List<Group> list ;
		// Without a network only an empty list is returned, and onPostExecute skips empty results,
		// so the callback sees only the cached data, if any.
		if(!isNetwork()){
			list = new ArrayList<Group>();
		}else {
			// A start of 0 is the first page, the only one that also carries the user's own
			// groups; later pages add just hot groups.
			if (start == 0) {
				getMyGroups();// 能否优化？不必每次都进行请求
			}	
			getHotGroups();
			list = Group.convertData(ftcEntity);
		}
		return list;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (callback!=null) {
			// Cancellation still notifies the callback, with a null list and a rest of 0.
			callback.postGroupList(null, 0, loadLocal);
		}
	}
	
	@Override
	protected void onPostExecute(List<Group> result) {
		super.onPostExecute(result);
		// A null or empty network list produces no final callback.
		if (result!=null&&result.size()>0&&callback!=null) {
			callback.postGroupList(result, ftcEntity.getRest(), loadLocal);
		}
	}
	/**
	 * 从缓存获取我的F团
	 */
	private void getLocalMyGroups() {
		String url = "http://apiv3.ixingji.com/ixingji/iftuan/getmyftuans.json";		
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);

		// Same request as getMyGroups but with the two JSONRequest flags swapped, which the doc
		// comment describes as reading the cache.
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url),false, true);
		// A missing reply is only logged and leaves localFtcEntity unfilled; doInBackground still
		// publishes whatever it holds.
		if (json == null) {
			Log.e("json_parse_log", "get myftuans json is null!");
			return;
		}			 
		localFtcEntity.fillMyGroup(json.optJSONObject("attachment"));
	}
	
	/**
	 * 从缓存获取最热F团列表
	 */
	private void getLocalHotGroups() {
		String url = "http://apiv3.ixingji.com/ixingji/iftuan/gethotftuans.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", String.valueOf(start));
		paras.put("size", DEFAULT_SIZE);
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), false ,true);
		if (json == null) {
			Log.e("json_parse_log", "hot group json is null!");
			return;
		} 
			localFtcEntity.fillHotGroup(json.optJSONObject("attachment"));
	}
	/**
	 * 获取我的F团
	 */
	private void getMyGroups() {
		String url = "http://apiv3.ixingji.com/ixingji/iftuan/getmyftuans.json";		
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);

		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		if (json == null) {
			Log.e("json_parse_log", "get myftuans json is null!");
			return;
		}			 
		ftcEntity.fillMyGroup(json.optJSONObject("attachment"));
	}
	
	private void getHotGroups() {
		String url = "http://apiv3.ixingji.com/ixingji/iftuan/gethotftuans.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// getLocalHotGroups sends the same start and size, asking the cache for the same page.
		paras.put("start", String.valueOf(start));
		paras.put("size", DEFAULT_SIZE);
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url),true ,false);
		if (json == null) {
			Log.e("json_parse_log", "hot group json is null!");
			return;
		} 
		
			ftcEntity.fillHotGroup(json.optJSONObject("attachment"));
	}
}
