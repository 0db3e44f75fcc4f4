/*
 * Lays out a plan preview and can export it as one tall image. The preview has a header image, the
 * name and avatar from BrinenexApplication.getUser_2(), a title and subtitle, a list of day
 * headers with location, memo and transport rows, and a download strip. notifyData refills a list
 * that the adapter shares by reference and sets full or simple mode, which the adapter reads while
 * binding. exportPhoto shows a progress dialog, then renders every adapter row off-screen and
 * stacks the rows between the header group and the download group. Saving continues through
 * handler messages: ViewUtils.saveBitmap, then ViewUtils.insertToMediea, then the dialog closes
 * and a toast appears.
 */
package com.jalrarex.brinenex.common.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.likeComment.FooterSummaryView;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.LocationListItemHeaderVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import android.os.AsyncTask;
import com.jalrarex.brinenex.moudles.location.view.LocationMemoView;
import com.jalrarex.brinenex.moudles.location.view.LocationView;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 旅行导出图片 预览view
 */
public class PlanPhotoView extends RelativeLayout {
    private RelativeLayout relaGroup;
    private RelativeLayout relaDownLoad;
    private BaseSimpleDraweeView draweeHeadView;
    private SimpleDraweeView draweeUser;
    private TextView txtUserName;
    private TextView txtTilte;
    private TextView txtSubTitle;
    private RecyclerView listContent;

    /**
     * Same list instance the adapter holds, so notifyData changes the adapter's data in place; the
     * export also reads item types from it by index.
     */
    private List<IPlanDetailItem> mList = new ArrayList<IPlanDetailItem>();
    private PlanPhotoAdapter mPlanDetailAdapter;
    /**
     * Created on the first export and reused by later ones; the handler dismisses it on the final
     * message or on any unrecognized one.
     */
    private ProgressDialog dialog;
    /**
     * 简洁版
     */
    public static final int PHOTO_PLAN_SIMPLE = 0;

    /**
     * 详细版
     */
    public static final int PHOTO_PLAN_COMPLETE = 1;

    /**
     * Message codes the handler dispatches on: saveBitmap is given 1000 and insertToMediea is
     * given 1100; any other code, such as PHOTO_VIEW_HANDLER_ERROR, only closes the dialog.
     */
    public static final int PHOTO_VIEW_HANDLER = 1000;

    public static final int PHOTO_VIEW_HANDLER_PATH = 1100;

    public static final int PHOTO_VIEW_HANDLER_ERROR = 1110;

    /**
     * Either PHOTO_PLAN_SIMPLE or PHOTO_PLAN_COMPLETE; onBindViewHolder reads it at bind time, so
     * it must be set before the list is bound or exported.
     */
    private int mPhotoModel;

    public PlanPhotoView(Context context) {
        super(context);
        initView(context);
    }

    public PlanPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlanPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates with this view as the root and attaches the result, so the findViewById calls below
     * search this view's own children. The adapter is created over the still-empty mList, and the
     * user's name and avatar are set only here, at construction.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_plan_photo, this, true);

        relaGroup = (RelativeLayout) findViewById(R.id.plan_detail_group);
        relaDownLoad = (RelativeLayout) findViewById(R.id.plan_detail_download_group);
        draweeHeadView = (BaseSimpleDraweeView) findViewById(R.id.plan_detail_header_image);
        draweeUser = (SimpleDraweeView) findViewById(R.id.plan_detail_header_user_avatar);
        txtUserName = (TextView) findViewById(R.id.plan_detail_header_user_name);
        txtTilte = (TextView) findViewById(R.id.plan_detail_header_name);
        txtSubTitle = (TextView) findViewById(R.id.plan_detail_header_desc);
        listContent = (RecyclerView) findViewById(R.id.plan_detail_photo_list);
        listContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mPlanDetailAdapter = new PlanPhotoAdapter(getContext(), mList);
        listContent.setAdapter(mPlanDetailAdapter);

        // 设置user 头像名字
        User user = BrinenexApplication.getUser_2();
        // With no user, or a null name or avatar, those views keep whatever the layout gives them.
        if (user != null) {
            if (user.getName() != null)
                txtUserName.setText(user.getName());

            if (user.getAvatar() != null)
                draweeUser.setImageURI(Uri.parse(user.getAvatar()));
        }
    }

    /**
     * 配置listview 数据
     *
     * @param list 要显示的list
     */
    public void notifyData(List<IPlanDetailItem> list, int type) {
        // Clearing first makes every call a replacement, not an append.
        mList.clear();

        // Stored before the refresh so rebinding uses the new mode, which decides the header's top
        // line and divider.
        mPhotoModel = type;
        if (mPhotoModel == PlanPhotoView.PHOTO_PLAN_COMPLETE) {
            mList.addAll(list);
        } else {
            // 简单模式的时候去掉地点、备注和交通item
            List<IPlanDetailItem> l = new ArrayList<>();
            // Keeps every item whose type is not 2, 3 or 4, the location, memo and transport rows
            // in onCreateViewHolder. Example: input types 1, 2, 3, 1, 4 leave only the two type-1
            // headers.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getItemType() != 2 &&
                        list.get(i).getItemType() != 3 &&
                        list.get(i).getItemType() != 4) {
                    l.add(list.get(i));
                }
            }
            mList.addAll(l);
        }

        // A full refresh, since the whole content was replaced.
        mPlanDetailAdapter.notifyDataSetChanged();
    }

    /**
     * 设置head image view url
     *
     * @param url url
     */
    public void setHeadViewUrl(String url) {
        ImageUtil.displayImage(url, draweeHeadView);
    }

    /**
     * 设置head image view url
     *
     * @param resourceId 资源Id
     */
    public void setHeadViewUrl(int resourceId) {
        ImageUtil.displayImage(resourceId, draweeHeadView);
    }

    /**
     * 设置title 名称
     *
     * @param name 名称
     */
    public void setTitle(String name) {
        txtTilte.setText(name);
    }

    /**
     * 设置sub title 名称
     *
     * @param description 描述
     */
    public void setSubTitle(String description) {
        txtSubTitle.setText(description);
    }

    /**
     * 设置要导出图片的类型，详细还是简单模式
     *
     * @param type 类型
     */
    public void setExportModel(int type) {
        // Only stores the mode. Unlike notifyData it does not refilter the list, so rows dropped
        // in simple mode stay dropped, and the value takes effect at the next bind, including the
        // export's off-screen bind.
        mPhotoModel = type;
    }

    /**
     * 开始把当前view转为图片并保存
     */
    public void exportPhoto() {
        // Later exports reshow the same dialog instead of creating a new one.
        if (dialog == null) {
            dialog = ProgressDialog.show(getContext(), "导出图片中", "导出图片中");
        } else {
            dialog.show();
        }
        // A new task on every call, because an AsyncTask instance can be executed only once.
        new WholeItemsToBitmapAsyncTask().execute();
    }

    /**
     * With an empty background step, the export runs in a later main-thread callback rather than
     * inside exportPhoto itself.
     */
    class WholeItemsToBitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Views must be built on the UI thread, so the image is assembled in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The incoming parameter is always null from doInBackground and is replaced here.
            bitmap = getWholeRecyclerViewItemsToBitmap();
            // 1500, the handler and PHOTO_VIEW_HANDLER are passed straight to saveBitmap; the
            // export continues in the handler.
            ViewUtils.saveBitmap(getContext(), bitmap, 1500, handler, PHOTO_VIEW_HANDLER);
        }
    }

    /**
     * Built with no looper argument, so it is bound to the looper of the thread that constructs
     * this view and handles its messages there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PHOTO_VIEW_HANDLER) {
                // msg.obj is cast to String, so whoever sends this code must put a String there;
                // the next step reports back to this same handler with PHOTO_VIEW_HANDLER_PATH.
                ViewUtils.insertToMediea(getContext(), (String) msg.obj, handler, PHOTO_VIEW_HANDLER_PATH);
            } else if (msg.what == PHOTO_VIEW_HANDLER_PATH) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.show("已保存到相册");
                setDrawingCacheEnabled(false);
            } else {
                // Any other code ends the export without a toast; only the dialog closes.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };

    /**
     * 把头部、所有item和底部下载栏拼成一张图片
     */
    public Bitmap getWholeRecyclerViewItemsToBitmap() {
        // Rows are rendered off-screen from the adapter, not taken from the RecyclerView's
        // attached children, so rows scrolled out of sight are included. It reads the current
        // widths and heights, so this view must already be laid out; before layout they are 0 and
        // Bitmap.createBitmap rejects a zero width or height.
        RecyclerView listView = listContent;

        RecyclerView.Adapter adapter = listView.getAdapter();
        // One extra slot for a footer of type 5 after the real items. With an empty list the count
        // is 1 and only the footer row is drawn.
        int itemCount = adapter.getItemCount() + 1;
        // 开始组装每一张图片
        // Create a bitmap cache for each item in RecyclerView.
        RecyclerView.ViewHolder holder;
        int height = 0;
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < itemCount; i++) {
            if (i < itemCount - 1) {
                // Creates and binds a fresh holder per index, as the RecyclerView would, but never
                // attaches it to the list.
                holder = adapter.createViewHolder(listView, mList.get(i).getItemType());
                listView.getAdapter().onBindViewHolder(holder, i);
            } else {

                holder = adapter.createViewHolder(listView, 5);
                // The footer is bound with the last real item's index, when there is one. The
                // end-holder branch of onBindViewHolder ignores the item's contents.
                if (i > 0) {
                    listView.getAdapter().onBindViewHolder(holder, i - 1);
                }
            }

            // Width is forced to the list's width and height is left unspecified, so each row
            // takes its full natural height instead of being limited by the screen.
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The drawing cache takes its size from the laid-out bounds, so layout must follow
            // measure; without it the cache would be empty.
            holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache(false);
            bitmaps.add(holder.itemView.getDrawingCache());
            // Running total of row heights, footer included, used to size the final bitmap.
            height = height + holder.itemView.getMeasuredHeight();
        }

        // Worked example: a 200 px header group, rows of 100 and 150 px, an 80 px footer and a 120
        // px download group give 330 + 200 + 120 = 650 px. ARGB_8888 uses 4 bytes per pixel, so a
        // long plan needs a large allocation.
        Bitmap bigBitmap =
                Bitmap.createBitmap(listView.getMeasuredWidth(), height + relaGroup.getHeight() + relaDownLoad.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(bigBitmap);

        Paint paint = new Paint();
        // Rows start just below the header group. With the numbers above they land at y 200, 300
        // and 450, and iHeight ends at 530, where the download group is drawn.
        int iHeight = relaGroup.getHeight();

        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bmp = bitmaps.get(i);
            bigCanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();

            // Each row bitmap is recycled once it has been copied into the big bitmap; nothing
            // reads it again.
            bmp.recycle();
        }

        relaGroup.setDrawingCacheEnabled(true);
        relaGroup.buildDrawingCache();

        relaDownLoad.setDrawingCacheEnabled(true);
        relaDownLoad.buildDrawingCache();
        // The header fills the top band that the row loop left empty, and the download group goes
        // right after the last row.
        bigCanvas.drawBitmap(relaGroup.getDrawingCache(), 0, 0, paint);
        bigCanvas.drawBitmap(relaDownLoad.getDrawingCache(), 0, iHeight, paint);

        return bigBitmap;
    }

    /**
     * adapter
     */
    class PlanPhotoAdapter extends RecyclerView.Adapter {
        /**
         * Holds the outer mList by reference, so the outer view's changes appear here without
         * copying.
         */
        private Context mContext;
        private List<IPlanDetailItem> mPlanDetailItems = null;

        public PlanPhotoAdapter(Context context, List<IPlanDetailItem> items) {
            mContext = context;
            mPlanDetailItems = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Type 1 inflates the day header layout, types 2, 3 and 4 build location, memo and
            // transport views in code, and type 5 builds the footer the export asks for in its
            // extra slot. Any other type returns null.
            switch (type) {
                case 1:
                    View view = LayoutInflater.from(mContext).inflate(R.layout.location_list_item_header, parent, false);
                    return new ItemHeaderViewHolder(view);
                case 2:
                    LocationView locationView = new LocationView(mContext);
                    return new ItemLocationViewHolder(locationView);
                case 3:
                    LocationMemoView locationMemoView = new LocationMemoView(mContext);
                    return new ItemMemoViewHolder(locationMemoView);
                case 4:
                    com.jalrarex.brinenex.moudles.location.view.LocationTransportView locationTransportView =
                            new com.jalrarex.brinenex.moudles.location.view.LocationTransportView(mContext);
                    return new ItemTransportViewHolder(locationTransportView);
                case 5:
                    FooterSummaryView footerSummaryView = new FooterSummaryView(mContext);
                    footerSummaryView.setInVisible();
                    footerSummaryView.setViewMargin();
                    return new ItemEndViewHolder(footerSummaryView);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The item is read before the null check, so position must be a valid index into the
            // list.
            IPlanDetailItem item = mPlanDetailItems.get(position);
            if (holder == null || item == null) return;
            // Each branch needs both the holder kind and the item class to match; on a mismatch
            // nothing is bound and the row stays as created.
            if (holder instanceof ItemHeaderViewHolder && item instanceof LocationListItemHeaderVO) {

                ItemHeaderViewHolder headerView = (ItemHeaderViewHolder) holder;
                // In full mode only position 0 shows its top line and later headers show a divider
                // above them. Simple mode hides both with INVISIBLE, which keeps their space, so
                // the header height stays the same.
                if (mPhotoModel == PlanPhotoView.PHOTO_PLAN_COMPLETE) {
                    if (position == 0) {
                        headerView.mHeaderDividerTop.setVisibility(View.GONE);
                        headerView.mHeaderLineTop.setVisibility(View.VISIBLE);
                    } else {
                        headerView.mHeaderDividerTop.setVisibility(View.VISIBLE);
                        headerView.mHeaderLineTop.setVisibility(View.INVISIBLE);
                    }
                } else {
                    headerView.mHeaderDividerTop.setVisibility(View.INVISIBLE);
                    headerView.mHeaderLineTop.setVisibility(View.INVISIBLE);
                }

                headerView.linGroup.setBackgroundColor(getResources().getColor(R.color.plan_photo_item));
                LocationListItemHeaderVO vo = (LocationListItemHeaderVO) item;
                headerView.mDayView.setText(vo.dayName + " ");
                // Example: with a date and a weekday but no location name, this builds " <date> ,
                // <weekday> ," and then drops the final comma, leaving a trailing space. With a
                // location name it ends " , <location>" instead.
                StringBuilder sb = new StringBuilder();

                if (!StrUtils.isEmpty(vo.date)) {
                    sb.append(" ").append(Utils.getDotDateStr(vo.date, "yyyy-MM-dd")).append(" ,");
                }
                if (!StrUtils.isEmpty(vo.weekday)) {
                    sb.append(" ").append(vo.weekday).append(" ,");
                }

                if (!StrUtils.isEmpty(vo.locationName)) {
                    sb.append(" ").append(vo.locationName);
                } else {
                    if (sb != null && sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                }

                if (sb != null && sb.length() > 0) {
                    headerView.mDescView.setText(sb.toString());
                } else {
                    headerView.mDescView.setText("");
                }
                headerView.mEditView.setVisibility(View.GONE);

            } else if (holder instanceof ItemLocationViewHolder && item instanceof Location) {

                ItemLocationViewHolder holderLocation = (ItemLocationViewHolder) holder;
                Location location = (Location) item;
                if (location != null) {
                    holderLocation.mLocationView.setData(location);
                }
            } else if (holder instanceof ItemMemoViewHolder && item instanceof LocationMemo) {
                ItemMemoViewHolder holderMemo = (ItemMemoViewHolder) holder;
                LocationMemo memo = (LocationMemo) item;

                holderMemo.mLocationMemoView.setData(memo);
            } else if (holder instanceof ItemTransportViewHolder && item instanceof LocationTransport) {

                ItemTransportViewHolder holderTrans = (ItemTransportViewHolder) holder;
                LocationTransport transport = (LocationTransport) item;
                holderTrans.mLocationTransportView.setData(transport);
            } else if (holder instanceof ItemEndViewHolder) {
                ItemEndViewHolder holderEnd = (ItemEndViewHolder) holder;
                // mFooterSummaryView is set only when the view passed the instanceof check in the
                // constructor, hence the null guard.
                if (holderEnd != null && holderEnd.mFooterSummaryView != null) {
                    holderEnd.mFooterSummaryView.setInVisible();
                }

            }

        }

        @Override
        public int getItemCount() {
            // An empty count for a null list; the export then still adds its footer slot.
            return mPlanDetailItems != null ? mPlanDetailItems.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (mPlanDetailItems != null && (position >= 0 && position < mPlanDetailItems.size())) {
                return mPlanDetailItems.get(position).getItemType();
            }

            // Out-of-range positions fall back to the base implementation, which returns 0, a type
            // onCreateViewHolder has no case for.
            return super.getItemViewType(position);
        }

        public class ItemEndViewHolder extends RecyclerView.ViewHolder {
            FooterSummaryView mFooterSummaryView;

            public ItemEndViewHolder(View itemView) {
                super(itemView);
                // Every holder type paints its row with plan_photo_item, so all exported rows
                // share one background.
                itemView.setBackgroundColor(getResources().getColor(R.color.plan_photo_item));
                // The field is assigned only when the view is a FooterSummaryView. Otherwise it
                // stays null and binding skips it.
                if (itemView instanceof FooterSummaryView) {
                    this.mFooterSummaryView = (FooterSummaryView) itemView;
                }
            }
        }

        public class ItemTransportViewHolder extends RecyclerView.ViewHolder {
            com.jalrarex.brinenex.moudles.location.view.LocationTransportView mLocationTransportView;

            public ItemTransportViewHolder(View itemView) {
                super(itemView);
                itemView.setBackgroundColor(getResources().getColor(R.color.plan_photo_item));
                // The field is assigned only for a LocationTransportView and otherwise stays null.
                if (itemView instanceof com.jalrarex.brinenex.moudles.location.view.LocationTransportView) {
                    this.mLocationTransportView = (com.jalrarex.brinenex.moudles.location.view.LocationTransportView) itemView;
                }
            }
        }

        public class ItemMemoViewHolder extends RecyclerView.ViewHolder {
            LocationMemoView mLocationMemoView;

            public ItemMemoViewHolder(View itemView) {
                super(itemView);
                itemView.setBackgroundColor(getResources().getColor(R.color.plan_photo_item));
                if (itemView instanceof LocationMemoView) {
                    this.mLocationMemoView = (LocationMemoView) itemView;
                }
            }
        }

        public class ItemLocationViewHolder extends RecyclerView.ViewHolder {
            LocationView mLocationView;

            public ItemLocationViewHolder(View itemView) {
                super(itemView);
                itemView.setBackgroundColor(getResources().getColor(R.color.plan_photo_item));
                // Cast without a check, so any view other than a LocationView throws
                // ClassCastException here.
                this.mLocationView = (LocationView) itemView;
            }
        }

        public class ItemHeaderViewHolder extends RecyclerView.ViewHolder {
            TextView mDayView;
            TextView mDescView;
            View mHeaderLineTop;
            View mHeaderLineBottom;
            ImageView mPointView; // 当前item的圆点
            View mHeaderDividerTop; // 两个header之间分割线
            View mHeaderDividerBottom;
            LinearLayout linGroup;
            TextView mEditView;

            public ItemHeaderViewHolder(View itemView) {
                super(itemView);
                itemView.setBackgroundColor(getResources().getColor(R.color.plan_photo_item));
                // Looks up the header layout's children by id once, so binding needs no lookups.
                linGroup = (LinearLayout) itemView.findViewById(R.id.location_list_item_group);
                mDayView = (TextView) itemView.findViewById(R.id.location_list_item_day);
                mDescView = (TextView) itemView.findViewById(R.id.location_list_item_desc);
                mHeaderLineTop = itemView.findViewById(R.id.location_list_item_header_line_top);
                mHeaderLineBottom = itemView.findViewById(R.id.location_list_item_header_line_bottom);
                mPointView = (ImageView) itemView.findViewById(R.id.location_list_item_header_point);
                mHeaderDividerTop = itemView.findViewById(R.id.location_list_item_header_top_divider);
                mHeaderDividerBottom = itemView.findViewById(R.id.location_list_item_header_bottom_divider);
                mEditView = (TextView) itemView.findViewById(R.id.location_list_item_header_edit);
            }
        }
    }

}
