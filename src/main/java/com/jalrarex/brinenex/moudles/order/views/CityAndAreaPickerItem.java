/*
 * A text item that opens a three-column province, city and area picker on click and writes the
 * combined address back as its value. The dialog is built on the first click from the
 * city_and_area.json asset, parsed with Jackson into a list of Province; choosing a province fills
 * the city column and choosing a city fills the area column, while each listener remembers the
 * chosen name. The confirm button joins those names through getProvince and getCity. The same
 * dialog is shown on later clicks, so the columns and remembered names persist.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.cityAndArea.City;
import com.jalrarex.brinenex.model.cityAndArea.Province;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.common.wiget.PickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityAndAreaPickerItem extends TextItem implements View.OnClickListener {

    private AlertDialog dialog;
    /**
     * Names last reported by each picker's listener; the confirm button reads all three.
     */
    private String provinceTxt;
    private String cityTxt;
    private String areaTxt;

    public CityAndAreaPickerItem(Context context) {
        super(context);
    }

    public CityAndAreaPickerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityAndAreaPickerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        mValueView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final View layout = View.inflate(getContext(), R.layout.city_picker, null);
            builder.setView(layout);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Joins the parts with suffixes. Example: province X, city Y and area Z give
                    // "X省 Y市 Z", while for 北京, 上海, 天津 or 重庆 the province part is empty.
                    setValue(getProvince(provinceTxt) + getCity(cityTxt) + areaTxt);
                }
            });
            final ProvincePickerView province = layout.findViewById(R.id.province);
            final CityPickerView city = layout.findViewById(R.id.city);
            final PickerView area = layout.findViewById(R.id.area);

            try {
                InputStream is = getContext().getAssets().open("city_and_area.json");
                // Reads the asset into a buffer sized by available() and lets Jackson parse the
                // bytes.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);

                ObjectMapper mapper = new ObjectMapper();
                // Builds an ArrayList<Province> type so Jackson creates Province objects rather
                // than maps.
                List<Province> list = mapper.readValue(buffer, mapper.getTypeFactory().constructParametricType(ArrayList.class, Province.class));

                // Each level's listener feeds the next column, so the columns always belong to the
                // current parent choice.
                province.setOnSelectListener(new ProvincePickerView.onSelectListener() {
                    @Override
                    public void onSelect(Province province) {
                        provinceTxt = province.getName();
                        city.setData(province.getCity());
                    }
                });

                city.setOnSelectListener(new CityPickerView.onSelectListener() {
                    @Override
                    public void onSelect(City city) {
                        cityTxt = city.getName();
                        area.setData(city.getArea());
                    }
                });

                area.setOnSelectListener(new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        Logger.w("onSelect >", "area:" + text);
                        areaTxt = text;
                    }
                });

                // The listeners are registered before the data is set, so any selection the
                // province picker reports on setData cascades into the city and area columns.
                province.setData(list);

                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Created once; later clicks reuse this dialog.
            dialog = builder.create();
        }
        dialog.show();
    }

    /**
     * The four names listed are returned as empty so no province suffix is added; every other name
     * gets the suffix and a trailing space.
     */
    private String getProvince(String province) {
        switch (province) {
            case "北京":
            case "上海":
            case "天津":
            case "重庆":
                return "";
            default:
                return province + "省 ";
        }
    }

    private String getCity(String city) {
        return city + "市 ";
    }
}
