/*
 * Lists group members so that members can be picked for removal, with header rows mixed among the
 * member rows. Position 0 is the owner header and position 1 shows infos[0]. Position 2 is the
 * member header, and each later position p shows infos[p-2]; getCount adds the header rows to
 * match. Member rows show the avatar, nickname, level, and either level text or a timestamp
 * depending on mode. Tapping any member row except the current user's toggles that member's
 * selected flag and sends a DEL_MEMBER_SELECTED broadcast.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DelGroupMemAdapter extends BaseAdapter {

    /**
     * Selection flags live on these UserInfo objects, so a choice survives rebinding for as long
     * as the same list is held.
     */
    private ArrayList<UserInfo> infos = new ArrayList<UserInfo>();
    Context context;
    /**
     * 0 shows level1 and level2 under the name; any other value shows getNumberValue as a
     * formatted timestamp.
     */
    private int mode;
    public static int USERSTATE_ADMIN = 0;
    public static int USERSTATE_NORMAL = 1;
    /**
     * Action of the broadcast sent on each selection toggle, carrying the new state in
     * "isSelected".
     */
    public static String DEL_MEMBER_SELECTED = "del_member_selected";
    boolean isSelectAll;


    public DelGroupMemAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    LayoutInflater inflater;

    class Holder {
        ImageView headface;
        TextView nick, underName;
        ImageView vipIcon;
        TextView level;
        ImageView userGender;
        ImageView userPosition;
        /**
         * isChoice is the selection marker; follow is always hidden in this adapter.
         */
        TextView isChoice, follow;
        CheckBox checked;

    }

    public ArrayList<UserInfo> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<UserInfo> infos) {
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // Two or more members add both headers, e.g. 5 members give 7 rows. One member adds only
        // the owner header (2 rows), and an empty list gives 0.
        return infos.size() > 1 ? infos.size() + 2 : infos.size() == 1 ? infos.size() + 1 : infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows are inflated fresh on each call and carry no tag, which is how the tag check
        // below tells them apart from member rows.
        if (position == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.groupmemberowner, null);
            TextView blueSquare = (TextView) convertView.findViewById(R.id.groupmemberowner_groupowner);
            TextView owner = (TextView) convertView.findViewById(R.id.groupmemberowner_groupmember);
            blueSquare.setVisibility(View.VISIBLE);
            owner.setVisibility(View.GONE);
        } else if (position == 2) {
            convertView = LayoutInflater.from(context).inflate(R.layout.groupmemberowner, null);
            TextView blueSquare = (TextView) convertView.findViewById(R.id.groupmemberowner_groupowner);
            TextView owner = (TextView) convertView.findViewById(R.id.groupmemberowner_groupmember);
            blueSquare.setVisibility(View.GONE);
            owner.setVisibility(View.VISIBLE);
        } else {
            final Holder holder;
            final int pos = position;
            // A null tag marks a recycled header view, which cannot be reused as a member row, so
            // a new row is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.delgroupmemitem, null);
                holder = new Holder();
                holder.headface = (ImageView) convertView
                        .findViewById(R.id.head_image);
                holder.nick = (TextView) convertView.findViewById(R.id.nickname);
                holder.underName = (TextView) convertView
                        .findViewById(R.id.underName);
                holder.vipIcon = (ImageView) convertView
                        .findViewById(R.id.user_vip);
                holder.level = (TextView) convertView
                        .findViewById(R.id.user_level);
                holder.userGender = (ImageView) convertView
                        .findViewById(R.id.user_gender);
                holder.userPosition = (ImageView) convertView
                        .findViewById(R.id.user_position);
                holder.isChoice = (TextView) convertView
                        .findViewById(R.id.chice_point);
                holder.follow = (TextView) convertView.findViewById(R.id.follow);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.follow.setVisibility(View.GONE);
            // Position 1 hides its marker, though tapping it still toggles the flag unless it is
            // the current user.
            if (position == 1) {
                holder.isChoice.setVisibility(View.GONE);
            } else {
                holder.isChoice.setVisibility(View.VISIBLE);
            }

            // Example: position 1 reads infos[0], position 3 reads infos[1] and position 7 reads
            // infos[5]; position 2 never reaches here.
            final UserInfo user = infos.get(position == 1 ? 0 : position - 2);
            if (user.getGender() == 0) {
            }
            if (user.getGender() == 1) {
                holder.userGender
                        .setImageResource(R.drawable.male_icon);
            }
            if (user.getGender() == 2) {
                holder.userGender
                        .setImageResource(R.drawable.female_icon);
            }
            // The nickname is turned into styled text by ParseMsgUtil and set as a spannable.
            SpannableStringBuilder html = ParseMsgUtil.convetToHtml(user.getNickname(), context);
            holder.nick.setText(html, TextView.BufferType.SPANNABLE);
            if (mode == 0) {
                holder.underName.setText(user.getLevel1() + ","
                        + user.getLevel2());
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // SimpleDateFormat.format accepts a Number as milliseconds since the epoch,
                // rendered in the device's default time zone.
                String time = dateFormat.format(user.getNumberValue());
                holder.underName.setText(time);
            }

            // A vip value of 1 shows the badge and a red nickname; any other value hides the badge
            // and uses dark gray. Both branches are set because rows are recycled.
            if (user.getVip() == 1) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.nick.setTextColor(0xffff0000);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
                holder.nick.setTextColor(0xff313131);
            }
            holder.level.setText("LV" + user.getUser_level());
            WidgetUtils.setUserRcode(holder.userPosition, user.getRcode());
            Picasso.with(SolraLixDragonApp.app).load(user.getHeadimage())
                    .placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {

                @Override
                public String key() {
                    return "";
                }

                @Override
                public Bitmap transform(Bitmap source) {
                    Bitmap bmpHead = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
                    // The source bitmap is recycled once the rounded copy exists, as Picasso
                    // requires when a transformation returns a new bitmap.
                    if (source != null) {
                        source.recycle();
                    }
                    return bmpHead;
                }
            }).into(holder.headface);
            // The marker is reset from the stored flag on every bind, so a recycled row does not
            // keep the previous member's state.
            if (user.isSelected()) {
                holder.isChoice
                        .setBackgroundResource(R.drawable.groupinfo_setstatus_on);
            } else {
                holder.isChoice
                        .setBackgroundResource(R.drawable.groupinfo_setstatus_out);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(DEL_MEMBER_SELECTED);
                    // The current user, matched by id ignoring case, cannot be toggled and sends
                    // no broadcast.
                    if (!user.getId().equalsIgnoreCase(
                            SolraLixDragonApp.myuserid)) {
                        if (user.isSelected()) {
                            holder.isChoice
                                    .setBackgroundResource(R.drawable.groupinfo_setstatus_out);
                            // The flag is flipped on the same UserInfo through the same index
                            // mapping used when binding. The marker is redrawn directly, without
                            // notifyDataSetChanged.
                            infos.get(pos == 1 ? 0 : pos - 2).setSelected(false);
                            intent.putExtra("isSelected", false);
                        } else {
                            holder.isChoice
                                    .setBackgroundResource(R.drawable.groupinfo_setstatus_on);
                            infos.get(pos == 1 ? 0 : pos - 2).setSelected(true);
                            intent.putExtra("isSelected", true);
                        }
                        context.sendBroadcast(intent);

                    }
                }
            });

        }
        return convertView;

    }

}
