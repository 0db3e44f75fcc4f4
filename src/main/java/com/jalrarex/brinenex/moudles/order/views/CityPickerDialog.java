/*
 * An AlertDialog version of the province, city and area picker: the layout is inflated in the
 * constructor, and onCreate installs it, sets the title, loads city_and_area.json with Jackson and
 * wires the cascading listeners. Choosing a province fills the city column and choosing a city
 * fills the area column; the listeners only log, so the dialog keeps no chosen names and reports
 * nothing to callers.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.os.Bundle;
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

public class CityPickerDialog extends AlertDialog {

    private CityPickerView city;
    private PickerView area;
    private ProvincePickerView province;
    private View layout;

    public CityPickerDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        layout = View.inflate(getContext(), R.layout.city_picker, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setView must run before super.onCreate, because AlertDialog builds its content,
        // including the custom view, during onCreate.
        setView(layout);
        super.onCreate(savedInstanceState);
        setTitle("请选择城市和区域");

        // Looked up in onCreate rather than the constructor, so each creation rewires the same
        // inflated layout.
        city = layout.findViewById(R.id.city);
        area = layout.findViewById(R.id.area);
        province = layout.findViewById(R.id.province);

        try {
            InputStream is = getContext().getAssets().open("city_and_area.json");
            byte[] buffer = new byte[is.available()];
            // Reads the whole asset into a buffer sized by available() before Jackson parses it
            // into a list of Province.
            is.read(buffer);

            ObjectMapper mapper = new ObjectMapper();
            List<Province> list = mapper.readValue(buffer, mapper.getTypeFactory().constructParametricType(ArrayList.class, Province.class));

            // Picking a province loads its cities, and picking a city loads its areas, keeping
            // each column consistent with the one to its left.
            province.setOnSelectListener(new ProvincePickerView.onSelectListener() {
                @Override
                public void onSelect(Province province) {
                    Logger.w("onSelect >", "province:" + province.getName());
                    city.setData(province.getCity());
                }
            });

            city.setOnSelectListener(new CityPickerView.onSelectListener() {
                @Override
                public void onSelect(City city) {
                    Logger.w("onSelect >", "city:" + city.getName());
                    area.setData(city.getArea());
                }
            });

            area.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    Logger.w("onSelect >", "area:" + text);
                }
            });

            // Data is set after the listeners so any initial selection cascades into the city and
            // area columns.
            province.setData(list);

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
