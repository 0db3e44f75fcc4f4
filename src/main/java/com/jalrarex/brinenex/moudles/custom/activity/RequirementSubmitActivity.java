/*
 * Runs the last step of a custom-trip request: it shows the chosen destinations and trip length,
 * and either one known designer's card or a pickable list of four designer levels with a fee of
 * level price times days. It then collects a phone number, asks for confirmation and posts the
 * order. onCreate reads the extras. If a designer id is known but no designer object came along,
 * it first fetches the profile as task 101, and onSuccess or onFail then calls initData; otherwise
 * initData runs at once. On submit, onClick either opens SetMobileActivity or shows the confirm
 * dialog. The phone returns through EventBus in onGetPhoneNum, and confirming calls submitOrder,
 * task 123, whose reply lands in onSuccess or onFail. currentIndex is the state shared by the
 * level list adapter, updateBottom and submitOrder.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.model.allProduct.DesignerInfo;
import com.jalrarex.brinenex.model.allProduct.DesignerInfoBean;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.Constants;
import com.jalrarex.brinenex.moudles.custom.model.CustomDesignerLevel.DesignerType;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.SaveOrderBean;
import com.jalrarex.brinenex.moudles.custom.utils.CustomOrderActUtils;
import com.jalrarex.brinenex.moudles.custom.view.CommonDialog;
import com.jalrarex.brinenex.moudles.custom.view.GridViewForScrollview;
import com.jalrarex.brinenex.moudles.custom.view.ListViewForScrollView;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.FormatterUtils;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.RegExUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RequirementSubmitActivity extends BaseActivity {

	boolean isDesigner = false;
	DestinationBean destinationBean=null;
	private List<DesignerType> serviceList=new ArrayList<DesignerType>();
 
	/**
	 * sf formats the travel range shown on screen, while sf2 formats the start_date and end_date
	 * request parameters.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
	SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd");
	private TextView tv_destination_num,tv_destination_desc;
	private TextView tv_travel_day_num,tv_travel_day_desc;
	private TextView tv_custom_price_hint,tv_custom_price,tv_custom_price_desc;
	private Button btn_submit;
	private ListViewForScrollView lv_designer_service;
	private View  brandInfoLayout;
	private View groupOrderLayout;
	private View freeOrderLayout;
	private View routeLayout;
	private View ratingLayout;
	private SimpleDraweeView brandIcon;
	private TextView routeTitleText;
	private TextView brandNameText;
	private TextView nameText;
	private BaseCommonAdapter commonAdapter;
	
	private TextView designerNameText;
	private SimpleDraweeView designerIcon;
	private RatingBar designerCommentRatingBar;
	private TextView designerCommentText;
	private TextView designerLevelText;
	private SimpleDraweeView designerLevelIcon;
	private TextView designerPriceText;
	private TextView dayText;
	private LinearLayout login_dialog_progress_layout;
	/**
	 * Holds an empty string until onGetPhoneNum receives a number from EventBus; onClick checks it
	 * with RegExUtil before it will confirm.
	 */
	public String submitPhontNum="";
	private GridViewForScrollview designerServiceGrid;
	/**
	 * Built by initServiceData and shown in designerServiceGrid only when a designer is known.
	 */
	private List<DesignerInfo.ItemBean> serviceListData;
	private DesignerInfo.DesignerDetailInfo designerInfo;
    private RelativeLayout relateDesigner;
    private LinearLayout linearService;
    /**
     * Holds the designer profile request with id 101; its reply is handled by the id check in
     * onSuccess and onFail.
     */
    private HttpTask httpTask;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.znm_activity_requirement_submit);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
		setTitle("提交定制需求 (3/3)");
		designerInfo = (DesignerInfo.DesignerDetailInfo) getIntent().getSerializableExtra("designerInfo");
		destinationBean = (DestinationBean) getIntent().getSerializableExtra("destinationBean");
        // The profile is fetched only when the destination names a designer id and no designer
        // object was passed. Views are bound later by initData through initViews, so this branch
        // uses the base progress bar and not login_dialog_progress_layout.
        if (destinationBean != null && !TextUtils.isEmpty(destinationBean.designer_id) && designerInfo == null) {
            onShowProgressBar();
            httpTask = new HttpTask(101, "httpGet", DesignerInfoBean.class, taskListener, "https://api.travel-app.example/v3/designerapi/homepage?id=" + destinationBean.designer_id);
            httpTask.setZNM(true);
            BrinenexApplication.app.addTask(httpTask);
        } else {
            initData();
        }
	}

    /**
     * Binds views. The designer card views are looked up only when designerInfo is set, so those
     * fields stay null otherwise; initData touches them only in its designerInfo branch. When a
     * designer is known, the card and service grid are shown and the level list is hidden.
     */
    private void initViews() {
        tv_destination_num=(TextView)findViewById(R.id.tv_destination_num);
        tv_destination_desc=(TextView)findViewById(R.id.tv_destination_desc);
        tv_travel_day_num=(TextView)findViewById(R.id.tv_travel_day_num);
        tv_travel_day_desc=(TextView)findViewById(R.id.tv_travel_day_desc);
        lv_designer_service=(ListViewForScrollView)findViewById(R.id.lv_designer_service);
        ratingLayout=findViewById(R.id.rating_layout);
        brandInfoLayout=findViewById(R.id.brand_info_layout);
        groupOrderLayout=findViewById(R.id.group_order_layout);
        freeOrderLayout=findViewById(R.id.free_order_layout);
        routeLayout=findViewById(R.id.route_layout);
        brandIcon=(SimpleDraweeView)findViewById(R.id.brand_icon);
        routeTitleText=(TextView)findViewById(R.id.route_title_text);
        brandNameText=(TextView)findViewById(R.id.brand_name_text);
        nameText=(TextView)findViewById(R.id.name_text);
        tv_custom_price_hint=(TextView)findViewById(R.id.tv_custom_price_hint);
        tv_custom_price=(TextView)findViewById(R.id.tv_custom_price);
        tv_custom_price_desc=(TextView)findViewById(R.id.tv_custom_price_desc);
        btn_submit=(Button)findViewById(R.id.btn_submit);
        login_dialog_progress_layout= (LinearLayout) findViewById(R.id.login_dialog_progress_layout);
        if (designerInfo != null) {
            relateDesigner = (RelativeLayout)findViewById(R.id.relate_designer);
            designerIcon = (SimpleDraweeView)findViewById(R.id.designer_icon);
            designerNameText = (TextView)findViewById(R.id.designer_name_text);
            designerLevelIcon = (SimpleDraweeView)findViewById(R.id.designer_level_icon);
            designerLevelText = (TextView)findViewById(R.id.designer_level_text);
            designerPriceText = (TextView)findViewById(R.id.designer_price_text);
            dayText = (TextView) findViewById(R.id.day_text);
            designerCommentRatingBar = (RatingBar)findViewById(R.id.designer_comment_rating_bar);
            designerCommentText = (TextView)findViewById(R.id.tv_comment);
            linearService = (LinearLayout)findViewById(R.id.linear_service);
            designerServiceGrid = (GridViewForScrollview)findViewById(R.id.designer_service_grid);

            relateDesigner.setVisibility(View.VISIBLE);
            linearService.setVisibility(View.VISIBLE);
            designerServiceGrid.setVisibility(View.VISIBLE);
            lv_designer_service.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the screen from destinationBean and designerInfo. It must run after designerInfo is
     * final, which is why onCreate defers it until the profile request ends. The city and id lists
     * are appended to, never cleared, so each call adds every place again.
     */
    private void initData() {
        initViews();
        if (destinationBean != null && !ListUtils.isEmpty(destinationBean.data)) {
			for(int i=0;i<destinationBean.data.size();i++){
				cityIDs.add(destinationBean.data.get(i).place_id);
				// The display name prefers the Chinese place name and falls back to the English
				// one when that is empty.
				if(!TextUtils.isEmpty(destinationBean.data.get(i).place_name_cn)){
					citys.add(destinationBean.data.get(i).place_name_cn);
				}else {
					citys.add(destinationBean.data.get(i).place_name_en);
				}
				// A place whose is_subject is "1" goes to undestinationIDs, and any other to
				// destinationIDs; these become the two id lists sent by submitOrder.
				if("1".equals(destinationBean.data.get(i).is_subject)){
					undestinationIDs.add(destinationBean.data.get(i).place_id);
				}else{
					destinationIDs.add(destinationBean.data.get(i).place_id);
				}
			}
		}
		isDesigner = false;
        initServiceList();
		// Preselects a level from the incoming bean; the designer branch below overrides it with
		// the designer's own level.
		currentIndex = destinationBean.index;
		// Pairs with CustomOrderActUtils.remove in onDestroy; after a successful order, onSuccess
		// calls CustomOrderActUtils.finish().
		CustomOrderActUtils.add(this);
		tv_destination_num.setText(ListUtils.isEmpty(destinationBean.data)?
                "0":""+destinationBean.data.size());
		tv_destination_desc.setText(ListUtils.join(citys,"、"));
		if(destinationBean.dateBean!=null) {
			// daybetween is the multiplier in updateBottom's fee. It stays -1 when no dateBean was
			// passed.
			daybetween = destinationBean.dateBean.getDaysBetween();
			tv_travel_day_num.setText("" +daybetween);
			// The range shows the first and last entries of the date list, so the list is expected
			// to hold at least one date.
			tv_travel_day_desc.setText("" + sf.format(destinationBean.dateBean.getDate().get(0)) + " - " + sf.format(destinationBean.dateBean.getDate().get(destinationBean.dateBean.getDate().size() - 1)));

		}

		// The activity itself is the listener, and its onClick reacts only to btn_submit.
		btn_submit.setOnClickListener(this);
		if (destinationBean.routeInfo != null && !TextUtils.isEmpty(destinationBean.routeInfo.route_name)) {
			routeLayout.setVisibility(View.VISIBLE);
			routeTitleText.setText(destinationBean.routeInfo.route_name);
		}

        if (designerInfo != null) {
            designerNameText.setText(designerInfo.name);
            // avg_star_num is a 0 to 5 score, and times 20 it reads as a percent; for example, 4.5
            // becomes 90.0 because float concatenation keeps one decimal.
            float avg_star_num = ConvertUtils.stringToFloat(designerInfo.avg_star_num);
            designerCommentRatingBar.setRating(avg_star_num);
            designerCommentText.setText("好评率：" + avg_star_num * 20 + "%");
            // Uri.parse needs a non-null string, so a missing image becomes an empty one.
            if (designerInfo.image == null) {
                designerInfo.image = "";
            }
            designerIcon.setImageURI(Uri.parse(designerInfo.image));
            if (destinationBean.routeInfo != null && !TextUtils.isEmpty(destinationBean.routeInfo.route_name)) {
                routeTitleText.setText(destinationBean.routeInfo.route_name);
                routeLayout.setVisibility(View.VISIBLE);
            }
            // Designer levels count from 1 while serviceList indexes from 0, so level 3 maps to
            // index 2, and a level of 0 or below maps to 0. This keeps currentIndex at 0 or above,
            // which leaves submit enabled in the designer case.
            int level = ConvertUtils.stringToInt(designerInfo.level);
            currentIndex = level > 0 ? level - 1 : 0;
            // A group service type gets the six-item service list; any other type gets the
            // four-item list.
            initServiceData(ConvertUtils.stringToInt(designerInfo.service_type) == Constants.DesignerConstants.SERVICE_TYPE_GROUP ? true : false);
            designerServiceGrid.setAdapter(new BaseCommonAdapter<DesignerInfo.ItemBean>(this, serviceListData, R.layout.item_service_layout) {
                @Override
                public void convert(BaseViewHolder holder, DesignerInfo.ItemBean item) {
                    holder.setText(R.id.title_text, item.service_name);
                    holder.setText(R.id.service_desc_text, item.brief);
                    holder.setTextColorRes(R.id.title_text, R.color.b1);
                    holder.setTextColorRes(R.id.service_desc_text, R.color.b2);
                    holder.setImageResource(R.id.choose_icon, R.drawable.service_supported_icon);
                }
            });
            // Group (brand) designers hide the price and day labels and show the brand and
            // group-order blocks; a missing studio_info hides the brand block again.
            if (ConvertUtils.stringToInt(designerInfo.service_type) == Constants.DesignerConstants.SERVICE_TYPE_GROUP) {
                designerPriceText.setVisibility(View.INVISIBLE);
                dayText.setVisibility(View.INVISIBLE);
                brandInfoLayout.setVisibility(View.VISIBLE);
                groupOrderLayout.setVisibility(View.VISIBLE);
                freeOrderLayout.setVisibility(View.GONE);
                nameText.setText(designerInfo.name);
                if (designerInfo.studio_info != null) {
                    brandIcon.setImageURI(Uri.parse(designerInfo.studio_info.brand_icon));
                    brandNameText.setText(designerInfo.studio_info.brand_name);
                } else {
                    brandInfoLayout.setVisibility(View.GONE);
                }
                designerLevelText.setText("品牌设计师");
                designerLevelText.setTextColor(getResources().getColor(R.color.b6));
                designerLevelIcon.setImageResource(R.drawable.designer_level_gray_icon);
            } else {
                // For an individual designer, the fee at the bottom still comes from serviceList
                // at the index derived from the level, not from designerInfo.service_price.
                updateBottom();
                ratingLayout.setVisibility(View.VISIBLE);
                designerLevelText.setText(designerInfo.level_name);
                designerLevelIcon.setImageURI(Uri.parse(designerInfo.level_icon));
                designerPriceText.setText(FormatterUtils.formatPrice(designerInfo.service_price));
            }
        } else {
			// With no designer, the user picks a level from serviceList, and no level is chosen
			// while currentIndex is -1.
			updateBottom();
			if (commonAdapter == null) {
				// The icon resource id was stored as a string in initServiceList and is parsed
				// back to an int for setImageResource.
				commonAdapter = new BaseCommonAdapter<DesignerType>(this, serviceList, R.layout.znm_item_requirement_submit_designer_level) {
					@Override
					public void convert(BaseViewHolder holder, DesignerType item) {
						holder.setText(R.id.designer_level_text, item.getDesigner_title());
						holder.setText(R.id.designer_price_text, FormatterUtils.formatPrice(item.getService_price()));
						NetworkImageView left = (NetworkImageView) holder.getView(R.id.img_left);
						left.setImageResource(ConvertUtils.stringToInt(item.getIcon2()));
						holder.getView(R.id.tv_unsupport).setVisibility(View.GONE);
						ImageView iv_right = (ImageView) holder.getView(R.id.iv_right);
						iv_right.setVisibility(View.VISIBLE);
						// The row position is recovered with indexOf. The selected row shows its
						// description and the selected mark, and the other rows collapse.
						int position = serviceList.indexOf(item);
						if (currentIndex == position) {
							holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
							holder.setText(R.id.tv_content, item.getContent());
							iv_right.setBackgroundResource(R.drawable.znm_require_submit_selected);
						} else {
							holder.getView(R.id.tv_content).setVisibility(View.GONE);
							iv_right.setBackgroundResource(R.drawable.znm_require_submit_unselected);
						}
					}
				};
				lv_designer_service.setAdapter(commonAdapter);
			} else {
				commonAdapter.notifyDataSetChanged();
			}
			lv_designer_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping the selected row clears the choice to -1, and tapping another row
					// selects it; both the list and the bottom fee bar are then refreshed.
					if (currentIndex == position) {
						currentIndex = -1;
					} else {
						currentIndex = position;
					}
					if (commonAdapter != null)
						commonAdapter.notifyDataSetChanged();
					updateBottom();
				}
			});
		}
    }

    /**
     * Builds four DesignerType entries from seven parallel resource arrays, so each array needs at
     * least four items. Icon ids are kept as strings, with 0 when an entry is missing. The
     * TypedArrays are recycled after use, as the framework requires.
     */
    private void initServiceList() {
        Resources resources = getResources();
        String[] designerType = resources.getStringArray(R.array.designer_level_type);
        String[] designerLevel = resources.getStringArray(R.array.designer_level_name);
        String[] designerDesc = resources.getStringArray(R.array.designer_level_desc);
        String[] designerPrice = resources.getStringArray(R.array.designer_level_price);
        TypedArray ta = resources.obtainTypedArray(R.array.designer_level_icon);
        TypedArray ta2 = resources.obtainTypedArray(R.array.designer_level_icon2);
        TypedArray ta3 = resources.obtainTypedArray(R.array.designer_level_icon2_no);
        for (int i = 0; i < 4; i++) {
            serviceList.add(new DesignerType(designerType[i],
                    ta.getResourceId(i, 0) + "",
                    ta2.getResourceId(i, 0) + "",
                    ta3.getResourceId(i, 0) + "",
                    designerLevel[i],
                    designerPrice[i],
                    designerDesc[i]));
        }
        ta.recycle();
        ta2.recycle();
		ta3.recycle();
    }

    /**
     * Every designer gets the three shared items for consultation, itinerary design and booking.
     * Group designers add three more for the car, guide and guarantee, and the others add one
     * in-trip support item.
     */
    private void initServiceData(boolean isGroupDetail) {
        serviceListData = new ArrayList<>();
        serviceListData.add(new DesignerInfo.ItemBean("行前咨询", "出行相关问题咨询"));
        serviceListData.add(new DesignerInfo.ItemBean("行程设计", "1对1定制行程方案"));
        serviceListData.add(new DesignerInfo.ItemBean("全程预订", "落实机酒玩乐预订"));
        if (isGroupDetail) {//品牌旅行
            serviceListData.add(new DesignerInfo.ItemBean("全程包车", "当地包车全程接送"));
            serviceListData.add(new DesignerInfo.ItemBean("随行导游", "当地导游全程陪同"));
            serviceListData.add(new DesignerInfo.ItemBean("全程保障", "售后权益平台全保障"));
        } else {
            serviceListData.add(new DesignerInfo.ItemBean("行中支持","行中电子行程支持"));
        }
    }

    /**
     * -1 means no level is chosen; any other value indexes serviceList.
     */
    private int currentIndex=-1;
	private int daybetween=-1;
	List<String> citys=new ArrayList<String>();
	List<String> cityIDs=new ArrayList<String>();
	List<String> destinationIDs=new ArrayList<String>();
	List<String> undestinationIDs=new ArrayList<String>();
	/**
	 * Redraws the fee bar from currentIndex. At -1 it shows a grey prompt, hides both price views
	 * and gives the button its inactive background. Otherwise it shows the level price times
	 * daybetween; for example, a level priced 200 over 5 days shows a fee of 1000 with the
	 * breakdown "(200x5)", as rendered by FormatterUtils.formatPrice.
	 */
	public void updateBottom(){
		if(currentIndex==-1){
			tv_custom_price_hint.setTextColor(Color.parseColor("#9dabb2"));
			tv_custom_price_hint.setText("选择设计师级别...");
			tv_custom_price.setVisibility(View.GONE);
			tv_custom_price_desc.setVisibility(View.GONE);
			btn_submit.setBackgroundResource(R.drawable.znm_next_step_button_none_click_bg);
		}else{
			tv_custom_price_hint.setTextColor(Color.parseColor("#40484d"));
			tv_custom_price_hint.setText("定制费：");
			tv_custom_price.setVisibility(View.VISIBLE);
			tv_custom_price_desc.setVisibility(View.VISIBLE);
			if(!ListUtils.isEmpty(serviceList)){
				tv_custom_price.setText(FormatterUtils.formatPrice(FormatterUtils.getPrice(serviceList.get(currentIndex).getService_price())
						*daybetween));
				tv_custom_price_desc.setText(" ("+FormatterUtils.formatPrice(serviceList.get(currentIndex).getService_price())+"x"+daybetween+") ");
			}
			btn_submit.setBackgroundResource(R.drawable.znm_next_step_button_bg);
		}
	}

    /**
     * Starts this screen with both extras; designerInfo may be null, which selects the
     * level-picking layout.
     */
    public static void enter(Context context, DestinationBean destinationBean, DesignerInfo.DesignerDetailInfo designerInfo) {
        Intent intent = new Intent(context, RequirementSubmitActivity.class);
        intent.putExtra("destinationBean", destinationBean);
        intent.putExtra("designerInfo", designerInfo);
        context.startActivity(intent);
    }
	
	/**
	 * Does nothing while no level is chosen. Without a valid phone number it opens
	 * SetMobileActivity, and the number comes back through onGetPhoneNum instead of as an activity
	 * result.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_submit){
			if(currentIndex==-1){
				return;
			}else{
				if(TextUtils.isEmpty(submitPhontNum) || (!RegExUtil.matcbPhoneNum(submitPhontNum))){
					Intent intent = new Intent(RequirementSubmitActivity.this, SetMobileActivity.class);
					startActivity(intent);
				}else{
					   showConfirmDialog();
				}
			}
		}
	}
	/**
	 * The dialog is shown before its buttons are configured. Confirming dismisses it first and
	 * then submits, while the cancel button only dismisses.
	 */
	public void showConfirmDialog(){
	 
		final CommonDialog dialog=new CommonDialog(RequirementSubmitActivity.this, null, "需求提交后需等待设计师接单\n超过24小时未接单，订单将自动取消");
		dialog.show(); 
		dialog.setCancelText("暂不");
		dialog.setOkButtonText("确认提交");
		dialog.getOkButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		dialog.setOkButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				submitOrder();
			}
		});
		dialog.setCancelButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
	}
	/**
	 * Posts the order as task 123. A route adds route_id and custom_route_type "33", and a group
	 * designer adds order_type "8". The dates sent are the first and last entries of the date
	 * list. A known designer is sent by designer_id, and otherwise the chosen level's
	 * designer_type is sent. The overlay progress layout stays visible until onSuccess or onFail
	 * hides it.
	 */
	private void submitOrder() {
		HttpTask task = new HttpTask(123, "httpPost",
				SaveOrderBean.class, taskListener, "https://api.travel-app.example/v3/tripapi/saveorder");
		task.setZNM(true);
		task.httpmodel = BaseTask.HTTPMODEL.String;
		if(destinationBean.routeInfo!=null){
			task.addParam("route_id", destinationBean.routeInfo.route_id);
			task.addParam("custom_route_type", "33");
		}
        if (designerInfo != null && ConvertUtils.stringToInt(designerInfo.service_type) == Constants.DesignerConstants.SERVICE_TYPE_GROUP) {
            task.addParam("order_type", "8");
        }
		task.addParam("start_date",sf2.format(destinationBean.dateBean.getDate().get(0)));
		task.addParam("end_date",sf2.format(destinationBean.dateBean.getDate().get(destinationBean.dateBean.getDate().size()-1)));
		task.addParam("destination", ListUtils.join(destinationIDs, ","));
		task.addParam("undestination", ListUtils.join(undestinationIDs, ","));
		task.addParam("order_phone", submitPhontNum);
		task.addParam("channel", "brinenexAndroid");
        if (designerInfo != null) {
            task.addParam("designer_id", designerInfo.designer_id);
        } else {
            task.addParam("designer_type", ListUtils.isEmpty(serviceList) ? "" : serviceList.get(currentIndex).getDesigner_type());
        }

		BrinenexApplication.app.addTask(task); 
	 	login_dialog_progress_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Task 101 builds designerInfo from the response's data when present and then calls initData
	 * either way; without data, the screen falls back to the level list. Any other task id is
	 * treated as the order reply, where code 1 means success and any other code shows the server's
	 * message.
	 */
	@Override
	public void onSuccess(BaseTask task, Object result) {
		super.onSuccess(task, result);
        if (task.id == 101) {
            onDismissProgressBar();
            if (result instanceof DesignerInfoBean) {
                DesignerInfoBean.DesignerItemBean bean = ((DesignerInfoBean) result).data;
                if (bean != null) {
                    designerInfo = new DesignerInfo.DesignerDetailInfo(bean);
                }
            }
            initData();
        } else {
            login_dialog_progress_layout.setVisibility(View.GONE);
            SaveOrderBean saveOrderBean = (SaveOrderBean) result;
            if (saveOrderBean.getCode() == 1) {
                Toast.show("下单成功");
                CustomOrderActUtils.finish();
                // When the flow started from a plan, the plan detail activity, brought back with
                // CLEAR_TOP and SINGLE_TOP, is stacked under the orders web page, so pressing back
                // from the orders returns to the plan.
                if (PlanDetailActivity.isFromPlan) {
                    Intent planDetailIntent = new Intent(this, PlanDetailActivity.class);
                    planDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Intent orderIntent = new Intent(this, WebViewActivity.class);
                    orderIntent.putExtra(WebViewActivity.URL, "http://m.travel-app.example/order/#/order");
                    orderIntent.putExtra(WebViewActivity.TITLE, "途悦订单");
                    orderIntent.putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);
                    orderIntent.putExtra("showNavigationBar", true);
                    startActivities(new Intent[]{planDetailIntent, orderIntent});
                } else {
                    WebViewActivity.enter(this, "途悦订单", "http://m.travel-app.example/order/#/order");
                }

            } else {
                Toast.show(saveOrderBean.getMsg());
            }
        }
    }

	/**
	 * A failed profile fetch still calls initData, so the screen opens with designerInfo still
	 * null and shows the level list.
	 */
	@Override
	public void onFail(BaseTask task, Exception e) {
		super.onFail(task, e);
        if (task.id == 101) {
            onDismissProgressBar();
            initData();
        } else {
            login_dialog_progress_layout.setVisibility(View.GONE);
            Toast.show("请求失败，请检查网络");
        }
	}


    /**
     * The activity is removed from CustomOrderActUtils before super.onDestroy, and EventBus is
     * unregistered to end the registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        CustomOrderActUtils.remove(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Delivered on the main thread. It stores the phone number used by submitOrder and then posts
     * the confirm dialog 300 ms later instead of showing it at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPhoneNum(EventBusModel.SubmitOrderPhoneNum orderPhone) {
        submitPhontNum = orderPhone.phone;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog();
            }
        }, 300);
    }
}
