/*
 * Lists the stickers in the store, showing each one's cover, name, description and a label for its
 * buy state, and opens the detail screen when a row is tapped. The list is copied from
 * Sticker.stickers when the view is created and filtered in the international version. An inner
 * adapter serves the rows, using a view holder kept as each row's tag.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StickerDetailActivity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Sticker;
import com.solralix.gd.entity.StorePrice;
import com.squareup.picasso.Picasso;

import java.util.Iterator;

public class StickerStoreFragment extends Fragment{


    public StickerStoreFragment(Bundle bundle){
    }

    ListView listView;
    public StickerStoreFragment(){

    }


    public java.util.ArrayList<Sticker> stickers = new ArrayList<Sticker>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.title_list, null);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(R.string.sticker_store);
        listView = (ListView)view.findViewById(R.id.comment_list);
        // The fragment fills its own list, so the filter below removes entries only from this copy
        // and not from Sticker.stickers.
        stickers.addAll(Sticker.stickers);
        if (SolraLixDragonApp.internationalVersion) {
            // only free, non-VIP stickers are offered in the international version
            for (Iterator<Sticker> iter = stickers.iterator(); iter.hasNext();) {
                Sticker sk = iter.next();
                // For example, a sticker with vip 0 and free 1 stays, while one with vip 1 or free
                // 0 is removed.
                if (sk.getVip() == 0 && sk.getFree() == 1) {
                    continue;
                }else {
                    iter.remove();
                }
            }
        }
        listView.setAdapter(new StickerStoreAdapter());
        return view;
    }

    /**
     * getItem returns the position itself rather than the sticker; getView reads the sticker
     * straight from stickers.
     */
    class StickerStoreAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Rows are inflated only when no recycled view is given; otherwise the holder stored
            // as the tag supplies the child views.
            if(convertView == null){
                convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.sticker_store_item,null);
                holder = new Holder();
                holder.title = (TextView)convertView.findViewById(R.id.sticker_title);
                holder.intro = (TextView)convertView.findViewById(R.id.sticker_intro);
                holder.buyStatus = (TextView)convertView.findViewById(R.id.sticker_buy_status);
                holder.frontCover = (ImageView)convertView.findViewById(R.id.sticker_frontcover);

                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }

            final Sticker sticker = stickers.get(position);
            holder.title.setText(sticker.getName());
            holder.intro.setText(sticker.getDescribe());
            // Any failure while following the cover chain to the "300-350" media entry, such as a
            // missing entry, is swallowed, and no image is loaded for the row.
            try{
                Picasso.with(SolraLixDragonApp.app).load(sticker.getCoverItem().getPicture().getMediaInfoHashMap().get("300-350").getUrl()).placeholder(R.drawable.loadingimage).into(holder.frontCover);
            }catch(Exception e){}

            // Labels are checked in this order: VIP, then free, then already bought, and otherwise
            // a price. For example, vip 0, free 0 and available 1 show the paid label. For VIP
            // stickers, VIP users get the unfollow background and other users get the follow
            // background.
            if(sticker.getVip() != 0){
                if(SolraLixDragonApp.user.getVip() == 1){
                    holder.buyStatus.setText(R.string.vip_sticker);
                    holder.buyStatus.setBackgroundResource(R.drawable.user_btn_unfollow);
                }else{
                    holder.buyStatus.setText(R.string.vip_sticker);
                    holder.buyStatus.setBackgroundResource(R.drawable.user_btn_follow);

                }
            }else if(sticker.getFree() == 1){
                holder.buyStatus.setText(R.string.sticker_free);
                holder.buyStatus.setBackgroundResource(R.drawable.user_btn_unfollow);
            }else if(sticker.getAvailable() == 1){
                holder.buyStatus.setText(R.string.sticker_had_pay);
                holder.buyStatus.setBackgroundResource(R.drawable.user_btn_unfollow);
            }else{
                // The price comes from storePriceMap under key 200. VIP users see vPrice and
                // others see price, each followed by the app_rice string; without an entry, a
                // failure text is shown instead.
                StorePrice sp = SolraLixDragonApp.storePriceMap.get(200);
                if(sp == null){
                    holder.buyStatus.setText(R.string.sticker_get_fail);
                }else{
                    if(SolraLixDragonApp.user.getVip() == 1){
                        holder.buyStatus.setText(sp.getvPrice()+SolraLixDragonApp.app.getString(R.string.app_rice));
                    }else{
                        holder.buyStatus.setText(sp.getPrice()+SolraLixDragonApp.app.getString(R.string.app_rice));
                    }
                }
                holder.buyStatus.setBackgroundResource(R.drawable.user_btn_follow);
            }

            // A new listener is set on each bind and captures this row's sticker, so a recycled
            // row opens the sticker it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),StickerDetailActivity.class);
                    intent.putExtra("aid", sticker.getAid());
                    intent.putExtra("aid_version", sticker.getAid_version());
                    // The vip_sticker extra is added only when getVip() is exactly 1.
                    if(sticker.getVip()==1){
                        intent.putExtra("vip_sticker", true);
                    }
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds a row's child views, stored as that row's tag.
     */
    class Holder{
        TextView title;
        TextView intro;
        TextView buyStatus;
        ImageView frontCover;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
