/*
 * Binds a list of StarPoint timeline entries to list rows of four layouts: a single picture or
 * video cover, a horizontal strip of pictures, a recommendation prompt with one action button, and
 * a title-only row. getItemViewType maps each entry's show type to one of these layouts. getView
 * inflates that layout once per recycled row, caches its child views in a matching holder stored
 * as the view's tag, then fills them from the entry. Taps start ContentActivity,
 * PictureBrowseActivity or a user homepage, passing the entry as an extra; the recommendation
 * button only posts a message code to the caller's handler. Pictures and supporter avatars load
 * through Picasso, sized from the app's screen width.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.ContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureBrowseActivity;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.widget.HorizontalListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends BaseAdapter {
    /**
     * Sent as the "verify" extra only when the cover of a video entry (show type 1) is tapped; the
     * other routes into ContentActivity leave it out.
     */
    private boolean verify;
    /**
     * Row layout kinds. Their values 0 to 3 must stay below getViewTypeCount, because the list
     * uses them to pick a recycling pool.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_SINGLEPIC = 1;
    private static final int TYPE_MULTPIC = 2;
    private static final int TYPE_NEWSRECOMMEND = 3;

    /**
     * Holds the caller's list by reference, not a copy. The caller must call notifyDataSetChanged
     * after changing it so the rows are rebuilt.
     */
    private ArrayList<StarPoint> starPoints = new ArrayList<StarPoint>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Receives message 7 from the apply button and message 6 from the follow button of
     * recommendation rows; this adapter only sends them.
     */
    private Handler handler;

    public TimeLineAdapter(ArrayList<StarPoint> starPoints, Context context, boolean verify,Handler handler) {
        this.starPoints = starPoints;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.verify = verify;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return starPoints.size();
    }

    @Override
    public Object getItem(int position) {
        return starPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the entry when the
        // list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Show types 1 and 2 share the single picture layout, and 4 and 5 share the recommendation
        // layout; getView tells them apart again by reading the show type. Any other value, such
        // as 0 or an unknown number, falls to the title-only layout.
        int showType = starPoints.get(position).getShowType();
        int type;
        switch (showType) {
            case 1:
            case 2:
                type = TYPE_SINGLEPIC;
                break;
            case 3:
                type = TYPE_MULTPIC;
                break;
            case 4:
            case 5:
                type = TYPE_NEWSRECOMMEND;
                break;
            default:
                type = TYPE_DEFAULT;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants so that every value getItemViewType returns is
        // a valid pool index.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder that matches this row's type is set below; the other three stay null and
        // are not touched for this row.
        SinglePicHolder holder = null;
        MultiPicHolder multiPicHolder = null;
        DefaultHolder noPicHolder = null;
        NewsRecommendHolder newsRecommendHolder = null;
        int type = getItemViewType(position);
        // A recycled view always comes from a row of the same type, because the list keeps one
        // recycling pool per view type. The tag cast in the else branch therefore matches the
        // layout inflated here.
        if (convertView == null) {
            switch (type) {
                case TYPE_SINGLEPIC:
                    holder = new SinglePicHolder();
                    // Each branch looks up its child views once and keeps them in the holder tag,
                    // so later binds of the recycled row skip findViewById.
                    convertView = mInflater.inflate(R.layout.timeline_item_singlepic_style, null);
                    holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
                    holder.flowerCount = (TextView) convertView.findViewById(R.id.flower_count);
                    holder.flowerUserCount = (TextView) convertView.findViewById(R.id.flower_user_count);
                    holder.recentUserFlowerCount = (TextView) convertView.findViewById(R.id.recent_flower_count);
                    holder.flowerUserCount = (TextView) convertView.findViewById(R.id.flower_user_count);
                    holder.titleView = (TextView) convertView.findViewById(R.id.timeline_item_title);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.timeline_single_pic);
                    holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
                    holder.picLayout = convertView.findViewById(R.id.pic_layout);
                    holder.supportLayout = convertView.findViewById(R.id.time_line_support_layout);
                    holder.recentUserHeadface = (ImageView) convertView.findViewById(R.id.recent_flower);
                    holder.topFlag = (ImageView) convertView.findViewById(R.id.top_flag);
                    convertView.setTag(holder);
                    break;

                case TYPE_MULTPIC:
                    multiPicHolder = new MultiPicHolder();
                    convertView = mInflater.inflate(R.layout.timeline_item_mutipic_style, null);
                    multiPicHolder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
                    multiPicHolder.flowerCount = (TextView) convertView.findViewById(R.id.flower_count);
                    multiPicHolder.flowerUserCount = (TextView) convertView.findViewById(R.id.flower_user_count);
                    multiPicHolder.recentUserFlowerCount = (TextView) convertView.findViewById(R.id.recent_flower_count);
                    multiPicHolder.flowerUserCount = (TextView) convertView.findViewById(R.id.flower_user_count);
                    multiPicHolder.titleView = (TextView) convertView.findViewById(R.id.timeline_item_title);
                    multiPicHolder.hListView = (HorizontalListView) convertView.findViewById(R.id.hlistview);
                    multiPicHolder.recentUserHeadface = (ImageView) convertView.findViewById(R.id.recent_flower);
                    multiPicHolder.supportLayout = convertView.findViewById(R.id.time_line_support_layout);
                    multiPicHolder.topFlag = (ImageView) convertView.findViewById(R.id.top_flag);
                    convertView.setTag(multiPicHolder);
                    break;

                case TYPE_NEWSRECOMMEND:
                    newsRecommendHolder = new NewsRecommendHolder();
                    convertView = mInflater.inflate(R.layout.timeline_recommend_item, null);
                    newsRecommendHolder.actionView = (TextView) convertView.findViewById(R.id.action_btn);
                    newsRecommendHolder.actionText = (TextView) convertView.findViewById(R.id.action_text);
                    convertView.setTag(newsRecommendHolder);
                    break;

                default:
                    noPicHolder = new DefaultHolder();
                    convertView = mInflater.inflate(R.layout.timeline_item_default, null);
                    noPicHolder.titleView = (TextView) convertView.findViewById(R.id.timeline_item_title);
                    noPicHolder.topFlag = (ImageView) convertView.findViewById(R.id.top_flag);
                    convertView.setTag(noPicHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_SINGLEPIC:
                    holder = (SinglePicHolder) convertView.getTag();
                    break;
                case TYPE_MULTPIC:
                    multiPicHolder = (MultiPicHolder) convertView.getTag();
                    break;
                case TYPE_NEWSRECOMMEND:
                    newsRecommendHolder = (NewsRecommendHolder) convertView.getTag();
                    break;
                default:
                    noPicHolder = (DefaultHolder) convertView.getTag();
                    break;
            }
        }

        // 公共view处理
        final StarPoint starPoint = starPoints.get(position);
        // Everything from here runs for both fresh and recycled rows. Each visibility and listener
        // is set on both sides of its check so a recycled row drops the previous entry's state.
        switch (type) {
            case TYPE_SINGLEPIC:
                SpannableStringBuilder builder = ParseMsgUtil.convetToHtml(starPoint.getTitle(), SolraLixDragonApp.app);
                holder.titleView.setText(builder, TextView.BufferType.SPANNABLE);
                holder.commentCount.setText(String.valueOf(starPoint.getCommentCount()));
                holder.flowerCount.setText(String.valueOf(starPoint.getUpCount()));

                // The picture frame is a square of screenwidth / 3.6, for example 200 px on a 720
                // px screen. That is a little larger than the screenwidth / 3.8 box the picture
                // itself is fitted into below.
                holder.picLayout.getLayoutParams().width = (int) (SolraLixDragonApp.screenwidth / 3.6);
                holder.picLayout.getLayoutParams().height = (int) (SolraLixDragonApp.screenwidth / 3.6);

                // A zero comment count hides the number instead of showing 0.
                if (starPoint.getCommentCount() > 0) {
                    holder.commentCount.setVisibility(View.VISIBLE);
                } else {
                    holder.commentCount.setVisibility(View.GONE);
                }

                // Any exception from the lookups and parsing in this block is caught and ignored.
                // The supporter and pin sections of the row are still bound, but no picture is
                // loaded for the row.
                try {

                    // If no media detail is found, mid stays "0" and rp stays null, and the rp
                    // check below then skips the load.
                    String mid = "0";
                    RPicture rp = null;
                    // Show type 1 counts as a video: the play icon shows and tapping the cover
                    // opens the full entry. Show type 2 opens the photo viewer at the first
                    // picture instead.
                    if (starPoint.getShowType() == 1) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        holder.imageView.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                Intent mIntent = new Intent(mContext, ContentActivity.class);
                                mIntent.putExtra("slm", starPoint);
                                mIntent.putExtra("verify", verify);
                                mIntent.putExtra("index", position);
                                mContext.startActivity(mIntent);
                            }
                        });
                        
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                        holder.imageView.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, PictureBrowseActivity.class);
                                intent.putExtra("files", starPoint.getPhotos());
                                intent.putExtra("index", 0);
                                intent.putExtra("starpoint", starPoint);
                                mContext.startActivity(intent);
                            }
                        });
                        
                    }
                    
                    // A video's cover comes from the first detail file of the first video, looked
                    // up under the "300-150" key. Without videos the first photo is used instead.
                    // An exception from either lookup ends up in the catch below.
                    if (starPoint.getVideos().size() > 0) {
                        MediaEntity me = starPoint.getVideos().get(0);

                        if (me != null) {
                            List<XFile> vFiles = me.getMediaDetails();
                            if (vFiles != null && vFiles.size() > 0) {
                                rp = vFiles.get(0).getMediaInfoHashMap().get("300-150");
                                mid = vFiles.get(0).getMid();
                            }
                        }
                    } else {
                        rp = starPoint.getPhotos().get(0).getRPicture("300-150");
                        mid = starPoint.getPhotos().get(0).getMid();

                    }
                    // Fits the picture inside a square of screenwidth / 3.8 and keeps its aspect
                    // ratio: the longer side takes the full box and the shorter side is scaled.
                    // For example, a 720 px screen gives a 189 px box. A picture 300 wide and 600
                    // high gives scale = 600/189 ≈ 3.17, so the width becomes 300/3.17 ≈ 94 and the
                    // height stays 189.
                    if (rp != null) {
                        int rpHeight = rp.getHeight();
                        int rpWidth = rp.getWidth();

                        int height = (int) (SolraLixDragonApp.screenwidth / 3.8);
                        int width = (int) (SolraLixDragonApp.screenwidth / 3.8);

                        if (rpHeight > rpWidth) {
                            float scale = (rpHeight * 1.0f / height);

                            float multi = (rpWidth * 1.0f / scale);

                            width = (int) multi;
                        } else if (rpHeight < rpWidth) {
                            float scale = (rpWidth * 1.0f / width);

                            float multi = (rpHeight * 1.0f / scale);

                            height = (int) multi;
                        } else {
                            height = (int) (SolraLixDragonApp.screenwidth / 3.8);
                            width = (int) (SolraLixDragonApp.screenwidth / 3.8);
                        }

                        holder.imageView.getLayoutParams().width = width;
                        holder.imageView.getLayoutParams().height = height;

                        // The mid is parsed as a long, so a non-numeric mid throws and the catch
                        // below skips the load. The request asks for exactly the fitted width and
                        // height computed above.
                        Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(Long.parseLong(mid), width, height, 2, 80, "jpg")).into(holder.imageView);
                    }

                } catch (Exception e) {
                }

                // The supporter strip and the flower count appear only when there is at least one
                // recent supporter. The strip always shows the first supporter in the list.
                if (starPoint.getLastSupportUsers().size() < 1) {
                    holder.supportLayout.setVisibility(View.GONE);
                    holder.flowerCount.setVisibility(View.GONE);
                } else {

                    holder.flowerCount.setVisibility(View.VISIBLE);
                    holder.supportLayout.setVisibility(View.VISIBLE);
                    // The string resource holds a $var placeholder that is replaced with the
                    // recent support count; for a count of 3, the template is shown with 3 in that
                    // spot.
                    holder.recentUserFlowerCount.setText(SolraLixDragonApp.app.getString(R.string.support_flower).replace("$var", String.valueOf(starPoint.getLastSupportCount())));
                    holder.flowerUserCount.setText(starPoint.getSupporterCount() + SolraLixDragonApp.app.getString(R.string.people_support));
                    // transform builds a new bitmap with getRoundedCornerBitmap and then recycles
                    // the input. Picasso expects the input to be recycled whenever a
                    // transformation returns a different bitmap. key() names the transformation so
                    // Picasso caches the transformed avatar apart from the plain image.
                    Picasso.with(SolraLixDragonApp.app).load(starPoint.getLastSupportUsers().get(0).getHeadimage()).transform(new Transformation() {

                        @Override
                        public Bitmap transform(Bitmap paramBitmap) {
                            Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(paramBitmap);
                            if (paramBitmap != null) {
                                paramBitmap.recycle();
                            }
                            return bitmap;
                        }

                        @Override
                        public String key() {
                            return "circle";
                        }
                    }).into(holder.recentUserHeadface);

                    // Tapping the avatar opens the homepage of that first supporter, read again
                    // from the entry when the tap happens.
                    holder.recentUserHeadface.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            startHomepage(starPoint.getLastSupportUsers().get(0).getId());
                        }
                    });
                }

                // getSpDate must hold epoch milliseconds as digits. A time later than now marks
                // the entry as pinned and shows the top flag. This parse sits outside the try, so
                // a non-numeric value throws out of getView.
                long star_toptime = Long.parseLong(starPoint.getSpDate());
                if (star_toptime > System.currentTimeMillis()) {
                    holder.topFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.topFlag.setVisibility(View.GONE);
                }
                break;
            case TYPE_MULTPIC:
                SpannableStringBuilder builder1 = ParseMsgUtil.convetToHtml(starPoint.getTitle(), SolraLixDragonApp.app);
                multiPicHolder.titleView.setText(builder1, TextView.BufferType.SPANNABLE);
                multiPicHolder.commentCount.setText(String.valueOf(starPoint.getCommentCount()));
                multiPicHolder.flowerCount.setText(String.valueOf(starPoint.getUpCount()));

                if (starPoint.getCommentCount() > 0) {
                    multiPicHolder.commentCount.setVisibility(View.VISIBLE);
                } else {
                    multiPicHolder.commentCount.setVisibility(View.GONE);
                }
                // The strip is screenwidth / 3.5 high, about 205 px on a 720 px screen. A new
                // HListAdapter over this entry's photos is set on every bind, so a recycled strip
                // never shows the previous entry's pictures.
                multiPicHolder.hListView.getLayoutParams().height = (int) (SolraLixDragonApp.screenwidth / 3.5);
                multiPicHolder.hListView.setAdapter(new HListAdapter(starPoint.getPhotos(), 4));
                // Tapping a picture opens the photo viewer at that picture's index. A click on the
                // strip itself opens the full entry, without the verify extra.
                multiPicHolder.hListView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
                        Intent intent = new Intent(mContext, PictureBrowseActivity.class);
                        intent.putExtra("files", starPoint.getPhotos());
                        intent.putExtra("index", paramInt);
                        intent.putExtra("starpoint", starPoint);
                        mContext.startActivity(intent);

                    }
                });
                multiPicHolder.hListView.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mContext, ContentActivity.class);
                        mIntent.putExtra("slm", starPoint);
                        mIntent.putExtra("index", position);
                        mContext.startActivity(mIntent);
                    }
                });

                // Same supporter logic as the single picture row, bound to this holder's views.
                if (starPoint.getLastSupportUsers().size() < 1) {
                    multiPicHolder.supportLayout.setVisibility(View.GONE);
                    multiPicHolder.flowerCount.setVisibility(View.GONE);
                } else {
                    multiPicHolder.supportLayout.setVisibility(View.VISIBLE);
                    multiPicHolder.flowerCount.setVisibility(View.VISIBLE);
                    multiPicHolder.recentUserFlowerCount.setText(SolraLixDragonApp.app.getString(R.string.support_flower).replace("$var", String.valueOf(starPoint.getLastSupportCount())));
                    multiPicHolder.flowerUserCount.setText(starPoint.getSupporterCount() + SolraLixDragonApp.app.getString(R.string.people_support));
                    Picasso.with(SolraLixDragonApp.app).load(starPoint.getLastSupportUsers().get(0).getHeadimage()).transform(new Transformation() {

                        @Override
                        public Bitmap transform(Bitmap paramBitmap) {
                            Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(paramBitmap);
                            if (paramBitmap != null) {
                                paramBitmap.recycle();
                            }
                            return bitmap;
                        }

                        @Override
                        public String key() {
                            return "circle";
                        }
                    }).into(multiPicHolder.recentUserHeadface);
                    multiPicHolder.recentUserHeadface.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            startHomepage(starPoint.getLastSupportUsers().get(0).getId());
                        }
                    });
                }

                // Same pin check as the single picture row, with the same need for a numeric date.
                long m_toptime = Long.parseLong(starPoint.getSpDate());
                if (m_toptime > System.currentTimeMillis()) {
                    multiPicHolder.topFlag.setVisibility(View.VISIBLE);
                } else {
                    multiPicHolder.topFlag.setVisibility(View.GONE);
                }
                break;
            case TYPE_NEWSRECOMMEND:
                // Show type 5 asks the user to apply and posts message 7; show type 4 asks the
                // user to follow and posts message 6. The texts and listener are set on every bind
                // because a recycled recommendation row may have shown the other show type.
                if (starPoint.getShowType() == 5) {
                    newsRecommendHolder.actionView.setText(R.string.apply_text);
                    newsRecommendHolder.actionText.setText(R.string.news_apply_tip);
                    newsRecommendHolder.actionView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            handler.sendEmptyMessage(7);
                        }
                    });
                } else if (starPoint.getShowType() == 4) {
                    newsRecommendHolder.actionView.setText(R.string.concern);
                    String text = SolraLixDragonApp.app.getString(R.string.news_follow_tip);
                    // The follow tip's $var placeholder is filled with the app name saved under
                    // "appname" in the shared preferences, or with the built-in default when none
                    // is saved.
                    text = text.replace("$var", SolraLixDragonApp.preferences.getString("appname", "饭团"));
                    newsRecommendHolder.actionText.setText(text);
                    newsRecommendHolder.actionView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            handler.sendEmptyMessage(6);
                        }
                    });
                }
                break;
            default:
                // Title-only rows bind just the title and the pin flag, using the same numeric
                // date rule as above.
                SpannableStringBuilder builder2 = ParseMsgUtil.convetToHtml(starPoint.getTitle(), SolraLixDragonApp.app);
                noPicHolder.titleView.setText(builder2, TextView.BufferType.SPANNABLE);

                long no_toptime = Long.parseLong(starPoint.getSpDate());
                if (no_toptime > System.currentTimeMillis()) {
                    noPicHolder.topFlag.setVisibility(View.VISIBLE);
                } else {
                    noPicHolder.topFlag.setVisibility(View.GONE);
                }
                break;
        }

        // A tap on any row except a recommendation, outside its own clickable children, opens the
        // full entry. Recommendation rows clear the listener so only their action button responds.
        if (type != TYPE_NEWSRECOMMEND) {
            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent mIntent = new Intent(mContext, ContentActivity.class);
                    mIntent.putExtra("slm", starPoint);
                    mIntent.putExtra("index", position);
                    mContext.startActivity(mIntent);
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }

        return convertView;
    }


    /**
     * Child views of the single picture layout, looked up once at inflation and reused on every
     * later bind of the row.
     */
    class SinglePicHolder {
        TextView titleView;
        ImageView imageView;
        ImageView videoIcon;
        TextView commentCount;
        TextView flowerCount;
        View supportLayout;
        TextView flowerUserCount;
        TextView recentUserFlowerCount;
        ImageView recentUserHeadface;
        ImageView topFlag;
        View picLayout;
    }

    /**
     * Child views of the picture strip layout. supportLayout and flowerCount are shown or hidden
     * together by the supporter check.
     */
    class MultiPicHolder {
        HorizontalListView hListView;
        // 展示图片，以横向滑动ListView的方式
        TextView titleView;
        // 动态标题；
        TextView commentCount;
        // 评论数
        TextView flowerCount;
        // 点赞数
        TextView flowerUserCount;
        // 点赞用户数
        TextView recentUserFlowerCount;
        // 最近的点赞次数
        ImageView recentUserHeadface;
        // 最近点赞用户的头像
        ImageView topFlag;
        View supportLayout;
    }
    
    /**
     * The button and prompt text of a recommendation row; both are rewritten on each bind for show
     * type 4 or 5.
     */
    class NewsRecommendHolder {
        TextView actionView;
        TextView actionText;
    }

    /**
     * Title-only rows only need the title and the pin flag.
     */
    class DefaultHolder {
        TextView titleView;
        // 动态标题；
        ImageView topFlag;
    }

    /**
     * Opens the given user's homepage by launching StubActivity with the fragment class to host
     * and a nested bundle whose "guid" entry carries the id. A Class object is Serializable, so it
     * can be passed directly as an extra.
     */
    private void startHomepage(String uid) {
        Intent intent = new Intent(mContext, StubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("guid", uid);
        intent.putExtra("bundle", bundle);
        intent.putExtra("fragmentclass", HomepageFragment.class);
        mContext.startActivity(intent);
    }
}
