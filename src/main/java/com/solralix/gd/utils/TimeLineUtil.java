/*
 * Lays out a two-column timeline from StarPoint records. groupData turns each record into a
 * ViewData with an estimated height and a left/right side taken from its index parity, and adds
 * that height to the list's running total. setPointData can later replace the estimates with
 * heights measured from the adapter's views. fitFooterHeight pads the shorter column's last item
 * so both columns end level. getPointPos then places one marker per item in each column, merges
 * and sorts the markers, and getPointData turns them into gap heights. The entity ArrayList
 * carries a total height beside its items, and that total is the state these methods share, so
 * heights must be settled before getPointPos, since both the marker positions and the final gap
 * come from them.
 */
package com.solralix.gd.utils;

import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.ViewData;
import com.solralix.gd.entity.XFile;
import com.solralix.widget.CustomItemView;

import java.util.Collections;
import java.util.List;

/**
 * 时间线帮助类
 *
 */
public class TimeLineUtil {
	public static final String TAG = "TimeLineUtil";
	
	public static final int TIME_STYLE1_POINT_OFFSET = 10; //和左left偏移量
	public static final int TIME_STYLE2_POINT_OFFSET = 30;//和右right偏移量
	
	//item 默认高度
	final static int ITEM_DEFAULT_HEIGHT = 320-210;//自定义itemView自身onMeasure高度值 110
	/**
	 * 130: the default 110 plus 20 for items that show the poster's nickname and avatar under the
	 * 饭堂 tag.
	 */
	final static int ITEM_DEFAULT_HEIGHT_USER = ITEM_DEFAULT_HEIGHT+20;//带感想描述高度
	/**
	 * Fixed part of a music (type 400) item's height, added to bOptions2's height instead of
	 * ITEM_DEFAULT_HEIGHT.
	 */
	final static int  ITEM_DEAULT_HEIGHT_MUSIC=60;
	/**
	 * 按时间线格式分组
	 * @param datas  原始数据
	 * @param leftDatas 左侧列表
	 * @param rightDatas 右侧列表
	 * @param pointDatas 时间点位置
	 * @param tag
	 */
	public static void groupData(List<StarPoint> datas, ArrayList<ViewData> leftDatas, 
			ArrayList<ViewData> rightDatas, List<Integer> pointDatas, String tag) {
		// Only leftDatas is filled: every item goes to the left list, and rightDatas and pointDatas stay
		// untouched here. The index is passed on so setListItemData can set the side from its
		// parity.
		for (int i = 0; i < datas.size(); i++) {
			setListItemData(i, datas.get(i), leftDatas, tag);
		}
	}
	
	/**
	 * 封入数据源
	 * @param index
	 * @param file
	 * @param vDatas
	 * @param tag
	 */
	private static void setListItemData(int index, StarPoint file, ArrayList<ViewData> vDatas, String tag) {
		// Builds one row. Its id is the position in the source list, and replyTime is spDate
		// parsed as a long, so a null or non-numeric spDate throws NumberFormatException and stops
		// the whole groupData loop.
		ViewData vd = new ViewData();
		vd.setId(index);
		vd.setTitle(file.getTitle());
		vd.setSeeCount(file.getViewCount());
		vd.setReplyCount(file.getCommentCount());
		vd.setReplyTime(Long.parseLong(file.getSpDate()));//分享视频或者图片的时间.
		vd.setSdDate(file.getSdDate());
		vd.setmType(file.getMtype());
		vd.setViewCount(file.getViewCount());
		vd.setLocation(file.getLocation());
		vd.setCommentCount(file.getCommentCount());
		// Even positions get side 0 and odd ones side 1, e.g. indices 0, 1, 2 give 0, 1, 0.
		if (index % 2 == 0) {
			vd.setLeftOrRight(0);
		} else {
			vd.setLeftOrRight(1);
		}
		// User fields are copied only for the 饭堂 tag with a non-null user; the same test later
		// picks the taller ITEM_DEFAULT_HEIGHT_USER.
		if(tag != null && tag.equals("饭堂")&&file.getUser()!=null){
			vd.setNickName(file.getUser().getNickname());
			vd.setHeadFace(file.getUser().getHeadimage());
			vd.setUid(file.getUser().getId());
		}
		//数据填充，累加item总高度
		if (file.getMtype() == 300) {//图片
			List<XFile> files = file.getPhotos();
			if(files!=null&&files.size()>0){
				XFile starFile = files.get(0);
				String url =  starFile.getPicUrl("300-250");
				if(url!=null&&url!=""){
					vd.setImgUrl(url);
					vd.setMid(starFile.getId());
					vd.setDomain(starFile.getDomain());
				}
			}
			if(tag != null && tag.equals("饭堂")&&file.getUser()!=null){
				// E.g. a bOptions1 height of 200 gives 330 here and 310 in the else branch.
				vd.setHeight(SolraLixDragonApp.bOptions1.getHeight()+ITEM_DEFAULT_HEIGHT_USER);
			}else {
				vd.setHeight(SolraLixDragonApp.bOptions1.getHeight()+ITEM_DEFAULT_HEIGHT);
			}
			vDatas.setHeight(vDatas.getHeight() + vd.getHeight());
			vDatas.add(vd);
		} else if (file.getMtype() == 200) {//视频
			List<MediaEntity> files = file.getVideos();
			if(files != null && files.size()>0){
				MediaEntity me = files.get(0);
				// A null first video still yields an item, only without play time or thumbnail.
				if(me!=null){
					vd.setPlayTime(me.getTimes());
					List<XFile> vFiles = me.getMediaDetails();
					if(vFiles!=null&&vFiles.size()>0){
						String url = vFiles.get(0).getPicUrl("300-250");
						if(url!=null&&url!=""){
							vd.setImgUrl(url);
							vd.setMid(vFiles.get(0).getId());
							vd.setDomain(vFiles.get(0).getDomain());
						}
					}
				}
			}
			//饭堂加用户头像时item高度
			if(tag != null && tag.equals("饭堂")&&file.getUser()!=null){
				vd.setHeight(SolraLixDragonApp.bOptions3.getHeight()+ITEM_DEFAULT_HEIGHT_USER);
			}else {
			vd.setHeight(SolraLixDragonApp.bOptions3.getHeight()+ITEM_DEFAULT_HEIGHT);
		}
			vDatas.setHeight(vDatas.getHeight() + vd.getHeight());
			vDatas.add(vd);
		} else if (file.getMtype() == 1300) {//故事
			List<XFile> files = file.getPhotos();
			if(files!=null&&files.size()>0){
				XFile starFile = files.get(0);
				String url =  starFile.getPicUrl("300-250");
				if(url!=null&&url!=""){
					vd.setImgUrl(url);
					vd.setMid(starFile.getId());
					vd.setDomain(starFile.getDomain());
				}
			}
			if(tag != null && tag.equals("饭堂")&&file.getUser()!=null){
				vd.setHeight(SolraLixDragonApp.bOptions1.getHeight()+ITEM_DEFAULT_HEIGHT_USER);
			}else {
				vd.setHeight(SolraLixDragonApp.bOptions1.getHeight()+ITEM_DEFAULT_HEIGHT);
			}
			vd.setHeight(SolraLixDragonApp.bOptions1.getHeight()+ITEM_DEFAULT_HEIGHT);
			vDatas.setHeight(vDatas.getHeight() + vd.getHeight());
			vDatas.add(vd);
		} else if (file.getMtype() == 400) {
			List<MediaEntity> files =file.getMusics(); 
			if(files!=null&&files.size()>0){
				MediaEntity me = files.get(0);
				if(me!=null){
					List<XFile> mFile = me.getMediaDetails();
					if(mFile!=null&&mFile.size()>0){
						String url = mFile.get(0).getPicUrl("300-250");
						if(url!=null&&url!=""){
							vd.setImgUrl(url);
							vd.setMid(mFile.get(0).getId());
							vd.setDomain(mFile.get(0).getDomain());
						}
					}
				}
			}
			// Music height is 60 plus bOptions2's height. Music and untyped items also get half
			// the screen width minus 5, e.g. 355 on a 720-wide screen.
			vd.setHeight(ITEM_DEAULT_HEIGHT_MUSIC+SolraLixDragonApp.bOptions2.getHeight());
			vd.setWidth(SolraLixDragonApp.screenwidth/2-5);
			vDatas.setHeight(vDatas.getHeight() + vd.getHeight());
			vDatas.add(vd);
		} else {
			// Unknown types get no thumbnail and only the 110 base height.
			vd.setHeight(ITEM_DEFAULT_HEIGHT);
			vd.setWidth(SolraLixDragonApp.screenwidth/2-5);
			vDatas.setHeight(vDatas.getHeight() + vd.getHeight());
			vDatas.add(vd);
		}
	}
	
	
	/**
	 * 根据adapter设置数据达到数据实时更新的目的 , 高度并已累加。
	 * @param adapter
	 * @param data 已经分组的列表
	 */
	public static void setPointData(BaseAdapter adapter, ListView listView, ArrayList<ViewData> data) {
		// The total is reset first because the loop rebuilds it from measured heights, replacing
		// the estimates that setListItemData added.
		data.setHeight(0);	
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			// Each row is built fresh (null convert view) and must be a CustomItemView or the cast
			// throws; data needs at least as many items as the adapter reports.
			CustomItemView listItem = (CustomItemView)adapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED spec, so the view reports its natural height.
			// The divider is added so that stacked heights match the ListView's spacing.
			listItem.measure(0, 0);
			int list_child_item_height = listItem.getMeasuredHeight() + listView.getDividerHeight();
			data.get(i).setHeight(list_child_item_height);
			data.setHeight(data.getHeight() + list_child_item_height);
		}
	}
	
	/**
	 * 填充对齐左侧或右侧底部高度
	 * @param leftDatas
	 * @param rightDatas
	 */
	public static void fitFooterHeight(ArrayList<ViewData> leftDatas, ArrayList<ViewData> rightDatas) {
		try {
			// Pads by the gap between the totals. E.g. left 900 and right 1000 adds 100 to the
			// last left item and sets the left total to 1000. When left is not shorter, the right
			// side is padded instead, which adds 0 when the totals are equal.
			if (leftDatas.getHeight() < rightDatas.getHeight()) {
				leftDatas.get(leftDatas.size()-1).setHeight(leftDatas.get(leftDatas.size()-1).getHeight() + (rightDatas.getHeight() - leftDatas.getHeight()));
				leftDatas.setHeight(leftDatas.getHeight() + (rightDatas.getHeight() - leftDatas.getHeight()));
	 		} else if (rightDatas.get(rightDatas.size()-1) != null) {
	 			rightDatas.get(rightDatas.size()-1).setHeight(rightDatas.get(rightDatas.size()-1).getHeight() + (leftDatas.getHeight() - rightDatas.getHeight()));
	 			rightDatas.setHeight(rightDatas.getHeight() + (leftDatas.getHeight() - rightDatas.getHeight()));
	 		} 
		} catch(Exception e) {	
			
		}
		// Any exception from the padding is caught and ignored, so both totals are logged whether
		// or not padding took place.
		Log.i(TAG, "leftDatas.height:" + leftDatas.getHeight());
		Log.i(TAG, "rightDatas.height:" + rightDatas.getHeight());
	}
	
	/**
	 * 取得点位置(左右合并, 去掉1-2个偏移量的差距）
	 * @param leftDatas 左列表
	 * @param rightDatas 右列表
	 * @param pointDatas 返回点的坐标
	 */
	public static void getPointPos(ArrayList<ViewData> leftDatas, 
			ArrayList<ViewData> rightDatas, List<Integer> pointDatas) {
		// A left item's marker y is the summed height of the items above it plus a per-type offset
		// plus 15. Images and stories use POINT_1_OFFSET, videos POINT_3_OFFSET, and audio and any
		// other type POINT_2_OFFSET.
		List<Integer> leftPosY = new ArrayList<Integer>();
		int lHeight = 0;//去掉1个偏移量后的高度
		for (int i = 0; i < leftDatas.size(); i++) {
			if (i == 0) {
				if (leftDatas.get(i).getmType() == 300
						||leftDatas.get(i).getmType() == 1300) {//图片或故事
					int offset = SolraLixDragonApp.POINT_1_OFFSET + 15;
					leftPosY.add(offset);
				} else if (leftDatas.get(i).getmType() == 200) {//视频
					int offset = SolraLixDragonApp.POINT_3_OFFSET + 15;
					leftPosY.add(offset);
				} else if(leftDatas.get(i).getmType() == 400){//音频
					int offset = SolraLixDragonApp.POINT_2_OFFSET + 15;
					leftPosY.add(offset);
				}else {
					int offset = SolraLixDragonApp.POINT_2_OFFSET + 15;
					leftPosY.add(offset);
				}
				// Setting lHeight on the first item is the same as adding to zero. Later items add
				// on, so lHeight is always the top of the next item.
				lHeight = leftDatas.get(i).getHeight();
			} else {
				if (leftDatas.get(i).getmType() == 300 
						||leftDatas.get(i).getmType() == 1300) {//图片或者故事
					int offset = SolraLixDragonApp.POINT_1_OFFSET + 15;
					// E.g. left items of heights 310 and 200, both images, give markers at
					// POINT_1_OFFSET+15 and 310+POINT_1_OFFSET+15.
					leftPosY.add(lHeight+offset);
				} else if (leftDatas.get(i).getmType() == 200) {//视频
					int offset = SolraLixDragonApp.POINT_3_OFFSET + 15;
					leftPosY.add(lHeight + offset);
				} else if(leftDatas.get(i).getmType() == 400){//音频
					int offset = SolraLixDragonApp.POINT_2_OFFSET + 15;
					leftPosY.add(lHeight + offset);
				}else {
					int offset = SolraLixDragonApp.POINT_2_OFFSET + 15;
					leftPosY.add(lHeight + offset);
				}
				lHeight += leftDatas.get(i).getHeight();
			}
		}
		
		List<Integer> rightPosY = new ArrayList<Integer>();
		int rHeight = 0;//去掉2个偏移量后的高度
		for (int i = 0; i < rightDatas.size(); i++) {
			if (i == 0) {
				if (rightDatas.get(i).getmType() == 300 
						||rightDatas.get(i).getmType() == 1300) {//图片或者故事
					// The right column repeats the left logic, but only its first marker is pushed
					// down a further TIME_STYLE2_POINT_OFFSET (30); later right markers use the
					// plain offsets.
					int offset = SolraLixDragonApp.POINT_1_OFFSET + 15 + TIME_STYLE2_POINT_OFFSET;
					rightPosY.add(offset);
				} else if (rightDatas.get(i).getmType() == 200) {//视频
					int offset = SolraLixDragonApp.POINT_3_OFFSET + 15 + TIME_STYLE2_POINT_OFFSET;
					rightPosY.add(offset);
				} else if(rightDatas.get(i).getmType() == 400){//音频
					int offset = SolraLixDragonApp.POINT_2_OFFSET + 15 + TIME_STYLE2_POINT_OFFSET;
					rightPosY.add(offset);
				}else {
					int offset = SolraLixDragonApp.POINT_2_OFFSET + 15 + TIME_STYLE2_POINT_OFFSET;
					rightPosY.add(offset);
				}
				rHeight = rightDatas.get(i).getHeight();
			} else {
				if (rightDatas.get(i).getmType() == 300 
						|| rightDatas.get(i).getmType() == 1300) {//图片或者故事
					int offset = SolraLixDragonApp.POINT_1_OFFSET + 15;
					rightPosY.add(rHeight+offset);
				} else if (rightDatas.get(i).getmType() == 200) {//视频
					int offset = SolraLixDragonApp.POINT_3_OFFSET + 15;
					rightPosY.add(rHeight + offset);
				} else if(rightDatas.get(i).getmType() == 400){//音频
					int offset = SolraLixDragonApp.POINT_2_OFFSET + 15;
					rightPosY.add(rHeight + offset);
				}else {
					int offset = SolraLixDragonApp.POINT_2_OFFSET + 15;
					rightPosY.add(rHeight + offset);
				}
				rHeight += rightDatas.get(i).getHeight();
			}
		}	
		// Markers from both columns are merged and sorted ascending, so the result follows
		// vertical order whatever the side.
		leftPosY.addAll(rightPosY);
		Collections.sort(leftPosY);//升序
		getPointData(pointDatas, leftPosY, leftDatas, rightDatas);
	}
	
	/**
	 * 取得点间距高度数据
	 * @param pointDatas 组合后的高度列表
	 * @param list 排序后的坐标点
	 * @param leftDatas 左侧数据
	 * @param rightDatas 右侧数据
	 */
	private static void getPointData(List<Integer> pointDatas, 
			List<Integer> list, ArrayList<ViewData> leftDatas, ArrayList<ViewData> rightDatas) {
		// Clearing first keeps a repeated call from appending to an old result.
		pointDatas.clear();
		int pointHeight = 0;
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				pointDatas.add(list.get(i));
			} else {
				// Absolute positions become gaps: [35, 80, 345] gives 35, 45, 265 and a
				// pointHeight of 345. Equal positions from the two columns give a gap of 0.
				pointDatas.add(list.get(i) - list.get(i-1));
			}
			pointHeight += pointDatas.get(i);
		}
		
		// A final entry fills from the last point down to the taller column's bottom, so the
		// entries sum to max(leftDatas, rightDatas) height.
		pointDatas.add(Math.max(leftDatas.getHeight(), rightDatas.getHeight())-pointHeight);
	}
}
