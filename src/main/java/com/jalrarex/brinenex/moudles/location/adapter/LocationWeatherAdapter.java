/*
 * Binds weather entries to rows of location_weather_item, each showing a city, the current, lowest
 * and highest temperatures, a condition name and icon, and a strip of forecast cells.
 * setWeatherList refills the adapter's own list and setMyCity names the city to mark as current.
 * Both take effect at the next bind, so callers follow them with a data-set-changed notification.
 * Condition codes arrive as strings, are parsed by stringToInt and are mapped through WeatherVO to
 * names and image names. Image names are resolved to drawables by resource name. Forecast cells
 * are rebuilt from scratch each time a row is bound.
 */
package com.jalrarex.brinenex.moudles.location.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.WeatherInfoBean;
import com.jalrarex.brinenex.model.VO.WeatherVO;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationWeatherAdapter extends BaseAdapter {
    /**
     * Created once and afterwards only cleared and refilled, so it is never null and never shares
     * the caller's list.
     */
    private List<WeatherInfoBean.WeatherItemInfoBean> mWeatherList = new ArrayList<WeatherInfoBean.WeatherItemInfoBean>();
    private Context mContext;
    /**
     * City whose row gets the "(当前)" suffix; it is compared with equals against each entry's city.
     */
    private String mMyCity;

    public LocationWeatherAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mWeatherList != null) {
            return mWeatherList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mWeatherList == null || position < 0 || position > mWeatherList.size() - 1) {
            return null;
        }
        return mWeatherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null entry returns the row untouched, so a recycled view keeps showing the previous
     * entry's data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_weather_item, null);
            holder = new ViewHolder();
            holder.city = (TextView) convertView.findViewById(R.id.weather_city_tv);
            holder.currentTemp = (TextView) convertView.findViewById(R.id.weather_current_temperature_tv);
            holder.lowestTemp = (TextView) convertView.findViewById(R.id.weather_lowest_temperature_tv);
            holder.highestTemp = (TextView) convertView.findViewById(R.id.weather_highest_temperature_tv);
            holder.currentConditionIv = (ImageView) convertView.findViewById(R.id.weather_current_state_iv);
            holder.currentConditionTv = (TextView) convertView.findViewById(R.id.weather_current_state_tv);
            holder.weatherLayout = (LinearLayout) convertView.findViewById(R.id.weather_layout);
            holder.bottomLine = convertView.findViewById(R.id.weather_item_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WeatherInfoBean.WeatherItemInfoBean w = mWeatherList.get(position);

        if (w == null) {
            return convertView;
        }

        Log.i("out", "w.city===" + w.city + " currentCity==" + mMyCity);
        if (!StrUtils.isEmpty(w.city)) {
            // For the matching city the text is the city plus "  (当前)". The first span sizes the
            // name and one following space at 24 dip, and the rest gets 14 dip in common_white_60.
            // Example: "Oslo" (length 4) gives "Oslo  (当前)", with 24 dip over indices 0 to 5 and
            // 14 dip over 5 to 10.
            if (w.city.equals(mMyCity)) {
                Spannable citySpan = new SpannableString(mMyCity + "  (当前)");
                citySpan.setSpan(new AbsoluteSizeSpan(24, true), 0, mMyCity.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                citySpan.setSpan(new AbsoluteSizeSpan(14, true), mMyCity.length() + 1, citySpan.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                citySpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_white_60)), mMyCity.length() + 1, citySpan.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.city.setText(citySpan);
            } else {
                holder.city.setText(w.city);

            }

        } else {
            holder.city.setText("");
        }

        setTemperature(holder.currentTemp, w.current_temp);

        setTemperature(holder.lowestTemp, w.min_temp);

        setTemperature(holder.highestTemp, w.max_temp);

        // A missing or unparsable code becomes -1 before the WeatherVO lookup.
        String currentConditionName = WeatherVO.getConditionNameByCode(stringToInt(w.weather_code));

        if (!StrUtils.isEmpty(currentConditionName)) {
            holder.currentConditionTv.setText(currentConditionName);
        } else {
            holder.currentConditionTv.setText("");
        }

        // The image name gets an "m_" prefix and is resolved with getIdentifier. A result of 0
        // means no such drawable, so m_nodata is shown, as it is when the lookup yields no name.
        String currentConditionImageName = WeatherVO.getConditionImageNameByCode(stringToInt(w.weather_code));
        if (!StrUtils.isEmpty(currentConditionImageName)) {
            int weatherId = mContext.getResources().getIdentifier("m_" + currentConditionImageName, "drawable",
                    mContext.getPackageName());

            if (weatherId != 0) {
                holder.currentConditionIv.setImageResource(weatherId);
            } else {
                holder.currentConditionIv.setImageResource(R.drawable.m_nodata);
            }

        } else {
            holder.currentConditionIv.setImageResource(R.drawable.m_nodata);
        }

         // Rebuilds the forecast strip inside this row from the entry's forecast list.
         setWeatherInfo(mContext, w.forecast, holder.weatherLayout);
         
         // The divider is hidden only under the last row, and shown again when a recycled last row
         // moves up.
         if(position == getCount() - 1) {
             holder.bottomLine.setVisibility(View.GONE);
         } else {
             holder.bottomLine.setVisibility(View.VISIBLE);
         }

        return convertView;
    }

    /**
     * Shows the value rounded by ConvertUtils.stringToRoundInt with a degree sign. Empty input
     * clears the text so that a recycled row does not keep the old value.
     */
    private void setTemperature(TextView tv, String temperature) {
        if (!TextUtils.isEmpty(temperature)) {
            tv.setText(ConvertUtils.stringToRoundInt(temperature) + "°");
        } else {
            tv.setText("");
        }
    }
    
    /**
     * Returns -1 for empty or non-numeric input and prints the parse exception to standard output.
     */
    private int stringToInt(String number) {
    	if (!TextUtils.isEmpty(number)) {
    		try {
    			return Integer.parseInt(number);
    		} catch (Exception e) {
				e.printStackTrace(System.out);
			}
    	}
    	
    	return -1;
    }

    /**
     * Pads the forecast to at least five entries with new ForecastBean objects. A non-null list is
     * padded in place, so the entry keeps the padding and later binds add nothing. Every entry,
     * including any beyond five, gets its own cell with weight 1, so the cells split the leftover
     * width equally.
     */
    private void setWeatherInfo(Context context, List<WeatherInfoBean.ForecastBean> list, LinearLayout layout) {
        if (list == null) {
            list = new ArrayList<WeatherInfoBean.ForecastBean>();
        }
        if (list.size() < 5) {
            int startIndex = list.size();
            for (int i = startIndex; i < 5; i++) {
                list.add(new WeatherInfoBean.ForecastBean());
            }
        }

        // Old cells are removed first, because otherwise a recycled row would gain another full
        // set of cells on every bind.
        layout.removeAllViews();

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cellParams.weight = 1.0f;
        
        for (WeatherInfoBean.ForecastBean w : list) {
            View cellView = View.inflate(context, R.layout.item_weather_info_layout, null);

            TextView weekDay = (TextView) cellView.findViewById(R.id.weather_day_text);
            ImageView weatherType = (ImageView) cellView.findViewById(R.id.weather_image);
            TextView temperatureRange = (TextView) cellView.findViewById(R.id.weather_temperature_range_text);

            // indexOf finds the first equal entry, so "今天" goes to the first cell and to any entry
            // equal to it. The other cells show a short weekday name.
            if (list.indexOf(w) == 0) {
                weekDay.setText("今天");
            } else {
                weekDay.setText(getWeekday(w.date));
            }

            // Forecast icons use the "s_" prefix but fall back to m_nodata in the same way as the
            // main icon.
            String imageName = WeatherVO.getConditionImageNameByCode(stringToInt(w.code));
            if (!StrUtils.isEmpty(imageName)) {
                int weatherId = mContext.getResources().getIdentifier("s_" + imageName, "drawable",
                        mContext.getPackageName());

                if (weatherId != 0) {
                    weatherType.setImageResource(weatherId);
                } else {
                    weatherType.setImageResource(R.drawable.m_nodata);
                }

            } else {
                weatherType.setImageResource(R.drawable.m_nodata);
            }

            // Shows "low°~high°" only when both values are present; otherwise the cell's range
            // text is empty.
            if (!TextUtils.isEmpty(w.low) && !TextUtils.isEmpty(w.high)) {
                temperatureRange.setText(ConvertUtils.stringToRoundInt(w.low) + "°" + "~" + ConvertUtils.stringToRoundInt(w.high)
                        + "°");
            } else {
                temperatureRange.setText("");
            }
            layout.addView(cellView,cellParams);
        }
    }

    /**
     * Parses a yyyy-MM-dd string and returns the short weekday name for the default locale. A
     * missing or unparsable string makes it return null, which leaves the cell's day text empty.
     */
    private String getWeekday(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(time);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        if (date != null) {
            return new SimpleDateFormat("E").format(date);
        }

        return null;
    }

    /**
     * Holds the row's child views so that lookups happen only when the row is first inflated.
     */
    private class ViewHolder {
        private TextView city;
        private TextView currentTemp;
        private TextView lowestTemp;
        private TextView highestTemp;
        private ImageView currentConditionIv;
        private TextView currentConditionTv;
        private View bottomLine;
        private LinearLayout weatherLayout;
    }

    /**
     * Copies the given entries into the adapter's own list. Input that ListUtils.isEmpty rejects
     * leaves the list empty. Each entry's city, or a null marker, is then logged.
     */
    public void setWeatherList(List<WeatherInfoBean.WeatherItemInfoBean> list) {
        Logger.e("sss", "setWeatherList");
        mWeatherList.clear();
        if (!ListUtils.isEmpty(list)) {
            mWeatherList.addAll(list);
        }

        for (int i = 0; i < mWeatherList.size(); i++) {
            if (mWeatherList.get(i) != null) {
                Logger.d("sss", "" + mWeatherList.get(i).city);
            } else {
                Logger.d("sss", "null weathervo");
            }

        }
    }

    /**
     * Only stores the name; rows pick it up the next time they are bound.
     */
    public void setMyCity(String city) {
        this.mMyCity = city;
    }
}
