/*
 * Turns a FtuanConversationsEntity into the two sections of a group list. convertData always
 * returns exactly two Group objects: first a RELATE_ME_GROUP section built from the mines, tops
 * and joins conversation lists, then a HOT_GROUP section built from the hots list and the hot
 * total. Each entry becomes a GroupItem tagged with a GroupItem type constant. Conversation
 * entries go through setGroup, which also builds a preview of the latest message.
 */
package com.solralix.gd.entity;

import android.text.SpannableStringBuilder;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.emoji.ParseMsgUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable{
	
	public static final int RELATE_ME_GROUP = 0;
	
	public static final int HOT_GROUP = 1;

	private static final long serialVersionUID = -6330664182537393040L;
	
	/**
	 * Starts true, and only convertData clears it, when mines has at least one entry.
	 */
	private boolean createGroupRight = true;
	
	private int total;
	
	private int type;
	
	private List<GroupItem> groups;
	
	

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Creates and stores an empty list when none was set, so the result is never null.
	 */
	public List<GroupItem> getGroups() {
		
		if (groups == null) {
			groups = new ArrayList<GroupItem>();
		}
		
		return groups;
	}

	public void setGroups(List<GroupItem> groups) {
		this.groups = groups;
	}
	
	

	public boolean isCreateGroupRight() {
		return createGroupRight;
	}

	public void setCreateGroupRight(boolean createGroupRight) {
		this.createGroupRight = createGroupRight;
	}

	/**
	 * data and its four lists must be non-null, since size() is called on each. Relate-me items
	 * keep a fixed order: mines, then tops, then joins. For example, 1 mine and 2 tops give
	 * MY_GROUP, TOP_GROUP, TOP_GROUP.
	 */
	public static List<Group> convertData(FtuanConversationsEntity data){
		List<Group> results = new ArrayList<Group>();
		// The loop index is also the section type: 0 builds RELATE_ME_GROUP and 1 builds
		// HOT_GROUP.
		for (int i = 0; i < 2; i++) {
			Group group = new Group();
			List<GroupItem> items = new ArrayList<GroupItem>();
			if (i == RELATE_ME_GROUP) {
				group.setType(RELATE_ME_GROUP);
				
				if (data.getMines().size()>0) {
					group.setCreateGroupRight(false);
					for (int j = 0; j < data.getMines().size(); j++) {
						GroupItem item = new GroupItem();
						item.setGroupType(GroupItem.MY_GROUP);
						Group.setGroup(item,data.getMines().get(j));
						items.add(item);
					}
				}
				
				if (data.getTops().size() > 0) {
					for (int j = 0; j < data.getTops().size(); j++) {
						GroupItem item = new GroupItem();
						item.setGroupType(GroupItem.TOP_GROUP);
						Group.setGroup(item,data.getTops().get(j));
						items.add(item);
					}
					
				}
				
				if (data.getJoins().size()>0) {
					for (int j = 0; j < data.getJoins().size(); j++) {
						GroupItem item = new GroupItem();
						item.setGroupType(GroupItem.MY_ADD_GROUP);
						Group.setGroup(item,data.getJoins().get(j));
						items.add(item);
					}
				}
				group.setGroups(items);
			}else {
				group.setType(HOT_GROUP);
				
				// Hot entries have no conversation, so their fields are copied inline here, and
				// msgCount, pushMessage, ctype and lastContent keep their defaults.
				for (int j = 0; j < data.getHots().size(); j++) {
					Ftuan ftuan = data.getHots().get(j);
					GroupItem item = new GroupItem();
					item.setTop(ftuan.getTop());
					item.setMaxMemberCount(ftuan.getMaxMember());
					item.setId(ftuan.getId());
					item.setBackground(ftuan.getBackground());
					item.setGroupType(GroupItem.HOT_GROUP);
					item.setCreater(ftuan.getUserInfo());
					item.setDate(ftuan.getCreateDate());
					item.setGroupAvatar(ftuan.getHeadface());
					item.setGroupName(ftuan.getName());
					item.setIntr(ParseMsgUtil.convetToHtml(ftuan.getDescrp(),SolraLixDragonApp.app));
					item.setMemberCount(ftuan.getCurrMember());
					item.setRank(ftuan.getRank());
					item.setGroupCard(ftuan.getCard());
					items.add(item);
				}
				group.setGroups(items);
				group.setTotal(data.getHotTotal());
			}
			results.add(group);
		}
		return results;
	}

	private static void setGroup(GroupItem item,FtuanConversation ftc){
		item.setTop(ftc.getFtuan().getTop());
		item.setMaxMemberCount(ftc.getFtuan().getMaxMember());
		item.setCreater(ftc.getFtuan().getUserInfo());
		item.setGroupAvatar(ftc.getFtuan().getHeadface());
		item.setDate(ftc.getFtuan().getCreateDate());
		item.setGroupName(ftc.getFtuan().getName());
		item.setRank(ftc.getFtuan().getRank());
		item.setMemberCount(ftc.getFtuan().getCurrMember());
		item.setMsgCount(ftc.getUnreadCount());
		item.setIntr(ParseMsgUtil.convetToHtml(ftc.getFtuan().getDescrp(),SolraLixDragonApp.app));
		item.setId(ftc.getFtuan().getId());
		item.setBackground(ftc.getFtuan().getBackground());
		item.setGroupCard(ftc.getFtuan().getCard());
		item.setPushMessage(ftc.getFtuan().getPushMessage());
		
		// These checks guard get(0). With no message or no letters, ctype stays 0 (the value of
		// CTYPE_TEXT) and lastContent stays unset.
		if (ftc.getFmessage() != null && ftc.getFmessage().getLetters() != null && ftc.getFmessage().getLetters().size() > 0) {
			item.setCtype(ftc.getFmessage().getLetters().get(0).getCtype());
			switch (ftc.getFmessage().getLetters().get(0).getCtype()) {
			case Letter.CTYPE_TEXT:
				item.setLastContent(ParseMsgUtil.convetToHtml(ftc.getFmessage().getLetters().get(0).getContent(),SolraLixDragonApp.app));
				break;
			case Letter.CTYPE_IMAGE:
				item.setLastContent(ParseMsgUtil.convetToHtml("["+SolraLixDragonApp.app.getString(R.string.pic)+"]",SolraLixDragonApp.app));
				break;
			case Letter.CTYPE_AUDIO:
				// Audio and video show the label plus getTimes(), so a value of 5 gives [label:5
				// "]. The text is built as a plain builder, without convetToHtml.
				item.setLastContent(new SpannableStringBuilder("["+SolraLixDragonApp.app.getString(R.string.audio)+":"+ftc.getFmessage().getLetters().get(0).getMediaEntity().getTimes()+" \"]"));
				break;
			case Letter.CTYPE_VIDEO:
				item.setLastContent(new SpannableStringBuilder("["+SolraLixDragonApp.app.getString(R.string.video)+":"+ftc.getFmessage().getLetters().get(0).getMediaEntity().getTimes()+" \"]"));
				break;
			case Letter.CTYPE_STICKER:
				item.setLastContent(new SpannableStringBuilder("["+SolraLixDragonApp.app.getString(R.string.emoji)+"]"));
				break;
			// Other types keep the ctype recorded above but leave lastContent unset.
			default:
				break;
			}
		}
		
	}
}
