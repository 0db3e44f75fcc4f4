/*
 * Shows bookable products for a destination address as swipeable tabbed pages, with a collapsible
 * city chooser that filters the product pages. onCreate takes the address and pois from the intent
 * or saved state and splits the address into cities. init wires the views, then either requests
 * products over HTTP or rebuilds from the saved response. onSuccess stores the response, and
 * initData turns each data entry into a ProductFragment or RecommendFragment page.
 * showChooseDialog and closeChooseDialog animate the chooser strip's height between collapseHeight
 * and expandHeight, coordinated through the isShown and enable flags.
 */
package com.jalrarex.brinenex.moudles.product;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.allProduct.AllProduct;
import com.jalrarex.brinenex.model.allProduct.Datum;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.product.fragment.ProductFragment;
import com.jalrarex.brinenex.moudles.product.fragment.RecommendFragment;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseAdapter;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.wiget.SlidingTabLayout;
import com.nineoldandroids.animation.ObjectAnimator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProductActivity extends BaseActivity {

    /**
     * Task id given to the HTTP request; onSuccess only reacts to results carrying this id.
     */
    private static final int GET_PRODUCT = 0x10000;
    /**
     * Reused both as the saved-state key for the whole response and as the argument key under
     * which each page fragment receives its Datum.
     */
    public static final String key="ProductActivity_products";
    public static final String ADDRESS = "address";
    public static final String POIS = "pois";
    private ViewPager viewPager;
    private String address;
    private List<String> citys=new ArrayList<>();
    private boolean canChooseCity=true;
    private SlidingTabLayout tabLayout;
    private FragmentPagerAdapter adapter ;
    private ListView listView;
    /**
     * Collapsed and expanded heights of the chooser strip in pixels; expandHeight is lowered in
     * init to fit the city list.
     */
    int collapseHeight= ViewUtils.getPixels(40);
    int expandHeight= ViewUtils.getPixels(248);
    private View chooseView;
    private boolean isShown;
    private List<Fragment> list;
    /**
     * Cleared when a chooser animation is scheduled and set again when it starts, so title clicks
     * during the 100 ms start delay are ignored.
     */
    private boolean enable = true;
    /**
     * Index into citys of the highlighted row; 0 selects the fixed entry added before the parsed
     * cities.
     */
    private int choosePosition=0;
    private String filterCity=null;
    private String pois;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_product);
        if (getIntent()!=null&&getIntent().hasExtra(ADDRESS)) {
            address = getIntent().getStringExtra(ADDRESS);
            if (address != null) {
                // When the address is framed by the dash marker, a fixed six characters are cut
                // from each end before normalising separators.
                if (address.startsWith("────") && address.endsWith("────")) {
                    address = address.substring(6, address.length() - 6);
                }
                address=address.replaceAll("·","、");
                address=address.replaceAll(" ","");

            }
        }
        if (getIntent()!=null&&getIntent().hasExtra(POIS)) {
            pois = getIntent().getStringExtra(POIS);
        }

        if(savedInstanceState!=null&&savedInstanceState.containsKey(key)){
            products=savedInstanceState.getParcelable(key);
        }
        if(savedInstanceState!=null&&savedInstanceState.containsKey(ADDRESS)){
            address=savedInstanceState.getString(ADDRESS);
        }
        if(savedInstanceState!=null&&savedInstanceState.containsKey(POIS)){
            pois=savedInstanceState.getString(POIS);
        }
        String[] split = address.split("、");
        // An address such as "A、B" yields two parts and keeps the chooser enabled; a single city
        // disables it, since there is nothing to choose between.
        if (split!=null&&split.length>1) {
        } else {
            canChooseCity=false;
        }
        // The fixed entry goes first, so the parsed city i ends up at position i+1 in the list.
        citys.add("全部");
        for(String s:split){
            citys.add(s);
        }

        setTitle("预订");
        init();


    }

    private void init() {
        list=new ArrayList<>();
        if(canChooseCity){
            getViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        viewPager  = (ViewPager) getViewById(R.id.mview_pager);
        // Keeps up to three pages on each side alive, so switching tabs does not rebuild fragments
        // and lose their filtered state.
        viewPager .setOffscreenPageLimit(3);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the pager collapses the chooser; returning false lets the pager
                // still handle the swipe.
                closeChooseDialog();
                return false;
            }
        });
        listView= (ListView) getViewById(R.id.location_list);
        // The backing list is empty; getCount and getView are overridden to read citys directly,
        // so notifyDataSetChanged redraws from that list.
        final BaseAdapter adapter = new BaseAdapter<Object>(new ArrayList<>(), this, R.layout.product_choose_location_item) {
            @Override
            public int getCount() {
                return citys.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView=super.getView(position, convertView, parent);
                ((TextView)getViewById(R.id.city,convertView)).setText(citys.get(position));
                // Only the selected row shows its marker, and the else branch resets rows that are
                // recycled from an earlier selection.
                if(position==choosePosition){
                    convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }else{
                    convertView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the choice, redraws the list so the marker moves, updates the title, and
                // pushes the city to each ProductFragment; recommendation pages are not filtered.
                choosePosition=position;
                adapter.notifyDataSetChanged();
                viewCache.setText(R.id.ac_title, "目的地：" + citys.get(position));
                filterCity=citys.get(position);
                for(Fragment f:list){
                    if(f instanceof  ProductFragment){
                        ((ProductFragment) f).filter(citys.get(position));
                    }
                }
            }
        });
        // expanded height fits one row per city plus one, capped at the default expandHeight
        int listHeight=ViewUtils.getPixels(42)*(citys.size()+1)+ViewUtils.getPixels(16);

        // Takes the smaller height. For example, two cities give three entries: 42·4+16 ≈ 184
        // units, under the 248 cap. Five cities give 42·7+16 ≈ 310 units, so the cap applies.
        expandHeight= expandHeight<listHeight?expandHeight:listHeight;
        listView.setVisibility(View.GONE);
        // The same strip made visible above; its height is what the chooser animations change.
        chooseView=getViewById(R.id.line);
        getViewById(R.id.ac_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!enable){
                    return;
                }
                if(isShown){
                    closeChooseDialog();
                }else{
                    showChooseDialog();
                }
                // Flips the flag right away, so the next click runs the opposite branch even
                // before the animation's own start callback sets it.
                isShown=!isShown;
            }
        });
        getViewById(R.id.ac_title1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeChooseDialog();
                isShown=false;
            }
        });
        tabLayout = (SlidingTabLayout) getViewById(R.id.sliding_tabs);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.common_green));
        onShowProgressBar();
        // Products restored from saved state skip the network request and go straight to building
        // pages.
        if(products==null) {
            try {
                // The address is URL-encoded, while pois is appended as given; the result arrives
                // later through onSuccess.
                String url = String.format("https://api.travelapp.example/v2/products/search.json?destinations=%s", URLEncoder.encode(address, "UTF-8"));
                if(!StringUtils.isEmpty(pois)){
                    url+="&pois="+pois;
                }
                HttpTask task = HttpTask.optTask(GET_PRODUCT, "httpGet", AllProduct.class, taskListener, url);
                BrinenexApplication.app.addTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            initData();
        }
          // The page listener is only installed when there are cities to choose from, so with a
          // single city the strip keeps whatever visibility initData gave it.
          if(canChooseCity) {
              tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                  @Override
                  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                  }

                  @Override
                  public void onPageSelected(int position) {
                      closeChooseDialog();
                      // On a recommendation page the strip fades out over 200 ms and is set GONE
                      // 10 ms after the fade ends, so the layout does not jump mid-fade.
                      if (list.get(position) instanceof RecommendFragment && chooseView.getVisibility() == View.VISIBLE) {
                          ObjectAnimator animator = ObjectAnimator.ofFloat(chooseView, "alpha", 1, 0);
                          animator.setInterpolator(new DecelerateInterpolator());
                          animator.setDuration(200);
                          animator.start();
                          chooseView.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  chooseView.setVisibility(View.GONE);
                              }
                          }, 200 + 10);
                      } else if (chooseView.getVisibility() == View.GONE) {
                          chooseView.setVisibility(View.VISIBLE);
                          ObjectAnimator animator = ObjectAnimator.ofFloat(chooseView, "alpha", 0, 1);
                          animator.setInterpolator(new DecelerateInterpolator());
                          animator.setDuration(200);
                          animator.start();

                      }
                  }

                  @Override
                  public void onPageScrollStateChanged(int state) {

                  }
              });
          }

    }


    /**
     * Does nothing if already expanded. Otherwise it animates the height from collapsed to
     * expanded over 200 ms after a 100 ms delay, and swaps the title views, shows the list and
     * re-enables clicks when the animation starts.
     */
    private void showChooseDialog(){
        if(isShown){
            return;
        }
        enable=false;
        ValueAnimator valueAinmator=ValueAnimator.ofInt(collapseHeight,expandHeight).setDuration(200);
        valueAinmator.setStartDelay(100);
        valueAinmator.setDuration(200);
        valueAinmator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                getViewById(R.id.ac_title).setVisibility(View.INVISIBLE);
                getViewById(R.id.ac_title1).setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                enable=true;
                isShown=true;
            }
        });
        valueAinmator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
               // Each frame writes the animated height into the layout params and reassigns them
               // so the strip is laid out again.
               ViewGroup.LayoutParams params=chooseView.getLayoutParams();
               params.height= (int) animation.getAnimatedValue();
               chooseView.setLayoutParams(params);
            }
        });
        valueAinmator.start();
    }
    /**
     * True while the chooser is expanded or a title click has just asked for it to expand.
     */
    public boolean isShown(){
        return isShown;
    }


    /**
     * Mirror of showChooseDialog, animating from expandHeight back to collapseHeight. It returns
     * false immediately when already collapsed, otherwise the flag as it stands once the collapse
     * has been started.
     */
    public boolean closeChooseDialog(){
        if(!isShown){
            return isShown;
        }
        enable=false;
        ValueAnimator valueAinmator=ValueAnimator.ofInt(expandHeight,collapseHeight).setDuration(200);
        valueAinmator.setStartDelay(100);
        valueAinmator.setDuration(200);
        valueAinmator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                getViewById(R.id.ac_title).setVisibility(View.VISIBLE);
                getViewById(R.id.ac_title1).setVisibility(View.INVISIBLE);
                listView.setVisibility(View.GONE);
                enable=true;
                isShown=false;
            }
        });
        valueAinmator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params=chooseView.getLayoutParams();
                params.height= (int) animation.getAnimatedValue();
                chooseView.setLayoutParams(params);
            }
        });
        valueAinmator.start();
        return isShown;

    }

    /**
     * Holds the full response, whether fetched or restored; onSaveInstanceState stores it so a
     * recreated activity can rebuild pages without a request.
     */
    private AllProduct products;
    /**
     * Expects products and its data list to be non-null, which onSuccess guarantees for fetched
     * results.
     */
    private void initData(){
        onDismissProgressBar();
        list.clear();
        if(products.getData().size()>0){
        for(Datum d:products.getData()){
            if(d!=null) {
                // Product lists take precedence over recommendations; an entry with neither
                // produces no page.
                if(d.getProducts()!=null&&d.getProducts().size()>0) {
                    ProductFragment fragment = new ProductFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(key, d);
                    fragment.setArguments(bundle);
                    list.add(fragment);
                }else if(d.getRecommends()!=null&&d.getRecommends().size()>0){
                    RecommendFragment fragment = new RecommendFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(key, d);
                    fragment.setArguments(bundle);
                    // Recommendation pages are inserted at the front, so data [P1, R1, P2, R2]
                    // becomes pages [R2, R1, P1, P2]. The strip is hidden because the first page
                    // is now a recommendation.
                    list.add(0,fragment);
                    chooseView.setVisibility(View.GONE);

                }
            }

        }
         adapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                return list.get(position);
            }

            @Override
            public int getCount() {

                return list.size();
            }

             @Override
             public CharSequence getPageTitle(int position) {
                 // The tab title comes from the Datum stored in the fragment's arguments, falling
                 // back to an empty string when the position or arguments are missing.
                 Datum d = list.size() > position && list.get(position).getArguments() != null ? (Datum) list.get(position).getArguments().getParcelable(key) : null;
                 return d != null ? d.getCategory() : "";
             }
         };

            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager);
            // With a single page the tabs are hidden and the pager's top margin is removed, so the
            // content moves up into the freed space.
            if(list.size()<=1){
                tabLayout.setVisibility(View.GONE);
                FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) viewPager.getLayoutParams();
                params.topMargin=0;
                viewPager.setLayoutParams(params);
            }
        }else{
            // An empty response hides the tabs and leaves the pager without an adapter.
            tabLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        if(task.id==GET_PRODUCT){
            // A null or unexpected result becomes an empty AllProduct, and a missing data list
            // becomes empty, so initData takes its empty branch instead of failing.
            products=result!=null&&result instanceof AllProduct?(AllProduct)result:new AllProduct();
            if(products.getData()==null){
                products.setData(new ArrayList<Datum>());
            }
            initData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys that onCreate reads, so a restored activity keeps the
        // destination, the pois and the loaded pages.
        outState.putParcelable(key,products);
        outState.putString(ADDRESS,address);
        outState.putString(POIS,pois);
        super.onSaveInstanceState(outState);
    }

    /**
     * Null until a row in the city list has been clicked; afterwards it is the text of the
     * selected row, including the fixed first entry.
     */
    public String getFilterCity() {
        return filterCity;
    }
}
